/*
 * Extends SweetAlertDialog by adding views in code to layouts it inherits. The constructor puts a
 * hidden picture header at the top of root and a hidden star bar in body, just above buttons.
 * Either header setter makes the header visible. Setters that override the parent's return this
 * class, so calls can be chained with the added methods. startRatingBar shows the stars and
 * animates them.
 */
package com.telvibex.tmt.sweetAlert;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

/**
 * A SweetAlertDialog with a picture header (a background image and an icon over it) and an
 * optional rating bar. The cancel button shows once a cancel text is set or showCancelButton(true)
 * is called. A confirm without listener, and cancel, dismiss the dialog.
 */
public class MySweetAlertDialog extends SweetAlertDialog {

    public interface MyOnSweetClickListener {
        void onClick(MySweetAlertDialog sweetAlertDialog);
    }

    private static final int STAR_COUNT = 5;

    /**
     * Length of the star fill animation: 0 to STAR_COUNT in one second.
     */
    private static final long RATING_MILLIS = 1000;

    private final FrameLayout header;

    private final ImageView headerBackground;

    private final ImageView iconView;

    private final RatingBar ratingBar;

    public MySweetAlertDialog(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;

        header = new FrameLayout(context);
        // Hidden until an image is set, so a dialog without a picture takes no header space.
        header.setVisibility(View.GONE);
        headerBackground = new ImageView(context);
        headerBackground.setAdjustViewBounds(true);
        // FIT_XY with adjusted bounds stretches the image to the full width, and its height
        // follows from its own aspect ratio.
        headerBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        header.addView(headerBackground, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        iconView = new ImageView(context);
        header.addView(iconView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Index 0 puts the header above everything the parent class placed in root.
        root.addView(header, 0, matchWidth(0));

        ratingBar = new RatingBar(context);
        ratingBar.setNumStars(STAR_COUNT);
        // The 0.1 step lets the animation show partly filled stars; as an indicator, the bar
        // ignores the user's touches.
        ratingBar.setStepSize(0.1f);
        ratingBar.setIsIndicator(true);
        ratingBar.setVisibility(View.GONE);
        LinearLayout.LayoutParams ratingParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ratingParams.gravity = Gravity.CENTER_HORIZONTAL;
        ratingParams.topMargin = (int) (12 * density);
        // Inserted at the buttons' current index, so the stars appear right above the buttons.
        body.addView(ratingBar, body.indexOfChild(buttons), ratingParams);
    }

    /**
     * The picture behind the header icon, scaled to the dialog's width.
     */
    public MySweetAlertDialog setBackgroundResource(int resId) {
        headerBackground.setImageResource(resId);
        header.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * The icon in the middle of the header.
     */
    public MySweetAlertDialog setDialogIconId(int resId) {
        iconView.setImageResource(resId);
        header.setVisibility(View.VISIBLE);
        return this;
    }

    @Override
    public MySweetAlertDialog setTitleText(String text) {
        super.setTitleText(text);
        return this;
    }

    @Override
    public MySweetAlertDialog setContentText(String text) {
        super.setContentText(text);
        return this;
    }

    /**
     * A Gravity value, e.g. Gravity.LEFT (3).
     */
    public MySweetAlertDialog setContentTextGravity(int gravity) {
        contentText.setGravity(gravity);
        return this;
    }

    @Override
    public MySweetAlertDialog setConfirmText(String text) {
        super.setConfirmText(text);
        return this;
    }

    @Override
    public MySweetAlertDialog setCancelText(String text) {
        super.setCancelText(text);
        return this;
    }

    /**
     * Like setCancelText(text), also giving the button a background and a text color.
     */
    public MySweetAlertDialog setCancelText(String text, int backgroundRes, int textColor) {
        // Calls this class's setCancelText first, then styles the same button.
        setCancelText(text);
        cancelButton.setBackgroundResource(backgroundRes);
        cancelButton.setTextColor(textColor);
        return this;
    }

    public MySweetAlertDialog showCancelButton(boolean show) {
        cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public MySweetAlertDialog setConfirmClickListener(final MyOnSweetClickListener listener) {
        // Wraps the listener so it receives this subclass and can use its setters. A null listener
        // is passed on as null, which leaves the parent's own confirm handling in place.
        super.setConfirmClickListener(listener == null ? null : new OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                listener.onClick(MySweetAlertDialog.this);
            }
        });
        return this;
    }

    /**
     * Shows the star bar and fills it from 0 to full.
     */
    public void startRatingBar() {
        ratingBar.setVisibility(View.VISIBLE);
        // Reset to empty first, so calling it again replays the fill from zero.
        ratingBar.setRating(0);
        ValueAnimator animator = ValueAnimator.ofFloat(0, STAR_COUNT);
        animator.setDuration(RATING_MILLIS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ratingBar.setRating((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
