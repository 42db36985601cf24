/*
 * Builds a new page view on each call: a FrameLayout filled by a centre-cropped ImageView that
 * Glide loads from the URL. When a description is set, a single-line white caption ellipsized at
 * the end is laid over the bottom. The click binding goes on the root. Neither child is made
 * clickable, so a tap anywhere on the slide reaches the listener.
 */
package com.telvibex.tmt.wedget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * A slide that shows its image cropped to fill the page, with the description, if any, on a dark
 * strip along the bottom.
 */
public class TextSliderView extends SliderItem {

    public TextSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        Context context = getContext();
        FrameLayout root = new FrameLayout(context);

        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(imageView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // With a null or empty URL no load starts, and the image stays blank.
        if (!TextUtils.isEmpty(getUrl())) {
            Glide.with(context).load(getUrl()).centerCrop().into(imageView);
        }

        if (!TextUtils.isEmpty(getDescription())) {
            // 8 dp at the sides and half that above and below. At density 2 that is 16 px and 8
            // px; the int cast truncates.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                    context.getResources().getDisplayMetrics());
            TextView text = new TextView(context);
            text.setText(getDescription());
            text.setTextColor(Color.WHITE);
            text.setSingleLine(true);
            text.setEllipsize(TextUtils.TruncateAt.END);
            text.setBackgroundColor(0x77000000);
            text.setPadding(padding, padding / 2, padding, padding / 2);
            root.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        // Bound to the root so taps on the caption strip count as slide taps too.
        bindClick(root);
        return root;
    }
}
