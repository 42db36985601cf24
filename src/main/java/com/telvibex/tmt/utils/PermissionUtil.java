/*
 * Reports whether the app holds a runtime permission by calling
 * Context.checkCallingOrSelfPermission through reflection on Android M and later.
 */
package com.telvibex.tmt.utils;

import android.content.Context;
import android.os.Build;

public class PermissionUtil {
    public static final String PERMISSION_READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static final String PERMISSION_READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    public static final int PERMISSION_GRANTED = 0;
    public static final int PERMISSION_DENIED = 1;

    public static boolean checkSelfPermission(Context context, String permission) {
        boolean allow = false;
        // Below M, permissions are granted at install time, so the method returns true without
        // checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Object checkObj = ReflectUtils.performMethod(context, "checkCallingOrSelfPermission", new Class[]{String.class}, new Object[]{permission});
            // Only an Integer result other than 0 denies; a null or non-Integer reflection result
            // falls through to true.
            if (checkObj != null && checkObj instanceof Integer) {
                int checkObjV = (int) checkObj;
                if (checkObjV != PERMISSION_GRANTED) {
                    return allow;
                }
            }
        }

        return true;
    }

}
