package com.telvibex.tmt.user.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view for a RotatableBitmap. Subclasses decide how the bitmap is fitted into the view
 * (applyBitmapMatrix); a zoom matrix sits on top of that base matrix. The hooks report layout,
 * zoom and reset.
 */
public abstract class ImageViewTouchBase extends ImageView {

    protected final RotatableBitmap bitmapDisplayed = new RotatableBitmap(null, 0);
    protected final Matrix baseMatrix = new Matrix();
    protected final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();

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

    protected Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }
}
