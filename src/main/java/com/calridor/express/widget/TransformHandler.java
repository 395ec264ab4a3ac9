/*
 * Base for an on-canvas item that the user moves, pinch-scales and rotates inside a crop rect,
 * turning touch events into a center point and a rotation that build the drawing matrix.
 * onTouchEvent sends a single finger that starts inside the frame to translation, a single finger
 * that starts elsewhere to rotation, and two fingers to combined scale, move and rotate through
 * onPointerPair. Each change marks the matrix dirty, and getMatrix rebuilds it lazily from
 * imageRect, center and a rotation that snaps to the nearest right angle within 10 degrees.
 * Subclasses draw the content, judge scales and react to crop changes, and a listener gets rects
 * covering each affected area.
 */
package com.calridor.express.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;

import com.calridor.express.ui.menu.MenuConstants;
import com.calridor.utilities.DeviceUtils;
import com.calridor.utilities.FloatUtils;

public abstract class TransformHandler {
  public interface TransformListener {
    void onScaled(float scale, RectF rect);

    void onRotated(float degree, RectF rect);

    void onTranslated(float deltaX, float deltaY, RectF rect);

    void onRectUpdated(RectF rect);
  }

  /**
   * Replaced by reference in setCropRect and applyRectMatrix, not copied.
   */
  protected RectF cropRect = new RectF();
  /**
   * Cached; getMatrix rebuilds it only when null or marked dirty.
   */
  private Matrix matrix;

  protected TransformListener listener;
  /**
   * MOVE is set by a down inside the frame and ROTATE by two-finger changes; ROTATE also stops
   * translateBy and applyScale from notifying the listener.
   */
  private int touchMode = NONE;
  private static final int NONE = 0;
  private static final int MOVE = 1;
  private static final int ROTATE = 2;
  /**
   * Last pointer position, updated after each move, so deltas are per event rather than from the
   * first touch.
   */
  private float touchDownX;
  private float touchDownY;
  /**
   * 0 means no baseline yet: scaleBy and applyAngleChange then only store the new value.
   */
  private float lastSpan = 0f;
  private float spanCenterX;
  private float spanCenterY;
  private float lastAngle = 0f;

  /**
   * Untransformed item bounds set by subclasses; the matrix maps it onto the canvas.
   */
  private final RectF imageRect = new RectF();
  /**
   * Reused by every getTouchRect call; callers that keep the result copy it.
   */
  private final RectF tempRect = new RectF();

  /* center of the transform */
  protected float[] center = new float[2];

  /* center relative to the crop rect's bounds */
  protected float[] relativeCenter = new float[2];

  /* transform rotation */
  protected float rotation = 0f;
  /**
   * Angle the matrix actually uses: the raw rotation or its snapped value.
   */
  private float displayRotation = 0f;
  private boolean matrixDirty = false;
  private boolean rotationSnapped = false;
  /**
   * Set on the first snap of a gesture and cleared on down, up and cancel, so a gesture snaps at
   * most once.
   */
  private boolean snapLatched = false;

  private boolean transformEnabled = true;

  public TransformHandler(Context context) {
    setup(context);
  }

  private void setup(Context context) {

  }

  public TransformHandler(Context context, RectF cropRect) {
    setCropRect(cropRect);
    setup(context);
  }

  protected void setCropRect(RectF cropRect) {
    this.cropRect = cropRect;
    relativeCenter[0] = 0.5f;
    relativeCenter[1] = 0.5f;
    // The center starts in the middle of the new crop rect.
    center[0] = this.cropRect.centerX();
    center[1] = this.cropRect.centerY();
  }

  protected RectF getImageRect() {
    return imageRect;
  }

  protected void setImageRect(float left, float top, float right, float bottom) {
    // The matrix depends on the image rect's center and size.
    matrixDirty = true;
    imageRect.left = left;
    imageRect.top = top;
    imageRect.right = right;
    imageRect.bottom = bottom;
  }

  protected abstract void onRectChanged(RectF oldRect, RectF newRect);

  protected abstract void onDrawContent(Canvas canvas);

  public void scaleBy(float span) {
    if (lastSpan == 0f) {
      lastSpan = span;
      return;
    }

    // Example: spans 100 then 120 give scale 1.2.
    float scale = span / lastSpan;
    lastSpan = span;

    // Growth is passed on only while both sides are below twice the device base size; shrinking
    // always is.
    if (!isBigEnough() || scale <= 1f) {
      applyScale(scale);
    }
  }

  protected abstract boolean isScaleValid(float scale);

  public float[] getRelativeCenter() {
    return relativeCenter;
  }

  public float getDisplayRotation() {
    return displayRotation;
  }

