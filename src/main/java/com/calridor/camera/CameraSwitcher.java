/*
 * Holds the activity, target camera index and overlay views for one camera switch; run, started on
 * a background thread, posts a CameraSwitchStep so the camera work happens on the UI thread.
 */
package com.calridor.camera;

import android.widget.ImageView;
import android.widget.ProgressBar;

class CameraSwitcher implements Runnable {

    final CameraActivity activity;
    final int cameraIndex;
    final ImageView darkLayer;
    final ProgressBar progressBar;

    CameraSwitcher(CameraActivity activity, int cameraIndex, ImageView darkLayer, ProgressBar progressBar) {
        this.activity = activity;
        this.cameraIndex = cameraIndex;
        this.darkLayer = darkLayer;
        this.progressBar = progressBar;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new CameraSwitchStep(this));
    }
}
