package com.calridor.express;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Listens to scroll events in a RecyclerView and requests more items near the end.
 *
 */
public abstract class EndlessGridScrollListener extends RecyclerView.OnScrollListener {

    int lastVisiblePosition = 0;
    int firstVisiblePosition = 0;
    /**
     * Counted in items. setGridLayoutManager sets it to 5 rows of layoutManager.getSpanCount() items: if
     * getSpanCount() returns 3, it is 15, however often it is called.
     */
    private int visibleThreshold = 5;
    /**
     * Starts at 1 for the first loaded page, so the first onLoadMore receives page 2.
     */
    private int currentPage = 1;
    /**
     * The current offset index of data you have loaded
     */
    private int previousTotal = 0;
    /**
     * If it's still loading, we want to do nothing.
     */
    private boolean loading = true;
    /**
     * The page that currentPage falls back to when the item count shrinks.
     */
    private int startingPageIndex = 1;
    RecyclerView.LayoutManager layoutManager;


    public void setGridLayoutManager(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        visibleThreshold = 5 * layoutManager.getSpanCount();
    }

    public EndlessGridScrollListener(GridLayoutManager layoutManager) {
        setGridLayoutManager(layoutManager);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        // Only the Grid and Linear branches set firstVisiblePosition. For staggered layouts it
        // keeps its previous value.
        if (layoutManager instanceof StaggeredGridLayoutManager){
            // The largest of the returned positions is taken as the last visible one.
            this.lastVisiblePosition = findMaxPosition(((StaggeredGridLayoutManager)layoutManager).findLastVisibleItemPositions(null));


        }else if(layoutManager instanceof GridLayoutManager){
            this.lastVisiblePosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
            this.firstVisiblePosition = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();

        }else if(layoutManager instanceof LinearLayoutManager){
            this.lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            this.firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();

        }

        // If the total item count is smaller than the previous one, assume the
        // list is invalidated and should be reset back to initial state
        if (totalItemCount < previousTotal) {
            this.currentPage = this.startingPageIndex;
            this.previousTotal = totalItemCount;
            // With an empty list, loading stays true, so no load is requested until items arrive.
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }
        // If it’s still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the
        // total item count.
        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
        }

        // If it isn’t currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (!loading && ((lastVisiblePosition + visibleThreshold) > totalItemCount)) {
            // The page advances when the request is made, not when its items arrive.
            currentPage++;
            onLoadMore(currentPage, totalItemCount, recyclerView);
            // Loading stays true until the item count grows, which prevents duplicate requests. A
            // load that adds nothing blocks all further loads.
            loading = true;
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView recyclerView);

    /**
     * Unlike setGridLayoutManager, this leaves visibleThreshold unchanged.
     */
    public void setLinearLayoutManager(LinearLayoutManager layoutManager){
        this.layoutManager = layoutManager;
    }

    /**
     * Returns the largest value, or 0 for an empty array.
     */
    public int findMaxPosition(int[] positions){
        int maxPosition = 0;
        for (int i = 0; i < positions.length; i++){
            if(i == 0){
                maxPosition = positions[i];
            }
            else{
                if(positions[i]>maxPosition){
                    maxPosition = positions[i];
                }
            }
        }
        return maxPosition;
    }

    public int getFirstVisiblePosition(){

        return this.firstVisiblePosition;

    }

    /**
     * The loading flag is left unchanged.
     */
    public void resetState(int currentPage, int previousTotal) {
        this.currentPage = currentPage;
        this.previousTotal = previousTotal;
    }


}
