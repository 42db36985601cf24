/*
 * Draws a video trimmer and turns drags on its two handles into a start and end time in
 * milliseconds. setMediaFileInfo must come first: until it gives a positive length, only
 * thumbnails are drawn and touches are refused. Thumbnails arrive one by one through addBitmap and
 * fill equal slots. timeToX and dxToMs convert between milliseconds and pixels on the track
 * between the handle widths. A drag is measured against the times saved at ACTION_DOWN, and
 * moveHandle clamps only the handle being dragged.
 */
package com.telvibex.tmt.shortvideo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.telvibex.tmt.shortvideo.utils.ChangeListeners;
import com.telvibex.tmt.utils.VideoUtils;

/**
 * The trimmer of the cut screen: the video's thumbnails side by side across the view, standing
 * for its whole length, with a handle at each end of the chosen range. The parts outside the
 * range are dimmed. Dragging a handle reports key down at the start and the new range (ms) at the
 * end; the range keeps at least MIN_CUT_MS (or the whole video when shorter) and at most
 * MAX_CUT_MS.
 */
public class TSVideoEditView extends View {

    public static final long MIN_CUT_MS = 3000;
    public static final long MAX_CUT_MS = 30000;

    /** the handle reported as position in onCutChangeKeyUp */
    public static final int HANDLE_LEFT = 0;
    public static final int HANDLE_RIGHT = 1;

    private static final int DIM_COLOR = 0x99000000;
    private static final int FRAME_COLOR = 0xFFFF3B5C;
    private static final int EMPTY_COLOR = 0xFF333333;
    private static final float HANDLE_WIDTH_DP = 14f;
    private static final float FRAME_DP = 2f;

    /**
     * Sparse because thumbnails can arrive out of order; a slot with no bitmap yet is drawn as a
     * gray placeholder.
     */
    private final SparseArray<Bitmap> bitmaps = new SparseArray<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Rect srcRect = new Rect();
    private final RectF dstRect = new RectF();
    private final float handleWidth;
    private final float frameWidth;

    private ChangeListeners.CutChangeListener cutChangeListener;
    private int count;
    private long durationMs;
    private long startMs;
    private long endMs;
    /**
     * HANDLE_LEFT, HANDLE_RIGHT, or -1 when no drag is running.
     */
    private int dragging = -1;
    private float downX;
    /**
     * Range at touch-down; each move adds the whole offset from downX to these, so clamping in one
     * move does not carry over into the next.
     */
    private long downStartMs;
    private long downEndMs;

