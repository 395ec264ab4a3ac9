/*
 * Binds an ImageView to one ImageHolder. setThumbnailObject moves the listener registration from
 * the previous holder to the new one, shows whatever bitmap the holder already has, and asks
 * ThumbnailLoader for one at the gallery tile size when it has none. onChanged then redraws, but
 * only for the holder that is still bound, so a reused view ignores late results for its old
 * image.
 */
package com.calridor.collage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calridor.framework.ThumbnailLoader;

import packs.ImageHolder;

/**
 * Shows the thumbnail of a gallery image, rendered by ThumbnailLoader at the gallery's tile size.
 */
public class SelectedThumbView extends ImageView implements ImageHolder.OnChangeListener {
    protected ImageHolder thumbItem;

    public SelectedThumbView(Context context) {
        super(context);
    }

    public SelectedThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectedThumbView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows the holder's bitmap now, or once it has been rendered.
     */
    public void setThumbnailObject(ImageHolder holder) {
        if (thumbItem != null) {
            // Unregisters from the old holder so that its later changes no longer reach this view.
            thumbItem.removeListener(this);
        }
        thumbItem = holder;
        holder.addListener(this);
        setImageBitmap(holder.getBitmap());
        if (holder.getBitmap() == null) {
            loadThumbnail(holder);
        }
    }

    public ImageHolder getThumbnailObject() {
        return thumbItem;
    }

    protected void loadThumbnail(ImageHolder holder) {
        ThumbnailLoader.getInstance().requestThumbnail(holder, CollageGalleryActivity.getThumbWidth(),
                CollageGalleryActivity.getThumbHeight(), false, true);
    }

    @Override
    public void onChanged(ImageHolder holder) {
        if (holder == thumbItem) {
            setImageBitmap(holder.getBitmap());
        }
    }
}
