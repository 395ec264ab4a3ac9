package com.calridor.express.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawablesAndTextTest {

    @Test
    public void fitBitmapDrawableCoversItsOffsetBounds() {
        Bitmap red = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        FitBitmapDrawable drawable = new FitBitmapDrawable();
        drawable.setBitmap(red);
        // 20x10 bounds at (20,20): the bitmap is scaled to 20x20 and centered, (20,15)-(40,35).
        drawable.setBounds(20, 20, 40, 30);
        Bitmap target = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(target));

        assertEquals(Color.RED, target.getPixel(21, 16));
        assertEquals(Color.RED, target.getPixel(39, 34));
        assertEquals(0, target.getPixel(5, 5));
        assertEquals(0, target.getPixel(30, 40));
    }

    private static void clickToggle(TextView view) {
        Spanned text = (Spanned) view.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void seeMoreCutsTheTextAndViewLessCutsItAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView view = new TextView(activity);
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 60; i++) {
            longText.append("word").append(i).append(' ');
        }
        String full = longText.toString().trim();
        view.setText(full);
        activity.setContentView(view, new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));

        new SeeMoreTextHelper(activity).applyExpander(view, 3, "... See More", true);
        shadowOf(Looper.getMainLooper()).idle();
        String cut = view.getText().toString();
        assertTrue(cut, cut.endsWith("... See More") && cut.length() < full.length());

        clickToggle(view);
        assertEquals(full + " View Less", view.getText().toString());

        clickToggle(view);
        assertEquals(cut, view.getText().toString());
    }
}
