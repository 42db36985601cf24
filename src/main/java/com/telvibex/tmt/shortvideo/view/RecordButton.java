package com.telvibex.tmt.shortvideo.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

/**
 * The round record button: a red disc in a white ring. A tap asks to start recording, or, once
 * recording, to stop; a long press records while held, and sliding the finger up meanwhile
 * reports a zoom from 0 to 1. Recording is shown by the ring growing and the disc turning into a
 * small rounded square (startBeginAnimation); reset() goes back to the idle look.
 */
public class RecordButton extends View {

    public interface RecordStateListener {
        /** Tap while idle. */
        void onRecordStart();

        /** A long press began while idle; recording should start at once. */
        void onLongPressRecordStart();

        /** Tap while recording, or the end of a long press. */
        void onRecordStop();

        /** During a long press: 0 at the press point, 1 half a screen higher. */
        void onZoom(float percentage);
    }

    private static final long ANIMATION_MS = 200;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint corePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF coreRect = new RectF();
    private final int longPressTimeout = ViewConfiguration.getLongPressTimeout();

    private RecordStateListener listener;
    /** 0 idle look, 1 recording look. */
    private float recordFraction;
    private ValueAnimator animator;
    private boolean recording;
    private boolean longPressing;
    private boolean pressedDown;
    private float downY;

    private final Runnable longPressCheck = new Runnable() {
        @Override
        public void run() {
            if (pressedDown && !recording) {
                longPressing = true;
                performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
                if (listener != null) {
                    listener.onLongPressRecordStart();
                }
                startBeginAnimation();
            }
        }
    };

    public RecordButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.argb(200, 255, 255, 255));
        corePaint.setStyle(Paint.Style.FILL);
        corePaint.setColor(0xFFFE2C55);
        setClickable(true);
    }

    public void setOnRecordStateChangedListener(RecordStateListener listener) {
        this.listener = listener;
    }

    /**
     * Switches to the recording look, animated.
     */
    public void startBeginAnimation() {
        recording = true;
        animateTo(1f);
    }

    /**
     * Back to the idle look at once; a running long press is forgotten.
     */
    public void reset() {
        recording = false;
        longPressing = false;
        pressedDown = false;
        removeCallbacks(longPressCheck);
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        recordFraction = 0f;
        invalidate();
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(recordFraction, target);
        animator.setDuration(ANIMATION_MS);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                recordFraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedDown = true;
                longPressing = false;
                downY = event.getY();
                removeCallbacks(longPressCheck);
                if (!recording) {
                    postDelayed(longPressCheck, longPressTimeout);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (longPressing && listener != null) {
                    float range = getResources().getDisplayMetrics().heightPixels / 2f;
                    float percentage = Math.max(0f, Math.min(1f, (downY - event.getY()) / range));
                    listener.onZoom(percentage);
                }
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPressCheck);
                pressedDown = false;
                if (longPressing) {
                    longPressing = false;
                    if (listener != null) {
                        listener.onRecordStop();
                    }
                } else if (listener != null) {
                    playSoundEffect(android.view.SoundEffectConstants.CLICK);
                    if (recording) {
                        listener.onRecordStop();
                    } else {
                        listener.onRecordStart();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPressCheck);
                pressedDown = false;
                if (longPressing) {
                    longPressing = false;
                    if (listener != null) {
                        listener.onRecordStop();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(longPressCheck);
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        if (radius <= 0) {
            return;
        }
        float f = recordFraction;

        // The ring thickens and grows to the edge while recording.
        float stroke = radius * (0.12f + 0.08f * f);
        float ringRadius = radius * (0.85f + 0.15f * f) - stroke / 2f;
        ringPaint.setStrokeWidth(stroke);
        canvas.drawCircle(cx, cy, ringRadius, ringPaint);

        // The disc shrinks into a rounded square.
        float half = radius * (0.62f - 0.30f * f);
        float corner = half * (1f - 0.7f * f);
        coreRect.set(cx - half, cy - half, cx + half, cy + half);
        canvas.drawRoundRect(coreRect, corner, corner, corePaint);
    }
}
