/*
 * Draws an animated round check box: a border ring, a colored disc that fills in from its edge,
 * then a check image revealed from the outside in. One progress value from 0 to 1 drives every
 * frame. setChecked either animates it with an ObjectAnimator, which writes it back through
 * setProgress, or jumps straight to the end value. The disc and the check are drawn on two
 * offscreen bitmaps, which setVisibility creates during construction, so their cleared holes do
 * not cut through the border drawn beneath them.
 */
package com.telvibex.tmt.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.technow.tmt.R;

public class MyCheckBox extends View implements Checkable {

	private Paint fillPaint;
	/**
	 * Animation position, from 0 (unchecked look) to 1 (checked look); the animator targets it by
	 * the property name "progress", which resolves to setProgress and getProgress.
	 */
	private float progress;
	private ObjectAnimator animator;
	/**
	 * Lets setChecked animate only while the view is attached to a window; otherwise the state
	 * jumps.
	 */
	private boolean attached;
	private Bitmap bitmap;
	private boolean checked;
	private Canvas canvas1;

	private Bitmap bitmap2;
	private Canvas canvas2;

	private Drawable bgDrawable;
	private Paint clearPaint2;

	private static final float PHASE_FRACTION = 0.2f;

	private int checkedColor = 0xff3F51B5;

	private int borderColor = 0xffffffff;

	private int size = 22;

	private Paint borderPaint;
	private Paint clearPaint;

	public MyCheckBox(Context context) {
		this(context, null);
	}

	public MyCheckBox(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray attr = getContext().obtainStyledAttributes(attrs, R.styleable.MyCheckBox);
		// Styleable indices 2, 0 and 1 are read as size, checked color and border color; the size
		// default is the field value through dp, e.g. 22 becomes 33 px at density 1.5.
		size = attr.getDimensionPixelSize(2, dp(size));

		checkedColor = attr.getColor(0, checkedColor);
		borderColor = attr.getColor(1, borderColor);
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		clearPaint.setColor(0);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		clearPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		clearPaint2.setColor(0);
		clearPaint2.setStyle(Paint.Style.FILL);
		clearPaint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(dp(2));

		bgDrawable = context.getResources().getDrawable(R.drawable.mycheckbox_bg);
		
		
		// Called here so both offscreen bitmaps exist before the first onDraw, which uses them
		// without null checks.
		setVisibility(View.VISIBLE);
		attr.recycle();

	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// The bitmaps are made only once, the first time the view becomes visible; later
		// visibility or size changes do not replace them.
		if (visibility == View.VISIBLE && bitmap == null) {
			bitmap = Bitmap.createBitmap(dp(size), dp(size), Bitmap.Config.ARGB_8888);
			canvas1 = new Canvas(bitmap);
			bitmap2 = Bitmap.createBitmap(dp(size), dp(size), Bitmap.Config.ARGB_8888);
			canvas2 = new Canvas(bitmap2);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Only the mode comes from the specs; both dimensions are then requested as size pixels,
		// so the view measures square.
		int mode = MeasureSpec.getMode(Math.min(widthMeasureSpec, heightMeasureSpec));

		int expectWidth = MeasureSpec.makeMeasureSpec(size, mode);
		super.onMeasure(expectWidth, expectWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (getVisibility() == View.VISIBLE) {

			clearPaint.setStrokeWidth(size);

			// 首先制造的波纹的bitmap
			bitmap.eraseColor(0);
			// The base radius is half the measured width, shrunk below for a short pulse at the
			// start of the animation.
			float radius = getMeasuredWidth() / 2;

			// progress2 spans the first half of the animation and progress3 the second: at
			// progress 0.25 they are 0.5 and 0, at 0.75 they are 1 and 0.5.
			float progress2 = progress >= 0.5f ? 1f : progress / 0.5f;
			float progress3 = progress < 0.5f ? 0f : (progress - 0.5f) / 0.5f;

			// Counts time from the start of the animation in either direction, since unchecking
			// runs progress from 1 down to 0.
			float progress4 = checked ? progress : (1f - progress);

			// With dp(2) = 4 px, a progress4 of 0.1 takes 0.4 px off and 0.3 takes 4 - 1.2 = 2.8
			// px; from 0.4 on the radius is unchanged.
			if (progress4 < PHASE_FRACTION) {
				radius -= dp(2) * (progress4);
			} else if (progress4 < PHASE_FRACTION * 2) {
				radius -= dp(2) - (dp(2) * (progress4));
			}

			// 绘制borderpaint
			borderPaint.setColor(borderColor);
			float delta = dp(1);
			canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, radius - delta, borderPaint);

			// 绘制填充圆圈
			fillPaint.setColor(checkedColor);
			canvas1.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, radius, fillPaint);

			// Clears a centered hole whose radius falls from the full radius to zero over the
			// first half, so the fill closes inward from the edge into a solid disc.
			canvas1.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, radius * (1f - progress2), clearPaint);

			canvas.drawBitmap(bitmap, 0, 0, null);

			// 画对勾
			bitmap2.eraseColor(0);
			int w = bgDrawable.getIntrinsicWidth();
			int h = bgDrawable.getIntrinsicHeight();

			int l = (getMeasuredWidth() - w) / 2;
			int t = (getMeasuredHeight() - h) / 2;

			bgDrawable.setBounds(l, t, l + w, t + h);
			bgDrawable.draw(canvas2);
			// Covers the check with a cleared circle that shrinks to nothing over the second half,
			// revealing the check from the outside toward the center.
			canvas2.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, radius * (1f - progress3), clearPaint2);
			canvas.drawBitmap(bitmap2, 0, 0, null);
		}

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attached = false;
	}

	/**
	 * The animator calls this on every frame; an unchanged value causes no redraw.
	 */
	public void setProgress(float value) {
		if (progress != value) {
			progress = value;
			invalidate();
		}
	}

	/**
	 * Neither setSize nor setCheckedColor asks for a redraw or a new measure; the value takes
	 * effect on the next pass.
	 */
	public void setSize(int size) {
		this.size = size;
	}

	public float getProgress() {
		return progress;
	}

	public void setCheckedColor(int color) {
		this.checkedColor = color;
	}

	public void setBorderColor(int color) {
		this.borderColor = color;
		borderPaint.setColor(borderColor);
	}

	private void cancelAnimator() {
		if (animator != null) {
			animator.cancel();
		}
	}

	private void animateChecked(boolean checked) {
		animator = ObjectAnimator.ofFloat(this, "progress", checked ? 1f : 0f);

		animator.setDuration(300);
		animator.start();

	}

	/**
	 * A call with the current state does nothing. The flag asks for animation, which runs only
	 * while attached; otherwise any running animator is cancelled and progress jumps to 0 or 1.
	 */
	public void setChecked(boolean checked, boolean flag) {
		if (checked != this.checked) {
			this.checked = checked;
			if (attached && flag) {
				animateChecked(checked);
			} else {
				cancelAnimator();
				setProgress(checked ? 1f : 0f);
			}
		}
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	@Override
	public void setChecked(boolean checked) {
		setChecked(checked, true);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	/**
	 * Rounds up, so density 1.5 turns 22 into 33 and 1 into 2; zero returns 0 at once.
	 */
	public int dp(float value) {
		if (value == 0) {
			return 0;
		}
		float density = getContext().getResources().getDisplayMetrics().density;
		return (int) Math.ceil(density * value);
	}
}
