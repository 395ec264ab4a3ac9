/*
 * Lists the system font family ahead of the font packs' items and turns a tapped face into a text
 * widget on the editor image. apply sends system faces straight to use and pack faces through
 * PackTool's ownership check. use opens a dialog, and only its OK button creates the widget, so
 * cancelling adds nothing. Previews are drawn through a FitBitmapDrawable instead of a plain
 * bitmap.
 */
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

import io.binstream.github.demo.tw.R;

import java.util.ArrayList;
import java.util.List;

import packs.ItemList;
import packs.PackItem;
import packs.PackItemList;

/**
 * The Text tool, over the font packs (kind 3). Its items are the faces: the system fonts, then
 * those of the installed font packs, each shown by its preview. A tapped face asks for a text and
 * places it over the photo in that face; Done on the panel draws the texts into the image.
 */
public class TextTool extends PackTool {

    public TextTool() {
        super(3);
    }

    @Override
    public ItemList loadItems(Context context) {
        List<PackItem> faces = new ArrayList<>();
        // System faces are copied first and pack faces after them, so when the family is not
        // empty, index 0 is a system face.
        for (ItemList list : new ItemList[] { SystemFont.getFamily(), super.loadItems(context) }) {
            for (int i = 0; i < list.size(); i++) {
                faces.add(list.get(i));
            }
        }
        return new PackItemList<>(faces);
    }

    /**
     * A system face belongs to no pack: it is always used.
     */
    @Override
    public void apply(Context context, PackItem item) {
        // indexOfItem gives a negative index for any face outside the system family, and those
        // faces go through the pack ownership check.
        if (SystemFont.getFamily().indexOfItem(item) >= 0) {
            use(context, item);
        } else {
            super.apply(context, item);
        }
    }

    /**
     * Asks for the text, then shows it over the photo in the item's face.
     */
    @Override
    protected void use(final Context context, final PackItem item) {
        final EditText input = new EditText(context);
        new AlertDialog.Builder(context).setTitle(R.string.text_prompt).setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    WidgetImageView canvas = ((Activity) context).findViewById(R.id.editor_image);
                    TextWidget widget = new TextWidget(context, canvas.getImageRect());
                    widget.setTypeface(((SystemFont) item.getSource()).getTypeface());
                    // The text is read only when OK is tapped, so an empty field gives a widget
                    // with empty text.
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
            // A null bitmap, sent while a preview renders again, goes to the base tool, which
            // clears the image view.
            super.onViewUpdated(view, null, selectedItem, bundle);
            return;
        }
        FitBitmapDrawable drawable = new FitBitmapDrawable();
        drawable.setBitmap(bitmap);
        ((ImageView) view).setImageDrawable(drawable);
    }
}
