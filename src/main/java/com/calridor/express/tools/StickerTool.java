/*
 * Places a sticker pack item over the photo as a new widget on the editor's WidgetImageView, and
 * earlier widgets stay where they are.
 */
package com.calridor.express.tools;

import android.app.Activity;
import android.content.Context;

import app.editor.packs.effects.EffectItem;

import com.calridor.express.widget.ScaledImageView;
import com.calridor.express.widget.WidgetImageView;

import io.binstream.github.demo.tw.R;

import packs.PackItem;

/**
 * The Stickers tool, over the sticker packs (kind 4). A tapped sticker is placed over the photo
 * in a ScaledImageView, beside those placed before it, for the user to move, scale and turn; Done
 * on the panel draws them into the image.
 */
public class StickerTool extends PackTool {

    public StickerTool() {
        super(4);
    }

    @Override
    protected void use(Context context, PackItem item) {
        // The context must be an Activity whose layout holds R.id.editor_image.
        WidgetImageView canvas = ((Activity) context).findViewById(R.id.editor_image);
        // The count taken before adding is the new sticker's index: with two stickers already
        // placed, index is 2 and arrangeItems gets 3 and 2.
        int index = canvas.getWidgetCount();
        ScaledImageView sticker = new ScaledImageView(context, canvas.getImageRect());
        sticker.setPagedBitmap(((EffectItem) item.getSource()).loadImage(context), index);
        sticker.arrangeItems(index + 1, index);
        canvas.addWidget(sticker, item.getSource());
    }
}
