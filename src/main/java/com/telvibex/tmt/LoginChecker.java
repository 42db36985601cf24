package com.telvibex.tmt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.bravetra.fine.utils.klog.KLog;
import com.telvibex.tmt.activity.LoginActivity;
import com.telvibex.tmt.eventbus.DismissEvent;
import com.telvibex.tmt.utils.PreferenceHelper;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.technow.tmt.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Sign-in gates for actions that need a user: search, album, report, saving a draft, uploads and
 * the follow feed.
 */
public class LoginChecker {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * True when a user is signed in. Otherwise shows "log in first", opens LoginActivity and
     * returns false.
     */
    public static boolean checkLogin(Context context) {
        if (UserUtils.isLogin()) {
            return true;
        }
        ToastUtils.showMessage(context, R.string.bbclip_login_first);
        openLogin(context);
        return false;
    }

    /**
     * True when a user is signed in and the stored session expiry (milliseconds, 0 = none sent)
     * has not passed. With gotoLogin, a missing session opens LoginActivity as checkLogin does and
     * an expired one goes through gotoLogoutLogin.
     */
    public static boolean checkLoginValid(Context context, boolean gotoLogin) {
        if (!UserUtils.isLogin()) {
            if (gotoLogin) {
                ToastUtils.showMessage(context, R.string.bbclip_login_first);
                openLogin(context);
            }
            return false;
        }
        long validUntil = PreferenceHelper.getInstance().getLong(PreferenceHelper.AUTH_TOKEN_VALID, 0L);
        if (validUntil > 0 && System.currentTimeMillis() >= validUntil) {
            KLog.i("LoginChecker", "session expired at " + validUntil);
            if (gotoLogin) {
                gotoLogoutLogin(context);
            }
            return false;
        }
        return true;
    }

    /**
     * The session has expired (server code 20002, or the stored expiry passed): shows "login
     * expired", then signs out and opens LoginActivity. While the home screen is alive it does
     * this itself on DismissEvent (server logout, screen reset, login); otherwise the session is
     * dropped here. Safe to call from any thread.
     */
    public static void gotoLogoutLogin(final Context context) {
        final Context appContext = context.getApplicationContext();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showMessage(appContext, R.string.toast_login_expired);
                EventBus bus = EventBus.getDefault();
                if (bus.hasSubscriberForEvent(DismissEvent.class)) {
                    bus.post(new DismissEvent());
                } else {
                    UserUtils.deleteAuthInfo();
                    openLogin(appContext);
                }
            }
        });
    }

    private static void openLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
