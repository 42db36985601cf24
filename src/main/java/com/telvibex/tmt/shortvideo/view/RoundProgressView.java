package com.telvibex.tmt.shortvideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The recording progress bar: a strip that fills from left to right as the clip grows, with a gap
 * between recorded segments, a mark at the minimum length and a blinking cursor at the end. The
 * last segment can be highlighted (selectLast) and then removed (deleteLast). Times are in
 * milliseconds.
 */
public class RoundProgressView extends View {

    private static final long BLINK_MS = 500;

    private final Paint backgroundPaint = new Paint();
    private final Paint progressPaint = new Paint();
    private final Paint selectedPaint = new Paint();
    private final Paint markPaint = new Paint();

    /** Ends of the finished segments, ascending. */
    private final List<Integer> segmentEnds = new ArrayList<>();
    private int progress;
    private int maxDuration = 15000;
    private int minDuration;
    private boolean lastSelected;
    private boolean cursorVisible = true;
    private boolean released;

    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            cursorVisible = !cursorVisible;
            invalidate();
            postDelayed(this, BLINK_MS);
        }
    };

    public RoundProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backgroundPaint.setColor(Color.argb(80, 0, 0, 0));
        progressPaint.setColor(0xFFFACE15);
        selectedPaint.setColor(0xFFFE2C55);
        markPaint.setColor(Color.WHITE);
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = Math.max(1, maxDuration);
        invalidate();
    }

    public void setMinDuration(int minDuration) {
        this.minDuration = Math.max(0, minDuration);
        invalidate();
    }

    /**
     * The total recorded length so far, finished segments included.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, maxDuration));
        if (lastSelected && this.progress > lastEnd()) {
            // Recording went on, so the highlight no longer marks the last segment.
            lastSelected = false;
        }
        invalidate();
    }

    /**
     * Closes the current segment at the current progress.
     */
    public void clipComplete() {
        if (progress > lastEnd()) {
            segmentEnds.add(progress);
        }
        lastSelected = false;
        invalidate();
    }

    /**
     * Highlights the last finished segment.
     */
    public void selectLast() {
        if (!segmentEnds.isEmpty()) {
            lastSelected = true;
            invalidate();
        }
    }

    /**
     * Removes the last finished segment; the progress goes back to the end of the one before.
     */
    public void deleteLast() {
        if (!segmentEnds.isEmpty()) {
            segmentEnds.remove(segmentEnds.size() - 1);
        }
        progress = lastEnd();
        lastSelected = false;
        invalidate();
    }

    /**
     * Stops the cursor and clears the segments; the view draws only its background afterwards.
     */
    public void release() {
        released = true;
        removeCallbacks(blink);
        segmentEnds.clear();
        progress = 0;
        lastSelected = false;
        invalidate();
    }

    private int lastEnd() {
        return segmentEnds.isEmpty() ? 0 : segmentEnds.get(segmentEnds.size() - 1);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!released) {
            removeCallbacks(blink);
            postDelayed(blink, BLINK_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(blink);
        super.onDetachedFromWindow();
    }

    private float xOf(int ms) {
        return getWidth() * (ms / (float) maxDuration);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, backgroundPaint);
        if (released) {
            return;
        }
        float gap = Math.max(1f, getResources().getDisplayMetrics().density * 1.5f);

        float start = 0;
        int count = segmentEnds.size();
        for (int i = 0; i < count; i++) {
            float end = xOf(segmentEnds.get(i));
            Paint paint = (lastSelected && i == count - 1) ? selectedPaint : progressPaint;
            canvas.drawRect(start, 0, Math.max(start, end - gap), height, paint);
            start = end;
        }
        // The segment being recorded.
        float current = xOf(progress);
        if (current > start) {
            canvas.drawRect(start, 0, current, height, progressPaint);
        }

        if (minDuration > 0 && minDuration < maxDuration && progress < minDuration) {
            float x = xOf(minDuration);
            canvas.drawRect(x, 0, x + gap, height, markPaint);
        }
        if (cursorVisible && progress < maxDuration) {
            canvas.drawRect(current, 0, Math.min(width, current + gap * 2), height, markPaint);
        }
    }
}
