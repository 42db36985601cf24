/*
 * A ring of dots is kept animating only while the view is both attached and shown. Attach, detach
 * and visibility callbacks all go through updateAnimation, which either starts one repeating
 * linear ValueAnimator or cancels it. Each animator update stores phase and invalidates. onDraw
 * then dims and shrinks each dot by its distance behind phase. The paint's alpha, set through
 * setIndicatorColor, is the full brightness that every dot scales from.
 */
package com.telvibex.tmt.indicator;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A loading spinner: a ring of dots whose brightness runs around the ring while the view is
 * shown and attached.
 */
public class AVLoadingIndicatorView extends View {

    private static final int DOT_COUNT = 8;

    private static final int DEFAULT_SIZE_DP = 40;

    /**
     * One full lap of the bright spot around the ring takes this long.
     */
    private static final long CYCLE_MILLIS = 1000;

    private static final long FADE_MILLIS = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Non-null only while the animation runs, so a second startAnimation call does not add a
     * second animator.
     */
    private ValueAnimator animator;

    /** Position of the brightest dot, from 0 to DOT_COUNT. */
    private float phase;

    /**
     * Tracks window attachment, because isShown alone does not say whether the view is in a
     * window.
     */
    private boolean attached;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF999999);
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * Makes the view visible with a short fade-in.
     */
    public void smoothToShow() {
        setAlpha(0f);
        setVisibility(VISIBLE);
        animate().alpha(1f).setDuration(FADE_MILLIS).start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With density 2 this asks for 80 px; resolveSize keeps that under wrap_content, caps it
        // at an AT_MOST bound, and yields to an exact size.
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // A view stretched beyond twice the default size keeps a spinner of that size, centred.
        float maxSize = 2 * DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density;
        float size = Math.min(Math.min(width, height), maxSize);
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float dotRadius = size / 10f;
        // The ring is inset by one dot radius so full-size dots stay inside the square: for size
        // 80, dots of 8 px sit 32 px from the centre and reach 40.
        float ringRadius = size / 2f - dotRadius;
        int baseAlpha = paint.getAlpha();
        for (int i = 0; i < DOT_COUNT; i++) {
            // Distance behind the brightest dot, 0 (brightest) to DOT_COUNT - 1 (dimmest).
            float behind = (phase - i + DOT_COUNT) % DOT_COUNT;
            // With phase 2.5, dot 2 is 0.5 behind (fraction 0.9375, near full), while dot 3 is 7.5
            // behind (fraction 0.0625, dimmest).
            float fraction = 1f - behind / DOT_COUNT;
            // Starting at minus half pi puts dot 0 at the top, and since screen y grows downwards
            // the dots run clockwise.
            double angle = 2 * Math.PI * i / DOT_COUNT - Math.PI / 2;
            float x = cx + (float) (ringRadius * Math.cos(angle));
            float y = cy + (float) (ringRadius * Math.sin(angle));
            paint.setAlpha((int) (baseAlpha * (0.25f + 0.75f * fraction)));
            canvas.drawCircle(x, y, dotRadius * (0.6f + 0.4f * fraction), paint);
        }
        // Restoring the alpha matters because baseAlpha is read back from the paint; otherwise
        // each frame would start from the last dot's dimmed value.
        paint.setAlpha(baseAlpha);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // This callback also fires for ancestors' visibility changes, and isShown checks the whole
        // parent chain.
        updateAnimation();
    }

    private void updateAnimation() {
        if (attached && isShown()) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    private void startAnimation() {
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, DOT_COUNT);
        animator.setDuration(CYCLE_MILLIS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Phase runs from 0 to DOT_COUNT, and the modulo in onDraw makes DOT_COUNT look
                // like 0, so each repeat joins without a jump.
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
