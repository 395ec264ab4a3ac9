/*
 * Replaces DefaultItemAnimator's change animation with a slide of the new holder's view.
 * animateChange reports both holders' change as finished at once. It then measures how far the
 * item moved, less any translation the old view still had, places the new view back at that offset
 * and animates it to zero as a move. It returns true for every change.
 */
package com.calridor.feeds.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class FeedItemAnimator extends DefaultItemAnimator {

    public FeedItemAnimator() {
        super();
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft,
                     int toTop) {

        if (oldHolder != null) {
            dispatchChangeFinished(oldHolder, true);
        }

        if (newHolder != null) {
            dispatchChangeFinished(newHolder, false);
        }

        // These are read before endAnimation so that a translation still in flight counts in the
        // delta.
        float prevTranslationX = ViewCompat.getTranslationX(oldHolder.itemView);
        float prevTranslationY = ViewCompat.getTranslationY(oldHolder.itemView);
        endAnimation(oldHolder);
        // For example, fromTop 100, toTop 300 and a leftover translationY of 20 give a deltaY of
        // 180.
        int deltaX = (int) (toLeft - fromLeft - prevTranslationX);
        int deltaY = (int) (toTop - fromTop - prevTranslationY);
        // recover prev translation state after ending animation
        ViewCompat.setTranslationX(oldHolder.itemView, prevTranslationX);
        ViewCompat.setTranslationY(oldHolder.itemView, prevTranslationY);
        if (newHolder != null && newHolder.itemView != null) {

            // animate to zero translation
            endAnimation(newHolder);
            // The negative translation draws the new view where the old one appeared, so in the
            // example it starts 180 up and slides down to rest.
            ViewCompat.setTranslationX(newHolder.itemView, -deltaX);
            ViewCompat.setTranslationY(newHolder.itemView, -deltaY);
            // The holder is kept from being recycled while its translation is animated.
            newHolder.setIsRecyclable(false);
            animateMoveImpl(newHolder, 0, 0, deltaX, deltaY);
        }

        return true;
    }

    /**
     * Moves the view back to zero translation on the axes that moved, as a move animation of the
     * holder (DefaultItemAnimator keeps its own for its pending moves).
     */
    private void animateMoveImpl(final RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        final View view = holder.itemView;
        // Because fromX and fromY are 0 here, an axis whose delta is zero is left untouched.
        if (toX != fromX) {
            view.animate().translationX(0);
        }
        if (toY != fromY) {
            view.animate().translationY(0);
        }
        view.animate().setDuration(getMoveDuration()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                dispatchMoveStarting(holder);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The listener is removed because the view's ViewPropertyAnimator is shared with
                // later animations. The translations are pinned at 0 before the move is reported
                // finished.
                view.animate().setListener(null);
                view.setTranslationX(0);
                view.setTranslationY(0);
                dispatchMoveFinished(holder);
            }
        }).start();
    }
}
