package com.telvibex.tmt.sweetAlert;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.technow.tmt.R;

/**
 * A dialog with a picture header (a background image and an icon over it), a title, a content
 * text, an optional rating bar and confirm / cancel buttons. The cancel button shows once a
 * cancel text is set or showCancelButton(true) is called. A confirm without listener, and cancel,
 * dismiss the dialog.
 */
public class MySweetAlertDialog extends Dialog {

    public interface MyOnSweetClickListener {
        void onClick(MySweetAlertDialog sweetAlertDialog);
    }

    private static final int STAR_COUNT = 5;

    private static final long RATING_MILLIS = 1000;

    private final FrameLayout header;

    private final ImageView headerBackground;

    private final ImageView iconView;

    private final TextView titleText;

    private final TextView contentText;

    private final RatingBar ratingBar;

    private final Button confirmButton;

    private final Button cancelButton;

    private MyOnSweetClickListener confirmClickListener;

    public MySweetAlertDialog(Context context) {
        super(context, R.style.alert_dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float density = dm.density;
        int padding = (int) (20 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * density);
        root.setBackgroundDrawable(background);

        header = new FrameLayout(context);
        header.setVisibility(View.GONE);
        headerBackground = new ImageView(context);
        headerBackground.setAdjustViewBounds(true);
        headerBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        header.addView(headerBackground, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        iconView = new ImageView(context);
        header.addView(iconView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        root.addView(header, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(padding, padding, padding, padding);
        root.addView(body, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        titleText = new TextView(context);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextSize(18);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        titleText.setTextColor(0xFF333333);
        titleText.setVisibility(View.GONE);
        body.addView(titleText, matchWidth(0));

        contentText = new TextView(context);
        contentText.setGravity(Gravity.CENTER);
        contentText.setTextSize(14);
        contentText.setTextColor(0xFF666666);
        contentText.setVisibility(View.GONE);
        body.addView(contentText, matchWidth((int) (12 * density)));

        ratingBar = new RatingBar(context);
        ratingBar.setNumStars(STAR_COUNT);
        ratingBar.setStepSize(0.1f);
        ratingBar.setIsIndicator(true);
        ratingBar.setVisibility(View.GONE);
        LinearLayout.LayoutParams ratingParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ratingParams.gravity = Gravity.CENTER_HORIZONTAL;
        ratingParams.topMargin = (int) (12 * density);
        body.addView(ratingBar, ratingParams);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        cancelButton = new Button(context);
        cancelButton.setText(R.string.cancel);
        cancelButton.setVisibility(View.GONE);
        confirmButton = new Button(context);
        confirmButton.setText(android.R.string.ok);
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        cancelParams.rightMargin = (int) (8 * density);
        buttons.addView(cancelButton, cancelParams);
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        body.addView(buttons, matchWidth((int) (20 * density)));

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmClickListener != null) {
                    confirmClickListener.onClick(MySweetAlertDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(Math.min((int) (dm.widthPixels * 0.85f), (int) (340 * density)),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static LinearLayout.LayoutParams matchWidth(int topMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = topMargin;
        return params;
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

    /**
     * An empty title hides the title line.
     */
    public MySweetAlertDialog setTitleText(String text) {
        titleText.setText(text);
        titleText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * An empty content hides the content text.
     */
    public MySweetAlertDialog setContentText(String text) {
        contentText.setText(text);
        contentText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * A Gravity value, e.g. Gravity.LEFT (3).
     */
    public MySweetAlertDialog setContentTextGravity(int gravity) {
        contentText.setGravity(gravity);
        return this;
    }

    /**
     * An empty text keeps the default label.
     */
    public MySweetAlertDialog setConfirmText(String text) {
        if (!TextUtils.isEmpty(text)) {
            confirmButton.setText(text);
        }
        return this;
    }

    /**
     * Sets the cancel label and shows the cancel button; an empty text hides it.
     */
    public MySweetAlertDialog setCancelText(String text) {
        if (TextUtils.isEmpty(text)) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setText(text);
            cancelButton.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * Like setCancelText(text), also giving the button a background and a text color.
     */
    public MySweetAlertDialog setCancelText(String text, int backgroundRes, int textColor) {
        setCancelText(text);
        cancelButton.setBackgroundResource(backgroundRes);
        cancelButton.setTextColor(textColor);
        return this;
    }

    public MySweetAlertDialog showCancelButton(boolean show) {
        cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public MySweetAlertDialog setConfirmClickListener(MyOnSweetClickListener listener) {
        confirmClickListener = listener;
        return this;
    }

    /**
     * Shows the star bar and fills it from 0 to full.
     */
    public void startRatingBar() {
        ratingBar.setVisibility(View.VISIBLE);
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
