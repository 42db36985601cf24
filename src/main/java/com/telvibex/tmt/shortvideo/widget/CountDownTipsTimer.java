/*
 * Drives a short on-screen countdown in a TextView and then reports completion. With the tips
 * constructor, the timer runs for 3500 ms with a 1000 ms tick. Each tick shows the whole seconds
 * left with a fade and scale-in animation. onFinish hides the view and calls the optional
 * listener. The two-argument constructor leaves the view and listener unset, so only the tips
 * constructor supports the callbacks.
 */
package com.telvibex.tmt.shortvideo.widget;

import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

/**
 * Countdown shown in a tips view before recording.
 */
public class CountDownTipsTimer extends CountDownTimer
{
    private TextView       tipsView;
    private CountDownFinishListener    finishListener;
    /**
     * The extra 500 ms beyond three whole seconds means the first tick, at about 3500 ms left,
     * shows 3 rather than starting mid-second.
     */
    private static final long DEFAULT_MILLIS_IN_FUTURE = 3500;
    private static final long COUNTDOWN_INTERVAL       = 1000;

    public interface CountDownFinishListener
    {
        void onCountDownTipsFinish();
    }


    public CountDownTipsTimer(long millisInFuture, long countDownInterval)
    {
        super(millisInFuture, countDownInterval);
    }

    /**
     * @param tipsView      textview
     * @param finishListener    countdown after dealing with the business callback
     */
    public CountDownTipsTimer(TextView tipsView, CountDownFinishListener finishListener)
    {
        this(DEFAULT_MILLIS_IN_FUTURE, COUNTDOWN_INTERVAL);
        this.tipsView = tipsView;
        this.finishListener = finishListener;
    }

    @Override
    public void onTick(long millisUntilFinished)
    {
        tipsView.setEnabled(false);
        tipsView.setVisibility(View.VISIBLE);
        // Integer division floors the value, so about 2500 ms left shows "2".
        String text = "" + millisUntilFinished / 1000;
        tipsView.setText(text);
        AlphaAnimation alphaAnimaiton = new AlphaAnimation(0, 1);
        alphaAnimaiton.setDuration(500);
        tipsView.startAnimation(alphaAnimaiton);
        // Grows the view from half size to full size around its own center over the same 500 ms as
        // the fade.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f
        );
        scaleAnimation.setDuration(500);
        tipsView.startAnimation(scaleAnimation);
    }

    @Override
    public void onFinish()
    {
        // The view stays disabled and is also removed from layout, so it takes no space or taps
        // after the countdown.
        tipsView.setEnabled(false);
        tipsView.setVisibility(View.GONE);
        if (finishListener != null)
        {
            finishListener.onCountDownTipsFinish();
        }
    }
}
