/*
 * Builds a rounded white message dialog in code: a root column holds a padded body with the title,
 * the content and a row with cancel and confirm buttons. Each setter returns the dialog so calls
 * can be chained. The title and content stay hidden until they get non-empty text, and the cancel
 * button stays hidden until a cancel text is set. Each button reads its listener field at click
 * time, so listeners may be set before or after show. The window is made transparent and its width
 * capped, so only the rounded background shows.
 */
package com.telvibex.tmt.sweetAlert;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.technow.tmt.R;

/**
 * A message dialog with a title, a content text, a confirm button and an optional cancel button
 * (shown once a cancel text is set). A button without a listener just dismisses the dialog.
 */
public class SweetAlertDialog extends Dialog {

    /**
     * The listener receives the dialog itself and decides whether to dismiss it, because a button
     * with a listener set does not dismiss on its own.
     */
    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    /**
     * A listener class to extend with only onClick.
     */
    public static abstract class OnSweetClickListenerAdapter implements OnSweetClickListener {
    }

    /** The dialog's column: body, and room above it for a header. */
    protected final LinearLayout root;

    /** The padded part: title, content and the button row. */
    protected final LinearLayout body;

    /**
     * Holds cancel and confirm side by side. Both have zero width and weight 1, so they split the
     * row equally, and confirm fills it alone while cancel is GONE.
     */
    protected final LinearLayout buttons;

    private final TextView titleText;

    protected final TextView contentText;

    private final Button confirmButton;

    protected final Button cancelButton;

    /**
     * Null means a confirm click just dismisses the dialog.
     */
    private OnSweetClickListener confirmClickListener;

    /**
     * Null means a cancel click just dismisses the dialog.
     */
    private OnSweetClickListener cancelClickListener;

    public SweetAlertDialog(Context context) {
        super(context, R.style.alert_dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float density = dm.density;
        // 20dp in pixels, for example 40 px at density 2. The cast truncates fractional pixels.
        int padding = (int) (20 * density);

        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * density);
        // The 8dp corners show only because the window background is made transparent further
        // down.
        root.setBackgroundDrawable(background);
        body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(padding, padding, padding, padding);
        root.addView(body, matchWidth(0));

        titleText = new TextView(context);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextSize(18);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        titleText.setTextColor(0xFF333333);
        // Stays hidden until setTitleText gets non-empty text.
        titleText.setVisibility(View.GONE);
        body.addView(titleText, matchWidth(0));

        contentText = new TextView(context);
        contentText.setGravity(Gravity.CENTER);
        contentText.setTextSize(14);
        contentText.setTextColor(0xFF666666);
        contentText.setVisibility(View.GONE);
        // 12dp gap below the title.
        body.addView(contentText, matchWidth((int) (12 * density)));

        buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        cancelButton = new Button(context);
        cancelButton.setText(R.string.cancel);
        // Hidden until setCancelText, so a new dialog shows only the confirm button.
        cancelButton.setVisibility(View.GONE);
        confirmButton = new Button(context);
        confirmButton.setText(android.R.string.ok);
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        // 8dp gap between the two buttons, applied only while cancel is visible.
        cancelParams.rightMargin = (int) (8 * density);
        buttons.addView(cancelButton, cancelParams);
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        body.addView(buttons, matchWidth((int) (20 * density)));

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on each click, so a listener set after show still takes effect.
                if (confirmClickListener != null) {
                    confirmClickListener.onClick(SweetAlertDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as confirm: with no listener the click only dismisses.
                if (cancelClickListener != null) {
                    cancelClickListener.onClick(SweetAlertDialog.this);
                } else {
                    dismiss();
                }
            }
        });

        // The content view must be set before the window is sized below.
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            // Clears the default window background so the rounded GradientDrawable is the only
            // visible frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Width is the smaller of 85% of the screen and 340dp. For example, 1080 px at density
            // 3 gives min(918, 1020) = 918 px. The height wraps the content.
            window.setLayout(Math.min((int) (dm.widthPixels * 0.85f), (int) (340 * density)),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Full width and wrapped height, with the given top margin in pixels. It is used for each row
     * of the body.
     */
    protected static LinearLayout.LayoutParams matchWidth(int topMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = topMargin;
        return params;
    }

    /**
     * An empty title hides the title line.
     */
    public SweetAlertDialog setTitleText(String text) {
        titleText.setText(text);
        // TextUtils.isEmpty is true for null and "", so a whitespace-only title is still shown.
        titleText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * An empty content hides the content text.
     */
    public SweetAlertDialog setContentText(String text) {
        contentText.setText(text);
        contentText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * An empty text keeps the default label.
     */
    public SweetAlertDialog setConfirmText(String text) {
        // Null or "" leaves the current label, which is the platform's OK string until changed.
        if (!TextUtils.isEmpty(text)) {
            confirmButton.setText(text);
        }
        return this;
    }

    /**
     * Shows the cancel button with this text; an empty text hides it.
     */
    public SweetAlertDialog setCancelText(String text) {
        // Null or "" hides the button again, even after it was shown.
        if (TextUtils.isEmpty(text)) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setText(text);
            cancelButton.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * Passing null brings back the default of dismissing on click.
     */
    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmClickListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelClickListener = listener;
        return this;
    }
}
