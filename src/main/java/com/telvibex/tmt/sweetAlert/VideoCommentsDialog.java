/*
 * Shows a comment input dialog anchored to the bottom of the screen at full width. It opens the
 * soft keyboard when created and passes the typed text to an OnSendClickListener when the send
 * icon is tapped. The constructor applies the cancel settings, then initView inflates the layout,
 * binds mContent and mSendButton, and sizes the window. The keyboard is hidden on three paths: a
 * touch-down outside the window, a send with text, and dismissal.
 */
package com.telvibex.tmt.sweetAlert;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telvibex.tmt.utils.KeyboardUtils;
import com.technow.tmt.R;

public class VideoCommentsDialog extends Dialog {

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch-down outside the window only hides the keyboard here. super still runs, so
        // setCanceledOnTouchOutside(true) can then cancel the dialog.
        if (isShowing() && shouldCloseOnTouch(getContext(), event)) {
            KeyboardUtils.hideSoftInput(mContent, mActivity);
        }
        return super.onTouchEvent(event);
    }

    private boolean shouldCloseOnTouch(Context context, MotionEvent event) {
        final boolean eventDown = event.getAction() == MotionEvent.ACTION_DOWN;
        final boolean isOutOfBounds = isOutOfBounds(context, event);
        final boolean peekDecorViewNotNull = getWindow().peekDecorView() != null;
        return eventDown && isOutOfBounds && peekDecorViewNotNull;
    }

    /**
     * Coordinates are relative to the window, so negative values lie left of it or above it. Slop
     * widens every edge: with a slop of 8 and a decor view 1080 pixels wide, x = 1085 stays inside
     * while x = 1089 is outside.
     */
    private boolean isOutOfBounds(Context context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    public interface OnSendClickListener {
        void onClick(String value);
    }

    /**
     * These fields are package-private so the generated ViewBinder can assign them;
     * ButterKnife.bind in initView fills them.
     */
    @Bind(R.id.video_comments_content)
    EditText mContent;
    @Bind(R.id.video_comments_send_btn)
    ImageView mSendButton;

    private OnSendClickListener mOnEditClickListener;
    private Activity mActivity;

    public VideoCommentsDialog(Activity activity, String replyName, OnSendClickListener onSendClickListener) {
        super(activity, R.style.alert_dialog);
        mActivity = activity;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        mOnEditClickListener = onSendClickListener;
        initView(replyName);
    }

    private void initView(String replyName) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.dialog_video_comments, null);
        setContentView(layout);
        // Must follow setContentView, because the binder looks the views up in the dialog's
        // content.
        ButterKnife.bind(this);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComments();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideSoftInput(mContent, mActivity);
            }
        });
        Window mWindow = getWindow();
        mWindow.setGravity(Gravity.BOTTOM);
        mWindow.setWindowAnimations(R.style.dialogstyle);
        WindowManager.LayoutParams mLayout = mWindow.getAttributes();
        mLayout.x = 0;
        // With bottom gravity, y lifts the window 5 pixels above the bottom edge.
        mLayout.y = 5;
        mLayout.width = getContext().getResources().getDisplayMetrics().widthPixels;
        // Measuring with unspecified specs gives the wrap-content height before the dialog is
        // shown. The window takes exactly that height and the full screen width in pixels.
        layout.measure(0, 0);

        mLayout.height = layout.getMeasuredHeight();
        mLayout.alpha = 0.9f; // 透明度
        mWindow.setAttributes(mLayout);
        mContent.requestFocus();
        mContent.setFocusable(true);
        mContent.setFocusableInTouchMode(true);
        if (!TextUtils.isEmpty(replyName)) {
            mContent.setHint(mActivity.getString(R.string.comment_reply) + " " + replyName + ":");
        }
        KeyboardUtils.openKeybord(mContent, mActivity);
    }

    private void sendComments() {
        // The listener gets the text even when it is empty, but the dialog closes and hides the
        // keyboard only if something was typed.
        if (mContent.getText() != null) {
            mOnEditClickListener.onClick(mContent.getText().toString());
            if (!TextUtils.isEmpty(mContent.getText().toString())) {
                KeyboardUtils.hideSoftInput(mContent, mActivity);
                dismiss();
            }
        }
    }
}
