/*
 * Positions the slider through the progress controller and stretches it to cover the span from the
 * start time to the end of the video. Whenever the start time changes, it resizes the slider and
 * then reports both the start time and that remaining span to the listener.
 */
package com.telvibex.tmt.shortvideo.edit.motiontimefilter.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.telvibex.tmt.shortvideo.edit.thumbnail.SliderViewContainer;

public class TSSpeedSliderViewContainer  extends SliderViewContainer{
    public TSSpeedSliderViewContainer(Context context) {
        super(context);
    }

    public TSSpeedSliderViewContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TSSpeedSliderViewContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void updateSliderViewLayout() {
        // Without a progress controller the layout is left untouched, because both the margin and
        // the width come from it.
        if (progressController != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) sliderView.getLayoutParams();
            layoutParams.leftMargin = progressController.calculateSliderViewPosition(this);
            //计算长度时应该使用视频总时长-起点时间长度
            layoutParams.width = progressController.calculateSliderViewWidth(progressController.getTotalDurationMs() - startTimeMs);
            sliderView.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onStartTimeChanged() {
        // The slider is resized before the listener is told. For example, with a 10000 ms total
        // and a 3000 ms start, the slider covers 7000 ms and the listener receives 3000 and 7000.
        updateSliderViewLayout();
        if (startTimeChangeListener != null && progressController != null) {
            //缩放slider 传出的时间也应该使用视频总时长-起点时间
            startTimeChangeListener.onStartTimeMsChanged(startTimeMs,progressController.getTotalDurationMs() - startTimeMs);
        }
    }
}
