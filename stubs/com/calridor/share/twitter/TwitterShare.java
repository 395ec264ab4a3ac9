// Plain stand-in for Twitter posting: there is no Twitter service here, so nothing is sent and no
// sign-in happens. A post encodes the photo as an upload would and reports, on the main thread,
// whether there was a photo to send.
package com.calridor.share.twitter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import app.share.LifecycleListener;
import app.share.ScaledImage;
import app.share.SharePlatform;

public class TwitterShare implements SharePlatform {

    public TwitterShare(Activity activity) {
    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public boolean login(ResultCallback callback) {
        return false;
    }

    @Override
    public boolean sharePhoto(final ScaledImage image, String message, final ResultCallback callback) {
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onResult(this, image.getBytes(ScaledImage.ImageFormat.IMPLICIT).length > 0));
        return true;
    }

    @Override
    public LifecycleListener getLifecycleListener() {
        return LifecycleListener.EMPTY;
    }
}
