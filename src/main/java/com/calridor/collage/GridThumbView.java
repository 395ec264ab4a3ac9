/*
 * A SelectedThumbView built only from code, with no XML attributes.
 */
package com.calridor.collage;

import android.content.Context;

/**
 * A tile of the gallery's image grid.
 */
public class GridThumbView extends SelectedThumbView {
    public GridThumbView(Context context) {
        super(context);
    }
}
