// Stand-in for org.adw.library.widgets.discreteseekbar.DiscreteSeekBar (AnderWeb's
// discreteSeekBar library), which is not served here. Written from this project's callers; not
// the library's source.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A horizontal seek bar of whole values from min to max (0 to 100): a track, the part
 * up to the value in the accent color, and a round thumb. Dragging or tapping the track sets the
 * value. Every change of the value is reported, with fromUser telling touch from setProgress.
 */
public class DiscreteSeekBar extends View {

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private static final int ACCENT = 0xFFFF4081;
    private static final int TRACK = 0x66FFFFFF;
    private static final int DISABLED = 0x66999999;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private int min = 0;
    private int max = 100;
    private int value = 0;
    private boolean tracking;
    private OnProgressChangeListener listener;

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * XML attributes reach only the View superclass here, so min, max and the starting value are
     * always 0, 100 and 0, and the colours are the fixed constants above. No setter changes min or
     * max either. The library reads these from its dsb_ attributes, such as dsb_min, dsb_max,
     * dsb_value and its colour attributes.
     */
    public DiscreteSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        trackPaint.setColor(TRACK);
        progressPaint.setColor(ACCENT);
        thumbPaint.setColor(ACCENT);
        setFocusable(true);
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return value;
    }

    public void setProgress(int progress) {
        setValue(progress, false);
    }

    private void setValue(int newValue, boolean fromUser) {
        int clamped = Math.max(min, Math.min(max, newValue));
        if (clamped == value) {
            return;
        }
        value = clamped;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, value, fromUser);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    private float thumbRadius() {
        return 8 * density;
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius();
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredHeight = (int) (32 * density) + getPaddingTop() + getPaddingBottom();
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = true;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                setPressed(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                updateFromTouch(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    updateFromTouch(event.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        updateFromTouch(event.getX());
                    }
                    tracking = false;
                    setPressed(false);
                    if (listener != null) {
                        listener.onStopTrackingTouch(this);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void updateFromTouch(float x) {
        float left = trackLeft();
        float right = trackRight();
        if (right <= left) {
            return;
        }
        float fraction = Math.max(0f, Math.min(1f, (x - left) / (right - left)));
        setValue(min + Math.round(fraction * (max - min)), true);
    }

    /**
     * Only the track, the progress part and the thumb are drawn, with the thumb growing while
     * tracking. The library also shows a floating indicator bubble with the current value while
     * the thumb is dragged, which this stub never draws.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = trackLeft();
        float right = trackRight();
        if (right <= left) {
            return;
        }
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float half = 1.5f * density;
        float fraction = max == min ? 0f : (value - min) / (float) (max - min);
        float thumbX = left + fraction * (right - left);
        int accent = isEnabled() ? ACCENT : DISABLED;
        progressPaint.setColor(accent);
        thumbPaint.setColor(accent);

        canvas.drawRect(left, cy - half, right, cy + half, trackPaint);
        canvas.drawRect(left, cy - half, thumbX, cy + half, progressPaint);
        float radius = thumbRadius() * (tracking ? 1f : 0.75f);
        canvas.drawCircle(thumbX, cy, radius, thumbPaint);
    }
}
