package com.telvibex.tmt.shortvideo.edit.thumbnail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Coloured marks over the thumbnail strip, one for each stretch of video an effect was held
 * down on. It is as wide as all thumbnails together and scrolls with them. startMark opens a
 * mark at the current time of the controller; while it is open it grows to the current time as
 * the video plays; endMark closes it.
 */
public class ColorfulProgress extends View {

    private final List<MarkInfo> markList = new ArrayList<>();
    private final Paint paint = new Paint();
    private VideoProgressController progressController;
    /** The open mark between startMark and endMark, or null. */
    private MarkInfo currentMark;

    public ColorfulProgress(Context context) {
        super(context);
    }

    /**
     * width is the width of all thumbnails together, height the strip's.
     */
    public void setWidthHeight(int width, int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
        setLayoutParams(params);
    }

    void setVideoProgressController(VideoProgressController controller) {
        this.progressController = controller;
    }

    /**
     * Opens a mark of color at the current time; an open mark is closed first.
     */
    public void startMark(int color) {
        if (currentMark != null) {
            endMark(currentMark.color);
        }
        MarkInfo mark = new MarkInfo();
        mark.timeMs = currentTimeMs();
        mark.endTimeMs = mark.timeMs;
        mark.color = color;
        currentMark = mark;
        markList.add(mark);
        invalidate();
    }

    /**
     * Closes the open mark at the current time. Returns false, and drops the mark, when none is
     * open, the colour differs, or the mark is empty (the video did not move).
     */
    public boolean endMark(int color) {
        MarkInfo mark = currentMark;
        currentMark = null;
        if (mark == null) {
            return false;
        }
        mark.endTimeMs = Math.max(mark.endTimeMs, currentTimeMs());
        if (mark.color != color || mark.endTimeMs <= mark.timeMs) {
            markList.remove(mark);
            invalidate();
            return false;
        }
        invalidate();
        return true;
    }

    /**
     * Removes the newest mark and returns it (its timeMs is where it began), or null when there
     * is none.
     */
    public MarkInfo deleteLastMark() {
        if (markList.isEmpty()) {
            return null;
        }
        MarkInfo mark = markList.remove(markList.size() - 1);
        if (mark == currentMark) {
            currentMark = null;
        }
        invalidate();
        return mark;
    }

    public int getMarkListSize() {
        return markList.size();
    }

    /**
     * Follows the strip's scroll and grows the open mark to the current time.
     */
    void updateLayout() {
        if (progressController == null) {
            return;
        }
        if (currentMark != null) {
            currentMark.endTimeMs = Math.max(currentMark.endTimeMs, currentTimeMs());
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        if (params != null) {
            int left = progressController.calculateSliderViewPosition(0L);
            if (params.leftMargin != left) {
                params.leftMargin = left;
                setLayoutParams(params);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progressController == null || progressController.getTotalDurationMs() <= 0) {
            return;
        }
        long total = progressController.getTotalDurationMs();
        int width = getWidth();
        for (MarkInfo mark : markList) {
            float left = (float) width * mark.timeMs / total;
            float right = (float) width * mark.endTimeMs / total;
            paint.setColor(mark.color);
            canvas.drawRect(left, 0, right, getHeight(), paint);
        }
    }

    private long currentTimeMs() {
        return progressController == null ? 0 : progressController.getCurrentTimeMs();
    }

    public static class MarkInfo {
        /** where the mark begins */
        public long timeMs;
        public long endTimeMs;
        public int color;
    }
}
