package com.telvibex.tmt.wedget;

import android.content.Context;
import android.view.View;

/**
 * One slide of a SliderLayout: an image URL and the view that shows it. Subclasses build the
 * view; a tap on it goes to the OnSliderClickListener.
 */
public abstract class SliderItem {

    public interface OnSliderClickListener {
        void onSliderClick(SliderItem slider);
    }

    private final Context context;
    private String url;
    private String description;
    private OnSliderClickListener clickListener;

    protected SliderItem(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Sets the image URL; returns this for chaining.
     */
    public SliderItem image(String url) {
        this.url = url;
        return this;
    }

    /**
     * The image URL given to image().
     */
    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    public SliderItem setOnSliderClickListener(OnSliderClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    /**
     * Builds the slide's view. Called each time the pager needs the page.
     */
    public abstract View getView();

    /**
     * Makes the view report taps to the click listener.
     */
    protected void bindClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onSliderClick(SliderItem.this);
                }
            }
        });
    }
}
