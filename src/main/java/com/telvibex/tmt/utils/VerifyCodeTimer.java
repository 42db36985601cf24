/*
 * Counts down a verification-code resend wait on a TextView or Button. Each tick disables the view
 * and shows getText with the remaining whole seconds, and onFinish re-enables the view with
 * retryText. TOTAL_MILLIS and INTERVAL_MILLIS supply 90 000 ms and 1 000 ms values for the
 * constructor's duration arguments.
 */
package com.telvibex.tmt.utils;

import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class VerifyCodeTimer extends CountDownTimer {

    private TextView view;
    private String getText;
    private String retryText;
    public static final long TOTAL_MILLIS = 1000 * 30 * 3;
    public static final long INTERVAL_MILLIS = 1000;

    public VerifyCodeTimer(View clickView, TextView showText,TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
    public VerifyCodeTimer(Button view, String mGettingCodeText, String mRetTryText, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.view = view;
        this.getText = mGettingCodeText;
        this.retryText = mRetTryText;

    }

    public VerifyCodeTimer(TextView view, String mGettingCodeText, String mRetTryText, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.view = view;
        this.getText = mGettingCodeText;
        this.retryText = mRetTryText;

    }

    @Override
    public void onTick(long millisUntilFinished) {
        view.setEnabled(false);
        // Integer division truncates the seconds, so 45 900 ms remaining shows 45s.
        String str = "<font color='#FFFFFF'>" +getText + "</font>"  + "<font color='#FFFFFF'>(" + millisUntilFinished / 1000 + "s)</font>";
        view.setText(Html.fromHtml(str));
    }

    @Override
    public void onFinish() {
        view.setEnabled(true);
        // The fixed 90s equals TOTAL_MILLIS (1000 * 30 * 3 = 90 000 ms), so it matches only timers
        // built with that total.
        String str = "<font color='#FFFFFF'>" +retryText + "</font>"  + "<font color='#FFFFFF'>(90s)</font>";
        view.setText(Html.fromHtml(str));
    }
}
