/*
 * Hosts a slide-to-verify captcha in a dialog, with a seek bar as the slider. Touching the bar
 * first sets its maximum to the captcha's range. Dragging feeds the progress into the captcha, and
 * releasing asks it to match. A match disables the slider. If a dismiss listener is set, the
 * dialog closes and reports true. A failed match reports false and resets the captcha and slider
 * for another try. The clear-state button and resetCaptcha build a new captcha and re-enable the
 * slider at zero.
 */
package com.telvibex.tmt.sweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telvibex.tmt.view.SwipeCaptcha;
import com.bravetra.fine.utils.klog.KLog;
import com.technow.tmt.R;

public class SwipeCaptchaDialog extends Dialog {

    /**
     * Package-private so the binder in this package can assign these fields.
     */
    @Bind(R.id.swipe_captcha_view)
    SwipeCaptcha mSwipeCaptcha;
    @Bind(R.id.drag_bar)
    SeekBar      mSeekDragBar;
    @Bind(R.id.clear_state)
    LinearLayout mClearState;
    @Bind(R.id.swipe_captcha_dialog_close)
    ImageView mSwipeCaptchaDialogClose;

    private ISwipeCaptchaDialogDismiss mISwipeCaptchaDialogDismiss;

    public void setISwipeCaptchaDialogDismiss(
            ISwipeCaptchaDialogDismiss ISwipeCaptchaDialogDismiss) {
        mISwipeCaptchaDialogDismiss = ISwipeCaptchaDialogDismiss;
    }

    /**
     * Creates a new captcha rather than just resetting the current one, then returns the slider to
     * its start.
     */
    @OnClick(R.id.btn_clear_state) void onClearStateClick() {
        mSwipeCaptcha.createCaptcha();
        mSeekDragBar.setEnabled(true);
        mSeekDragBar.setProgress(0);
    }

    @OnClick(R.id.swipe_captcha_dialog_close) void onSwipeCaptchaDialogCloseClick() {
        dismiss();
    }

    public SwipeCaptchaDialog(@NonNull Context context) {
        super(context, R.style.alert_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        initView();
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }

    private void initView() {
        LinearLayout root = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_swipe_captcha, null);
        setContentView(root);
        // Binding must come before the listeners below, because they are set on the bound views.
        ButterKnife.bind(this);
        mSwipeCaptcha.setOnCaptchaMatchCallback(new SwipeCaptcha.CaptchaMatchCallback() {
            @Override public void matchSuccess(SwipeCaptcha rxSwipeCaptcha) {
                mSeekDragBar.setEnabled(false);
                // Without a dismiss listener, a successful match leaves the dialog open with the
                // slider disabled.
                if (null != mISwipeCaptchaDialogDismiss) {
                    // The dialog is dismissed before the listener runs, so the listener sees it
                    // already closing.
                    dismiss();
                    mISwipeCaptchaDialogDismiss.onSwipeCaptchaDismiss(true);
                }
            }

            @Override public void matchFailed(SwipeCaptcha rxSwipeCaptcha) {
                KLog.i("Swipe", "matchFailed() called with: rxSwipeCaptcha = ["
                        + rxSwipeCaptcha
                        + "]");
                if (null != mISwipeCaptchaDialogDismiss)
                    mISwipeCaptchaDialogDismiss.onSwipeCaptchaDismiss(false);
                // Resets the same puzzle, unlike the clear-state button, which builds a new one.
                rxSwipeCaptcha.resetCaptcha();
                mSeekDragBar.setEnabled(true);
                mSeekDragBar.setProgress(0);
            }
        });

        mSeekDragBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mSwipeCaptcha.setCurrentSwipeValue(progress);
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {
                // The maximum is read at each touch start, so slider progress maps one-to-one onto
                // the captcha's swipe range.
                mSeekDragBar.setMax(mSwipeCaptcha.getMaxSwipeValue());
            }

            @Override public void onStopTrackingTouch(SeekBar seekBar) {
                KLog.i("Swipe", "onStopTrackingTouch() called with: seekBar = [" + seekBar + "]");
                mSwipeCaptcha.matchCaptcha();
            }
        });
    }

    public void resetCaptcha() {
        onClearStateClick();
    }

    public interface ISwipeCaptchaDialogDismiss {
        void onSwipeCaptchaDismiss(boolean isSuccess);
    }
}
