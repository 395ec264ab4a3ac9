/*
 * Hides the dark layer and progress bar of the switch that the given step belongs to, ending the
 * switch overlay.
 */
package com.calridor.camera;

import android.view.View;

class HideViewsRunnable implements Runnable {

    final CameraSwitchStep step;

    HideViewsRunnable(final CameraSwitchStep step) {
        this.step = step;
    }

    @Override
    public void run() {
        step.switcher.darkLayer.setVisibility(View.INVISIBLE);
        step.switcher.progressBar.setVisibility(View.INVISIBLE);
    }
}
