/*
 * Draws a circular countdown: a filled inner circle under an arc that shrinks one step per tick,
 * or a translucent rounded rectangle instead of both when roundRect is set. setMaxTime fills the
 * arc to maxSweep and splits it into one step per whole second. updateView posts the first tick to
 * the handler. Each tick removes one step and one second, redraws, and reposts itself every
 * tickDelay ms while seconds remain, reporting to the listener. destroy cancels pending ticks.
 */
package com.telvibex.tmt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.telvibex.tmt.utils.ScreenUtils;

public class TMTTimerCountdownView extends View {
    public static final int MAX_TIME_MS = 5000;

    int remainingSeconds = 0;

    float stepAngle = 0.0f;

    /**
     * 弧线扫过的角度
     */
    private float sweepAngle = 0;

    /**
     * 画笔（圆环/圆弧）的宽度
     */
    private float strokeWidth = 2;
    /**
     * 圆环的颜色
     */
    private int outCircleColor = 0xff01bcb3;
    /**
     * 圆弧起始的角度（默认是145度）
     */
    private float startAngle = 145;
    /**
     * 圆弧最多扫过的角度（默认是360度）
     */
    private float maxSweep = 360;
    /**
     * 内圆的颜色
     */
    private int inCircleColor = Color.WHITE;
    /**
     * 大圆环和内大圆之间的空隙
     */
    private float padding = 7;

    private CountdownListener listener;

    /**
     * Message what 数字
     */
    private int tickMessage = 1;
    private boolean roundRect = false;

    private int tickDelay = 1000;

    public TMTTimerCountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default widths are in dp and are converted to pixels only here, so values given later
        // through the setters are used as pixels unchanged.
        strokeWidth = ScreenUtils.dip2px(context, strokeWidth);
        padding = ScreenUtils.dip2px(context, padding);
    }

    public void updateView() {
        handler.sendEmptyMessage(tickMessage);
    }

    public void destroy() {
        handler.removeMessages(tickMessage);
    }

    /**
     * A no-argument Handler binds to the constructing thread's Looper, so ticks and listener
     * callbacks run on that thread, normally the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == tickMessage) {
                //正在倒计时中
                sweepAngle = sweepAngle - stepAngle;
                remainingSeconds = remainingSeconds - 1;
                invalidate();
                // The next tick is queued before the callbacks, so onTimeArrive(false) arrives on
                // every tick but the last, and only the final tick calls onTimeArrive(true).
                if (remainingSeconds > 0) {
                    handler.sendEmptyMessageDelayed(tickMessage, tickDelay);
                    if (listener != null) {
                        listener.onCountDown(showTheTimer(remainingSeconds));
                        listener.onTimeArrive(false);
                    }
                } else if (listener != null) {
                    //倒计时结束
                    listener.onTimeArrive(true);
                }
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // In round-rect mode no arc is drawn, so progress is visible only through the listener.
        if (roundRect) {
            drawRoundRect(canvas);
        } else {
            drawInCircle(canvas);
            drawOutCircle(canvas);
        }
    }

    public void drawRoundRect(Canvas canvas) {
        Paint mPaint = new Paint();
        mPaint.setColor(0x55000000);
        mPaint.setAntiAlias(true);
        RectF oval = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(oval, 20, 20, mPaint);
    }

    public void drawInCircle(Canvas canvas) {
        Paint mPaint = new Paint();
        mPaint.setColor(inCircleColor);
        mPaint.setAntiAlias(true);

        // 内区域的边界：padding 加两倍的 strokeWidth
        float left = padding + 2.0f * strokeWidth;
        float right = getWidth() - left;

        canvas.drawCircle(getWidth() / 2, getHeight() / 2, (right - left) / 2, mPaint);
    }

    public void drawOutCircle(Canvas canvas) {
        Paint mPaint = new Paint();
        mPaint.setColor(outCircleColor);// 设置画笔颜色
        /**
         * 　画笔的样式：空心（STROKE）和实心（FILL）两种 Style.FILL: 填充内部 Style.FILL_AND_STROKE:
         * 填充内部和描边 Style.STROKE; 仅描边
         */
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);// 抗锯齿
        mPaint.setStrokeWidth(strokeWidth);// 设置描边宽度

        // 三个点限制了圆环的边界：0, strokeWidth, strokeWidth
        float left = 0;
        float top = left;
        float right = getWidth() - left;
        float bottom = getHeight() - top;

        // A stroke is centred on the oval's edge, so insetting by the full stroke width keeps the
        // ring inside the view.
        RectF oval = new RectF(left + strokeWidth, top + strokeWidth,
                right - strokeWidth, bottom - strokeWidth);// 用于定义的圆弧的形状和大小的界限

        /**
         * 根据外圆圆弧的半径和起始点，顺时针画出弧度 上个方法的参数解释：
         *
         * 第一个参数：RectF类型，包含有弧度的信息
         *
         * 第二个参数：startAngle 圆弧起始角度 （0为水平向右，顺时针，即angle为正）
         *
         * 第三个参数：sweepAngle 圆弧度数大小
         *
         * 第四个参数：是否需要中线（即是否需要起始点与圆心之间的那根线）
         *
         * 第五个参数：Paint类型，封装了画笔的颜色、大小、样式等
         */
        canvas.drawArc(oval, startAngle, sweepAngle, false, mPaint);

    }

    /**
     * 设定最大的倒计时时间
     *
     * @param time 毫秒的单位
     */
    public void setMaxTime(int time) {
        sweepAngle = maxSweep;
        //the left time
        remainingSeconds = time / 1000;
        // Example: 5000 ms gives 5 seconds and a step of 360 / 5 = 72 degrees, so the arc reaches
        // 0 on the fifth tick. Integer division drops any part of a second.
        stepAngle = sweepAngle / remainingSeconds;
    }

    public void setOutCicleColor(int color) {
        outCircleColor = color;
    }

    public void setOutCicleWidth(int width) {
        // The width is stored directly with no dp conversion, unlike the constructor's default.
        strokeWidth = width;
    }

    public void setInCicleColor(int color) {
        inCircleColor = color;
    }

    /**
     * 外圆和内圆之间的空隙的宽度
     *
     * @param padding
     */
    public void setOuterAndInerPadding(int padding) {
        this.padding = padding;
    }

    public void setRoundRect(boolean isRoundRect) {
        roundRect = isRoundRect;
    }

    public String showTheTimer(int time) {
        return time + " s";
    }

    public void addCountdownTimerListener(CountdownListener listener) {
        this.listener = listener;
    }

    public interface CountdownListener {
        void onCountDown(String time);

        void onTimeArrive(boolean isOvertime);
    }

    public void clear() {
        // Only the arc is emptied; remainingSeconds and any queued tick are left as they are.
        sweepAngle = 0;
    }
}
