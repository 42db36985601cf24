/*
 * Image view whose bitmap is stretched to fill the whole view. The layout, scale and reset hooks
 * of the base class are left empty, so only applyBitmapMatrix shapes what is drawn.
 */
package com.telvibex.tmt.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;

import com.telvibex.tmt.user.crop.ImageViewTouchBase;
import com.telvibex.tmt.user.crop.RotatableBitmap;

public class RotationImageView extends ImageViewTouchBase {

	public RotationImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public RotationImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public RotationImageView(Context context) {
		super(context);
	}
	
	@Override
	protected void onLayoutChanged() {
	}

	@Override
	protected void onScaleChanged(float scale, float centerX, float centerY) {
	}

	@Override
	protected void onReset() {
	}

	// Stretches the bitmap to fill the view, scaling width and height independently.
	@Override
	protected void applyBitmapMatrix(RotatableBitmap bitmap, Matrix matrix, boolean includeRotation) {
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		float bitmapWidth = bitmap.getWidth();
		float bitmapHeight = bitmap.getHeight();

		matrix.reset();
		// Separate x and y factors ignore aspect ratio: a 200x100 bitmap in a 400x300 view scales
		// by 2 and 3.
		float scale = viewWidth / bitmapWidth;
		float scale2 = viewHeight / bitmapHeight;

		if (includeRotation) {
			// Rotation is applied before scaling, while the scale factors come from the unrotated
			// bitmap size.
			matrix.postConcat(bitmap.getRotateMatrix());
		}

		matrix.postScale(scale, scale2);
		// Each scaled side equals the view side, so both offsets work out to zero, for example
		// (400 - 200*2)/2 = 0.
		matrix.postTranslate((viewWidth - bitmapWidth * scale) / 2F,(viewHeight - bitmapHeight * scale2) / 2F);
	}
	
}
