/*
 * Lazily created singleton holding collage layout templates read from a JSON raw resource.
 * parseLayouts reads and parses the file once, keeping only layouts whose cell count lies in a
 * range, then sorts them and indexes their positions by cell count; later calls do nothing while
 * templates is set. Cells sit on a grid whose rows and columns share one size formula.
 * computeCellSize and placeCell turn a cell's grid position and span into a rectangle in fractions
 * of 0 to 1, used both for the cached rectangles of getLayoutItems and by applySpacing.
 * findTemplate picks a template by cell count and records its position as the selected index.
 */
package com.calridor.collage;

import android.content.Context;
import android.graphics.RectF;

import com.calridor.utilities.StorageUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class represent collage layout.
 */
public class CollageLayouts {

    private static CollageLayouts instance;
    private List<CollageRectList> layouts;
    private JSONArray layoutJson;
    private List<LayoutTemplate> templates;
    /**
     * Position in the sorted templates list last chosen by findTemplate or setSelectedIndex.
     */
    private int selectedIndex;
    /**
     * Entry n-1 lists the positions of templates with n cells; it is filled by
     * indexTemplatesBySize.
     */
    private final List<List<Integer>> indexBySize;

    private CollageLayouts() {
        selectedIndex = 0;
        indexBySize = new ArrayList<List<Integer>>();
    }

    public static CollageLayouts getInstance() {
        if (instance == null) {
            instance = new CollageLayouts();
        }
        return instance;
    }

    /**
     * Accepts layouts with 0 to 10 cells, both bounds inclusive.
     */
    public void loadLayouts(Context ctx, int res) {
        parseLayouts(ctx, res, 0, 10);
    }

