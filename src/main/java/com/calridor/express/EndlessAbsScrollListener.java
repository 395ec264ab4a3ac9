package com.calridor.express;

import android.widget.AbsListView;

/**
 * Listens to scroll events in an AbsListView.
 *
 */
public abstract class EndlessAbsScrollListener implements AbsListView.OnScrollListener {

    private int visibleThreshold = 5;
    /**
     * This counts pages already loaded. The first batch raises it to 1, so the first onLoadMore
     * asks for page 2.
     */
    private int currentPage = 0;
    private int previousTotal = 0;
    private int startingPageIndex = 0;
    private boolean loading = true;

    public EndlessAbsScrollListener() {}

    @Override
    public void onScroll(AbsListView view,
                         int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // If the total item count is smaller than the previous one, assume the
        // list is invalidated and should be reset back to initial state
        if (totalItemCount < previousTotal) {
            this.currentPage = this.startingPageIndex;
            this.previousTotal = totalItemCount;
            // With an empty list, loading stays true until items arrive.
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }
        // If it’s still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the current page
        // number and total item count.
        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
            // Unlike the grid listener, the page advances when new items arrive.
            currentPage++;
        }

        // If it isn’t currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (!loading && (firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount)) {
            // A false return keeps loading false, so onLoadMore is called again on every later
            // scroll near the end.
            loading = onLoadMore(currentPage + 1, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Defines the process for actually loading more data based on page
     * Returns true if more data is being loaded; returns false if there is no more data to load.
     */
    public abstract boolean onLoadMore(int page, int totalItemsCount);


}
