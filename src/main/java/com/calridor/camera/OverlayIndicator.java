/*
 * Reuses the dot row of EffectIndicator but sends the lit index to the overlay setter of
 * EffectManager instead of the effect setter.
 */
package com.calridor.camera;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The dots of the overlays; the first one is "no overlay".
 */
public class OverlayIndicator extends EffectIndicator {

    public OverlayIndicator(Context context, LinearLayout layout, int count, EffectManager effectManager) {
        super(context, layout, count, effectManager);
    }

    @Override
    protected void select(int index) {
        effectManager.setOverlayIndex(index);
    }
}
