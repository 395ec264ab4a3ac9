/*
 * Keeps a layout and a list of cell images aligned, one entry per cell with null for an empty one,
 * and pads the list whenever the layout or the images change. planUris and setUris reorder the
 * cells when a new set of URIs is chosen, keeping images that are already loaded. apply attaches
 * an application context; prepare loads each cell's bitmap and the template's colour and images,
 * and draw paints the ground, the cells and the overlay. Only the images and the layout's JSON are
 * parcelled.
 */
package com.calridor.express.operation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.calridor.collage.CollageCropView;
import com.calridor.collage.CollageItemImage;
import com.calridor.collage.CollageLayouts;
import com.calridor.collage.CollageLayouts.LayoutTemplate;
import com.calridor.output.ImageSizes.ImageSize;
import com.calridor.template.Template;
import com.calridor.template.TemplateManager;
import com.calridor.utilities.Logger;

import core.base.operations.ResizeStep;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A collage as one operation: its layout and one image per cell, null for an empty cell. Applied
 * to a bitmap, it draws each image covering its cell at the zoom and centre the user gave it. It
 * is parcelled with the collage document, so that the save service renders it from the cells'
 * archived previews.
 */
public class CollageEditOperation extends ResizeStep {
    /**
     * The longer side of the canvas, the largest size a collage is saved at.
     */
    private static final int CANVAS_SIZE = 2048;
    /**
     * Space around and between the cells, as a fraction of the canvas.
     */
    private static final float SPACING = 0.01f;

    /**
     * Index i holds the image of cell i; once a layout is set, the list may be longer than its
     * cells but never shorter.
     */
    private final List<CollageItemImage> images = new ArrayList<>();
    private LayoutTemplate layout;
    /**
     * The cells that planUris kept, in the order of its URIs; setUris fills the rest.
     */
    private List<CollageItemImage> plan;
    /**
     * The application context from attach, which prepare uses to load images and template files.
     */
    private Context context;
    /**
     * A template layout's ground colour and its downloaded background and overlay (null when
     * missing); white and none for the collage's own layouts.
     */
    private int ground = Color.WHITE;
    private Bitmap background;
    private Bitmap overlay;

    public CollageEditOperation() {
    }

    public LayoutTemplate getLayout() {
        return layout;
    }

    /**
     * Empty cells are added so that every cell of the layout has an entry; images past the last
     * cell are kept for a layout with more cells.
     */
    public void setLayout(LayoutTemplate layout) {
        this.layout = layout;
        // Only grows the list: going from 4 cells to 2 keeps all 4 images, and the last two are
        // not drawn until a larger layout returns.
        while (images.size() < layout.getCells().size()) {
            images.add(null);
        }
    }

    /**
     * Returns the live list, not a copy; getItems and getCellImages return the same list.
     */
    public List<CollageItemImage> getImages() {
        return images;
    }

    public List<CollageItemImage> getItems() {
        return images;
    }

    public List<CollageItemImage> getCellImages() {
        return images;
    }

    public void setImages(List<CollageItemImage> images) {
        // The given list is copied in; with a layout set, padding then gives every cell an entry.
        this.images.clear();
        this.images.addAll(images);
        if (layout != null) {
            setLayout(layout);
        }
    }

    public void setCellImage(int index, CollageItemImage image) {
        // Pads with empty cells so that any index can be set, even one past the layout's cells.
        while (images.size() <= index) {
            images.add(null);
        }
        images.set(index, image);
    }

    /**
     * Puts the cells in the order of the URIs: a cell whose image has one of them keeps it, the
     * others are emptied. Returns the URIs that no cell has, to be loaded.
     */
    public ArrayList<Uri> planUris(Uri[] uris) {
        // A copy from which each match is removed, so one image serves at most one URI: with cells
        // [A(u1), B(u2)] and URIs [u2, u3], plan becomes [B, null] and u3 is returned.
        List<CollageItemImage> pool = new ArrayList<>(images);
        ArrayList<Uri> unused = new ArrayList<>();
        plan = new ArrayList<>();
        for (Uri uri : uris) {
            CollageItemImage kept = null;
            for (CollageItemImage image : pool) {
                if (image != null && uri.equals(image.getUri())) {
                    kept = image;
                    // The break right after the removal ends the iteration before the iterator is
                    // used again.
                    pool.remove(image);
                    break;
                }
            }
            plan.add(kept);
            if (kept == null) {
                unused.add(uri);
            }
        }
        // The plan becomes the images, padded to the layout, and stays stored for setUris.
        setImages(plan);
        return unused;
    }

