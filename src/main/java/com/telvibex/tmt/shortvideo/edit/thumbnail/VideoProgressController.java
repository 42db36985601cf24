package com.telvibex.tmt.shortvideo.edit.thumbnail;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps the thumbnail strip of a ThumbnailProgressView to video time. The strip's thumbnails span
 * the whole duration; the time under the middle cursor is the current time. A drag on the strip
 * reports seeks to the ProgressListener (and the end of the drag, fling included, as seek
 * finish); setCurrentTimeMs scrolls the strip without reporting. Effect marks (ColorfulProgress),
 * start sliders (SliderViewContainer) and sticker ranges (RangeSliderViewContainer) are laid over
 * the strip and follow its scroll.
 */
public class VideoProgressController {

    public interface ProgressListener {
        void onVideoProgressSeek(long currentTimeMs);

        void onVideoProgressSeekFinish(long currentTimeMs);
    }

    private final long totalDurationMs;
    private long currentTimeMs;
    private ThumbnailProgressView progressView;
    private ProgressListener progressListener;
    private int displayWidth;
    /** How far the strip is scrolled, in pixels, as reported by the RecyclerView. */
    private int scrolledPx;
    /** True from the start of a drag on the strip until its scroll (fling included) stops. */
    private boolean userScrolling;
    /** True while a setCurrentTimeMs waits for the strip's first layout. */
    private boolean scrollPending;

