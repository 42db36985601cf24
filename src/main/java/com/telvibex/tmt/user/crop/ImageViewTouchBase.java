package com.telvibex.tmt.user.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view for a RotatableBitmap. Subclasses decide how the bitmap is fitted into the view
 * (applyBitmapMatrix); on top of that base matrix a zoom can be applied with zoomTo. The hooks
 * report layout, zoom and reset.
 */
public abstract class ImageViewTouchBase extends ImageView {

    protected final RotatableBitmap bitmapDisplayed = new RotatableBitmap(null, 0);
    protected final Matrix baseMatrix = new Matrix();
    protected final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] matrixValues = new float[9];

    public ImageViewTouchBase(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Fills matrix so that it fits bitmap into the view; with includeRotation the bitmap's
     * rotation is part of it.
     */
    protected abstract void applyBitmapMatrix(RotatableBitmap bitmap, Matrix matrix, boolean includeRotation);

    /** The view was laid out again with a bitmap set. */
    protected abstract void onLayoutChanged();

    /** The zoom changed to scale around (centerX, centerY). */
    protected abstract void onScaleChanged(float scale, float centerX, float centerY);

    /** The image was replaced and the zoom reset. */
    protected abstract void onReset();

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (bitmapDisplayed.getBitmap() != null) {
            applyBitmapMatrix(bitmapDisplayed, baseMatrix, true);
            setImageMatrix(getImageViewMatrix());
            onLayoutChanged();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setImageRotateBitmapResetBase(new RotatableBitmap(bitmap, 0), true);
    }

    /**
     * Shows the bitmap; with resetSupp any zoom is dropped.
     */
    public void setImageRotateBitmapResetBase(RotatableBitmap bitmap, boolean resetSupp) {
        Bitmap old = bitmapDisplayed.getBitmap();
        bitmapDisplayed.setBitmap(bitmap.getBitmap());
        bitmapDisplayed.setRotation(bitmap.getRotation());
        if (old != bitmap.getBitmap()) {
            super.setImageBitmap(bitmap.getBitmap());
        }
        if (bitmap.getBitmap() != null && getWidth() > 0) {
            applyBitmapMatrix(bitmapDisplayed, baseMatrix, true);
        } else {
            baseMatrix.reset();
        }
        if (resetSupp) {
            suppMatrix.reset();
            onReset();
        }
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Drops the image and the zoom.
     */
    public void clear() {
        setImageRotateBitmapResetBase(new RotatableBitmap(null, 0), true);
    }

    public RotatableBitmap getRotatableBitmap() {
        return bitmapDisplayed;
    }

    protected Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    /**
     * The current zoom on top of the base fit (1 means none).
     */
    public float getScale() {
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Zooms to scale (at least 1) around the given point of the view.
     */
    public void zoomTo(float scale, float centerX, float centerY) {
        scale = Math.max(1f, scale);
        float delta = scale / getScale();
        suppMatrix.postScale(delta, delta, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
        onScaleChanged(scale, centerX, centerY);
    }
}