    public void parseLayouts(Context ctx, int res, int min, int max) {
        // Runs only while templates is null. A read or JSON error is printed and leaves templates
        // null, so a later call tries again.
        if (templates == null) {
            layoutJson = null;
            try {
                String jsonLayouts = StorageUtils.readRawText(ctx, res);
                layoutJson = new JSONArray(jsonLayouts);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (layoutJson == null) {
                return;
            }
            templates = parseTemplates(layoutJson, min, max);
            indexTemplatesBySize();
        }
    }

    /**
     * Bounds are inclusive. A JSONException ends the loop but keeps the templates parsed before
     * it. Collections.sort is stable, so templates that compare equal keep their JSON order.
     */
    public List<LayoutTemplate> parseTemplates(JSONArray layouts, int minCellSize, int maxCellSize) {
        List<LayoutTemplate> templates = new ArrayList<LayoutTemplate>();
        try {
            for (int i = 0; i < layouts.length(); i++) {
                JSONObject layout = layouts.getJSONObject(i);
                JSONArray cellList = layout.optJSONArray("cells");
                int cellCount = cellList.length();
                //check cell counts
                if ((cellCount < minCellSize) || (cellCount > maxCellSize)) {
                    continue;
                }
                LayoutTemplate layoutTemplate = parseTemplate(layout);
                templates.add(layoutTemplate);
            }
        } catch (JSONException ex) {
            // Move on if json is not valid.
        }
        Collections.sort(templates, new LayoutTemplateComparator());
        return templates;
    }

    /**
     * Built on first call from the templates with 0.1 spacing on both axes, then cached. Templates
     * must already be loaded.
     */
    public List<CollageRectList> getLayoutItems() {
        if (layouts == null) {
            List<CollageRectList> collageLayouts = new ArrayList<CollageRectList>();
            for (int i = 0; i < templates.size(); i++) {
                CollageRectList rectList = new CollageRectList();
                List<RectF> rects = computeRects(templates.get(i), 0.1f, 0.1f);
                rectList.setRects(rects);
                collageLayouts.add(rectList);
            }
            layouts = collageLayouts;
        }
        return layouts;
    }

    /**
     * Returns the first template with exactly cellCount cells, which by the sort order is the one
     * nearest a square aspect. Otherwise, unless exactOnly is set, it tries distances 1 up to
     * cellCount-1, larger count first: for 5 cells it tries 6, 4, 7, 3, 8, 2, 9, 1. If none match
     * it selects and returns template 0. With exactOnly it returns null and leaves selectedIndex
     * unchanged.
     */
    public LayoutTemplate findTemplate(int cellCount, boolean exactOnly) {
        for (int i = 0; i < templates.size(); i++) {
            if (templates.get(i).getCells().size() == cellCount) {
                selectedIndex = i;
                return templates.get(i);
            }
        }
        if (!exactOnly) {
            // Look for the nearest cell count, trying the larger one first
            for (int i = 1; i < cellCount; i++) {
                LayoutTemplate larger = findTemplate(cellCount + i, true);
                if (larger != null) {
                    return larger;
                }
                LayoutTemplate smaller = findTemplate(cellCount - i, true);
                if (smaller != null) {
                    return smaller;
                }
            }
            selectedIndex = 0;
            return templates.get(0);
        }
        return null;
    }

    public LayoutTemplate getTemplate(int index) {
        return templates.get(index);
    }

    /**
     * columns comes from "grid" (0 when absent). The aspect string prefers "aspect", then
     * "aspect_width:aspect_height" when both exist, else "1:1". A missing cells array gives a
     * template with no cells; a bad cell entry prints the error and returns null.
     */
    public LayoutTemplate parseTemplate(JSONObject layout) {
        int columns = layout.optInt("grid");
        String aspect = ""
                + (layout.has("aspect") ? layout.optString("aspect") : 
                    (layout.has("aspect_width") && layout.has("aspect_height"))
                      ? layout.optString("aspect_width") + ':' + layout.optString("aspect_height")
                      : "1:1");

        JSONArray cellList = layout.optJSONArray("cells");
        try {
            //parse cellList
            List<LayoutCell> outCells = new ArrayList<LayoutCell>();

            if (cellList != null) {
                for (int j = 0; j < cellList.length(); j++) {
                    JSONObject cellObj = cellList.getJSONObject(j);
                    float cellW = (float) cellObj.optDouble("w");
                    float cellH = (float) cellObj.optDouble("h");
                    float cellX = (float) cellObj.optDouble("x");
                    float cellY = (float)cellObj.optDouble("y");
                    String type = cellObj.optString("type");
                    LayoutCell cell = new LayoutCell(cellW, cellH, cellX, cellY, type);
                    outCells.add(cell);
                }
            }
            //save template
            return new LayoutTemplate(layout, columns, aspect, outCells);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Grows the list with nulls so that index size-1 exists. For cell counts 1, 2, 2, 4 the result
     * is [[0], [1, 2], null, [3]]. A template with no cells has no entry.
     */
    public void indexTemplatesBySize() {
        // Runs after sorting, so the stored indices point into the sorted list.
        for (int i = 0; i < templates.size(); i++) {
            int size = templates.get(i).getCells().size();
            if (size == 0) {
                continue;
            }
            int indexedSizes = indexBySize.size();
            // With 2 entries and a 4-cell template, 4 - 2 = 2 nulls are appended, making index 3
            // available.
            if (indexedSizes < size) {
                for (int j = 0; j < size - indexedSizes; j++) {
                    indexBySize.add(null);
                }
            }
            List<Integer> array = indexBySize.get(size - 1);
            if (array == null) {
                array = new ArrayList<Integer>();
            }
            array.add(i);
            indexBySize.set(size - 1, array);
        }
    }

    class LayoutTemplateComparator implements Comparator<LayoutTemplate> {

        /**
         * Compares two {@code LayoutTemplate}s.
         * Templates with fewer cells come first; with equal cell counts,
         * the one whose aspect width and height are closer comes first.
         */
        @Override
        public int compare(LayoutTemplate layout1, LayoutTemplate layout2) {
            int d1 = 0;
            int d2 = 0;
            if(layout1.getCells().size() == layout2.getCells().size()) {
                // For example, "1:1" gives 0 and "4:3" gives 1, so the square one sorts first. The
                // absolute difference ignores orientation, so "3:4" ties with "4:3".
                d1 = Math.abs(layout1.aspectWidth - layout1.aspectHeight);
                d2 = Math.abs(layout2.aspectWidth - layout2.aspectHeight);
            } else { // differ in cell count.
                d1 = layout1.getCells().size();
                d2 = layout2.getCells().size();
            }
            return d1 - d2;
        }

    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public static class LayoutCell {

        /**
         * Cell height.
         */
        public float height;
        /**
         * Cell width.
         */
        public float width;
        /**
         * Cell inner rect.
         */
        public RectF innerRect;
        /**
         * Cell left position.
         */
        public float left;
        /**
         * Cell outer rect.
         */
        public RectF outerRect;
        /**
         * Cell top position.
         */
        public float top;

        /**
         * Both rectangles start empty and are set by applySpacing.
         */
        public LayoutCell(float width, float height, float left, float top, String type) {
            outerRect = new RectF();
            innerRect = new RectF();
            this.width = width;
            this.height = height;
            this.left = left;
            this.top = top;
        }

        public RectF getInnerRect() {
            return innerRect;
        }

        public RectF getOuterRect() {
            return outerRect;
        }
    }

    public static class LayoutTemplate {

        public List<LayoutCell> cells;
        public int aspectWidth;
        public int aspectHeight;
        public int columns;
        public JSONObject json;
        
        public LayoutTemplate() {
        }

        /**
         * aspectRatio is "W:H", and each side is parsed as a float and truncated, so "4:3" gives 4
         * and 3 while "1.5:1" gives 1 and 1. Null or empty input keeps 0:0, and a number error
         * keeps whatever was parsed before it.
         */
        public LayoutTemplate(JSONObject json, int columns, String aspectRatio, List<LayoutCell> cells) {
            this.json = json;
            this.columns = columns;
            this.cells = cells;
            this.aspectWidth = 0;
            this.aspectHeight = 0;
            
            if(aspectRatio == null || aspectRatio.length() == 0) {
            	return;
            }

            try {
                int sep = aspectRatio.indexOf(":");
                aspectWidth = (int) Float.parseFloat(aspectRatio.substring(0, sep));
                aspectHeight = (int) Float.parseFloat(aspectRatio.substring(sep + 1));
            } catch (NumberFormatException e) {

            }
        }

        public List<LayoutCell> getCells() {
            return cells;
        }

        public JSONObject getJson() {
            return json;
        }

        /**
         * Outer rectangles use outerSpacing for widths and horizontal gaps and innerSpacing for
         * heights and vertical gaps. Inner rectangles, when wanted, use the zero-spacing size
         * 1/columns on both axes: with 2 columns, a cell at left 1 with width 1 gets an inner left
         * of 0.5 and right of 1.0.
         */
        public void applySpacing(float outerSpacing, float innerSpacing, boolean needInner) {
            float defaultCellWidth = computeCellSize(this, 0);
            float cellWidth = computeCellSize(this, outerSpacing);
            float cellHeight = computeCellSize(this, innerSpacing);
            for (int i = 0; i < cells.size(); i++) {
                LayoutCell cell = cells.get(i);
                placeCell(cell.getOuterRect(), cell, cellWidth, cellHeight, outerSpacing, innerSpacing);
                if (needInner) {
                    placeCell(cell.getInnerRect(), cell, defaultCellWidth, defaultCellWidth, 0, 0);
                }
            }
        }
    }

    /**
     * Returns one new rectangle per cell, in the template's cell order.
     */
    public static List<RectF> computeRects(LayoutTemplate template, float spacingX, float spacingY) {
        List<RectF> retVal = new ArrayList<RectF>();
        float cellWidth = computeCellSize(template, spacingX);
        float cellHeight = computeCellSize(template, spacingY);
        for (int i = 0; i < template.cells.size(); i++) {
            RectF rect = new RectF();
            LayoutCell cell = template.cells.get(i);
            placeCell(rect, cell, cellWidth, cellHeight, spacingX, spacingY);
            retVal.add(rect);
        }
        return retVal;
    }

    /**
     * Splits the unit length among the columns after reserving columns+1 gaps: 2 columns with
     * spacing 0.1 give (1 - 3 * 0.1) / 2 = 0.35.
     */
    public static float computeCellSize(LayoutTemplate layout, float spacing) {
        return (1.0f - (layout.columns + 1.0f) * spacing) / layout.columns;
    }

    /**
     * Grid coordinates become fractions of the unit square, each clamped to at most 1. With cell
     * size 0.35 and spacing 0.1, a cell at left 0 with width 1 spans 0.1 to 0.45, and one at left
     * 1 spans 0.55 to 0.9, leaving 0.1 at each edge and between them.
     */
    public static void placeCell(RectF rect, LayoutCell cell, float cellWidth, float cellHeight, float spacingX, float spacingY) {
        rect.left = Math.min(cell.left * (cellWidth + spacingX) + spacingX, 1.0f);
        rect.top = Math.min(cell.top * (cellHeight + spacingY) + spacingY, 1.0f);
        rect.right = Math.min((cell.left + cell.width) * (cellWidth + spacingX), 1.0f);
        rect.bottom = Math.min((cell.top + cell.height) * (cellHeight + spacingY), 1.0f);
    }
}
