/*
 * Draws a CollageEditOperation centred in the view and lets the user adjust each filled cell.
 * layoutCells fits the operation's canvas into the view and asks it for the on-screen rect of
 * every cell; hitTest, touch handling and onDraw then share these through cellRects and bounds. A
 * touch-down picks the active cell. Moves and pinches go through cropView, and its scale and
 * relative centre are written back to the cell's image after every change. Choosing a layout, by
 * count, by template or from the film strip, clears the active cell and lays the cells out again.
 */
package com.calridor.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.calridor.express.operation.CollageEditOperation;
import com.calridor.express.widget.FilmStrip;
import com.calridor.template.Template;

import io.binstream.github.demo.tw.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a collage operation fitted into the view. A touch on a filled cell makes it the active
 * cell, which a drag pans and a pinch zooms through a CollageCropView; the layouts film strip of
 * the screen, when there is one, switches the layout.
 */
public class CollageView extends View {
    /**
     * Starts as an empty operation, so calls made before setCollageOperation have one to work on.
     */
    private CollageEditOperation operation = new CollageEditOperation();
    private GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final CollageCropView cropView;
    private final Paint paint = new Paint();
    private final RectF bounds = new RectF();
    /**
     * On-screen cell rects in view coordinates, rebuilt by every layoutCells; rect i is drawn and
     * hit-tested together with image i of the operation.
     */
    private List<RectF> cellRects = new ArrayList<>();
    /**
     * -1 when no cell is active; otherwise an index into both cellRects and the operation's
     * images.
     */
    private int activeCell = -1;
    /**
     * Last touch position, updated on every event so that each ACTION_MOVE pans by the distance
     * since the previous event.
     */
    private float lastX;
    private float lastY;

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Loads the layout list before setCellCount or the film strip can look a layout up.
        CollageLayouts.getInstance().loadLayouts(context, R.raw.collage_layouts);
        cropView = new CollageCropView(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Pinches with no active cell are ignored. Returning true tells the detector the
                // step was used, so the next factor is measured from this one.
                if (activeCell != -1) {
                    cropView.onScale(detector.getScaleFactor());
                    storeTransform();
                }
                return true;
            }
        });
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.collage_thumbnail_stroke_width));
    }

    public void setGestureListener(GestureDetector.OnGestureListener listener) {
        // Replaces any earlier detector; until this is called, onTouchEvent skips the gesture
        // detector.
        gestureDetector = new GestureDetector(getContext(), listener);
    }

    public CollageEditOperation getOperation() {
        return operation;
    }

    public void setCollageOperation(CollageEditOperation operation) {
        this.operation = operation;
        // cellRects keep the previous layout until layoutCells runs again.
        activeCell = -1;
    }

    /**
     * Takes the layout that CollageLayouts picks for the count.
     */
    public void setCellCount(int count) {
        setCollageConfig(CollageLayouts.getInstance().findTemplate(count, false));
    }

    public void setCollageConfig(CollageLayouts.LayoutTemplate layout) {
        operation.setLayout(layout);
        activeCell = -1;
        layoutCells();
        // Searched from the root view, so the strip can sit anywhere in the window; a screen
        // without one skips the sync.
        CollageFilmStrip strip = getRootView().findViewById(R.id.collage_film_strip);
        if (strip != null) {
            strip.setSelectedIndex(CollageLayouts.getInstance().getSelectedIndex());
        }
    }

    public void setTemplate(Template template) {
        setCollageConfig(template.toCollageConfig());
    }

    /**
     * Null until the operation has images.
     */
    public List<CollageItemImage> getImageList() {
        return operation.getImages().isEmpty() ? null : operation.getImages();
    }

    public void setAllImageList(List<CollageItemImage> images) {
        operation.setImages(images);
    }

    public CollageItemImage getImageAt(int index) {
        // Indexes out of range, including the -1 from hitTest, give null instead of throwing.
        return index >= 0 && index < operation.getImages().size() ? operation.getImages().get(index) : null;
    }

    public int getActiveCell() {
        return activeCell;
    }

    /**
     * The index of the cell under the point, or -1.
     */
    public int hitTest(float x, float y) {
        // Returns the first rect that contains the point, so where cells overlap the lower index
        // wins.
        for (int i = 0; i < cellRects.size(); i++) {
            if (cellRects.get(i).contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Loads the images that have no bitmap yet and places the cells in the canvas, fitted into
     * the view.
     */
    public void layoutCells() {
        // Nothing is laid out before a layout is chosen, and onDraw likewise draws nothing until
        // then.
        if (operation.getLayout() == null) {
            return;
        }
        operation.attach(getContext());
        operation.prepare();
        // The stroke width is kept free on every side so that the outline of an edge cell is not
        // cut off by the view's edge.
        float margin = paint.getStrokeWidth();
        // Fits the canvas aspect inside the view. For a 1000x500 canvas in a 1080x1080 view with a
        // 4 px stroke, scale = min(1072/1000, 1072/500) = 1.072, so bounds are 1072x536 at left 4
        // and top 272.
        float scale = Math.min((getWidth() - 2 * margin) / operation.getCanvasWidth(),
                (getHeight() - 2 * margin) / operation.getCanvasHeight());
        // Clamped at zero so that a view smaller than twice the margin, such as one not yet
        // measured, gives an empty rect rather than an inverted one.
        float width = Math.max(0, scale * operation.getCanvasWidth());
        float height = Math.max(0, scale * operation.getCanvasHeight());
        bounds.set((getWidth() - width) / 2, (getHeight() - height) / 2, (getWidth() + width) / 2, (getHeight() + height) / 2);
        cellRects = operation.getCellRects(bounds);
        invalidate();
    }

    public void relayout() {
        layoutCells();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutCells();
    }

    /**
     * Lists the layouts in the screen's film strip; a click on one lays the cells out anew.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        CollageFilmStrip strip = getRootView().findViewById(R.id.collage_film_strip);
        if (strip != null) {
            strip.setItems(CollageLayouts.getInstance().getLayoutItems());
            strip.setSelectedIndex(CollageLayouts.getInstance().getSelectedIndex());
            strip.setOnItemClickListener(new FilmStrip.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int index) {
                    // The selection is stored in CollageLayouts first, so that setCollageConfig
                    // syncs the strip to the clicked index.
                    CollageLayouts.getInstance().setSelectedIndex(index);
                    setCollageConfig(CollageLayouts.getInstance().getTemplate(index));
                }
            });
        }
    }

    /**
     * The gesture listener sees every touch. A touch makes the filled cell under it active, a
     * drag pans its image and a pinch zooms it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        // Both detectors have already seen the event; the switch then handles selection and
        // one-finger panning.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activate(hitTest(event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning needs exactly one finger and no pinch in progress, so the fingers of a
                // pinch do not also pan the image.
                if (activeCell != -1 && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    cropView.onTranslate(event.getX() - lastX, event.getY() - lastY);
                    storeTransform();
                }
                break;
            default:
        }
        // Stored after handling so that the next move's delta starts from here, also after a down
        // event or a pinch.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    /**
     * Sets up the crop view on the cell's rect, image and transform. Empty cells are not made
     * active.
     */
    private void activate(int index) {
        CollageItemImage image = getImageAt(index);
        if (image == null || image.getCurrentBitmap() == null) {
            activeCell = -1;
            invalidate();
            return;
        }
        activeCell = index;
        Bitmap bitmap = image.getCurrentBitmap();
        RectF cell = cellRects.get(index);
        // The crop view reads the image's aspect from the view that shows the image.
        View imageView = new View(getContext());
        imageView.layout(0, 0, bitmap.getWidth(), bitmap.getHeight());
        cropView.setView(imageView);
        // The crop view works in the cell's own rect with an identity matrix; it gets a copy, so
        // changes to that rect leave cellRects as they are.
        cropView.applyRectMatrix(new RectF(cell), new Matrix());
        // The centre and zoom stored on the image are restored, so a cell that is picked again
        // keeps its earlier crop.
        cropView.getRelativeCenter()[0] = image.getCenter()[0];
        cropView.getRelativeCenter()[1] = image.getCenter()[1];
        // The smallest zoom at which the image covers the cell. A 400x300 bitmap in a 300x300 cell
        // gives 300*400 / (300*300) = 1.33, so a stored zoom below that is raised to it; an image
        // whose aspect is no wider than the cell's gets 1.
        float coverScale = Math.max(1.0f, cell.height() * bitmap.getWidth() / (cell.width() * bitmap.getHeight()));
        cropView.setScale(Math.max(image.getZoom(), coverScale));
        invalidate();
    }

    /**
     * Copies the crop view's scale and centre into the active image and keeps its rotation. It
     * must only run while a cell is active, because getImageAt(-1) is null.
     */
    private void storeTransform() {
        CollageItemImage image = getImageAt(activeCell);
        image.setTransform(image.getRotation(), cropView.getScale(), cropView.getRelativeCenter());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (operation.getLayout() == null) {
            return;
        }
        operation.draw(canvas, bounds);
        paint.setColor(Color.LTGRAY);
        // Cells with no image get a light grey outline so the user can see where an image can go.
        for (int i = 0; i < cellRects.size(); i++) {
            if (getImageAt(i) == null) {
                canvas.drawRect(cellRects.get(i), paint);
            }
        }
        // The bound check skips an active index that is beyond the current cell rects.
        if (activeCell != -1 && activeCell < cellRects.size()) {
            paint.setColor(getResources().getColor(R.color.card_view_label_selected_color));
            canvas.drawRect(cellRects.get(activeCell), paint);
        }
    }
}
