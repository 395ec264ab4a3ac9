// Plain stand-in for the Facebook SDK's login manager: there is no Facebook sign-in here, so a
// login is answered as cancelled, on the main thread, to each registered callback.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class LoginManager {

    private static LoginManager instance;

    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new HashMap<>();

    public static synchronized LoginManager getInstance() {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        callbacks.remove(callbackManager);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        for (final FacebookCallback<LoginResult> callback : new ArrayList<>(callbacks.values()))
            new Handler(Looper.getMainLooper()).post(callback::onCancel);
    }

    /**
     * This does nothing; the Facebook SDK's logOut clears the current access token, which never
     * exists here.
     */
    public void logOut() {
    }
}
