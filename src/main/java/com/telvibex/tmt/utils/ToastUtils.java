/*
 * Shows short messages through App.getApp(), so the Context passed to showMessage and showWarning
 * is ignored. Each show first cancels both held toasts, so at most one toast from this class is
 * visible at a time. The two static fields keep the current toast only so that cancel() can
 * dismiss it.
 */
package com.telvibex.tmt.utils;

import android.content.Context;
import android.widget.Toast;

import com.telvibex.tmt.App;

public class ToastUtils {
    private static Toast infoToast;
    private static Toast warningToast;

    public static void showMessage(Context context, int resId){
        info(resId);
    }

    public static void showWarning(Context context, int resId){
        warning(resId);
    }

    public static void info(String msg){
        cancel();
        infoToast = ToastBuilder.info(App.getApp(), msg, false);
        infoToast.show();
    }

    /**
     * Resolves the string with the application context, then takes the same path as the String
     * overload.
     */
    public static void info(int resId){
        info(App.getApp().getString(resId));
    }

    public static void warning(int resId){
        cancel();
        warningToast = ToastBuilder.warning(App.getApp(), resId);
        warningToast.show();
    }

    public static void showMessage(Context context,String msg){
        info(msg);
    }

    public static void cancel(){
        if(infoToast != null){
            infoToast.cancel();
            infoToast = null;
        }
        if(warningToast != null){
            warningToast.cancel();
            warningToast = null;
        }
    }
}
