/*
 * Keeps a sticker's range as startTimeMs and durationMs and shows it through one inner RangeView,
 * whose left margin and width the VideoProgressController derives from those times on each
 * updateLayout call. The RangeView draws the bar or the edit frame from the editing flag and, on a
 * handle drag, rewrites the outer fields from the values it captured at touch-down plus the
 * finger's pixel offset turned into ms. init must supply the controller first: before that,
 * updateLayout does nothing and touches are refused.
 */
package com.telvibex.tmt.shortvideo.edit.thumbnail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The time range of one sticker over the thumbnail strip. At rest it is a thin bar under the
 * thumbnails; in edit mode (showEdit) it covers its stretch of the strip with a handle at each
 * end. Dragging a handle moves that end (the range keeps at least MIN_DURATION_MS and stays inside
 * the video); when the finger lifts, the new start and end are reported.
 */
public class RangeSliderViewContainer extends FrameLayout {

    /**
     * Smallest range a drag leaves: pulling the start of a 2000–5000 range right by 2500 ms stops
     * it at 4000.
     */
    public static final long MIN_DURATION_MS = 1000;

    private static final int BAR_COLOR = 0xFFFFCA28;
    private static final int EDIT_FILL_COLOR = 0x4DFFCA28;
    private static final float BAR_HEIGHT_DP = 4f;
    private static final float HANDLE_WIDTH_DP = 12f;

    private static final int DRAG_NONE = 0;
    private static final int DRAG_START = 1;
    private static final int DRAG_END = 2;

    private final RangeView rangeView;
    private VideoProgressController progressController;
    private DurationChangeListener durationChangeListener;
    private long startTimeMs;
    private long durationMs;
    /**
     * Upper bound for the dragged end when above zero; otherwise moveHandle falls back to the
     * controller's total duration.
     */
    private long maxDurationMs;
    private boolean editing;

    public RangeSliderViewContainer(Context context) {
        super(context);
        rangeView = new RangeView(context);
        // Width 0 keeps the bar invisible until updateLayout sizes it from the times.
        addView(rangeView, new FrameLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * startTimeMs and durationMs are the sticker's range, maxDurationMs the video's length.
     */
    public void init(VideoProgressController controller, long startTimeMs, long durationMs, long maxDurationMs) {
        this.progressController = controller;
        this.startTimeMs = startTimeMs;
        this.durationMs = durationMs;
        this.maxDurationMs = maxDurationMs;
        updateLayout();
    }

    public void setDurationChangeListener(DurationChangeListener listener) {
        this.durationChangeListener = listener;
    }

    public void showEdit() {
        editing = true;
        // Only the drawing depends on editing, so a redraw is enough and the layout stays as it
        // is.
        rangeView.invalidate();
    }

    public void setEditComplete() {
        editing = false;
        rangeView.invalidate();
    }

    /**
     * Re-reads the controller's time-to-pixel mapping on every call, so the bar sits where the
     * controller currently puts startTimeMs.
     */
    void updateLayout() {
        if (progressController == null) {
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rangeView.getLayoutParams();
        params.leftMargin = progressController.calculateSliderViewPosition(startTimeMs);
        params.width = progressController.calculateSliderViewWidth(durationMs);
        rangeView.setLayoutParams(params);
    }

    /**
     * Gets the end time, not the duration, once for each drag, when the finger lifts or the
     * gesture is cancelled.
     */
    public abstract static class DurationChangeListener {
        public abstract void onDurationChange(long startTimeMs, long endTimeMs);
    }

    private class RangeView extends View {

        private final Paint paint = new Paint();
        private final float barHeight;
        private final float handleWidth;
        private int dragging = DRAG_NONE;
        private float downRawX;
        private long downStartMs;
        private long downEndMs;

        RangeView(Context context) {
            super(context);
            float density = getResources().getDisplayMetrics().density;
            barHeight = BAR_HEIGHT_DP * density;
            handleWidth = HANDLE_WIDTH_DP * density;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int width = getWidth();
            int height = getHeight();
            if (!editing) {
                paint.setColor(BAR_COLOR);
                canvas.drawRect(0, height - barHeight, width, height, paint);
                return;
            }
            paint.setColor(EDIT_FILL_COLOR);
            canvas.drawRect(0, 0, width, height, paint);
            paint.setColor(BAR_COLOR);
            // Each handle is at most half the bar, so on a 20 px bar with 36 px handles each is 10
            // px and they meet in the middle.
            float handle = Math.min(handleWidth, width / 2f);
            canvas.drawRect(0, 0, handle, height, paint);
            canvas.drawRect(width - handle, 0, width, height, paint);
            // The top and bottom edges are half the bar height each, closing the frame between the
            // handles.
            canvas.drawRect(0, 0, width, barHeight / 2, paint);
            canvas.drawRect(0, height - barHeight / 2, width, height, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Refusing ACTION_DOWN means the rest of the gesture skips this view, so
                    // outside edit mode the touch goes to the views behind it.
                    if (!editing || progressController == null) {
                        return false;
                    }
                    float x = event.getX();
                    // The nearer end is taken when the handles overlap on a short range.
                    if (x <= handleWidth && x < getWidth() / 2f) {
                        dragging = DRAG_START;
                    } else if (x >= getWidth() - handleWidth) {
                        dragging = DRAG_END;
                    } else if (x <= handleWidth) {
                        dragging = DRAG_START;
                    } else {
                        // A touch between the handles is refused, leaving it to the views behind
                        // the bar.
                        return false;
                    }
                    // Each move is measured from this touch-down snapshot, so rounding in pxToMs
                    // does not build up over the drag.
                    downRawX = event.getRawX();
                    downStartMs = startTimeMs;
                    downEndMs = startTimeMs + durationMs;
                    // Keeps the parent from taking the horizontal drag over as a scroll.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (dragging != DRAG_NONE) {
                        // Raw X is used because the view shifts as its left margin changes, so
                        // view-relative X would move under the finger.
                        moveHandle(progressController.pxToMs((int) (event.getRawX() - downRawX)));
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging != DRAG_NONE) {
                        dragging = DRAG_NONE;
                        getParent().requestDisallowInterceptTouchEvent(false);
                        if (durationChangeListener != null) {
                            // Reported even when the finger never moved, with the range unchanged.
                            durationChangeListener.onDurationChange(startTimeMs, startTimeMs + durationMs);
                        }
                    }
                    return true;
                default:
                    return true;
            }
        }

        private void moveHandle(long deltaMs) {
            long max = maxDurationMs > 0 ? maxDurationMs : progressController.getTotalDurationMs();
            long start = downStartMs;
            long end = downEndMs;
            if (dragging == DRAG_START) {
                // Start stays between 0 and end minus MIN_DURATION_MS: from 2000–5000, a delta of
                // −3000 gives 0.
                start = Math.max(0, Math.min(downStartMs + deltaMs, end - MIN_DURATION_MS));
            } else {
                // End stays between start plus MIN_DURATION_MS and max: from 2000–5000 with max
                // 6000, a delta of +2000 gives 6000.
                end = Math.min(max, Math.max(downEndMs + deltaMs, start + MIN_DURATION_MS));
            }
            startTimeMs = start;
            durationMs = end - start;
            // The bar is laid out again on every move, so it follows the finger during the drag.
            updateLayout();
        }
    }
}
