/*
 * Base UMAuthListener that passes results to a FacebookLoginCallback: a cancel goes out as status
 * 1004, and an error is logged with its platform and throwable, then sent as status 1003. Start
 * and completion do nothing here, so subclasses supply those steps.
 */
package com.telvibex.tmt.umeng;

import android.app.Activity;

import com.bravetra.fine.utils.klog.KLog;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class AuthListenerAdapter implements UMAuthListener {

    protected Activity activity;
    /**
     * 用于回调结果的Callback
     */
    protected FacebookLoginCallback callback;

    /**
     * Not read here; subclasses check it, so setting it false silences their onStart and
     * onComplete.
     */
    protected boolean enabled = true;// 默认启用

    public AuthListenerAdapter(Activity context, FacebookLoginCallback callback) {
        this.callback = callback;
        activity = context;
    }

    @Override
    public void onCancel(SHARE_MEDIA arg0, int arg1) {
        if (callback != null) {
            callback.onStatusChange(1004, null);
        }
    }

    @Override
    public void onComplete(SHARE_MEDIA arg0, int arg1, Map<String, String> arg2) {

    }

    @Override
    public void onError(SHARE_MEDIA arg0, int arg1, Throwable arg2) {
        if (callback != null) {
            KLog.e(arg0 + "  " + arg2);
            callback.onStatusChange(1003, null);
        }
    }

    @Override
    public void onStart(SHARE_MEDIA arg0) {
    }

}
