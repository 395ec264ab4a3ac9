/*
 * Builds a horizontal row of square dots inside the given LinearLayout, one per effect, and lights
 * one of them to show which is current. setIndex dims the dot lit before, lights the new one, then
 * passes the index on through select, which a subclass overrides to drive a different
 * EffectManager setter. The row stays hidden until setVisible(true) is called.
 */
package com.calridor.camera;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of dots, one per effect, with the current one lit. Selecting a dot selects that effect in
 * the EffectManager.
 */
public class EffectIndicator {
    private static final int DOT_SIZE_DP = 8;
    private static final int COLOR_ON = Color.WHITE;
    private static final int COLOR_OFF = 0x80808080;

    private final LinearLayout layout;
    protected final EffectManager effectManager;
    private final int count;
    /**
     * -1 means no dot is lit yet, so the first setIndex has nothing to dim.
     */
    private int index = -1;

    public EffectIndicator(Context context, LinearLayout layout, int count, EffectManager effectManager) {
        this.layout = layout;
        this.effectManager = effectManager;
        this.count = count;
        // Converts the dot size to pixels: at density 2.0 each dot is 16 px square, with 8 px of
        // margin on each side.
        int size = (int) (DOT_SIZE_DP * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            dot.setBackgroundColor(COLOR_OFF);
            layout.addView(dot, params);
        }
        layout.setVisibility(View.INVISIBLE);
    }

    public int getCount() {
        return count;
    }

    /**
     * Expects 0 <= index < count, the range of dots that the constructor added to the layout.
     */
    public void setIndex(int index) {
        if (this.index >= 0) {
            layout.getChildAt(this.index).setBackgroundColor(COLOR_OFF);
        }
        this.index = index;
        layout.getChildAt(index).setBackgroundColor(COLOR_ON);
        select(index);
    }

    public void setVisible(boolean visible) {
        layout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    protected void select(int index) {
        effectManager.setEffectIndex(index);
    }
}
