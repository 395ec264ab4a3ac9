/*
 * Passes an outside ACTION_EDIT request on to CalridorExpressActivity and, when the caller waits
 * for a result, stays open to return it. All state is static and so outlives any one instance.
 * isFirstStart decides whether onStart launches the editor or returns the result, and
 * calledForResult records whether a caller is waiting. outputUri holds the result location, with
 * null meaning cancel. resetState clears all four fields when a session ends.
 */
package com.calridor.express;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.calridor.utilities.Logger;

/**
 * This activity is used to wake up CalridorExpressActivity(editing mode). On receiving
 *  an image uri from calling application, simply prepare a new intent and bring up
 *  CalridorExpressActivity(editing mode)
 */
public class EditActivity extends Activity {

    private static boolean isFirstStart = true;
    private static boolean sessionStarted = false;
    private static boolean calledForResult = false;
    public static Uri outputUri;

    /**
     * Whether the intent is an editing request started for result by another Activity
     */
    public static boolean isCalledForEdit(Intent intent) {
        // When no caller is waiting, every intent gives false; an intent without the mode extra
        // reads the default 0 and also gives false.
        if (!calledForResult || intent == null) {
            return false;
        }
        int mode = intent.getIntExtra("com.calridor.express.extra.editing.mode", 0);
        return (mode == 2);
    }

    private static void resetState() {
        isFirstStart = true;
        sessionStarted = false;
        calledForResult = false;
        outputUri = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logValues("===EditingActivity.onCreate: TaskId", getTaskId());
        super.onCreate(savedInstanceState);
        // Only the first creation of a session sets the flags; a later onCreate before resetState
        // leaves isFirstStart as it is.
        if (!sessionStarted) {
            sessionStarted = true;
            isFirstStart = true;
        }
    }

    @Override
    protected void onDestroy() {
        Logger.logValues("===EditingActivity.onDestroy: TaskId", getTaskId());
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.logValues("===EditingActivity.onNewIntent: TaskId", getTaskId());
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        Logger.logValues("===EditingActivity.onStart: TaskId", getTaskId(),
                "NewEdit", isFirstStart, "Editing", sessionStarted);
        super.onStart();

        if (isFirstStart) {
            // Cleared before launching, so the next onStart, when this activity shows again after
            // editing, takes the result branch instead of launching again.
            isFirstStart = false;
            Intent intent = getIntent();
            String action = intent.getAction();
            if (Intent.ACTION_EDIT.equals(action)) {
                launchEditing(intent);
            }
        } else {
            // Started again after editing: hand the result back to the caller
            returnToCaller();
        }
    }

    private void returnToCaller() {
        if (outputUri != null) {
            // FLAG_GRANT_READ_URI_PERMISSION lets the caller read the returned uri.
            setResult(RESULT_OK, new Intent(null, outputUri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
            Logger.log("===EditingActivity.backToCaller: RESULT_OK");
        } else {
            setResult(RESULT_CANCELED);
            Logger.log("===EditingActivity.backToCaller: RESULT_CANCELED");
        }

        resetState();
        finish();
    }

    private void launchEditing(Intent intent) {
        calledForResult = (getCallingActivity() != null);
        if (calledForResult && CalridorExpressActivity.getInstance() == null) {
            StartupActivity.initialize();
        }

        Uri imageUri = intent.getData();
        Intent newIntent = new Intent(this, CalridorExpressActivity.class);
        newIntent.setData(imageUri);
        newIntent.putExtra("com.calridor.express.extra.editing.mode", 2);
        // Forwards both the image uri and the caller's EXTRA_OUTPUT target unchanged; mode 2 is
        // the value isCalledForEdit checks for.
        newIntent.putExtra(MediaStore.EXTRA_OUTPUT, (Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        startActivity(newIntent);

        // With no waiting caller there is no result to return, so the state is cleared and this
        // activity closes at once.
        if (!calledForResult) {
            resetState();
            finish();
        }
    }
}
