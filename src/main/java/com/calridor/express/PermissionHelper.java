/*
 * Runs single-permission requests and routes each result to a PermissionCallback.
 * requestPermission answers at once when the permission is already held. Otherwise it stores a
 * result wrapper under the request code and asks the system. getCallback returns that wrapper by
 * code so the platform's result can be handed to it.
 */
package com.calridor.express;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

public class PermissionHelper {
    private static PermissionHelper instance;

    private int requestCounter = 0;
    @SuppressLint("UseSparseArrays")
    private final Map<Integer, ActivityCompat.OnRequestPermissionsResultCallback> pendingCallbacks = new HashMap<>();

    private PermissionHelper() {

    }

    public static PermissionHelper getInstance() {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    public int nextRequestCode() {
        // Pre-increment, so codes start at 1 and rise by one with each call on the shared
        // instance.
        return ++requestCounter;
    }

    public ActivityCompat.OnRequestPermissionsResultCallback getCallback(int requestCode) {
        // Returns null when no request with that code is pending or its result was already
        // delivered.
        return pendingCallbacks.get(requestCode);
    }

    public interface PermissionCallback {
        void onPermissionResult(String permission, int result);
    }

    public void requestPermission(Activity activity, int requestCode, String permission, PermissionCallback callback) {
        // When the permission is already granted, the callback runs at once with that result and
        // no request is made.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionResult(permission, PackageManager.PERMISSION_GRANTED);
        } else {
            ActivityCompat.OnRequestPermissionsResultCallback cb = new ActivityCompat.OnRequestPermissionsResultCallback() {
                @Override
                public void onRequestPermissionsResult(int rcode, String[] permissions, int[] grantResults) {
                    // Removed first, so the entry is gone even when the code check below throws.
                    pendingCallbacks.remove(rcode);
                    if (rcode != requestCode) {
                        throw new RuntimeException("onRequestPermissionsResult: mismatched request code");
                    }
                    // Any other shape, such as empty arrays, reaches no callback.
                    if (permissions.length == 1 && grantResults.length == 1) {
                        callback.onPermissionResult(permissions[0], grantResults[0]);
                    }
                }
            };
            pendingCallbacks.put(requestCode, cb);
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }
}
