/*
 * Holds the effect and overlay indexes and enabled flags and keeps each indicator's index and dots
 * in step with them; the constructor wires the three buttons to cycle or clear. applyRotation
 * turns all three buttons together.
 */
package com.calridor.camera;

import android.view.View;

import com.android.camera.ui.RotateImageView;

/**
 * The effect and overlay choice of the camera screen. The effect button and a fling move to the
 * next effect, the overlay button and a fling to the next overlay, and the clear button goes
 * back to no effect and no overlay. A choice is "enabled" from its first move until it is
 * cleared; its dots show while it is. Index 0 is "No Effect" and no overlay.
 */
public class EffectController {
    private final RotateImageView effectButton;
    private final RotateImageView overlayButton;
    private final RotateImageView clearButton;
    private final EffectIndicator effectIndicator;
    private final OverlayIndicator overlayIndicator;

    /**
     * Read once from the indicators in the constructor; later changes to an indicator's count are
     * not seen here.
     */
    private final int effectCount;
    private final int overlayCount;
    private int effectIndex;
    private int overlayIndex;
    private boolean effectEnabled;
    private boolean overlayEnabled;

    public EffectController(RotateImageView effectButton, RotateImageView overlayButton, RotateImageView clearButton,
                            EffectIndicator effectIndicator, OverlayIndicator overlayIndicator) {
        this.effectButton = effectButton;
        this.overlayButton = overlayButton;
        this.clearButton = clearButton;
        this.effectIndicator = effectIndicator;
        this.overlayIndicator = overlayIndicator;
        effectCount = effectIndicator.getCount();
        overlayCount = overlayIndicator.getCount();

        // Each button press counts as a forward move, which also enables the choice.
        effectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cycleEffect(true);
            }
        });
        overlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cycleOverlay(true);
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears both choices: both indexes go back to 0 and both indicators hide.
                resetEffect();
                resetOverlay();
            }
        });
    }

    public int getEffectIndex() {
        return effectIndex;
    }

    public void setEffectIndex(int index) {
        // Callers keep index in 0..count-1; it is stored and shown without a check.
        effectIndex = index;
        effectIndicator.setIndex(index);
    }

    public int getOverlayIndex() {
        return overlayIndex;
    }

    public void setOverlayIndex(int index) {
        overlayIndex = index;
        overlayIndicator.setIndex(index);
    }

    public boolean isEffectEnabled() {
        return effectEnabled;
    }

    /**
     * Enables the effect at the current index; its dots show when showIndicator is set, and stay
     * hidden otherwise (as when the choice is restored on resume).
     */
    public void setEffectEnabled(boolean showIndicator) {
        // The flag is set whatever the argument; showIndicator decides only the dots.
        effectEnabled = true;
        effectIndicator.setVisible(showIndicator);
    }

    public boolean isOverlayEnabled() {
        return overlayEnabled;
    }

    public void setOverlayEnabled(boolean showIndicator) {
        overlayEnabled = true;
        overlayIndicator.setVisible(showIndicator);
    }

    public void resetEffect() {
        setEffectIndex(0);
        // Only a reset clears the flag; cycling and setEffectIndex never do.
        effectEnabled = false;
        effectIndicator.setVisible(false);
    }

    public void resetOverlay() {
        setOverlayIndex(0);
        overlayEnabled = false;
        overlayIndicator.setVisible(false);
    }

    /**
     * Moves to the next (forward) or previous effect, wrapping round, and enables it.
     */
    public void cycleEffect(boolean forward) {
        // Backward adds count - 1, the same as -1 mod count without going negative: with 5
        // effects, 0 goes back to 4, and forward from 4 wraps to 0. A count of 0 would make %
        // throw ArithmeticException.
        setEffectIndex((effectIndex + (forward ? 1 : effectCount - 1)) % effectCount);
        setEffectEnabled(true);
    }

    public void cycleOverlay(boolean forward) {
        // The same wrap as cycleEffect, over overlayCount.
        setOverlayIndex((overlayIndex + (forward ? 1 : overlayCount - 1)) % overlayCount);
        setOverlayEnabled(true);
    }

    /**
     * degree need not lie in 0..359.
     */
    public void applyRotation(int degree) {
        // Each button turns by -degree, animated, through RotateImageView.setDegree.
        effectButton.setDegree(degree);
        overlayButton.setDegree(degree);
        clearButton.setDegree(degree);
    }
}
