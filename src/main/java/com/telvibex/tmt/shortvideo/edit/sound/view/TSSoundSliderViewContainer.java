/*
 * Lays out a sound slider on the timeline and keeps it from running past the end of the video.
 * updateLayout places the slider at the offset the progress controller gives and sizes it from the
 * duration, cut to the time left before the total duration. notifyStartTimeChanged redoes that
 * layout first, then reports the start and the same cut duration to the listener. With no progress
 * controller, neither the layout nor the listener call happens.
 */
package com.telvibex.tmt.shortvideo.edit.sound.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.telvibex.tmt.shortvideo.edit.thumbnail.SliderViewContainer;

public class TSSoundSliderViewContainer extends SliderViewContainer {
    public TSSoundSliderViewContainer(Context context) {
        super(context);
    }

    public TSSoundSliderViewContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TSSoundSliderViewContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void updateLayout() {
        if (progressController != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) sliderView.getLayoutParams();
            layoutParams.leftMargin = progressController.calculateSliderViewPosition(this);
            // Clamp the slider width to the duration left before the end of the video
            if ((startTimeMs + durationMs) > progressController.getTotalDurationMs()) {
                // Example: total 10000 ms, start 8000 and duration 5000 give 2000 here, which is
                // below durationMs, so the slider is sized for 2000 ms.
                long disDuration = progressController.getTotalDurationMs() - startTimeMs;
                layoutParams.width = progressController.calculateSliderViewWidth(disDuration > durationMs ? durationMs : disDuration);
            } else {
                layoutParams.width = progressController.calculateSliderViewWidth(durationMs);
            }
            sliderView.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void notifyStartTimeChanged() {
        updateLayout();
        if (startTimeChangeListener != null && progressController != null) {
            if ((startTimeMs + durationMs) > progressController.getTotalDurationMs()) {
                // This is the same cut as the width, so with the numbers above the listener gets
                // (8000, 2000).
                startTimeChangeListener.onStartTimeMsChanged(startTimeMs, progressController.getTotalDurationMs() - startTimeMs);
            } else {
                startTimeChangeListener.onStartTimeMsChanged(startTimeMs, durationMs);
            }
        }
    }
}
