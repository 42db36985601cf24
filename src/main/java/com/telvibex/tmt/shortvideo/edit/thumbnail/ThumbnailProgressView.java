package com.telvibex.tmt.shortvideo.edit.thumbnail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The edit timeline: a horizontal strip of the video's thumbnails (ThumbnailAdapter) that scrolls
 * under a fixed cursor in the middle. Half a view of blank space before the first and after the
 * last thumbnail lets both ends reach the cursor. The VideoProgressController maps the scroll to
 * the current time and lays its marks and sliders over the strip as children of this view.
 */
public class ThumbnailProgressView extends FrameLayout {

    private static final int CURSOR_COLOR = Color.WHITE;
    private static final float CURSOR_WIDTH_DP = 2f;

    private final RecyclerView recyclerView;
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ThumbnailAdapter adapter;
    private int viewWidth;
    private int thumbnailCount;
    private int thumbnailWidth;

    public ThumbnailProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThumbnailProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cursorPaint.setColor(CURSOR_COLOR);
        cursorPaint.setStrokeWidth(CURSOR_WIDTH_DP * getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    /**
     * The width the strip is laid out for; the blank space at each end is half of it. Call before
     * setThumbnailData.
     */
    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    /**
     * Builds the strip: count thumbnails of width x height, filled in as ThumbnailManager delivers
     * them.
     */
    public void setThumbnailData(int count, int width, int height) {
        this.thumbnailCount = count;
        this.thumbnailWidth = width;
        if (adapter != null) {
            ThumbnailManager.getInstance().removeThumbnailCallback(adapter);
        }
        adapter = new ThumbnailAdapter(getViewWidth(), width, height, count);
        recyclerView.setAdapter(adapter);
    }

    public int getViewWidth() {
        return viewWidth > 0 ? viewWidth : getWidth();
    }

    public int getThumbnailCount() {
        return thumbnailCount;
    }

    public int getThumbnailWidth() {
        return thumbnailWidth;
    }

    RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The cursor is drawn over the strip and its marks.
        float x = getViewWidth() / 2f;
        canvas.drawLine(x, 0, x, getHeight(), cursorPaint);
    }

    /**
     * A strip that comes back on screen takes the thumbnails delivered while it was away.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (adapter != null) {
            ThumbnailManager.getInstance().removeThumbnailCallback(adapter);
            ThumbnailManager.getInstance().addThumbnailCallback(adapter);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (adapter != null) {
            ThumbnailManager.getInstance().removeThumbnailCallback(adapter);
        }
    }
}
