package com.telvibex.tmt.utils;

import android.os.Build;

/**
 * 设备相关
 */
public class DeviceUtils {

    /**
     * A translucent status bar (and so immersive layouts) needs API 19.
     */
    public static boolean canImmersive() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
