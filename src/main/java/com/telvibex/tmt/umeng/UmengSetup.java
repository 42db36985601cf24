/*
 * Holds two static Umeng hooks, init and onAppStart, both with empty bodies.
 */
package com.telvibex.tmt.umeng;

import android.content.Context;

/**
 * 友盟一些配置设置
 */
public class UmengSetup {

    public static void init(Context context) {
    }

    public static void onAppStart(Context context) {
    }

}
