package com.telvibex.tmt.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Builds the app's toasts; the caller shows them.
 */
public class ToastBuilder {

    /**
     * A plain message toast, long when longDuration is true.
     */
    public static Toast info(Context context, String message, boolean longDuration) {
        return Toast.makeText(context, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    /**
     * A warning toast from a string resource; warnings stay up longer than messages.
     */
    public static Toast warning(Context context, int resId) {
        return Toast.makeText(context, resId, Toast.LENGTH_LONG);
    }
}
