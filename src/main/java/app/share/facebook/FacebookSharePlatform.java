/*
 * Shares photos and handles login through the Facebook SDK for a host Activity. The constructor
 * registers loginListener on the shared LoginManager through one CallbackManager, and sharePhoto
 * registers shareListener with that same manager on each new ShareDialog. The host must forward
 * onActivityResult and onDestroy through getLifecycleListener so results reach the manager and the
 * login listener is unregistered. Login and share each keep a requested flag and a pending
 * callback. Results are delivered on the main thread, and a failed login also logs out.
 */
package app.share.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.share.LifecycleListener;
import app.share.ScaledImage;
import app.share.SharePlatform;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.Comparator;

public class FacebookSharePlatform implements SharePlatform {

    /**
     * Orders dotted version strings by comparing numeric parts from left to right, with null
     * first; a part that is not a number counts as Integer.MIN_VALUE. When the shared prefix is
     * equal, more parts is greater: "1.2" < "1.2.1" < "1.10".
     */
    private static Comparator<String> VERSION_COMPARATOR = new Comparator<String>() {

        @Override
        public int compare(String lhs, String rhs) {
            // Reference equality handles two nulls before the single-null checks.
            if (lhs == rhs) {
                return 0;
            }
            if (lhs == null) {
                return -1;
            }
            if (rhs == null) {
                return 1;
            }
            if (lhs.equals(rhs)) {
                return 0;
            }
            final String[] lVer = lhs.split("\\.");
            final String[] rVer = rhs.split("\\.");
            final int maxV = lVer.length > rVer.length ? rVer.length : lVer.length;
            for (int i = 0; i < maxV; ++i) {
                final int res = parseVersionPart(lVer[i]) - parseVersionPart(rVer[i]);
                if (res != 0) {
                    return res;
                }
            }
            return lVer.length - rVer.length;
        }

        private int parseVersionPart(String part) {
            try {
                return Integer.parseInt(part);
            } catch (Exception e) {
                return Integer.MIN_VALUE;
            }
        }
    };

    /**
     * Permission asked for at login and required by isLoggedIn; a token without it counts as not
     * logged in.
     */
    private static String publishPermission = "publish_actions";

    private final Activity activity;
    private final Handler mainHandler;
    private CallbackManager callbackManager;

    private ResultCallback pendingLoginCallback;
    private ResultCallback pendingShareCallback;

    /**
     * Flags marking a pending login or share request
     */
    private boolean loginRequested = false;
    private boolean shareRequested = false;

    public void logOut() {
        LoginManager.getInstance().logOut();
    }

    public FacebookSharePlatform(Activity context) {
        if (context == null)
            throw new NullPointerException("context should not be null");
        mainHandler = new Handler(Looper.getMainLooper());
        activity = context;
        callbackManager = CallbackManager.Factory.create();
        // The shared LoginManager singleton holds this listener until the lifecycle listener's
        // onDestroy unregisters it.
        LoginManager.getInstance().registerCallback(callbackManager, loginListener);
    }


    @Override
    public LifecycleListener getLifecycleListener() {
        return lifecycleListener;
    }

    @Override
    public boolean isLoggedIn() {
        AccessToken fbAccessToken = AccessToken.getCurrentAccessToken();
        return fbAccessToken != null && fbAccessToken.getPermissions().contains(publishPermission);
    }

    @Override
    public boolean login(ResultCallback callback) {
        // The flag and callback are set before login starts, so a result arriving through
        // notifyLoginResult finds them.
        loginRequested = true;
        pendingLoginCallback = callback;

        LoginManager.getInstance().logInWithPublishPermissions(
                activity,
                Arrays.asList(publishPermission));
        // Always reports the routine as started. The outcome arrives later through the callback,
        // once onActivityResult has been forwarded.
        return true;
    }

    @Override
    public boolean sharePhoto(ScaledImage image, String message, ResultCallback callback) {
        shareRequested = true;
        pendingShareCallback = callback;

        // getBitmap decodes the image on the calling thread unless it is already cached.
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(image.getBitmap())
                .build();

        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();

        // A new dialog is made for each call, registered on the shared callbackManager so its
        // result is routed through onActivityResult.
        ShareDialog dialog = new ShareDialog(activity);
        dialog.registerCallback(callbackManager, shareListener);
        dialog.show(content, ShareDialog.Mode.AUTOMATIC);
        return true;
    }

    FacebookCallback<LoginResult> loginListener = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            loginResult.getAccessToken();
            notifyLoginResult(true);
        }

        @Override
        public void onCancel() {
            notifyLoginResult(false);
        }

        @Override
        public void onError(FacebookException error) {
            notifyLoginResult(false);
        }
    };

    private FacebookCallback<Sharer.Result> shareListener = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            notifyShareResult(true);
        }

        @Override
        public void onCancel() {
            notifyShareResult(false);
        }

        @Override
        public void onError(FacebookException error) {
            notifyShareResult(false);
        }
    };

    /**
     * A result with no pending request is dropped. The flag is cleared at once, so a second result
     * for the same request is ignored.
     */
    private void notifyLoginResult(final boolean success) {
        if (loginRequested) {
            loginRequested = false;
            if (pendingLoginCallback != null) {
                // The callback runs on the main looper. On failure logOut runs first, so the
                // caller sees no current token.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!success)
                            logOut();
                        pendingLoginCallback.onResult(FacebookSharePlatform.this, success);
                        pendingLoginCallback = null;
                    }
                });
            }
        }
    }

    /**
     * Same one-shot pattern as notifyLoginResult, without the logout.
     */
    private void notifyShareResult(final boolean success) {
        if (shareRequested) {
            shareRequested = false;
            if (pendingShareCallback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pendingShareCallback.onResult(FacebookSharePlatform.this, success);
                        pendingShareCallback = null;
                    }
                });
            }
        }
    }

    /**
     * Only onDestroy and onActivityResult do work here; the other callbacks are empty.
     */
    private final LifecycleListener lifecycleListener = new LifecycleListener() {
        @Override
        public void onCreate(Bundle savedInstanceState) {
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
        }

        @Override
        public void onDestroy() {
            // Detaches loginListener from the shared LoginManager so it no longer reaches this
            // instance once the Activity is destroyed.
            LoginManager.getInstance().unregisterCallback(callbackManager);
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Every result goes to the CallbackManager, which dispatches login and share outcomes
            // to the listeners registered with it.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    };
}
