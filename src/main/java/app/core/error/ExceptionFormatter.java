/*
 * Turns a Throwable into short texts: a class-and-message line, the raw or localized message, and
 * the printed stack trace with or without its opening line.
 */
package app.core.error;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Texts of a Throwable for logs and error reports.
 */
public final class ExceptionFormatter {

    private ExceptionFormatter() {
    }

    /**
     * "SimpleName: message", or the simple name alone when there is no message.
     */
    public static String format(Throwable t) {
        String message = t.getMessage();
        return t.getClass().getSimpleName() + (message == null ? "" : ": " + message);
    }

    /**
     * The message; null when there is none.
     */
    public static String getErrorMessage(Throwable t) {
        return t.getMessage();
    }

    public static String getLocalizedErrorMessage(Throwable t) {
        // Gives the same text as getMessage unless the Throwable's class overrides
        // getLocalizedMessage.
        return t.getLocalizedMessage();
    }

    /**
     * The whole stack trace, as printStackTrace writes it.
     */
    public static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * The stack trace without its first words, the class name and the message of messageLength
     * characters, which the report already carries.
     */
    public static String getStackTraceText(Throwable t, int messageLength) {
        String trace = getStackTrace(t);
        // Skips the full class name plus ": " and the message: java.io.IOException (19 chars) with
        // a 9-character message skips 30, and trim leaves the trace from the first "at" line;
        // Math.min keeps a too-long skip from throwing.
        int skip = t.getClass().getName().length() + (messageLength > 0 ? messageLength + 2 : 0);
        return trace.substring(Math.min(skip, trace.length())).trim();
    }
}
