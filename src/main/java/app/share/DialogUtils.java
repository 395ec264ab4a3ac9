/*
 * Static helpers that show a cancelable wait dialog, a short toast centered on screen, and an
 * indeterminate progress dialog that cannot be canceled, each built from the caller's Context and
 * message.
 */
package app.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

import com.calridor.widget.WaitDialog;

public final class DialogUtils {
    public static WaitDialog showWaitDialog(Context context, String message, DialogInterface.OnCancelListener cancelListener) {
        return WaitDialog.show(context, null, message, true, true, cancelListener);
    }

    public static void showToast(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // Gravity.CENTER with zero offsets places the toast in the middle of the screen instead of
        // its default bottom position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static ProgressDialog showProgressDialog(Context context, String message) {
        // No title, an indeterminate spinner and cancelable set to false, so the caller must
        // dismiss the returned dialog itself.
        return ProgressDialog.show(context, null, message, true, false);
    }
}
