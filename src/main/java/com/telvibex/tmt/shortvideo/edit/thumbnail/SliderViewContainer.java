package com.telvibex.tmt.shortvideo.edit.thumbnail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A slider laid over the thumbnail strip that marks where a time effect starts and how long it
 * lasts: a tinted bar from startTimeMs for durationMs with a handle at its start. Dragging the bar
 * moves the start; when the finger lifts the new start is reported to the listener. The
 * container itself covers the strip and lets touches outside the bar through to it.
 * <p>
 * Subclasses shape the bar by overriding updateLayout / updateSliderViewLayout and what is
 * reported by overriding notifyStartTimeChanged / onStartTimeChanged.
 */
public class SliderViewContainer extends FrameLayout {

    private static final int BAR_COLOR = 0x66FFFFFF;
    private static final int HANDLE_COLOR = 0xFFFF3B5C;
    private static final float HANDLE_WIDTH_DP = 6f;

    protected VideoProgressController progressController;
    protected View sliderView;
    protected OnStartTimeChangedListener startTimeChangeListener;
    protected long startTimeMs;
    protected long durationMs;

    public SliderViewContainer(Context context) {
        this(context, null);
    }

    public SliderViewContainer(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SliderViewContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        sliderView = new SliderBar(context);
        addView(sliderView, new FrameLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setStartTimeMs(long startTimeMs) {
        this.startTimeMs = startTimeMs;
        updateLayout();
    }

    public void setDuration(long durationMs) {
        this.durationMs = durationMs;
        updateLayout();
    }

    public void setOnStartTimeChangedListener(OnStartTimeChangedListener listener) {
        this.startTimeChangeListener = listener;
    }

    /**
     * Places the bar on the strip; called whenever the strip scrolls or the times change.
     */
    protected void updateLayout() {
        updateSliderViewLayout();
    }

    protected void updateSliderViewLayout() {
        if (progressController != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) sliderView.getLayoutParams();
            layoutParams.leftMargin = progressController.calculateSliderViewPosition(this);
            layoutParams.width = progressController.calculateSliderViewWidth(durationMs);
            sliderView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Called when a drag of the bar ends.
     */
    protected void notifyStartTimeChanged() {
        onStartTimeChanged();
    }

    protected void onStartTimeChanged() {
        updateLayout();
        if (startTimeChangeListener != null) {
            startTimeChangeListener.onStartTimeMsChanged(startTimeMs, durationMs);
        }
    }

    public abstract static class OnStartTimeChangedListener {
        public abstract void onStartTimeMsChanged(long startTimeMs, long durationMs);
    }

    /**
     * The bar: tinted, with a handle at its start, and dragged as a whole.
     */
    private class SliderBar extends View {

        private final Paint barPaint = new Paint();
        private final Paint handlePaint = new Paint();
        private final float handleWidth;
        private float downRawX;
        private long downStartTimeMs;
        private boolean moved;

        SliderBar(Context context) {
            super(context);
            barPaint.setColor(BAR_COLOR);
            handlePaint.setColor(HANDLE_COLOR);
            handleWidth = HANDLE_WIDTH_DP * getResources().getDisplayMetrics().density;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawRect(0, 0, getWidth(), getHeight(), barPaint);
            canvas.drawRect(0, 0, Math.min(handleWidth, getWidth()), getHeight(), handlePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (progressController == null) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = event.getRawX();
                    downStartTimeMs = startTimeMs;
                    moved = false;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    long deltaMs = progressController.pxToMs((int) (event.getRawX() - downRawX));
                    long newStart = downStartTimeMs + deltaMs;
                    long max = progressController.getTotalDurationMs();
                    newStart = Math.max(0, Math.min(max, newStart));
                    if (newStart != startTimeMs) {
                        startTimeMs = newStart;
                        moved = true;
                        updateLayout();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    if (moved) {
                        notifyStartTimeChanged();
                    }
                    return true;
                default:
                    return true;
            }
        }
    }
}
