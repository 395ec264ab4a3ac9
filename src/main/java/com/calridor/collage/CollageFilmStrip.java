/*
 * Shows collage layouts as thumbnails in a FilmStrip. setupFilm installs the collage_film item
 * layout and a private adapter; setItems copies a list of CollageRectList into that adapter; each
 * bound ThumbHolder draws one layout through CollageThumbView with its selection state. A tap on
 * an item is passed to FilmStrip.onItemClick with the item's index.
 */
package com.calridor.collage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.calridor.express.widget.FilmStrip;

import io.binstream.github.demo.tw.R;

import java.util.ArrayList;
import java.util.List;

public class CollageFilmStrip extends FilmStrip {

    public CollageFilmStrip(Context context) {
        super(context);
    }

    public CollageFilmStrip(Context context, AttributeSet attribs) {
        super(context, attribs);
    }

    public CollageFilmStrip(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    private FilmAdapter adapter;

    @Override
    protected void setupFilm() {
        setItemLayout(R.layout.collage_film);
        setAdapter(new FilmAdapter(getContext()));
        setFitLayoutWidth(false);
    }

    @Override
    protected int getEndSpacing() {
        // Half the film width minus the thumbnail width; for example, 80 px and 60 px give 10 px.
        return (getResources().getDimensionPixelSize(R.dimen.collage_tool_effect_film_width) -
                getResources().getDimensionPixelSize(R.dimen.collage_tool_effect_film_thumb_width)) / 2;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // The typed reference lets setItems reach the adapter; any adapter that is not a
        // FilmAdapter fails this cast. setItems does nothing before an adapter is set.
        this.adapter = (FilmAdapter) adapter;
        super.setAdapter(adapter);
    }

    public void setItems(List<CollageRectList> items) {
        if (adapter != null) {
            adapter.setItems(items);
        }
    }

    private class FilmAdapter extends FilmStrip.ItemAdapter {

        private final List<CollageRectList> items = new ArrayList<>();

        public FilmAdapter(Context context) {
            super(context);
        }

        public void setItems(List<CollageRectList> items) {
            // Entries are copied, so later changes to the caller's list do not reach the strip
            // until setItems is called again.
            this.items.clear();
            for (CollageRectList item : items) {
                this.items.add(item);
            }
            notifyItemsChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getViewType() {
            return 0;
        }

        @Override
        public void onBindViewHolder(FilmStrip.ItemHolder holder, final int index) {
            // An index past the current items, or a null entry, leaves the holder as it was last
            // bound.
            if (items.size() <= index) {
                return;
            }
            final CollageRectList item = items.get(index);
            if (item == null) {
                return;
            }

            ThumbHolder thumbHolder = (ThumbHolder) holder;
            thumbHolder.thumbnail.setItem(item);
            // Selection comes from FilmStrip's selected index, and a new click listener captures
            // this index on each bind.
            thumbHolder.setSelectedState(getSelectedIndex() == index);
            thumbHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CollageFilmStrip.this.onItemClick(view, index);
                }
            });
            thumbHolder.root.setFocusable(true);
            thumbHolder.root.setBackgroundResource(R.drawable.ripple_bg);
        }
    }

    @Override
    protected FilmStrip.ItemHolder createViewHolder(View itemView) {
        return new ThumbHolder(itemView);
    }

    class ThumbHolder extends FilmStrip.ItemHolder {

        public CollageThumbView thumbnail;

        public ThumbHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.effect_thumbnail);
        }

        @Override
        public void setSelectedState(boolean isSelected) {
            // The view is looked up by id in the constructor and may be absent, so the tint update
            // is skipped then.
            if (thumbnail != null) {
                thumbnail.setSelected(isSelected);
                thumbnail.invalidate();
            }
        }
    }
}
