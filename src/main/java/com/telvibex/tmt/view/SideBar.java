/*
 * Splits the padded height into equal slots, one per letter, draws each letter centred in its
 * slot, and highlights the one at index choose. dispatchTouchEvent maps the finger's y to a slot
 * with the same arithmetic as onDraw, so hit-testing and drawing agree. Each time the finger
 * enters a new slot, it notifies the listener, shows the letter in the hint view and redraws. On
 * up or cancel it clears the choice and hides the hint. choose is the state shared by touch
 * handling and drawing, and -1 means no letter is chosen.
 */
package com.telvibex.tmt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A vertical index bar of letters. Touching or dragging over it reports the letter under the
 * finger and shows it in the hint TextView set by setTextView.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private static final String[] DEFAULT_LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private static final int TEXT_COLOR = 0xFF666666;

    private static final int CHOSEN_TEXT_COLOR = 0xFF3399FF;

    private static final int TOUCH_BACKGROUND = 0x33000000;

    /**
     * A resizable copy of the defaults, so setIndexText can clear and refill it without touching
     * the static array.
     */
    private final List<String> letters = new ArrayList<String>(Arrays.asList(DEFAULT_LETTERS));

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Upper bound on letter size, 12 sp in pixels; onDraw goes below it when the slots are short.
     */
    private final float maxTextSize;

    private int choose = -1;

    private TextView textDialog;

    private OnTouchingLetterChangedListener listener;

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Replaces the letters shown, in the given order.
     */
    public void setIndexText(ArrayList<String> indexText) {
        letters.clear();
        if (indexText != null) {
            letters.addAll(indexText);
        }
        // Reset, since the old index may lie past the end of a shorter list or point at a
        // different letter.
        choose = -1;
        invalidate();
    }

    /**
     * The TextView that shows the touched letter while the finger is down.
     */
    public void setTextView(TextView textDialog) {
        this.textDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = letters.size();
        if (count == 0) {
            return;
        }
        // For example, 540 px of padded height and 27 letters give 20 px slots, so the text size
        // is min(12 sp, 16 px).
        float slot = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / count;
        paint.setTextSize(Math.min(maxTextSize, slot * 0.8f));
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centres the ascent-to-descent box in the slot. Ascent is negative, so subtracting it
        // moves from the top of that box down to the baseline.
        float baselineOffset = (slot - (fm.descent - fm.ascent)) / 2f - fm.ascent;
        for (int i = 0; i < count; i++) {
            boolean chosen = i == choose;
            paint.setColor(chosen ? CHOSEN_TEXT_COLOR : TEXT_COLOR);
            paint.setTypeface(chosen ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            canvas.drawText(letters.get(i), x, getPaddingTop() + slot * i + baselineOffset, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int count = letters.size();
        if (count == 0) {
            return super.dispatchTouchEvent(event);
        }
        float slot = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / count;
        // The cast truncates toward zero. A y of 45 px below the top padding with 20 px slots
        // gives index 2. A y just above the padding, between -slot and 0, still gives 0. Positions
        // further out give indexes that the range check below rejects.
        int index = slot > 0 ? (int) ((event.getY() - getPaddingTop()) / slot) : -1;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                choose = -1;
                if (textDialog != null) {
                    textDialog.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
            default:
                setBackgroundColor(TOUCH_BACKGROUND);
                // Comparing with choose makes a drag fire the listener once per slot entered, not
                // on every move.
                if (index != choose && index >= 0 && index < count) {
                    String letter = letters.get(index);
                    if (listener != null) {
                        listener.onTouchingLetterChanged(letter);
                    }
                    if (textDialog != null) {
                        textDialog.setText(letter);
                        textDialog.setVisibility(View.VISIBLE);
                    }
                    choose = index;
                    invalidate();
                }
                break;
        }
        // Every event is consumed here without calling super. The view keeps the whole gesture,
        // and its own click and touch listeners are never reached while letters exist.
        return true;
    }
}
