package com.telvibex.tmt.shortvideo.edit.paster.view.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * One layer over the video preview: an image that can be moved, scaled and rotated. The view
 * covers its TCLayerViewGroup; the image sits at (centerX, centerY) with a scale and a rotation in
 * degrees. While the layer is selected (editable) it shows a frame, a delete button at the
 * top-left corner and a rotate/scale button at the bottom-right corner. Drag the image to move
 * it, drag the corner button to rotate and scale it about its centre. Touches that miss the image
 * and its buttons fall through to the views below.
 */
public class TCLayerOperationView extends View {

    public interface OperationViewListener {
        void onDeleteClick();

        void onEditClick();

        void onRotateClick();

        void onStartDrag();

        void onEndDrag();
    }

    private static final float BUTTON_RADIUS_DP = 12f;
    private static final float FRAME_DP = 1.5f;
    /** the image's first width, as a part of the layer's width, for a large image */
    private static final float MAX_INITIAL_WIDTH_RATIO = 0.4f;
    private static final float MIN_SCALE = 0.2f;
    private static final float MAX_SCALE = 5f;

    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_ROTATE = 2;
    private static final int MODE_DELETE = 3;

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint glyphPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final RectF arcRect = new RectF();
    private final float buttonRadius;
    private final int touchSlop;

    private Bitmap bitmap;
    private float centerX;
    private float centerY;
    private float scale = 1f;
    private float rotation;
    private boolean scaleFitted;
    private boolean editable;
    private OperationViewListener operationViewListener;

    private int mode = MODE_NONE;
    private boolean dragging;
    private boolean downWasEditable;
    private float downX;
    private float downY;
    private float downCenterX;
    private float downCenterY;
    private float downScale;
    private float downRotation;
    private float downDistance;
    private float downAngle;

    public TCLayerOperationView(Context context) {
        this(context, null);
    }

