/*
 * A checked exception for pack files that cannot be read; the second constructor keeps the
 * underlying error, such as a JSONException, as its cause.
 */
package lib.imaging.errors;

/**
 * A pack file that cannot be read as what it should hold.
 */
public class PackException extends Exception {

    public PackException(String message) {
        super(message);
    }

    public PackException(String message, Throwable cause) {
        super(message, cause);
    }
}
