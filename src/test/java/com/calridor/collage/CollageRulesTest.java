/*
 * Tests the collage rules without driving the UI. It covers choosing a layout by cell count from
 * the bundled layouts resource, parsing and ordering templates from JSON, and computing cell
 * rectangles with insets. It also covers parcelling CollageRectList and CollageEditOperation and
 * planning which images an operation keeps. CollageLayouts is a shared singleton: findTemplate
 * also records the chosen position as its selected index, and loadLayouts must have filled it
 * before any lookup.
 */
package com.calridor.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Parcel;

import com.calridor.collage.CollageLayouts.LayoutTemplate;
import com.calridor.express.operation.CollageEditOperation;

import io.binstream.github.demo.tw.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CollageRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void layoutsAreChosenByCellCountNearestLargerFirst() {
        CollageLayouts layouts = CollageLayouts.getInstance();
        layouts.loadLayouts(context, R.raw.collage_layouts);
        int last = layouts.getLayoutItems().size() - 1;

        // The first of the two 3-cell layouts, after the two 2-cell ones.
        assertEquals(3, layouts.findTemplate(3, false).getCells().size());
        assertEquals(2, layouts.getSelectedIndex());
        // 11 has none: 12 neither, then 10, the last layout; the index marked is its position.
        assertSame(layouts.getTemplate(last), layouts.findTemplate(11, false));
        assertEquals(last, layouts.getSelectedIndex());
        // With the flag true there is no fallback to a nearby count, so 11 gives null.
        assertNull(layouts.findTemplate(11, true));
        // Nothing near 1: the first layout.
        assertSame(layouts.getTemplate(0), layouts.findTemplate(1, false));
        assertEquals(0, layouts.getSelectedIndex());
    }

    @Test
    public void templatesSortByCellsThenSquarenessAndParseFloatAspects() throws Exception {
        String cell = "{\"x\": 0, \"y\": 0, \"w\": 1, \"h\": 1}";
        // The bounds 2 and 10 drop the one-cell template; the rest sort by cell count, then
        // squarest first, so 1:1 comes before 4:3 and the three-cell one comes last.
        List<LayoutTemplate> templates = CollageLayouts.getInstance().parseTemplates(new JSONArray("["
                + "{\"grid\": 2, \"cells\": [" + cell + ", " + cell + ", " + cell + "]},"
                + "{\"grid\": 2, \"aspect_width\": 4, \"aspect_height\": 3, \"cells\": [" + cell + ", " + cell + "]},"
                + "{\"grid\": 2, \"aspect\": \"1:1\", \"cells\": [" + cell + ", " + cell + "]},"
                + "{\"grid\": 1, \"cells\": [" + cell + "]}]"), 2, 10);
        assertEquals(3, templates.size());
        // An aspect string of "1:1" and separate aspect_width and aspect_height keys both fill
        // aspectWidth.
        assertEquals(1, templates.get(0).aspectWidth);
        assertEquals(4, templates.get(1).aspectWidth);
        assertEquals(3, templates.get(2).getCells().size());

        // A template's aspect is made from floats.
        LayoutTemplate template = new LayoutTemplate(null, 1, "3.0:4.0", Collections.<CollageLayouts.LayoutCell>emptyList());
        assertEquals(3, template.aspectWidth);
        assertEquals(4, template.aspectHeight);
    }

    @Test
    public void cellRectsLeaveSpacingAndStopAtTheEdge() {
        LayoutTemplate template = new LayoutTemplate(null, 2, "1:1", Arrays.asList(
                new CollageLayouts.LayoutCell(1, 2, 0, 0, "rect"), new CollageLayouts.LayoutCell(2, 1, 1, 1, "rect")));
        List<RectF> rects = CollageLayouts.computeRects(template, 0.1f, 0.1f);
        // Worked with 0.1 and 0.1: inner edges sit 0.05 either side of the grid line at 0.5, and
        // outer edges sit 0.1 in from the border.
        assertEquals(new RectF(0.1f, 0.1f, 0.45f, 0.9f).toString(), rects.get(0).toString());
        // Past the grid, the right edge stops at 1.
        assertEquals(new RectF(0.55f, 0.55f, 1f, 0.9f).toString(), rects.get(1).toString());

        // Parcelled, the list keeps its rects, and what follows it reads in step.
        CollageRectList list = new CollageRectList();
        list.setRects(rects);
        Parcel parcel = Parcel.obtain();
        list.writeToParcel(parcel, 0);
        // An int written after the list must read back as 7, which fails if the list reads more or
        // fewer bytes than it wrote.
        parcel.writeInt(7);
        parcel.setDataPosition(0);
        assertEquals(rects, CollageRectList.CREATOR.createFromParcel(parcel).getRects());
        assertEquals(7, parcel.readInt());
    }

    @Test
    public void planKeepsCellsOfUrisStillPickedAndNewImagesFillTheRest() {
        CollageLayouts.getInstance().loadLayouts(context, R.raw.collage_layouts);
        Uri a = Uri.parse("content://media/external/images/media/1");
        Uri b = Uri.parse("content://media/external/images/media/2");
        Uri c = Uri.parse("content://media/external/images/media/3");
        CollageItemImage imageA = new CollageItemImage(context, a);
        CollageItemImage imageB = new CollageItemImage(context, b);
        CollageItemImage imageC = new CollageItemImage(context, c);
        CollageEditOperation operation = new CollageEditOperation();
        // Three cells for two images: setImages pads the list with null for the empty cell.
        operation.setLayout(CollageLayouts.getInstance().findTemplate(3, false));
        operation.setImages(Arrays.asList(imageA, imageB));
        assertEquals(Arrays.asList(imageA, imageB, null), operation.getImages());

        // planUris returns only the uris not already in a cell: b is held, c is new, and a is no
        // longer wanted.
        assertEquals(Arrays.asList(c), operation.planUris(new Uri[] {b, c}));
        operation.setImages(Arrays.asList(imageC));
        // The image given for c fills c's cell, and setUris lays out kept and new images in the
        // order of the uris, dropping a's image and leaving the third cell empty.
        operation.setUris(new Uri[] {b, c}, true);
        assertEquals(Arrays.asList(imageB, imageC, null), operation.getImages());

        // Parcelled with its layout, its empty cell and a cell's saved transform.
        imageC.getTransform().rotation = 90;
        // The saved transform, not only the current one, must survive the parcel; restoreTransform
        // on the copy brings the 90 back.
        imageC.saveTransform();
        Parcel parcel = Parcel.obtain();
        operation.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        CollageEditOperation copy = CollageEditOperation.CREATOR.createFromParcel(parcel);
        assertEquals(3, copy.getLayout().getCells().size());
        assertEquals(c, copy.getImages().get(1).getUri());
        assertNull(copy.getImages().get(2));
        copy.getImages().get(1).restoreTransform();
        assertEquals(90, copy.getImages().get(1).getTransform().rotation, 0);
    }
}
