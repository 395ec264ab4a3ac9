/*
 * Gallery for choosing collage images: at most 10 can be selected, and it supplies the hint, error
 * and button labels. When selection is done, it passes the URIs to
 * CollageIntentHelper.startReplace.
 */
package com.calridor.collage;

import android.content.Context;
import android.net.Uri;

import com.calridor.template.TemplateCollageActivity;

import io.binstream.github.demo.tw.R;

import java.util.ArrayList;

/**
 * Gallery for choosing the images of a collage.
 */
public class CollageSelectorActivity extends CollageGalleryActivity {
    @Override
    protected void onSelectionDone(ArrayList<Uri> uris) {
        // TemplateCollageActivity is the target when the launching intent carries "template" (as
        // openGalleryForCell adds); otherwise CollageActivity.
        CollageIntentHelper.startReplace(this, getIntent(), uris, getIntent().hasExtra("template")
                ? TemplateCollageActivity.class : CollageActivity.class);
    }

    @Override
    protected String getSelectionHint(Context context) {
        return context.getString(R.string.collage_number_alert);
    }

    @Override
    protected String getErrorMessage(Context context) {
        return context.getString(R.string.collage_gallery_no_items);
    }

    @Override
    protected boolean shouldFinish(Context context) {
        return CollageIntentHelper.checkStorage(context);
    }

    @Override
    protected String getGoLabel(Context context) {
        return context.getString(R.string.label_done);
    }

    /**
     * Max number of collage items user can select
     */
    @Override
    protected int getMaxSelection() {
        return 10;
    }
}