    public TSVideoEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TSVideoEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        handleWidth = HANDLE_WIDTH_DP * density;
        frameWidth = FRAME_DP * density;
    }

    public void setCutChangeListener(ChangeListeners.CutChangeListener listener) {
        this.cutChangeListener = listener;
    }

    /**
     * Takes the video's length; the range starts as its first MAX_CUT_MS.
     */
    public void setMediaFileInfo(VideoUtils.MediaInfoResult info) {
        // A null info gives zero length, which turns off the range drawing and touch handling.
        durationMs = info == null ? 0 : Math.max(0, info.duration);
        startMs = 0;
        // A 12000 ms video gets 0..12000; a 60000 ms video gets 0..30000.
        endMs = Math.min(durationMs, MAX_CUT_MS);
        invalidate();
    }

    /**
     * The number of thumbnails that will be added.
     */
    public void setCount(int count) {
        this.count = Math.max(0, count);
        invalidate();
    }

    public void addBitmap(int index, Bitmap bitmap) {
        if (bitmap == null || index < 0) {
            return;
        }
        bitmaps.put(index, bitmap);
        // Grows count when a thumbnail lands past it, so setCount is optional.
        if (index >= count) {
            count = index + 1;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = handleWidth;
        float right = getWidth() - handleWidth;
        float top = frameWidth;
        float bottom = getHeight() - frameWidth;
        // Nothing is drawn when the view is narrower than the two handle widths.
        if (right <= left) {
            return;
        }
        drawThumbnails(canvas, left, top, right, bottom);
        if (durationMs <= 0) {
            return;
        }
        float startX = timeToX(startMs);
        float endX = timeToX(endMs);
        paint.setColor(DIM_COLOR);
        canvas.drawRect(left, top, startX, bottom, paint);
        canvas.drawRect(endX, top, right, bottom, paint);
        paint.setColor(FRAME_COLOR);
        // The handles sit just outside the range: the left one ends at startX and the right one
        // starts at endX, so a handle is never drawn over kept frames.
        canvas.drawRect(startX - handleWidth, 0, startX, getHeight(), paint);
        canvas.drawRect(endX, 0, endX + handleWidth, getHeight(), paint);
        canvas.drawRect(startX, 0, endX, frameWidth, paint);
        canvas.drawRect(startX, getHeight() - frameWidth, endX, getHeight(), paint);
    }

    private void drawThumbnails(Canvas canvas, float left, float top, float right, float bottom) {
        if (count <= 0) {
            paint.setColor(EMPTY_COLOR);
            canvas.drawRect(left, top, right, bottom, paint);
            return;
        }
        // With 10 thumbnails on a 900 px track, each slot is 90 px wide.
        float slot = (right - left) / count;
        for (int i = 0; i < count; i++) {
            dstRect.set(left + slot * i, top, left + slot * (i + 1), bottom);
            Bitmap bitmap = bitmaps.get(i);
            // Recycled bitmaps are skipped, because drawing one would throw.
            if (bitmap == null || bitmap.isRecycled()) {
                paint.setColor(EMPTY_COLOR);
                canvas.drawRect(dstRect, paint);
                continue;
            }
            centerCrop(bitmap, dstRect.width(), dstRect.height());
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        }
    }

    /** Sets srcRect to the middle part of bitmap with the slot's aspect ratio. */
    private void centerCrop(Bitmap bitmap, float slotWidth, float slotHeight) {
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        // A zero-height slot or empty bitmap uses the whole bitmap instead of dividing by zero.
        if (slotHeight <= 0 || bh == 0) {
            srcRect.set(0, 0, bw, bh);
            return;
        }
        float slotRatio = slotWidth / slotHeight;
        // Example: a 160x90 bitmap in a 40x60 slot (ratio 0.667). The bitmap is wider, so w = 60
        // and srcRect = (50, 0, 110, 90).
        if ((float) bw / bh > slotRatio) {
            int w = (int) (bh * slotRatio);
            srcRect.set((bw - w) / 2, 0, (bw + w) / 2, bh);
        } else {
            int h = (int) (bw / slotRatio);
            srcRect.set(0, (bh - h) / 2, bw, (bh + h) / 2);
        }
    }

    private float timeToX(long timeMs) {
        float width = getWidth() - 2 * handleWidth;
        // Example: view 1000 px, handleWidth 40, duration 60000. The track is 920 px, so 30000 ms
        // maps to x = 40 + 460 = 500.
        return handleWidth + (durationMs <= 0 ? 0 : width * timeMs / durationMs);
    }

    private long dxToMs(float dx) {
        float width = getWidth() - 2 * handleWidth;
        // Same scale in reverse, for a distance: on that 920 px track, 100 px is about 6521 ms.
        return width <= 0 ? 0 : (long) (dx * durationMs / width);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (durationMs <= 0) {
                    return false;
                }
                float x = event.getX();
                float startX = timeToX(startMs);
                float endX = timeToX(endMs);
                // A touch on or near a handle takes it; between them the nearer one.
                if (x <= startX + handleWidth / 2 && Math.abs(x - startX) <= Math.abs(x - endX)) {
                    dragging = HANDLE_LEFT;
                } else if (x >= endX - handleWidth / 2) {
                    dragging = HANDLE_RIGHT;
                } else {
                    // A touch inside the range is a click. Returning false means this view gets no
                    // more events from this gesture.
                    dragging = -1;
                    if (cutChangeListener != null) {
                        cutChangeListener.onCutClick();
                    }
                    return false;
                }
                downX = x;
                downStartMs = startMs;
                downEndMs = endMs;
                // Keeps a scrolling parent from taking the horizontal drag away.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (cutChangeListener != null) {
                    cutChangeListener.onCutChangeKeyDown();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging >= 0) {
                    moveHandle(dxToMs(event.getX() - downX));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging >= 0) {
                    int handle = dragging;
                    dragging = -1;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    if (cutChangeListener != null) {
                        // Reports only once the finger lifts or the gesture is cancelled; moves
                        // only redraw.
                        cutChangeListener.onCutChangeKeyUp(startMs, endMs, handle);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void moveHandle(long deltaMs) {
        // The minimum is the whole video when the video is shorter than MIN_CUT_MS; a 2000 ms
        // video gets a minimum of 2000.
        long minCut = Math.min(MIN_CUT_MS, durationMs);
        if (dragging == HANDLE_LEFT) {
            long start = downStartMs + deltaMs;
            // Example: down range 0..20000 and a drag of +19000 ms. The start is capped at 17000
            // to keep 3000 ms, and the lower bound of -10000 does not apply.
            start = Math.min(start, downEndMs - minCut);
            start = Math.max(start, downEndMs - MAX_CUT_MS);
            // Clamped to 0 last, so the range can come out shorter than MAX_CUT_MS but never
            // starts before the video.
            startMs = Math.max(0, start);
        } else {
            long end = downEndMs + deltaMs;
            end = Math.max(end, downStartMs + minCut);
            end = Math.min(end, downStartMs + MAX_CUT_MS);
            // Clamped to the duration last, for the same reason at the end of the video.
            endMs = Math.min(durationMs, end);
        }
        invalidate();
    }
}
