/*
 * A horizontal RecyclerView whose subclass supplies an item layout and an ItemAdapter from
 * setupFilm. The adapter inflates that layout, optionally sizes each item to an equal share of the
 * strip, and passes the view to createViewHolder. Selection is a single index kept here:
 * onItemClick stores it, rebinds every item through the adapter, then tells the listener.
 */
package com.calridor.express.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A horizontal strip of items, one of them selected. A subclass sets the item layout and the
 * adapter in setupFilm and makes the holders; a click on an item selects it and goes to the item
 * click listener.
 */
public abstract class FilmStrip extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(View view, int index);
    }

    private int itemLayout;
    private boolean fitLayoutWidth = true;
    /**
     * -1 means that no item is selected.
     */
    private int selectedIndex = -1;
    private OnItemClickListener itemClickListener;

    public FilmStrip(Context context) {
        this(context, null);
    }

    public FilmStrip(Context context, AttributeSet attribs) {
        this(context, attribs, 0);
    }

    public FilmStrip(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        // The layout manager is set first, so it is already in place when setupFilm runs.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // setupFilm runs inside the base constructor, before the subclass's own field
        // initializers, so it must not rely on those fields being set.
        setupFilm();
        // Only the left and right padding change. getEndSpacing is read after setupFilm, so a
        // subclass may base it on what setupFilm set on the strip.
        setPadding(getEndSpacing(), getPaddingTop(), getEndSpacing(), getPaddingBottom());
        // With clipping off, items scroll through the end padding instead of being cut off at it.
        setClipToPadding(false);
    }

    protected abstract void setupFilm();

    /**
     * Padding before the first and after the last item.
     */
    protected int getEndSpacing() {
        return 0;
    }

    public void setItemLayout(int itemLayout) {
        this.itemLayout = itemLayout;
    }

    /**
     * When set, the items share the strip's width; otherwise each keeps its layout's width.
     */
    public void setFitLayoutWidth(boolean fitLayoutWidth) {
        this.fitLayoutWidth = fitLayoutWidth;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Every item is rebound, so both the old and the new selected item redraw; before an
        // adapter exists, only the index is stored.
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    protected void onItemClick(View view, int index) {
        // The selection is stored before the listener runs, so the listener already reads the new
        // index.
        setSelectedIndex(index);
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, index);
        }
    }

    protected ItemHolder createViewHolder(View itemView) {
        return new ItemHolder(itemView);
    }

    public abstract class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {
        private final Context context;

        public ItemAdapter(Context context) {
            this.context = context;
        }

        public abstract int getViewType();

        public void notifyItemsChanged() {
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return getViewType();
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(itemLayout, parent, false);
            // Example: a strip 1000 wide with end padding 20 and 4 items gives each item (1000 -
            // 20 - 20) / 4 = 240. With no items, the layout's own width stays.
            if (fitLayoutWidth && getItemCount() > 0) {
                itemView.getLayoutParams().width = (getWidth() - getPaddingLeft() - getPaddingRight()) / getItemCount();
            }
            // The qualifier is needed because RecyclerView.Adapter has its own createViewHolder,
            // which would otherwise hide the strip's.
            return FilmStrip.this.createViewHolder(itemView);
        }
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public final View root;

        public ItemHolder(View itemView) {
            super(itemView);
            root = itemView;
        }

        public void setSelectedState(boolean isSelected) {
            // Sets the view's selected state, which selector drawables and colors in the item
            // layout can show.
            root.setSelected(isSelected);
        }
    }
}
