/*
 * A StaggeredGridLayoutManager that passes its constructors through and overrides onItemsUpdated
 * with an empty body, so item updates skip the base class's handling of them.
 */
package com.calridor.feeds.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

public class PXStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public PXStaggeredGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PXStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    @Override
    public void onItemsUpdated(RecyclerView recyclerView, int positionStart, int itemCount) {
        // Item updates are deliberately ignored
    }
}
