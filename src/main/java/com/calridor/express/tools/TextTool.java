package com.calridor.express.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import app.font.system.SystemFont;

import com.calridor.express.ui.menu.ToolMenuItem;
import com.calridor.express.widget.FitBitmapDrawable;
import com.calridor.express.widget.TextWidget;
import com.calridor.express.widget.WidgetImageView;
import com.calridor.framework.StickerRegistry;

import io.binstream.github.demo.tw.R;

import java.util.ArrayList;
import java.util.List;

import packs.ItemList;
import packs.Pack;
import packs.PackItem;
import packs.PackItemList;
import packs.PackList;

/**
 * The Text tool. Its items are the faces: the system fonts and those of the installed font packs,
 * each shown by its preview. A tapped face asks for a text and places it over the photo in that
 * face; Done on the panel draws the texts into the image.
 */
public class TextTool extends Tool {

    @Override
    public String getId() {
        return "text";
    }

    @Override
    public String getName() {
        return "text";
    }

    @Override
    public ItemList loadItems(Context context) {
        List<PackItem> faces = new ArrayList<>();
        ItemList family = SystemFont.getFamily();
        for (int i = 0; i < family.size(); i++) {
            faces.add(family.get(i));
        }
        for (PackList list : StickerRegistry.getInstance().getPackLists()) {
            for (Pack pack : list) {
                if (pack.getKind() == 3 && pack.isReady() && pack.isAvailable()) {
                    pack.splitItems(faces, faces);
                }
            }
        }
        return new PackItemList<>(faces);
    }

    /**
     * Asks for the text, then shows it over the photo in the item's face.
     */
    @Override
    public void apply(final Context context, final PackItem item) {
        final EditText input = new EditText(context);
        new AlertDialog.Builder(context).setTitle(R.string.text_prompt).setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    WidgetImageView canvas = ((Activity) context).findViewById(R.id.editor_image);
                    TextWidget widget = new TextWidget(context, canvas.getImageRect());
                    widget.setTypeface(((SystemFont) item.getSource()).getTypeface());
                    widget.setText(input.getText().toString());
                    canvas.addWidget(widget, item.getSource());
                }).show();
    }

    /**
     * A preview covers its box.
     */
    @Override
    public void onViewUpdated(View view, Bitmap bitmap, ToolMenuItem selectedItem, Bundle bundle) {
        if (bitmap == null) {
            super.onViewUpdated(view, null, selectedItem, bundle);
            return;
        }
        FitBitmapDrawable drawable = new FitBitmapDrawable();
        drawable.setBitmap(bitmap);
        ((ImageView) view).setImageDrawable(drawable);
    }
}
