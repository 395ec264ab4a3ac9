/*
 * Places an optional header at position 0 and an optional footer after the last data item, around
 * a subclass's data list. Subclasses work in data positions and their own view types. The final
 * overrides add the header and footer to the count, shift positions by one when a header exists,
 * and add VIEW_TYPE_OFFSET to data types, undoing it before createDataViewHolder. For example, 5
 * data items with both give 7 items: header 0, adapter positions 1 to 5 as data positions 0 to 4,
 * and footer 6.
 */
package com.calridor.feeds.ui;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class HeaderFooterAdapter extends RecyclerView.Adapter {

    /** Flag to indicate header is the type of ViewHolder */
    protected final static int TYPE_HEADER = Integer.MIN_VALUE;
    /** Flag to indicate footer is the type of ViewHolder */
    protected final static int TYPE_FOOTER = -Integer.MAX_VALUE;
    /** This is the offset that random view type conflicts with other type*/
    protected final static int VIEW_TYPE_OFFSET = 2;

    public abstract boolean hasHeader();
    public abstract boolean hasFooter();
    abstract public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType);
    abstract public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType);
    abstract public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType);
    abstract public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position);
    abstract public void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position);
    abstract public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position);
    abstract public int getDataItemViewType(final int position);
    abstract public int getDataItemCount();

    @Override
    public final int getItemCount() {

        int count = getDataItemCount();
        if (hasHeader()) {
            count += 1;
        }
        if (hasFooter()) {
            count += 1;
        }

        return count;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;

        if (viewType == TYPE_HEADER) {
            vh = createHeaderViewHolder(parent, viewType);
        } else if (viewType == TYPE_FOOTER) {
            vh = createFooterViewHolder(parent, viewType);
        } else {
            vh = createDataViewHolder(parent, viewType - VIEW_TYPE_OFFSET);
        }

        return vh;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Checking the holder's type as well means a position only binds as header or footer when
        // its holder was created for that role.
        if ( position == 0 && holder.getItemViewType() == TYPE_HEADER) {
            bindHeaderViewHolder(holder, position);
        } else if (position == getFooterPosition() && holder.getItemViewType() == TYPE_FOOTER) {
            bindFooterViewHolder(holder, position);
        } else {
            bindDataViewHolder(holder, getDataPosition(position));
        }
    }

    @Override
    public final int getItemViewType(int position) {

        if (position == 0 && hasHeader()) {

            return TYPE_HEADER;
        }

        if (position == getFooterPosition() && hasFooter()) {

            return TYPE_FOOTER;
        }

        // CAUTION!!!!! You MUST NOT return Integer type. TYPE_HEADER and/or TYPE_FOOTER
        // are using here.
        if (getDataItemViewType(getDataPosition(position)) >= Integer.MAX_VALUE - VIEW_TYPE_OFFSET) {
            new IllegalStateException("HeaderRecyclerViewAdapter offsets your BasicItemType by " + VIEW_TYPE_OFFSET + ".");
        }

        // You need to offset it for earn unique number.
        int type = getDataItemViewType(getDataPosition(position)) + VIEW_TYPE_OFFSET;
        return type;
    }

    /** To get the position of data **/
    public int getDataPosition(final int position) {
        return hasHeader() ? position - 1 : position;
    }

    /** To get the position of footer **/
    public int getFooterPosition() {
        if (hasFooter()) {

            // The footer follows the last data item, so 5 data items put it at 6 with a header and
            // at 5 without. A result of -1 means there is no footer.
            return hasHeader() ? (getDataItemCount() + 1) : getDataItemCount();
        }

        return -1;
    }
}
