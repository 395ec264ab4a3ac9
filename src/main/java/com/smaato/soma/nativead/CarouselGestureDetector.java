package com.smaato.soma.nativead;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.smaato.soma.ActivityIntentHandler;

import java.util.List;

/**
 * Handles touch events on native carousel.
 */
class CarouselGestureDetector extends GestureDetector.SimpleOnGestureListener {

    private final HorizontalScrollView scrollView;
    private final List<ImageView> imageViews;
    private final Context context;

    private String clickUrl;

    CarouselGestureDetector(Context context, HorizontalScrollView scrollView, List<ImageView> imageViews) {
        this.context = context;
        this.scrollView = scrollView;
        this.imageViews = imageViews;
    }

    /**
     * Finds the visible image to scroll to: the first visible one for "left",
     * the second visible one (or the only visible one) for "right".
     * @param side side of the image to find in ("right" or "left").
     * @return index of the image found; {@code 0} if none is found.
     */
    private int findEdgeImageIndex(String side) {
        Rect rect = new Rect();
        int imageIndex = 0;
        // For "right", visible images are counted and the second one is returned at once.
        int rightmostImageCounts = 0;
        int lastVisibleIndex = 0;

        while (imageViews != null && imageIndex < imageViews.size()) {
            ImageView image = imageViews.get(imageIndex);
            if (image.getLocalVisibleRect(rect)) {
                if (side.equals("left")) {
                    return imageIndex;
                } else if (side.equals("right")) {
                    rightmostImageCounts++;
                    if (rightmostImageCounts == 2) return imageIndex;
                    lastVisibleIndex = imageIndex;
                }
            }
            imageIndex++;
        }
        // Example: with images 0 to 4 and only 3 visible, "right" gives 3; with 2 and 3 visible it
        // gives 3; with none visible, or a null list, it gives 0.
        return lastVisibleIndex;
    }

    void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    @Override
    public boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float velocityX, float velocityY) {
        // A finger moving rightward (start x less than end x) picks the first visible image;
        // otherwise the second visible one is picked.
        boolean isFlingToLeft = startEvent.getX() < endEvent.getX();
        int imageIndex = isFlingToLeft ? findEdgeImageIndex("left") : findEdgeImageIndex("right");
        if (scrollView != null && imageViews != null) {
            // Scrolls horizontally to the chosen image's left offset.
            scrollView.smoothScrollTo(imageViews.get(imageIndex).getLeft(), 0);
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // Taps open a URL only after setClickUrl has supplied one; returning false leaves the
        // event unconsumed.
        if (clickUrl != null) {
            ActivityIntentHandler.openUrl(clickUrl, context);
        }
        return false;
    }
}
