/*
 * Static helper that copies text to the system clipboard. The class itself cannot be instantiated.
 */
package com.telvibex.tmt.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public final class ClipboardUtils {

    private ClipboardUtils() {
        // Throws even when called through reflection.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /** Puts text on the system clipboard as plain text. */
    public static void copyText(Activity activity, String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard service may be null, in which case nothing is copied.
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }
}
