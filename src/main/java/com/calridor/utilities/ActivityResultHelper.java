/*
 * Covers both halves of picking an image. startGrab launches a GET_CONTENT picker tagged with
 * REQUEST_GRAB. The activity hands its onActivityResult arguments to handleResult, which forwards
 * the picked Uri, and any extras, to an editor activity.
 */
package com.calridor.utilities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Picks an image in another app and opens it in the editor.
 */
public final class ActivityResultHelper {
    public static final int REQUEST_GRAB = 0x6772;

    private ActivityResultHelper() {
    }

    /**
     * Starts an image picker; its result comes back with REQUEST_GRAB.
     */
    public static void startGrab(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GRAB);
    }

    /**
     * Opens the picked image (the result's data Uri) in editorClass, with extras when given. True
     * when the result was a picked image and the editor was started.
     */
    public static boolean handleResult(int requestCode, int resultCode, Intent data, Activity activity, Bundle extras, Class<?> editorClass) {
        // Other request codes, cancelled picks and results without a Uri return false, so the
        // caller can go on to handle them itself.
        if (requestCode != REQUEST_GRAB || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return false;
        }
        Intent edit = new Intent(activity, editorClass);
        edit.setData(data.getData());
        // Passes read access to the picked Uri on to the editor activity, which did not receive
        // the picker's result itself.
        edit.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (extras != null) {
            edit.putExtras(extras);
        }
        activity.startActivity(edit);
        return true;
    }
}
