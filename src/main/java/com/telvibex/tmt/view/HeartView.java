/*
 * A RelativeLayout that spawns floating hearts. Each addHeart call adds a randomly coloured
 * HeartImageView, hidden at first. It then plays a 200 ms scale and fade-in, followed by a 2000 ms
 * flight along a randomly shaped cubic Bézier curve while fading out, and removes the view when
 * the flight ends. The width and height cached in onSizeChanged bound every random coordinate, so
 * addHeart needs a laid-out view. Random.nextInt throws for a non-positive bound, so half the
 * width and half the height must exceed ScreenUtils.dip2px of 50f, and the end-point range needs
 * dip2px of 100f to be positive.
 */
package com.telvibex.tmt.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.telvibex.tmt.utils.ScreenUtils;

import java.util.Random;

public class HeartView extends RelativeLayout {
    /**
     * Set only in onSizeChanged; both stay 0 until the first layout.
     */
    int width = 0;
    int height = 0;
    Context context;
    /**
     * One entry is picked uniformly per heart.
     */
    int[] colors = {Color.RED, Color.YELLOW, Color.MAGENTA, 0xFFFFC0CB, 0xFFFF4500, 0xFFBC8F8F};

    public HeartView(Context context) {
        this(context, null);
    }

    public HeartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContext(context, attrs, defStyleAttr);
    }

    private void initContext(Context context, AttributeSet attrs, int defStyleAttr) {
        this.context = context;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    public void addHeart() {
        // The rules only give the initial layout slot; setX/setY from the animator override the
        // position once the flight starts.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        final HeartImageView imageView = new HeartImageView(context);
        imageView.setColor(colors[new Random().nextInt(colors.length)]);
        // Kept hidden until the enter animation starts, so the heart never flashes at its layout
        // slot.
        imageView.setVisibility(View.INVISIBLE);
        addView(imageView, params);
        // Move
        imageView.post(new Runnable() {
            @Override
            public void run() {
                int[] flags = new int[]{0, 1};
                int randomX = 0;
                // Each side has equal odds. Example: width 1080 with dip2px giving 150 puts the
                // left range at 0 to 389 and the right at 690 to 1079, leaving a gap around the
                // centre.
                if (flags[new Random().nextInt(2)] == 0) {
                    // Left
                    randomX = new Random().nextInt(width / 2 - ScreenUtils.dip2px(context, 50f));
                } else {
                    // Right
                    randomX = new Random().nextInt(width / 2 - ScreenUtils.dip2px(context, 50f))
                            + (width / 2 + ScreenUtils.dip2px(context, 50f));
                }
                int randomX1 = 0;
                if (flags[new Random().nextInt(2)] == 0) {
                    // Left
                    randomX1 = new Random().nextInt(width / 2 - ScreenUtils.dip2px(context, 50f));
                } else {
                    // Right
                    randomX1 = new Random().nextInt(width / 2 - ScreenUtils.dip2px(context, 50f))
                            + (width / 2 + ScreenUtils.dip2px(context, 50f));
                }
                // Lower half of the view, away from the middle. Example: height 1920 with dip2px
                // 150 gives nextInt(810) + 1110, so 1110 to 1919.
                int randomY = new Random().nextInt(height / 2 - ScreenUtils.dip2px(context, 50f)) +
                        (height / 2 + ScreenUtils.dip2px(context, 50f));

                // randomY minus a value in [0, randomY) yields 1 to randomY, so the second control
                // point is never below the first.
                int randomY1 = -new Random().nextInt(randomY) + randomY;

                // Range is [width/2 - D, width/2) where D is dip2px of 100f; for width 1080 and D
                // 300 that is 240 to 539.
                int randomEndX = new Random().nextInt(ScreenUtils.dip2px(context, 100f))
                        + (width / 2 - ScreenUtils.dip2px(context, 100f));

                // Same trick as randomY1, giving 1 to randomY1, so the end sits no lower than the
                // second control point.
                int randomEndY = -new Random().nextInt(randomY1) + randomY1;

                // The start places the heart's top-left corner so it is centred horizontally with
                // its bottom edge on the view's bottom.
                ValueAnimator translateAnimator = ValueAnimator.ofObject(new BezierEvaluator(new PointF(randomX, randomY), new PointF(randomX1, randomY1)),
                        new PointF(width / 2 - imageView.getWidth() / 2, height - imageView.getHeight()), new PointF(randomEndX, randomEndY));
                translateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        PointF pointF = (PointF) animation.getAnimatedValue();
                        imageView.setX(pointF.x);
                        imageView.setY(pointF.y);
                    }
                });
                // Move end to remove view
                translateAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        removeView(imageView);
                    }
                });

                // One pacing curve is chosen per heart; the alpha fade keeps its own accelerate
                // interpolator, so fading starts slowly.
                TimeInterpolator[] timeInterpolator = new TimeInterpolator[]{new LinearInterpolator(), new AccelerateDecelerateInterpolator(),
                        new DecelerateInterpolator(), new AccelerateInterpolator()};
                translateAnimator.setInterpolator(timeInterpolator[new Random().nextInt(timeInterpolator.length)]);

                // alpha effect
                ObjectAnimator translateAlphaAnimator = ObjectAnimator.ofFloat(imageView, View.ALPHA, 1f, 0f);
                translateAlphaAnimator.setInterpolator(new AccelerateInterpolator());

                AnimatorSet translateAnimatorSet = new AnimatorSet();
                translateAnimatorSet.playTogether(translateAnimator, translateAlphaAnimator);
                // A duration set on the AnimatorSet overrides both children, so path and fade each
                // take 2000 ms.
                translateAnimatorSet.setDuration(2000);

                // Enter
                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(imageView, View.SCALE_X, 0.5f, 1f);
                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(imageView, View.SCALE_Y, 0.5f, 1f);
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(imageView, View.ALPHA, 0.5f, 1f);

                AnimatorSet enterAnimatorSet = new AnimatorSet();
                enterAnimatorSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
                enterAnimatorSet.setDuration(200);
                enterAnimatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // Made visible as the enter set begins at half scale and half alpha.
                        imageView.setVisibility(View.VISIBLE);
                    }
                });

                AnimatorSet allAnimator = new AnimatorSet();
                // Enter runs first and the flight follows; removal is tied to the flight's end via
                // the translate animator listener.
                allAnimator.playSequentially(enterAnimatorSet, translateAnimatorSet);
                allAnimator.start();
            }
        });
    }

    /**
     * Cubic Bézier from startValue to endValue with two fixed control points: (1-t)^3·P0 +
     * 3(1-t)^2·t·P1 + 3(1-t)·t^2·P2 + t^3·P3. Example: at fraction 0.5 the weights are 0.125,
     * 0.375, 0.375, 0.125; at 0 and 1 it returns the start and end exactly.
     */
    private class BezierEvaluator implements TypeEvaluator<PointF> {
        PointF controlPoint1;
        PointF controlPoint2;

        public BezierEvaluator(PointF controlPoint1, PointF controlPoint2) {
            this.controlPoint1 = controlPoint1;
            this.controlPoint2 = controlPoint2;
        }

        @Override
        public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
            PointF newPointF;
            float leftTime = 1 - fraction;
            // A fresh point per frame; the update listener copies x and y into the view straight
            // away.
            newPointF = new PointF();
            newPointF.x = startValue.x * leftTime * leftTime * leftTime
                    + controlPoint1.x * 3 * leftTime * leftTime * fraction
                    + controlPoint2.x * 3 * leftTime * fraction * fraction
                    + endValue.x * fraction * fraction * fraction;
            newPointF.y = startValue.y * leftTime * leftTime * leftTime
                    + controlPoint1.y * 3 * leftTime * leftTime * fraction
                    + controlPoint2.y * 3 * leftTime * fraction * fraction
                    + endValue.y * fraction * fraction * fraction;
            return newPointF;
        }
    }
}
