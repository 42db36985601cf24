/*
 * Draws a download-style bar: a rounded outline, a fill whose width follows progress with a moving
 * shimmer image over it, and a centered status label that turns white where the fill lies under
 * it. The first measure pass builds the paints, bounds and offscreen buffer from the measured size
 * and starts a worker thread on this Runnable. That thread moves the shimmer and posts a redraw
 * every 20 ms until it is stopped or interrupted. setProgress, setStop, finishLoad, toggle and
 * reset change the shared progress, stopped and finished state. Stopping switches to the stop
 * color and interrupts the worker.
 */
package com.telvibex.tmt.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.technow.tmt.R;

public class MyProgressBar extends View implements Runnable {
	private int strokeWidth;
	private RectF bounds;
	private Paint strokePaint;
	private Paint fillPaint;
	private Paint textPaint;
	private Bitmap bufferBitmap;
	private Canvas bufferCanvas;
	private Rect textBounds;
	private String text;

	private Bitmap flickerBitmap;
	private float flickerX;
	private boolean stopped;
	private boolean finished;
	private PorterDuffXfermode srcAtopMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

	private int textSize;
	private int progressColor;
	private int stopColor;
	private int currentColor;
	private int cornerRadius;

	private float progressValue;

	private int defaultHeightDp = 35;
	private Thread worker;
	private float maxProgress = 100.0f;

	public MyProgressBar(Context context) {
		this(context, null, 0);
	}