    public TCLayerOperationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TCLayerOperationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        buttonRadius = BUTTON_RADIUS_DP * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(FRAME_DP * density);
        framePaint.setColor(Color.WHITE);
        buttonPaint.setColor(Color.WHITE);
        glyphPaint.setStyle(Paint.Style.STROKE);
        glyphPaint.setStrokeWidth(2 * density);
        glyphPaint.setColor(Color.BLACK);
    }

    public void setIOperationViewClickListener(OperationViewListener listener) {
        this.operationViewListener = listener;
    }

    /**
     * The image of the layer; null leaves the layer empty (nothing to see or touch).
     */
    public void setImageBitamp(Bitmap bitmap) {
        this.bitmap = bitmap;
        scaleFitted = false;
        fitScale();
        invalidate();
    }

    public void setCenterX(int x) {
        this.centerX = x;
        invalidate();
    }

    public void setCenterY(int y) {
        this.centerY = y;
        invalidate();
    }

    /**
     * Shows or hides the frame and buttons; only an editable layer can be rotated or deleted.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        invalidate();
    }

    /** The left of the image (unrotated), in layer pixels. */
    public float getImageX() {
        return centerX - getImageWidth() / 2f;
    }

    /** The top of the image (unrotated), in layer pixels. */
    public float getImageY() {
        return centerY - getImageHeight() / 2f;
    }

    /** The width the image is shown at. */
    public float getImageWidth() {
        return bitmap == null ? 0 : bitmap.getWidth() * scale;
    }

    public float getImageHeight() {
        return bitmap == null ? 0 : bitmap.getHeight() * scale;
    }

    /** Clockwise rotation in degrees, 0..360. */
    public float getImageRotate() {
        float r = rotation % 360f;
        return r < 0 ? r + 360f : r;
    }

    /**
     * The image turned by getImageRotate, at its own resolution (its size is the bounding box of
     * the turned image); the image itself when it is not turned.
     */
    public Bitmap getRotateBitmap() {
        if (bitmap == null || getImageRotate() == 0f) {
            return bitmap;
        }
        Matrix rotate = new Matrix();
        rotate.setRotate(getImageRotate());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotate, true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitScale();
    }

    /** A large image starts at MAX_INITIAL_WIDTH_RATIO of the layer's width. */
    private void fitScale() {
        if (scaleFitted || bitmap == null || getWidth() <= 0) {
            return;
        }
        scaleFitted = true;
        float maxWidth = getWidth() * MAX_INITIAL_WIDTH_RATIO;
        scale = bitmap.getWidth() > maxWidth ? maxWidth / bitmap.getWidth() : 1f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        matrix.reset();
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(scale, scale);
        matrix.postRotate(rotation);
        matrix.postTranslate(centerX, centerY);
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (!editable) {
            return;
        }
        float halfW = getImageWidth() / 2f;
        float halfH = getImageHeight() / 2f;
        canvas.save();
        canvas.rotate(rotation, centerX, centerY);
        canvas.drawRect(centerX - halfW, centerY - halfH, centerX + halfW, centerY + halfH, framePaint);
        canvas.restore();

        float[] deletePoint = corner(-halfW, -halfH);
        canvas.drawCircle(deletePoint[0], deletePoint[1], buttonRadius, buttonPaint);
        float d = buttonRadius * 0.4f;
        canvas.drawLine(deletePoint[0] - d, deletePoint[1] - d, deletePoint[0] + d, deletePoint[1] + d, glyphPaint);
        canvas.drawLine(deletePoint[0] - d, deletePoint[1] + d, deletePoint[0] + d, deletePoint[1] - d, glyphPaint);

        float[] rotatePoint = corner(halfW, halfH);
        canvas.drawCircle(rotatePoint[0], rotatePoint[1], buttonRadius, buttonPaint);
        float r = buttonRadius * 0.5f;
        arcRect.set(rotatePoint[0] - r, rotatePoint[1] - r, rotatePoint[0] + r, rotatePoint[1] + r);
        canvas.drawArc(arcRect, 0, 270, false, glyphPaint);
    }

    /** A point given relative to the unrotated image centre, turned with the image. */
    private float[] corner(float dx, float dy) {
        double rad = Math.toRadians(rotation);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        return new float[]{centerX + dx * cos - dy * sin, centerY + dx * sin + dy * cos};
    }

    /** True when (x, y) lies on the image, turned as it is drawn. */
    public boolean isInImage(float x, float y) {
        if (bitmap == null) {
            return false;
        }
        double rad = Math.toRadians(-rotation);
        float dx = x - centerX;
        float dy = y - centerY;
        float localX = (float) (dx * Math.cos(rad) - dy * Math.sin(rad));
        float localY = (float) (dx * Math.sin(rad) + dy * Math.cos(rad));
        return Math.abs(localX) <= getImageWidth() / 2f && Math.abs(localY) <= getImageHeight() / 2f;
    }

    private boolean isOnButton(float[] button, float x, float y) {
        float dx = x - button[0];
        float dy = y - button[1];
        return dx * dx + dy * dy <= buttonRadius * buttonRadius * 2.25f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = hitTest(x, y);
                if (mode == MODE_NONE) {
                    return false;
                }
                downWasEditable = editable;
                ViewParent parent = getParent();
                if (parent instanceof TCLayerViewGroup) {
                    ((TCLayerViewGroup) parent).onLayerTouched(this);
                }
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                dragging = false;
                downX = x;
                downY = y;
                downCenterX = centerX;
                downCenterY = centerY;
                downScale = scale;
                downRotation = rotation;
                downDistance = distance(x, y);
                downAngle = angle(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_MOVE || mode == MODE_ROTATE) {
                    if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
                        dragging = true;
                        if (operationViewListener != null) {
                            operationViewListener.onStartDrag();
                        }
                    }
                    if (dragging) {
                        if (mode == MODE_MOVE) {
                            centerX = clamp(downCenterX + x - downX, 0, getWidth());
                            centerY = clamp(downCenterY + y - downY, 0, getHeight());
                        } else {
                            if (downDistance > 0) {
                                scale = clamp(downScale * distance(x, y) / downDistance, MIN_SCALE, MAX_SCALE);
                            }
                            rotation = downRotation + angle(x, y) - downAngle;
                        }
                        invalidate();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                finishTouch(isOnButton(corner(-getImageWidth() / 2f, -getImageHeight() / 2f), x, y));
                return true;
            case MotionEvent.ACTION_CANCEL:
                finishTouch(false);
                return true;
            default:
                return true;
        }
    }

    private void finishTouch(boolean upOnDeleteButton) {
        int lastMode = mode;
        mode = MODE_NONE;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        if (dragging) {
            dragging = false;
            if (operationViewListener != null) {
                operationViewListener.onEndDrag();
                if (lastMode == MODE_ROTATE) {
                    operationViewListener.onRotateClick();
                }
            }
            return;
        }
        if (operationViewListener == null) {
            return;
        }
        if (lastMode == MODE_DELETE && upOnDeleteButton) {
            operationViewListener.onDeleteClick();
        } else if (lastMode == MODE_MOVE && downWasEditable) {
            operationViewListener.onEditClick();
        }
    }

    /**
     * The buttons count only while editable; a layer that is not editable is taken by its image.
     * A tap on the image of a layer that was already selected is an edit click.
     */
    private int hitTest(float x, float y) {
        if (bitmap == null || getVisibility() != VISIBLE) {
            return MODE_NONE;
        }
        if (editable) {
            float halfW = getImageWidth() / 2f;
            float halfH = getImageHeight() / 2f;
            if (isOnButton(corner(-halfW, -halfH), x, y)) {
                return MODE_DELETE;
            }
            if (isOnButton(corner(halfW, halfH), x, y)) {
                return MODE_ROTATE;
            }
        }
        return isInImage(x, y) ? MODE_MOVE : MODE_NONE;
    }

    private float distance(float x, float y) {
        return (float) Math.hypot(x - centerX, y - centerY);
    }

    private float angle(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
