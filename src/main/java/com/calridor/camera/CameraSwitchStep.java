/*
 * Runs on the UI thread to release the current camera, open the chosen one, and hide the switch
 * overlay 500 ms later.
 */
package com.calridor.camera;

class CameraSwitchStep implements Runnable {

    final CameraSwitcher switcher;

    CameraSwitchStep(final CameraSwitcher switcher) {
        this.switcher = switcher;
    }

    @Override
    public void run() {
        switcher.activity.releaseCamera();
        switcher.activity.openCamera(switcher.cameraIndex);
        switcher.darkLayer.postDelayed(new HideViewsRunnable(this), 500);
    }
}
