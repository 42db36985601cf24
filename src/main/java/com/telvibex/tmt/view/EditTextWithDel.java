/*
 * An EditText that shows a right-side icon: the styled-attribute drawable while the text is empty
 * and a delete icon once it has text, swapped by a TextWatcher after every edit. A touch released
 * on the rightmost strip of the view's visible rectangle clears the text and then notifies an
 * optional clear listener. Every text change also notifies an optional text-changed listener. The
 * constructors that take attributes read the empty-state drawable before init, so the first icon
 * update already sees it.
 */
package com.telvibex.tmt.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.telvibex.tmt.utils.ScreenUtils;
import com.technow.tmt.R;

public class EditTextWithDel extends EditText {
    private static final String TAG = "EditTextWithDel";
    /**
     * Icon while empty, read from index 0 of the EditTextWithDel styleable; the single-argument
     * constructor never sets it, so that field shows no icon when empty.
     */
    private Drawable emptyDrawable;
    private Drawable deleteDrawable;
    private OnClearListener clearListener;
    private OnTextChangedListener textChangedListener;
    private Context context;

    public EditTextWithDel(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EditTextWithDel, 0, 0);
        try {
            // getDrawable returns null when the attribute is unset, which leaves the empty state
            // without an icon; recycle in finally returns the TypedArray even if reading throws.
            emptyDrawable = typedArray.getDrawable(0);
        } finally {
            typedArray.recycle();
        }
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EditTextWithDel, 0, 0);
        try {
            emptyDrawable = typedArray.getDrawable(0);
        } finally {
            typedArray.recycle();
        }
        init();
    }

    private void init() {
        // Loaded unconditionally, so the null check in onTouchEvent only matters if this resource
        // lookup yields null.
        deleteDrawable = context.getResources().getDrawable(R.mipmap.search_del);

        addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textChangedListener != null) {
                    textChangedListener.onTextChangedListener();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including the setText("") from a clear tap, so the icon
                // always follows the current length.
                updateDeleteIcon();
            }
        });

        // Sets the initial icon for any text already present at construction.
        updateDeleteIcon();
    }

    private void updateDeleteIcon() {
        if (length() < 1) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, emptyDrawable, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, deleteDrawable, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit test does not depend on which icon is showing, so a release on the strip while
        // empty still calls setText("") and the clear listener.
        if (deleteDrawable != null && event.getAction() == MotionEvent.ACTION_UP) {
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            Rect rect = new Rect();
            getGlobalVisibleRect(rect);
            // Narrows the rectangle to its right edge. Example: if rect.right is 1000 and dip2px
            // returns 105, the strip is x 895 to 999 over the view's visible height (Rect.contains
            // excludes right and bottom).
            rect.left = rect.right - ScreenUtils.dip2px(getContext(), 35f);
            if (rect.contains(x, y)) {
                // Triggers the TextWatcher, which swaps in the empty icon and fires the
                // text-changed listener before the clear listener runs.
                setText("");
                if (clearListener != null)
                    clearListener.onCleared();
            }
        }
        // Always delegates, so normal cursor and focus handling still happens after a clear.
        return super.onTouchEvent(event);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public void setOnClearListener(OnClearListener clearListener) {
        this.clearListener = clearListener;
    }

    public interface OnClearListener {
        void onCleared();
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setTextChangedListener(OnTextChangedListener linsener) {
        this.textChangedListener = linsener;
    }

    public interface OnTextChangedListener {
        void onTextChangedListener();
    }
}