    /**
     * With keepPlanned, the images that planUris kept stay at their URIs and the images set since
     * fill the other cells in order; otherwise the set images stay as they are.
     */
    public void setUris(Uri[] uris, boolean keepPlanned) {
        // Without a stored plan there is nothing to restore, so a call after a completed one
        // returns at once.
        if (!keepPlanned || plan == null) {
            return;
        }
        // The images set since planUris fill the planned gaps in order: plan [B, null] with images
        // [C] gives cells [B, C].
        List<CollageItemImage> loaded = new ArrayList<>(images);
        List<CollageItemImage> cells = new ArrayList<>();
        int next = 0;
        for (int i = 0; i < uris.length; i++) {
            CollageItemImage image = i < plan.size() ? plan.get(i) : null;
            if (image == null && next < loaded.size()) {
                image = loaded.get(next++);
            }
            cells.add(image);
        }
        // Cleared so that the plan is applied only once.
        plan = null;
        setImages(cells);
    }

    public void attach(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Gives each image a bitmap: its archived preview when it has one, else the image itself,
     * decoded and archived. A bitmap smaller than the archive, which a save may have rendered
     * larger, is loaded again.
     */
    public void prepare() {
        // Runs first, so the ground, background and overlay match the current layout.
        loadTemplate();
        for (CollageItemImage image : images) {
            // Skips empty cells and those whose bitmap is at least as wide as the archive; an
            // image with no archive (width 0) that already has a bitmap is skipped too.
            if (image == null || (image.getCurrentBitmap() != null
                    && image.getCurrentBitmap().getWidth() >= image.getArchivedWidth())) {
                continue;
            }
            try {
                if (image.getArchivedWidth() > 0) {
                    image.reloadArchive(context);
                } else {
                    image.loadImage(context);
                }
            } catch (IOException e) {
                Logger.error("Collage cell " + image.getUri() + " " + e);
            }
        }
    }

    /**
     * The canvas has the layout's aspect (1:1 when it gives none) and CANVAS_SIZE on its longer
     * side.
     */
    public int getCanvasWidth() {
        // For example, a 2:1 layout gives 2048 by 1024, and a 3:4 layout gives 1536 by 2048.
        return getAspect() >= 1.0f ? CANVAS_SIZE : (int) (CANVAS_SIZE * getAspect());
    }

    public int getCanvasHeight() {
        return getAspect() >= 1.0f ? (int) (CANVAS_SIZE / getAspect()) : CANVAS_SIZE;
    }

    private float getAspect() {
        // A missing layout or a non-positive aspect value falls back to square.
        if (layout == null || layout.aspectWidth <= 0 || layout.aspectHeight <= 0) {
            return 1.0f;
        }
        return (float) layout.aspectWidth / layout.aspectHeight;
    }

    /**
     * The cells' rects in bounds, in the layout's order.
     */
    public List<RectF> getCellRects(RectF bounds) {
        // The rects from computeRects are treated as fractions of the whole, then scaled into
        // bounds: left 0.5 in bounds 1000 wide from 0 becomes 500.
        List<RectF> rects = CollageLayouts.computeRects(layout, SPACING, SPACING);
        for (RectF rect : rects) {
            rect.set(bounds.left + rect.left * bounds.width(), bounds.top + rect.top * bounds.height(),
                    bounds.left + rect.right * bounds.width(), bounds.top + rect.bottom * bounds.height());
        }
        return rects;
    }

    /**
     * A layout that is a template's (see Template.toCollageConfig) brings its colour and the
     * images that TemplateManager keeps once downloaded.
     */
    private void loadTemplate() {
        // Reset first, so that a switch from a template to one of the collage's own layouts drops
        // the old colour and images.
        ground = Color.WHITE;
        background = null;
        overlay = null;
        try {
            Template template = new Template(layout.getJson());
            ground = Color.parseColor(template.getBackgroundColor());
            // decodeFile returns null for a file it cannot read, which draw treats as no
            // background.
            background = BitmapFactory.decodeFile(new File(TemplateManager.getBackgroundDir(context), template.getBackgroundFileName()).getPath());
            overlay = BitmapFactory.decodeFile(new File(TemplateManager.getOverlayDir(context), template.getOverlayFileName()).getPath());
        } catch (JSONException e) {
            // one of the collage's own layouts
        }
    }

    /**
     * Draws the collage into bounds: the ground (a template's colour and background, else white),
     * each image clipped to its cell, then a template's overlay.
     */
    public void draw(Canvas canvas, RectF bounds) {
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColor(ground);
        // The ground colour fills bounds first; a background bitmap is then stretched over all of
        // bounds.
        canvas.drawRect(bounds, paint);
        if (background != null) {
            canvas.drawBitmap(background, null, bounds, paint);
        }
        Matrix matrix = new Matrix();
        List<RectF> rects = getCellRects(bounds);
        // Stops at whichever list is shorter, so images past the last cell are not drawn.
        for (int i = 0; i < rects.size() && i < images.size(); i++) {
            CollageItemImage image = images.get(i);
            if (image == null || image.getCurrentBitmap() == null) {
                continue;
            }
            // save and restore keep each cell's clip from reaching the next cell and the overlay.
            canvas.save();
            canvas.clipRect(rects.get(i));
            // One Matrix object is reused, passed to applyCropMatrix with the cell, centre and
            // zoom before each draw.
            CollageCropView.applyCropMatrix(image.getCurrentBitmap(), rects.get(i), matrix, image.getCenter(), image.getZoom(), 0);
            canvas.drawBitmap(image.getCurrentBitmap(), matrix, paint);
            canvas.restore();
        }
        if (overlay != null) {
            canvas.drawBitmap(overlay, null, bounds, paint);
        }
    }

    public Bitmap renderBitmap(Context context, int width, int height) {
        return apply(context, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    @Override
    public Bitmap apply(Context context, Bitmap bitmap) {
        // attach must precede prepare, which loads files through the context, and prepare must
        // precede draw so that the bitmaps and the template exist.
        attach(context);
        prepare();
        draw(new Canvas(bitmap), new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()));
        return bitmap;
    }

    /**
     * Taken as given: the collage is drawn at the size of the bitmap it is applied to.
     */
    public void setOutputWidth(int outputWidth) {
    }

    public void setOutputHeight(int outputHeight) {
    }

    /**
     * Gives each image the size it is drawn at in a collage of that size, so that the save can
     * render the images that are smaller.
     */
    public void setTargetSize(ImageSize size) {
        List<RectF> rects = getCellRects(new RectF(0, 0, size.width, size.height));
        for (int i = 0; i < rects.size() && i < images.size(); i++) {
            CollageItemImage image = images.get(i);
            // Images without a known aspect ratio (0 or less) are left unsized.
            if (image == null || image.getAspectRatio() <= 0) {
                continue;
            }
            RectF cell = rects.get(i);
            float aspect = image.getAspectRatio();
            // The image covers the cell: with a cell of 400 by 300, aspect 2 and zoom 1, the
            // factor is max(1, 300*2/400 = 1.5) = 1.5, which gives width 600 and height 300.
            float width = cell.width() * Math.max(image.getZoom(), Math.max(1.0f, cell.height() * aspect / cell.width()));
            image.setDisplayWidth((int) width);
            image.setDisplayHeight((int) (width / aspect));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel constructor reads in the same order, the images and then the layout JSON,
        // which is null when there is no layout.
        dest.writeTypedList(images);
        dest.writeString(layout != null ? layout.getJson().toString() : null);
    }

    protected CollageEditOperation(Parcel in) {
        images.addAll(in.createTypedArrayList(CollageItemImage.CREATOR));
        String json = in.readString();
        if (json != null) {
            try {
                // A layout that fails to parse is logged and left null, so the aspect falls back
                // to square.
                layout = CollageLayouts.getInstance().parseTemplate(new JSONObject(json));
            } catch (JSONException e) {
                Logger.error("Collage layout " + e);
            }
        }
    }

    public static final Parcelable.Creator<CollageEditOperation> CREATOR = new Parcelable.Creator<CollageEditOperation>() {
        @Override
        public CollageEditOperation createFromParcel(Parcel in) {
            return new CollageEditOperation(in);
        }

        @Override
        public CollageEditOperation[] newArray(int size) {
            return new CollageEditOperation[size];
        }
    };
}
