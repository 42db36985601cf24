package com.telvibex.tmt.utils;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘
 */
public class KeyboardUtils {

    /**
     * Hides the soft keyboard. view may be null (getCurrentFocus() often is); the activity's window
     * is used then.
     */
    public static void hideSoftInput(View view, Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        IBinder token = null;
        if (view != null) {
            token = view.getWindowToken();
        }
        if (token == null && activity.getWindow() != null) {
            token = activity.getWindow().getDecorView().getWindowToken();
        }
        if (token != null) {
            imm.hideSoftInputFromWindow(token, 0);
        }
    }

    /**
     * Focuses editText and shows the keyboard for it. Callers open it while their dialog is still
     * being built, so the request waits until the view is attached and laid out.
     */
    public static void openKeybord(final EditText editText, Activity activity) {
        if (editText == null || activity == null) {
            return;
        }
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }
}