  public Matrix getMatrix() {
    // Rotates about the image rect's center, then shifts so that, for an image rect starting at
    // 0,0, its center lands on center.
    if (matrix == null || matrixDirty) {
      matrix = new Matrix();

      matrix.setTranslate(imageRect.centerX(), imageRect.centerY());
      if (rotationSnapped) {
        displayRotation = getSnappedRotation();
      }
      else {
        displayRotation = rotation;
      }
      matrix.preRotate(displayRotation);
      matrix.preTranslate(-imageRect.centerX(), -imageRect.centerY());

      float cx = center[0] - imageRect.width() * 0.5f;
      float cy = center[1] - imageRect.height() * 0.5f;
      matrix.postTranslate(cx, cy);

      matrixDirty = false;
    }
    return matrix;
  }

  public boolean isTransformEnabled() {
    return transformEnabled;
  }

  public void reset() {
    // Clears rotation only; center and snap flags are kept.
    displayRotation = 0;
    rotation = 0;
    matrixDirty = true;
  }

  protected void updateCenter() {
    // Example: relative 0.5 in a crop rect from 0 to 400 gives 200.
    center[0] = relativeCenter[0] * cropRect.width() + cropRect.left;
    center[1] = relativeCenter[1] * cropRect.height() + cropRect.top;
  }

  protected void updateRelativeCenter() {
    // Inverse of updateCenter; it needs a crop rect with nonzero width and height.
    relativeCenter[0] = (center[0] - cropRect.left) / cropRect.width();
    relativeCenter[1] = (center[1] - cropRect.top) / cropRect.height();
  }

  private void applyAngleChange(float angle) {
    // An angle reading of exactly 0 is also taken as a new baseline.
    if (lastAngle == 0f) {
      lastAngle = angle;
      return;
    }
    rotateBy(angle - lastAngle);
  }

  private void onPointerPair(MotionEvent event) {
    // The span is floored at 30 px.
    float span = Math.max(30f, FloatUtils.getPointerSpacing(event));
    float midx = (event.getX(1) + event.getX(0)) * 0.5f;
    float midy = (event.getY(1) + event.getY(0)) * 0.5f;
    float angle = FloatUtils.getPointerAngle(event);

    boolean moveTooFar;
    boolean spanJumped;

    // A midpoint move above 30 px on either axis, or a span change above 80 px, counts as a jump:
    // baselines are reset and nothing is transformed.
    moveTooFar = Math.abs(midx - spanCenterX) > 30f
        || Math.abs(midy - spanCenterY) > 30f;

    spanJumped = Math
        .abs(span - lastSpan) * 0.5f > 40f;
    if (moveTooFar || spanJumped) {
      lastSpan = span;
      lastAngle = angle;
      spanCenterX = midx;
      spanCenterY = midy;
      return;
    }

    scaleRotateAround(span, midx, midy, angle);

    lastSpan = span;
    lastAngle = angle;
    spanCenterX = midx;
    spanCenterY = midy;
  }

  public boolean onTouchEvent(MotionEvent event) {
    float x = event.getX();
    float y = event.getY();

    switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        touchMode = NONE;
        snapLatched = false;
        if (containsPoint(x, y)) {
          touchMode = MOVE;
        }
        touchDownX = x;
        touchDownY = y;
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
        // Baselines for the pinch start when the second finger goes down.
        lastSpan = Math.max(30f, FloatUtils.getPointerSpacing(event));
        spanCenterX = (event.getX(1) + event.getX(0)) * 0.5f;
        spanCenterY = (event.getY(1) + event.getY(0)) * 0.5f;
        lastAngle = FloatUtils.getPointerAngle(event);
        break;
      case MotionEvent.ACTION_MOVE:
        // Any other pointer count uses the first pointer's position.
        if (event.getPointerCount() == 2) {
          onPointerPair(event);
        }
        else {
          if (touchMode == MOVE) {
            translateByDelta(x, y, touchDownX, touchDownY);
          }
          else {
            handleRotateDrag(x, y);
          }
        }
        touchDownX = x;
        touchDownY = y;
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        touchMode = NONE;
        // Clears the two-finger baselines so the next gesture starts fresh.
        lastSpan = 0f;
        lastAngle = 0f;
        spanCenterX = 0f;
        spanCenterY = 0f;
        snapLatched = false;
        break;
      case MotionEvent.ACTION_POINTER_UP:
        if (event.getPointerCount() == 2) {
          // With two pointers, index 1 minus the lifted index is the finger that stays, which
          // becomes the drag reference so moving continues without a jump.
          int otherId = 1 - event.getActionIndex();
          touchDownX = event.getX(otherId);
          touchDownY = event.getY(otherId);
        }
    }

