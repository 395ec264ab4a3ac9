// Plain stand-in for the Facebook SDK's share dialog: there is no Facebook here, so nothing is
// posted and no dialog shows. A post whose photos all have a bitmap is answered as shared, one
// without as an error, on the main thread, to the registered callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {

    public enum Mode {
        AUTOMATIC
    }

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    /**
     * The callbackManager is ignored and the callback is called directly, whereas the Facebook SDK
     * delivers results through the manager's onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(final SharePhotoContent content, Mode mode) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (SharePhoto photo : content.getPhotos()) {
                if (photo.getBitmap() == null) {
                    callback.onError(new FacebookException("A photo has no bitmap"));
                    return;
                }
            }
            callback.onSuccess(new Sharer.Result());
        });
    }
}
