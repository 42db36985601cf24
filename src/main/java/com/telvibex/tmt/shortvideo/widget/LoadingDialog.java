/*
 * Wraps a Dialog that shows a looping progress animation and an optional percentage message.
 * createLoadingDialog must run first, because it inflates the layout, starts the animation and
 * builds the Dialog. Every other method checks for null and does nothing until then. setProgress
 * writes to the message view captured during creation.
 */
package com.telvibex.tmt.shortvideo.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.technow.tmt.R;

/**
 * 加载中对话框
 */
public class LoadingDialog {
    private Dialog dialog;
    private TextView msgView;

    /**
     * Inflates the loading layout, starts the image animation, and creates a centered Dialog that
     * ignores taps outside by default. Calling it again replaces the stored dialog and message
     * view.
     */
    public void createLoadingDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.layout_loading_progress, null);// 得到加载view
        RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.layout_progress);// 加载布局
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.progress_img);
        msgView = (TextView) v.findViewById(R.id.msg_tv);
        // 加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.load_progress_animation);
        // 使用ImageView显示动画
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        dialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
        dialog.setCanceledOnTouchOutside(false);// 点击外部不取消
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // Only the inner progress layout found by id becomes the dialog content, wrapped to its
        // content size and centered.
        dialog.setContentView(layout, params);// 设置布局
    }

    public void setCancelable(boolean cancelable) {
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        }
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Reveals the message view the first time it is needed and appends a percent sign, so "42" is
     * shown as "42%".
     */
    public void setProgress(String msg) {
        if (msgView != null) {
            if (msgView.getVisibility() == View.GONE) {
                msgView.setVisibility(View.VISIBLE);
            }
            msgView.setText(msg + "%");
        }
    }

    public void setonDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        if (dialog != null) {
            dialog.setOnDismissListener(onDismissListener);
        }
    }
}