    return true;
  }

  protected void scaleRotateAround(float span, float x, float y, float angle) {
    touchMode = ROTATE;

    // Area before the change, joined below with the area after it for the listener.
    RectF touchRect = new RectF(getTouchRect());
    getMatrix().mapRect(touchRect);

    scaleBy(span);
    // Moves by how far the finger midpoint moved since the last event.
    translateByDelta(x, y, spanCenterX, spanCenterY);

    applyAngleChange(angle);

    if (listener != null) {
      RectF boundsRect = new RectF(getTouchRect());
      getMatrix().mapRect(boundsRect);
      touchRect.union(boundsRect);
      listener.onRectUpdated(touchRect);
    }
  }

  public float getLastSpan() {
    return lastSpan;
  }

  protected void translateByDelta(float x, float y, float x0, float y0) {
    translateBy(x - x0, y - y0);
  }

  private RectF getFrameRect() {
    float absolutePadding = MenuConstants.MIN_FRAME_SIZE;
    float percentPadding = 0.7f;
    // Hit frame is 70% of the image width and the full image height, each at least MIN_FRAME_SIZE,
    // centered on the image size measured from 0,0.
    float padLeft = imageRect.width() * percentPadding > absolutePadding
                    ? imageRect.width() * percentPadding
                    : absolutePadding;
    float padTop = imageRect.height() > absolutePadding ? imageRect.height() : absolutePadding;
    float left = (imageRect.width() - padLeft) * 0.5f;
    float top = (imageRect.height() - padTop) * 0.5f;
    return new RectF(left, top, left + padLeft, top + padTop);
  }

  private RectF getCenterSquare() {
    float cx = imageRect.centerX();
    float cy = imageRect.centerY();
    // The half side is the distance from the image center to a corner, so the square around center
    // covers the item at any rotation.
    float half = FloatUtils.distance(cx, cy, imageRect.left, imageRect.bottom);
    return new RectF(center[0] - half, center[1] - half, center[0] + half, center[1] + half);
  }

  protected void translateBy(float deltaX, float deltaY) {
    center[0] += deltaX;
    center[1] += deltaY;
    updateRelativeCenter();
    // During two-finger gestures scaleRotateAround reports its own joined rect.
    if (touchMode != ROTATE && listener != null) {
      listener.onTranslated(deltaX, deltaY, getUnionRect(deltaX, deltaY));
    }
    matrixDirty = true;
  }

  private RectF getUnionRect(float deltaX, float deltaY) {
    // Joins the mapped touch rect with the same rect shifted by the delta.
    RectF translatedTouchRect = new RectF(getTouchRect());
    getMatrix().mapRect(translatedTouchRect);
    translatedTouchRect.offset(deltaX, deltaY);

    RectF touchRect = new RectF(getTouchRect());
    getMatrix().mapRect(touchRect);
    translatedTouchRect.union(touchRect);
    return translatedTouchRect;
  }

  protected void applyScale(float scale) {
    RectF touchRect = new RectF(getTouchRect());
    getMatrix().mapRect(touchRect);

    // A rejected scale skips the listener and leaves the matrix flag unchanged.
    if (!isScaleValid(scale)) {
      return;
    }

    if (touchMode != ROTATE) {
      if (listener != null) {
        RectF boundsRect = new RectF(getTouchRect());
        getMatrix().mapRect(boundsRect);
        touchRect.union(boundsRect);
        listener.onScaled(scale, touchRect);
      }
    }
    matrixDirty = true;
  }

  protected void rotateBy(float delta) {
    // Kept in 0 to 360; for example -30 becomes 330.
    rotation += delta;
    rotation %= 360f;
    if (rotation < 0f) {
      rotation += 360f;
    }
    updateSnapState();
    if (listener != null) {
      listener.onRotated(delta, getCenterSquare());
    }
    matrixDirty = true;
  }

  protected RectF getTouchRect() {
    // The touch rect is the image rect grown by FRAME_PADDING on each side.
    int horizontalPadding = MenuConstants.FRAME_PADDING;
    int verticalPadding = MenuConstants.FRAME_PADDING;
    tempRect.left = imageRect.left - horizontalPadding;
    tempRect.top = imageRect.top - verticalPadding;
    tempRect.right = imageRect.right + horizontalPadding;
    tempRect.bottom = imageRect.bottom + verticalPadding;
    return tempRect;
  }

  protected boolean containsPoint(float x, float y) {
    RectF rectF = getFrameRect();
    // mapRect gives the axis-aligned bounds of the rotated frame, so hits near corners of a
    // rotated item may also count.
    getMatrix().mapRect(rectF);
    return rectF.contains(x, y);
  }

  public void setListener(TransformListener listener) {
    this.listener = listener;
  }

  public float[] getCornerPoints() {
    // Corner order: top-left, bottom-left, bottom-right, top-right.
    float points[] = {imageRect.left, imageRect.top,
                      imageRect.left, imageRect.bottom,
                      imageRect.right, imageRect.bottom,
                      imageRect.right, imageRect.top};
    getMatrix().mapPoints(points);
    return points;
  }

  private static final int TOUCH_HITRECT_PADDING = 20;

  public RectF getHitRect() {
    RectF rect = getTouchRect();
    RectF hitRect = new RectF(
        rect.left - TOUCH_HITRECT_PADDING,
        rect.top - TOUCH_HITRECT_PADDING,
        rect.right + TOUCH_HITRECT_PADDING,
        rect.bottom + TOUCH_HITRECT_PADDING);
    getMatrix().mapRect(hitRect);
    return hitRect;
  }

  private void handleRotateDrag(float x, float y) {
    RectF touchRect = getTouchRect();
    float[] touchCenter = {touchRect.centerX(), touchRect.centerY()};

    getMatrix().mapPoints(touchCenter);

    float deltaX = x - touchDownX;
    float deltaY = y - touchDownY;

    // Offset of the last touch from the mapped touch center; within 10 px Manhattan distance the
    // angle is too unstable to use.
    int xDistance = (int) (touchDownX - touchCenter[0]);
    int yDistance = (int) (touchDownY - touchCenter[1]);

    if (Math.abs(xDistance) + Math.abs(yDistance) < 10) {
      return;//Too close
    }

    // The angle comes from the drag across the dominant axis over the distance along it. Example:
    // 100 px right of the center, a 10 px drag down gives atan(0.1), about 5.7 degrees.
    float rotationDegree = (float) Math.toDegrees(Math.abs(xDistance) > Math.abs(yDistance)
                                                  ? Math.atan(deltaY / (touchDownX - touchCenter[0]))
                                                  : Math.atan(deltaX / (touchCenter[1] - touchDownY)));
    rotateBy(rotationDegree);
  }

  public void drawTransformed(Canvas canvas) {
    if (!isTransformEnabled()) {
      return;
    }

    canvas.save();

    // The clip is set before concat, so the crop rect is in canvas coordinates, not item
    // coordinates.
    canvas.clipRect(cropRect, Region.Op.INTERSECT);
    canvas.concat(getMatrix());

    onDrawContent(canvas);

    canvas.restore();
  }

  public void applyRectMatrix(RectF targetRect, Matrix matrix) {
    matrix.mapRect(targetRect);
    // The subclass sees the old and mapped crop rects before the mapped one replaces it;
    // updateCenter then keeps the item's relative position.
    onRectChanged(cropRect, targetRect);
    cropRect = targetRect;
    updateCenter();
    matrixDirty = true;
  }

  //Snap within +/- 10 degrees of any axis
  private static final int SNAP_DEGREES = 10;

  private void updateSnapState() {
    // Snaps on entering 10 degrees of a right angle (once per gesture) and releases only after
    // leaving all of them.
    if (!rotationSnapped) {
      if (FloatUtils.isNear(0f, rotation, SNAP_DEGREES)
          || FloatUtils.isNear(90f, rotation, SNAP_DEGREES)
          || FloatUtils.isNear(180f, rotation, SNAP_DEGREES)
          || FloatUtils.isNear(270f, rotation, SNAP_DEGREES)
          || FloatUtils.isNear(360f, rotation, SNAP_DEGREES)) {
        if (!snapLatched) {
          rotationSnapped = true;
          snapLatched = true; // block re snapping until finger lifted
        }
      }
    }
    else {
      if (!FloatUtils.isNear(0f, rotation, SNAP_DEGREES)
          && !FloatUtils.isNear(90f, rotation, SNAP_DEGREES)
          && !FloatUtils.isNear(180f, rotation, SNAP_DEGREES)
          && !FloatUtils.isNear(270f, rotation, SNAP_DEGREES)
          && !FloatUtils.isNear(360f, rotation, SNAP_DEGREES)) {
        rotationSnapped = false;
      }
    }
  }

  private float getSnappedRotation() {

    if (FloatUtils.isNear(0f, rotation, SNAP_DEGREES)
        || FloatUtils.isNear(360f, rotation, SNAP_DEGREES)) {
      return 0f;
    }
    else if (FloatUtils.isNear(90f, rotation, SNAP_DEGREES)) {
      return 90f;
    }
    else if (FloatUtils.isNear(180f, rotation, SNAP_DEGREES)) {
      return 180f;
    }
    else if (FloatUtils.isNear(270f, rotation, SNAP_DEGREES)) {
      return 270f;
    }
    // Outside every snap range the raw rotation is used.
    return rotation;
  }

  private boolean isBigEnough() {
    float minSize = DeviceUtils.getBaseSize() * 2f;
    // Either side reaching twice the base size counts as big enough.
    return imageRect.width() >= minSize || imageRect.height() >= minSize;
  }

  public void setTransformEnabledFlag(boolean enabled) {
    transformEnabled = enabled;
  }
}
