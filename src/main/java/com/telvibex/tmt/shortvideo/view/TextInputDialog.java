/*
 * Builds its layout in code: an EditText that takes the remaining width, and a done button. The
 * keyboard's done action, the button, back and a touch outside all end in dismiss, and a single
 * dismiss listener sends the text. The delivered flag is reset by show and set by deliverText, so
 * each showing reports at most once.
 */
package com.telvibex.tmt.shortvideo.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvibex.tmt.utils.ScreenUtils;

/**
 * A one-line text box at the bottom of the screen, over the keyboard, with a done button. The
 * text starts as given and is limited to maxLength characters. However the dialog closes (done,
 * the keyboard's done key, back or a touch outside) the text typed is handed to the callback,
 * once.
 */
public class TextInputDialog extends Dialog {

    private final EditText editText;
    private TextInputCallback textInputCallback;
    /**
     * Reset in show, so a dialog that is shown again reports again.
     */
    private boolean delivered;

    public TextInputDialog(Context context, String text, String hint, int maxLength) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int padding = ScreenUtils.dip2px(context, 8);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(Color.WHITE);

        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setHint(hint);
        // A maxLength of zero or less leaves the length unlimited.
        if (maxLength > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        if (text != null) {
            editText.setText(text);
            // Puts the cursor after the given text, so typing appends to it.
            editText.setSelection(editText.getText().length());
        }
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions fall through, so the EditText handles them in its default
                // way.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        root.addView(editText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        Button doneButton = new Button(context);
        doneButton.setText(android.R.string.ok);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(doneButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        // A cancel also ends in dismiss, so the listener below sends the text in that case too.
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background leaves only the white row, which spans the full
            // width at the bottom.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Opens the keyboard with the dialog and resizes the window so the row stays above it.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                deliverText();
            }
        });
    }

    public void setTextDescInputCallBack(TextInputCallback callback) {
        this.textInputCallback = callback;
    }

    @Override
    public void show() {
        delivered = false;
        super.show();
        // Focus is requested after super.show(), once the window exists, so the keyboard attaches
        // to the EditText.
        editText.requestFocus();
    }

    private void deliverText() {
        if (delivered) {
            return;
        }
        delivered = true;
        if (textInputCallback != null) {
            textInputCallback.onTextInputComplete(editText.getText().toString());
        }
    }

    /**
     * The callback gets the raw text, which may be empty; the result is not trimmed.
     */
    public abstract static class TextInputCallback {
        public abstract void onTextInputComplete(String content);
    }
}
