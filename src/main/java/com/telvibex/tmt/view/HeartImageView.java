/*
 * Draws a heart-shaped filled path with one paint, whose color setColor changes and redraws.
 * onMeasure fixes the size from the screen density and ignores both specs. onSizeChanged rebuilds
 * the path for the new width and height, and onDraw fills it over whatever the ImageView base
 * draws. The path is built only in onSizeChanged, so the view draws nothing of its own before the
 * first layout gives it a size.
 */
package com.telvibex.tmt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A filled heart of one color, always 36 x 32 dp whatever its layout parameters ask for.
 * HeartView floats these up the screen.
 */
public class HeartImageView extends ImageView {

    private static final float WIDTH_DP = 36f;
    private static final float HEIGHT_DP = 32f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public HeartImageView(Context context) {
        this(context, null);
    }

    public HeartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
    }

    public void setColor(int color) {
        paint.setColor(color);
        // Only the paint changes, so the existing path is redrawn in the new color.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The + 0.5f rounds to the nearest pixel instead of truncating. At density 2.0 the view is
        // 72 x 64 px, and at 1.5 it is 54 x 48 px.
        setMeasuredDimension((int) (WIDTH_DP * density + 0.5f), (int) (HEIGHT_DP * density + 0.5f));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Two lobes at the top meeting in a point at the bottom centre.
        path.reset();
        // Every coordinate is a fraction of w and h, so the heart scales to any size. Control
        // points at -h * 0.05 lie above the top edge to round the lobes, and the side curves meet
        // at (w/2, h), the tip. At 72 x 64 the path starts at (36, 19.2).
        path.moveTo(w / 2f, h * 0.3f);
        path.cubicTo(w * 0.5f, h * 0.05f, w * 0.05f, -h * 0.05f, w * 0.02f, h * 0.32f);
        path.cubicTo(0, h * 0.6f, w * 0.3f, h * 0.78f, w / 2f, h);
        path.cubicTo(w * 0.7f, h * 0.78f, w, h * 0.6f, w * 0.98f, h * 0.32f);
        path.cubicTo(w * 0.95f, -h * 0.05f, w * 0.5f, h * 0.05f, w / 2f, h * 0.3f);
        path.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }
}