    private final List<ColorfulProgress> colorfulProgressList = new ArrayList<>();
    private final List<SliderViewContainer> sliderViewList = new ArrayList<>();
    private final List<RangeSliderViewContainer> rangeSliderViewList = new ArrayList<>();

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                userScrolling = true;
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE && userScrolling) {
                userScrolling = false;
                if (progressListener != null) {
                    progressListener.onVideoProgressSeekFinish(currentTimeMs);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            scrolledPx += dx;
            if (userScrolling) {
                currentTimeMs = clampTime(pxToMs(scrolledPx));
                if (progressListener != null) {
                    progressListener.onVideoProgressSeek(currentTimeMs);
                }
            }
            updateOverlays();
        }
    };

    public VideoProgressController(long totalDurationMs) {
        this.totalDurationMs = Math.max(0, totalDurationMs);
    }

    public void setVideoProgressView(ThumbnailProgressView view) {
        this.progressView = view;
        final RecyclerView recyclerView = view.getRecyclerView();
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (scrollPending) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (scrollPending && !userScrolling) {
                                scrollToCurrentTime();
                                updateOverlays();
                            }
                        }
                    });
                }
            }
        });
    }

    public void setVideoProgressSeekListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * The visible width of the strip; its middle is where the cursor sits.
     */
    public void setVideoProgressDisplayWidth(int width) {
        this.displayWidth = width;
        updateOverlays();
    }

    /**
     * The width of all thumbnails together, which stands for the whole duration.
     */
    public int getThumbnailPicListDisplayWidth() {
        if (progressView == null) {
            return 0;
        }
        return progressView.getThumbnailCount() * progressView.getThumbnailWidth();
    }

    public long getTotalDurationMs() {
        return totalDurationMs;
    }

    public long getCurrentTimeMs() {
        return currentTimeMs;
    }

    /**
     * Moves the strip so timeMs (clamped to the duration) is under the cursor. While the user
     * drags the strip only the time is taken, so the drag is not fought.
     */
    public void setCurrentTimeMs(long timeMs) {
        currentTimeMs = clampTime(timeMs);
        if (progressView == null) {
            return;
        }
        if (!userScrolling) {
            scrollToCurrentTime();
        }
        updateOverlays();
    }

    public void addColorfulProgress(ColorfulProgress colorfulProgress) {
        colorfulProgress.setVideoProgressController(this);
        colorfulProgressList.add(colorfulProgress);
        if (progressView != null) {
            ViewGroup.LayoutParams params = colorfulProgress.getLayoutParams();
            progressView.addView(colorfulProgress, params instanceof FrameLayout.LayoutParams
                    ? params : new FrameLayout.LayoutParams(getThumbnailPicListDisplayWidth(),
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        colorfulProgress.updateLayout();
    }

    public void addSliderView(SliderViewContainer sliderView) {
        sliderView.progressController = this;
        sliderViewList.add(sliderView);
        if (progressView != null) {
            progressView.addView(sliderView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        sliderView.updateLayout();
    }

    public void removeSliderView(SliderViewContainer sliderView) {
        if (sliderViewList.remove(sliderView) && progressView != null) {
            progressView.removeView(sliderView);
        }
    }

    public void addRangeSliderView(RangeSliderViewContainer rangeSliderView) {
        rangeSliderViewList.add(rangeSliderView);
        if (progressView != null) {
            progressView.addView(rangeSliderView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        rangeSliderView.updateLayout();
    }

    /**
     * Null when index is out of range.
     */
    public RangeSliderViewContainer getRangeSliderView(int index) {
        if (index < 0 || index >= rangeSliderViewList.size()) {
            return null;
        }
        return rangeSliderViewList.get(index);
    }

    public void removeRangeSliderView(int index) {
        if (index < 0 || index >= rangeSliderViewList.size()) {
            return;
        }
        RangeSliderViewContainer rangeSliderView = rangeSliderViewList.remove(index);
        if (progressView != null) {
            progressView.removeView(rangeSliderView);
        }
    }

    /**
     * The x, in the strip view, where the slider's start time lies.
     */
    public int calculateSliderViewPosition(SliderViewContainer sliderView) {
        return calculateSliderViewPosition(sliderView.startTimeMs);
    }

    /**
     * The x, in the strip view, where timeMs lies; the current time is at the cursor.
     */
    public int calculateSliderViewPosition(long timeMs) {
        return getCursorX() + msToPx(timeMs) - getScrollPx();
    }

    /**
     * The width on the strip of durationMs.
     */
    public int calculateSliderViewWidth(long durationMs) {
        return msToPx(durationMs);
    }

    /**
     * The time a strip distance of px pixels stands for.
     */
    long pxToMs(int px) {
        int listWidth = getThumbnailPicListDisplayWidth();
        if (listWidth <= 0) {
            return 0;
        }
        return px * totalDurationMs / listWidth;
    }

    int msToPx(long ms) {
        if (totalDurationMs <= 0) {
            return 0;
        }
        return (int) (ms * getThumbnailPicListDisplayWidth() / totalDurationMs);
    }

    private int getCursorX() {
        if (displayWidth > 0) {
            return displayWidth / 2;
        }
        return progressView == null ? 0 : progressView.getViewWidth() / 2;
    }

    private int getScrollPx() {
        return scrollPending || !isStripLaidOut() ? msToPx(currentTimeMs) : scrolledPx;
    }

    private boolean isStripLaidOut() {
        if (progressView == null) {
            return false;
        }
        RecyclerView recyclerView = progressView.getRecyclerView();
        return recyclerView.getWidth() > 0 && recyclerView.getLayoutManager() != null
                && recyclerView.getLayoutManager().getChildCount() > 0;
    }

    private void scrollToCurrentTime() {
        if (!isStripLaidOut()) {
            scrollPending = true;
            return;
        }
        scrollPending = false;
        int dx = msToPx(currentTimeMs) - scrolledPx;
        if (dx != 0) {
            progressView.getRecyclerView().scrollBy(dx, 0);
        }
    }

    private long clampTime(long timeMs) {
        if (timeMs < 0) {
            return 0;
        }
        return timeMs > totalDurationMs ? totalDurationMs : timeMs;
    }

    private void updateOverlays() {
        for (ColorfulProgress colorfulProgress : colorfulProgressList) {
            colorfulProgress.updateLayout();
        }
        for (SliderViewContainer sliderView : sliderViewList) {
            sliderView.updateLayout();
        }
        for (RangeSliderViewContainer rangeSliderView : rangeSliderViewList) {
            rangeSliderView.updateLayout();
        }
    }
}
