/*
 * Draws a ring sized to the smaller side of the padded area. setProgress clamps the value and
 * redraws only on a change, and onDraw turns progress out of MAX into an arc angle.
 */
package com.telvibex.tmt.shortvideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress ring: a faint full circle with an arc over it from twelve o'clock, clockwise,
 * for progress percent (0..100) of the way round.
 */
public class CircleProgressBar extends View {

    private static final int MAX = 100;
    /**
     * An alpha of 0x4D over white gives a track about 30% opaque.
     */
    private static final int TRACK_COLOR = 0x4DFFFFFF;
    private static final int PROGRESS_COLOR = Color.WHITE;
    /** Ring width in dp. */
    private static final float STROKE_WIDTH_DP = 3f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The dp width is turned into pixels, so density 2 gives a 6px stroke.
        float stroke = STROKE_WIDTH_DP * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(TRACK_COLOR);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(PROGRESS_COLOR);
    }

    /**
     * Percent 0..100; values outside are clamped.
     */
    public void setProgress(int progress) {
        int p = Math.max(0, Math.min(MAX, progress));
        // Progress starts at 0, so an early setProgress(0) causes no redraw.
        if (p != this.progress) {
            this.progress = p;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on the oval's edge, so insetting by half of it keeps the ring from
        // being clipped at the view bounds.
        float half = progressPaint.getStrokeWidth() / 2f;
        float left = getPaddingLeft() + half;
        float top = getPaddingTop() + half;
        float right = getWidth() - getPaddingRight() - half;
        float bottom = getHeight() - getPaddingBottom() - half;
        // Worked example: a 100x60 view with no padding and a 6px stroke gives bounds 3..97 by
        // 3..57, so size is 54, centred at (50, 30).
        float size = Math.min(right - left, bottom - top);
        if (size <= 0) {
            return;
        }
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        oval.set(cx - size / 2f, cy - size / 2f, cx + size / 2f, cy + size / 2f);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // Skipped at 0, where the round cap would still paint a dot.
        if (progress > 0) {
            // Angle 0 is three o'clock, so -90 starts at twelve, and a positive sweep runs
            // clockwise; progress 25 sweeps 90 degrees.
            canvas.drawArc(oval, -90, 360f * progress / MAX, false, progressPaint);
        }
    }
}
