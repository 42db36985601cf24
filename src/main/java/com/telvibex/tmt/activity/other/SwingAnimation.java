/*
 * Produces a pendulum swing: each frame rotates the view around the top-centre of its width by a
 * sine of the progress. A single shared instance is handed out, so settings such as duration made
 * by one caller apply to every user.
 */
package com.telvibex.tmt.activity.other;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class SwingAnimation extends Animation  {
    private static SwingAnimation instance;
    private int initialWidth;

    public synchronized static SwingAnimation getCustomRotateAnim() {
        if (instance == null) {
            instance = new SwingAnimation();
        }
        return instance;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        // Captured here because applyTransformation needs the view's width to find the pivot.
        initialWidth = width;
        super.initialize(width, height, parentWidth, parentHeight);
    }
    // 动画的主方法，每一帧都会调用
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        Matrix matrix = t.getMatrix();
        //通过 interpolatedTime 获得一个摆动角度
        float degrees = (float) (Math.sin(interpolatedTime * Math.PI * 2.0) * 20.0);
        //以宽度中点的顶部为轴旋转
        matrix.setRotate(degrees, initialWidth / 2, 0);
        super.applyTransformation(interpolatedTime, t);
    }
}
