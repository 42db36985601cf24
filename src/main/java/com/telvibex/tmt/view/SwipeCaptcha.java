package com.telvibex.tmt.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Random;

/**
 * A slider captcha over the view's image: a puzzle-piece gap is cut at a random place, and the
 * matching piece starts at the left edge. setCurrentSwipeValue moves the piece to the right;
 * matchCaptcha reports whether it sits on the gap.
 */
public class SwipeCaptcha extends ImageView {

    public interface CaptchaMatchCallback {
        void matchSuccess(SwipeCaptcha swipeCaptcha);

        void matchFailed(SwipeCaptcha swipeCaptcha);
    }

    /** Piece size as a share of the view's height. */
    private static final float PIECE_RATIO = 0.3f;

    /** The piece matches when within this share of the width from the gap. */
    private static final float MATCH_TOLERANCE = 0.03f;

    private final Random random = new Random();

    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint piecePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint fallbackPaint = new Paint();

    private CaptchaMatchCallback callback;

    /** The gap's outline, at the gap's place. */
    private Path gapPath;

    /** The piece, cut from the image at the gap's place; full view size, clear elsewhere. */
    private Bitmap pieceBitmap;

    private int pieceSize;

    private int gapLeft;

    private int gapTop;

    private int swipeValue;

    private boolean drawingSource;

    public SwipeCaptcha(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeCaptcha(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shadowPaint.setColor(0x99000000);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        outlinePaint.setColor(0xCCFFFFFF);
    }

    public void setOnCaptchaMatchCallback(CaptchaMatchCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        createCaptcha();
    }

    /**
     * Cuts a new gap at a random place and moves the piece back to the left edge.
     */
    public void createCaptcha() {
        int width = getWidth();
        int height = getHeight();
        swipeValue = 0;
        if (width <= 0 || height <= 0) {
            return;
        }
        pieceSize = Math.max(1, (int) (Math.min(width / 2, height) * PIECE_RATIO));
        int bump = pieceSize / 4;
        // The gap keeps clear of the left third, so the piece never starts on it, and the bumps
        // stay inside the view.
        int minLeft = width / 3;
        int maxLeft = Math.max(minLeft, width - pieceSize - bump * 2);
        gapLeft = minLeft + random.nextInt(maxLeft - minLeft + 1);
        int minTop = bump * 2;
        int maxTop = Math.max(minTop, height - pieceSize - bump);
        gapTop = minTop + random.nextInt(maxTop - minTop + 1);
        gapPath = piecePath(gapLeft, gapTop, pieceSize, bump);

        Bitmap source = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawingSource = true;
        draw(new Canvas(source));
        drawingSource = false;

        pieceBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pieceBitmap);
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawPath(gapPath, maskPaint);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, maskPaint);
        source.recycle();
        invalidate();
    }

    /**
     * A square with a round bump on its top and on its right side.
     */
    private static Path piecePath(int left, int top, int size, int bump) {
        Path path = new Path();
        path.moveTo(left, top);
        path.lineTo(left + size / 2f - bump, top);
        path.arcTo(new RectF(left + size / 2f - bump, top - bump, left + size / 2f + bump, top + bump), 180, 180);
        path.lineTo(left + size, top);
        path.lineTo(left + size, top + size / 2f - bump);
        path.arcTo(new RectF(left + size - bump, top + size / 2f - bump, left + size + bump, top + size / 2f + bump), 270, 180);
        path.lineTo(left + size, top + size);
        path.lineTo(left, top + size);
        path.close();
        return path;
    }

    /**
     * The largest swipe value: the piece then touches the right edge.
     */
    public int getMaxSwipeValue() {
        return Math.max(0, getWidth() - pieceSize - pieceSize / 4);
    }

    public void setCurrentSwipeValue(int value) {
        swipeValue = Math.max(0, Math.min(value, getMaxSwipeValue()));
        invalidate();
    }

    /**
     * Reports through the callback whether the piece lies on the gap.
     */
    public void matchCaptcha() {
        if (callback == null || gapPath == null) {
            return;
        }
        float tolerance = Math.max(1f, getWidth() * MATCH_TOLERANCE);
        if (Math.abs(swipeValue - gapLeft) <= tolerance) {
            callback.matchSuccess(this);
        } else {
            callback.matchFailed(this);
        }
    }

    /**
     * Moves the piece back to the left edge; the gap stays where it is.
     */
    public void resetCaptcha() {
        swipeValue = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            // Without an image a gradient stands in, so the piece still has something to show.
            fallbackPaint.setShader(new LinearGradient(0, 0, getWidth(), getHeight(),
                    0xFF4A90E2, 0xFFF5A623, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, getWidth(), getHeight(), fallbackPaint);
        }
        super.onDraw(canvas);
        if (drawingSource || gapPath == null || pieceBitmap == null) {
            return;
        }
        canvas.drawPath(gapPath, shadowPaint);
        canvas.save();
        // The piece was cut at gapLeft; this shift puts its left side at swipeValue.
        canvas.translate(swipeValue - gapLeft, 0);
        canvas.drawBitmap(pieceBitmap, 0, 0, piecePaint);
        canvas.drawPath(gapPath, outlinePaint);
        canvas.restore();
    }
}