	public MyProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(attrs);
	}

	private void readAttributes(AttributeSet attrs) {
		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.MyProgressBar);
		try {
			// Styleable indices: 4 is text size (default 12 px), 2 progress color, 3 stop color, 0
			// corner radius and 1 stroke width.
			textSize = (int) ta.getDimension(4, 12);
			progressColor = ta.getColor(2, Color.parseColor("#40c4ff"));
			stopColor = ta.getColor(3, Color.parseColor("#ff9800"));
			cornerRadius = (int) ta.getDimension(0, 0);
			strokeWidth = (int) ta.getDimension(1, 0);
		} finally {
			ta.recycle();
		}
	}

	private void initPaints() {
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(strokeWidth);
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(textSize);
		textBounds = new Rect();
		// The bounds are inset by the stroke width on every side and fixed to the first measured
		// size.
		bounds = new RectF(strokeWidth, strokeWidth, getMeasuredWidth() - strokeWidth, getMeasuredHeight() - strokeWidth);
		if (stopped) {
			currentColor = stopColor;
		} else {
			currentColor = progressColor;
		}

		flickerBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.progress_flicker);
		// Starting one image width left of zero keeps the shimmer off the fill until run moves it
		// in.
		flickerX = -flickerBitmap.getWidth();
		initBuffer();
	}

	/**
	 * Replaces the buffer with a blank one, the measured size minus one stroke width, and starts a
	 * new worker; reset relies on this to wipe the old fill.
	 */
	private void initBuffer() {
		bufferBitmap = Bitmap.createBitmap(getMeasuredWidth() - strokeWidth, getMeasuredHeight() - strokeWidth,
				Bitmap.Config.ARGB_8888);
		bufferCanvas = new Canvas(bufferBitmap);
		worker = new Thread(this);
		worker.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		int finalHeight;
		// EXACTLY uses the spec size, UNSPECIFIED uses it when positive, and AT_MOST always takes
		// 35 dp whatever the limit, e.g. 70 px at density 2.
		switch (heightSpecMode) {
		case MeasureSpec.EXACTLY:
			finalHeight = heightSpecSize;
			break;
		case MeasureSpec.UNSPECIFIED:
			finalHeight = heightSpecSize > 0 ? heightSpecSize : dpToPx(defaultHeightDp);
			break;
		case MeasureSpec.AT_MOST:
			finalHeight = dpToPx(defaultHeightDp);
			break;
		default:
			finalHeight = 0;
			break;
		}

		setMeasuredDimension(widthSpecSize, finalHeight);
		// Only the first pass initializes; later passes with other sizes keep the first bounds and
		// buffer.
		if (bufferBitmap == null) {
			initPaints();
		}

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// On reattach while running, any old worker is interrupted and a new one started, so the
		// shimmer resumes.
		if (worker != null && !stopped) {
			worker.interrupt();
			worker = new Thread(this);
			worker.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (worker != null) {
			worker.interrupt();
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Order matters: drawText sets the text and textBounds that drawClippedText reuses.
		drawBackground(canvas);
		drawProgress(canvas);
		drawText(canvas);
		drawClippedText(canvas);

	}

	private void drawBackground(Canvas canvas) {
		strokePaint.setColor(currentColor);
		canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, strokePaint);

	}

	private void drawProgress(Canvas canvas) {
		// 首先画背景
		fillPaint.setColor(currentColor);

		// Fill width in pixels, e.g. 40 of 100 on a 300 px view gives 120 px.
		float progressWidth = (progressValue / maxProgress) * getMeasuredWidth();

		// The buffer is not cleared between frames, so the painted area only grows until
		// initBuffer replaces the buffer.
		bufferCanvas.save(Canvas.CLIP_SAVE_FLAG);
		bufferCanvas.clipRect(0, 0, progressWidth, getMeasuredHeight());
		bufferCanvas.drawColor(currentColor);
		bufferCanvas.restore();

		if (!stopped) {
			// SRC_ATOP draws the shimmer only over pixels already painted, so it never shows past
			// the fill.
			fillPaint.setXfermode(srcAtopMode);
			bufferCanvas.drawBitmap(flickerBitmap, flickerX, 0, fillPaint);
			fillPaint.setXfermode(null);
		}

		// Drawing the buffer through a shader into a round rect trims the square fill to the bar's
		// rounded shape.
		shader = new BitmapShader(bufferBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		fillPaint.setShader(shader);
		canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);
	}

	BitmapShader shader;

	private void drawText(Canvas canvas) {

		textPaint.setColor(currentColor);
		text = resolveLabel();
		textPaint.getTextBounds(text, 0, text.length(), textBounds);

		// 绘制文字
		int tWidth = textBounds.width();
		int tHeight = textBounds.height();
		// Centers the label; y is the baseline, half the text height below the middle.
		float xCoordinate = (getMeasuredWidth() - tWidth) / 2;
		float yCoordinate = (getMeasuredHeight() + tHeight) / 2;
		canvas.drawText(text, xCoordinate, yCoordinate, textPaint);
		
	}

	private void drawClippedText(Canvas canvas) {
		textPaint.setColor(0xffffffff);
		// 绘制文字
		int tWidth = textBounds.width();
		int tHeight = textBounds.height();

		float xCoordinate = (getMeasuredWidth() - tWidth) / 2;
		float yCoordinate = (getMeasuredHeight() + tHeight) / 2;

		float progressWidth = (progressValue / maxProgress) * getMeasuredWidth();
		// The white copy is drawn only once the fill reaches the label's left edge, clipped to the
		// filled part: with x = 120 and a 150 px fill, text pixels 120 to 150 turn white.
		if (progressWidth > xCoordinate) {
			canvas.save(Canvas.CLIP_SAVE_FLAG);
			float right = Math.min(progressWidth, xCoordinate + tWidth * 1.1f);
			canvas.clipRect(xCoordinate, 0, right, getMeasuredHeight());
			canvas.drawText(text, xCoordinate, yCoordinate, textPaint);
			canvas.restore();
		}
	}

	public void setProgress(float value) {
		// Calls while stopped are ignored; a value at or above the maximum is clamped and finishes
		// the load, which also stops the bar.
		if (!stopped) {
			if (value < maxProgress) {
				progressValue = value;
			} else {
				progressValue = maxProgress;
				finishLoad();
			}
			invalidate();
		}
	}

	public void setStop(boolean value) {

		// Resuming always starts a new thread; stopping relies on the interrupt and the stopped
		// flag to end the running one.
		stopped = value;
		if (stopped) {
			currentColor = stopColor;
			worker.interrupt();
		} else {
			currentColor = progressColor;
			worker = new Thread(this);
			worker.start();
		}
		invalidate();
	}

	public void finishLoad() {
		finished = true;
		setStop(true);
	}

	public void toggle() {
		// Has no effect once finished; only reset clears finished.
		if (!finished) {
			if (stopped) {
				setStop(false);
			} else {
				setStop(true);
			}
		}
	}

	@Override
	public void run() {

		int width = flickerBitmap.getWidth();
		try {
			// The loop ends when stopped is set, when the thread held in worker reports an
			// interrupt, or when sleep throws on an interrupt.
			while (!stopped && !worker.isInterrupted()) {
				// 计算进度
				flickerX = flickerX + dpToPx(5);
				float progressWidth = (progressValue / maxProgress) * getMeasuredWidth();

				// Sends the shimmer back off the left edge once it reaches the end of the fill, so
				// it sweeps only across the filled part.
				if (flickerX >= progressWidth) {
					flickerX = -width;
				}
				postInvalidate();
				Thread.sleep(20);
			}

		} catch (InterruptedException e) {
			e.printStackTrace();

		}

	}

	public void reset() {
		// 首先停止，让线程停顿下来
		setStop(true);
		progressValue = 0;
		finished = false;
		stopped = false;
		currentColor = progressColor;
		text = "";
		flickerX = -flickerBitmap.getWidth();
        initBuffer();
		
	}

	public float getProgress() {
		return progressValue;
	}

	public boolean isStop() {
		return stopped;
	}

	public boolean isFinish() {
		return finished;
	}

	private String resolveLabel() {
		String text;
		// Finished takes precedence over stopped.
		if (finished) {
			text = "Finished";
		} else {
			if (stopped) {
				text = "GO ON";
			} else {
				text = "Download";
			}
		}
		return text;
	}

	private int dpToPx(int dp) {
		float density = getContext().getResources().getDisplayMetrics().density;
		// Truncates, so 5 dp at density 1.5 gives 7 px.
		return (int) (dp * density);
	}

}
