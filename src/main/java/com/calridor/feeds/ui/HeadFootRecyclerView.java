/*
 * Detects pull gestures while the adapter's header or footer is on screen and reports them to
 * listeners. onTouchEvent lets RecyclerView handle each event first and then reads the first and
 * last visible adapter positions. It records the touch Y where a gesture starts at the top or
 * bottom, and turns changes in those positions into enter, pull and leave callbacks. The adapter
 * must be a HeaderFooterAdapter, since each lookup casts it. Position 0 stands for the header and
 * getFooterPosition for the footer.
 */
package com.calridor.feeds.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HeadFootRecyclerView extends RecyclerView {

    /**
     * Its methods are package-private, so implementations must live in this package. onPull gets
     * the Y distance from where the header came into view or where the gesture started.
     */
    public abstract static class HeadTouchListener {
        abstract void onPull(MotionEvent event, int distance);
        abstract void onEnter(MotionEvent event);
        abstract void onLeave(MotionEvent event);
    }

    public abstract static class FootTouchListener {
        abstract void onPull(MotionEvent event, int distance);
        abstract void onEnter(MotionEvent event);
        abstract void onLeave(MotionEvent event);
    }

    /**
     * headState holds the first visible position seen on the last event, or -1 for none, so 0
     * means the header is showing. headStartY is the touch Y that pull distances are measured
     * from.
     */
    private HeadTouchListener headTouchListener = null;
    private int headState = -1;
    private int headStartY = -1;

    /**
     * The footer uses the same scheme, with footState holding the last visible position.
     */
    private FootTouchListener footTouchListener = null;
    private int footState = -1;
    private int footStartY = -1;

    public HeadFootRecyclerView(Context context) {

        super(context);
    }
    public HeadFootRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public HeadFootRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean hasFooter() {
        HeaderFooterAdapter adapter = (HeaderFooterAdapter)getAdapter();
        if(adapter != null) {
            return adapter.hasFooter();
        }

        return false;
    }
    private boolean hasHeader() {
        HeaderFooterAdapter adapter = (HeaderFooterAdapter)getAdapter();
        if(adapter != null) {
            return adapter.hasHeader();
        }

        return false;
    }

    /**
     * Returns -1 for layout managers other than these two. For a staggered grid, only the first
     * span's answer is used.
     */
    public int getFirstVisiblePosition() {

        int firstVisiblePosition = -1;
        if (getLayoutManager() instanceof LinearLayoutManager) {
            firstVisiblePosition = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        } else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager) getLayoutManager();
            int[] firstVisibleItemPositions = new int[sglm.getSpanCount()];
            sglm.findFirstVisibleItemPositions(firstVisibleItemPositions);
            firstVisiblePosition = firstVisibleItemPositions[0];
        }

        return firstVisiblePosition;
    }

    public int getFooterPosition() {
        HeaderFooterAdapter adapter = (HeaderFooterAdapter)getAdapter();
        if(adapter != null) {
            return adapter.getFooterPosition();
        }

        return -1;
    }

    /**
     * Works like getFirstVisiblePosition, but returns the last item that is fully visible rather
     * than partly visible.
     */
    public int getLastCompleteVisiblePosition() {

        int lastVisiblePosition = -1;
        if (getLayoutManager() instanceof LinearLayoutManager) {
            lastVisiblePosition = ((LinearLayoutManager) getLayoutManager()).findLastCompletelyVisibleItemPosition();
        } else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {

            StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager) getLayoutManager();
            int[] lastVisibleItemPositions = new int[sglm.getSpanCount()];
            sglm.findLastCompletelyVisibleItemPositions(lastVisibleItemPositions);
            lastVisiblePosition = lastVisibleItemPositions[0];
        }

        return lastVisiblePosition;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        boolean ret = super.onTouchEvent(ev);

        int firstVisiblePosition = -1;
        int lastVisiblePosition = -1;
        // Positions are only looked up when a header or footer exists; otherwise both stay -1.
        if(hasHeader() || hasFooter()) {
            if (getLayoutManager() instanceof LinearLayoutManager) {
                firstVisiblePosition = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
                lastVisiblePosition = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
            } else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager) getLayoutManager();
                int[] firstVisibleItemPositions = new int[sglm.getSpanCount()];
                sglm.findFirstVisibleItemPositions(firstVisibleItemPositions);
                firstVisiblePosition = firstVisibleItemPositions[0];
                // The same array is reused for the last positions after the first position has
                // been copied out.
                sglm.findLastVisibleItemPositions(firstVisibleItemPositions);
                lastVisiblePosition = firstVisibleItemPositions[0];
            }

            if(ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                if(firstVisiblePosition == 0) {
                    headStartY = (int)ev.getY();
                }

                if(lastVisiblePosition == getFooterPosition()) {
                    footStartY = (int)ev.getY();
                }
            }
        }

        // For example, a DOWN at Y 500 with position 0 showing moves headState from -1 to 0, sets
        // headStartY to 500 and calls onEnter, then onPull with 0. A MOVE to Y 620 then calls
        // onPull with 120. Scrolling the header away calls onLeave once.
        if(headTouchListener != null && hasHeader()) {
            if (headState != firstVisiblePosition) {
                if (headState == 0) {
                    headTouchListener.onLeave(ev);
                }

                headState = firstVisiblePosition;

                if(headState == 0) {
                    headStartY = (int)ev.getY();
                    headTouchListener.onEnter(ev);
                }
            }

            if(headState == 0) {
                headTouchListener.onPull(ev, (int)(ev.getY() - headStartY));
            }
        }

        if(footTouchListener != null && hasFooter()) {
            if (footState != lastVisiblePosition) {
                if(footState == getFooterPosition()) {
                    footTouchListener.onLeave(ev);
                }

                footState = lastVisiblePosition;

                if(footState == getFooterPosition()) {
                    footStartY = (int)ev.getY();
                    footTouchListener.onEnter(ev);
                }
            }

            if(footState == getFooterPosition()) {
                footTouchListener.onPull(ev, (int)(ev.getY() - footStartY));
            }
        }

        // Resetting after the callbacks of the final event makes the next gesture start from -1,
        // so it fires onEnter again.
        if(ev.getActionMasked() == MotionEvent.ACTION_CANCEL ||
                ev.getActionMasked() == MotionEvent.ACTION_OUTSIDE ||
                ev.getActionMasked() == MotionEvent.ACTION_UP ) {
            headState = -1;
            footState = -1;
        }

        return ret;
    }

    public void setOnHeadTouchEventListener(HeadTouchListener l) {
        headTouchListener = l;
    }

    public void setOnFootTouchEventListener(FootTouchListener l) {
        footTouchListener = l;
    }

}
