package app.share;

/**
 * Abstraction for social networks share routine
 */
public interface SharePlatform {

    /**
     * ok is false for cancellation as well as for errors.
     */
    interface ResultCallback {
        void onResult(SharePlatform platform, boolean ok);
    }

    /**
     * Checks if user already logged in to social network
     */
    boolean isLoggedIn();

    /**
     * Runs login routine that suppose Activity to start child Activity or
     * dialog to have been shown. Eventually, ActivityResult should be handled
     *
     * @return true if routine has been run
     */
    boolean login(ResultCallback callback);

    boolean sharePhoto(ScaledImage image, String message, ResultCallback callback);

    /**
     * The host Activity forwards its callbacks here, including onActivityResult.
     */
    LifecycleListener getLifecycleListener();
}
