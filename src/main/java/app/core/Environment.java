/*
 * Holds the chosen server and a build flag as mutable statics, so any code may reassign them at
 * run time and every later read sees the change.
 */
package app.core;

/**
 * Which account server the app talks to, and whether this is a release build. A run with the
 * "calridor.server" setting asks that machine in place of the server's host
 * (ServerClient.serverUrl).
 */
public final class Environment {

    public enum Server {
        STAGING("https://staging-api.editor.example:3000"),
        ULTRON("https://test-api.editor.example"),
        PRODUCTION("https://api.editor.example");

        /** The server's base address, without a trailing slash. */
        public final String base;

        Server(String base) {
            this.base = base;
        }
    }

    /**
     * PRODUCTION until something reassigns it; each constant's base itself is final.
     */
    public static Server server = Server.PRODUCTION;
    public static boolean release = false;

    private Environment() {
    }
}
