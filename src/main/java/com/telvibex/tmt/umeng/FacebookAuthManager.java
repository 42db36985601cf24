/*
 * Drives Facebook sign-in through the Umeng share API and reports the user's token and profile to
 * a FacebookLoginCallback. create must run before the other methods because they use shareApi
 * directly, and destroy releases it and closes any progress dialog. verifyFaceBookLogin starts
 * authorization with a listener that shows a cancelable progress dialog on start. On completion it
 * requests platform info through FacebookProfileListener, which reads the current access token and
 * profile and calls the callback. That flow leaves the progress dialog open, so callers close it
 * with dismissProgressDialog or destroy.
 */
package com.telvibex.tmt.umeng;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.telvibex.tmt.utils.UserUtils;
import com.umeng.facebook.AccessToken;
import com.umeng.facebook.Profile;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;

import java.util.Map;

public class FacebookAuthManager {
    private UMShareAPI shareApi = null;
    private ProgressDialog progressDialog = null;
    private AuthListenerAdapter authListener;
    private FacebookProfileListener profileListener;
    /**
     * 用于回调结果的Callback
     */
    private FacebookLoginCallback callback;
    /**
     * Set when the user cancels the progress dialog and reset at each verifyFaceBookLogin; it
     * reaches onFacebookLogin as isCancel.
     */
    private boolean cancelled;

    public FacebookAuthManager() {

    }

    public FacebookAuthManager(FacebookLoginCallback callback) {
        this.callback = callback;
    }

    public void create(Context context) {
        // Calling create again releases the previous instance before getting a new one for the
        // given context.
        if (shareApi == null) {
            shareApi = UMShareAPI.get(context);
        } else {
            shareApi.release();
            shareApi = UMShareAPI.get(context);
        }
    }

    /**
     * Passes activity results on to the Umeng API, which uses them to complete authorization.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        shareApi.onActivityResult(requestCode, resultCode, data);
    }

    public void onSaveInstanceState(Bundle out) {
        shareApi.onSaveInstanceState(out);
    }

    public boolean isAuthFackbook(Activity activity) {
        return shareApi.isAuthorize(activity, SHARE_MEDIA.FACEBOOK);
    }

    public boolean isFackbookInstalled(Activity activity) {
        return shareApi.isInstall(activity, SHARE_MEDIA.FACEBOOK);
    }

    public boolean isFackbookLiteInstalled(Activity activity) {
        return UserUtils.isInstallFaceBookLite(activity);
    }

    public void exitFackbook(Activity activity) {
        shareApi.deleteOauth(activity, SHARE_MEDIA.FACEBOOK, authListener);
    }

    /**
     * 退出登录
     */
    public void exitFackbook(Activity activity, AuthListenerAdapter listener) {
        shareApi.deleteOauth(activity, SHARE_MEDIA.FACEBOOK, listener);
    }

    public void destroy() {
        if (progressDialog != null) {
            SocializeUtils.safeCloseDialog(progressDialog);
            progressDialog = null;
        }
        if (shareApi != null) {
            shareApi.release();
            shareApi = null;
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            SocializeUtils.safeCloseDialog(progressDialog);
            progressDialog = null;
        }
    }

    public void verifyFaceBookLogin(final Activity activity) {
        cancelled = false;// 重置
        // The listener is built once and then reused, so the activity it captures is the one from
        // the first call.
        if (authListener == null) {
            authListener = new AuthListenerAdapter(activity, callback) {

                @Override
                public void onStart(SHARE_MEDIA arg0) {
                    // Does nothing after destroy has cleared shareApi, or when enabled is false.
                    if (shareApi == null || !enabled)
                        return;
                    // 授权开始时显示进度对话框
                    if (progressDialog == null) {
                        // The dialog is created once and shown again on later starts. Touching
                        // outside it does not close it, but cancelling it, for example with back,
                        // sets cancelled.
                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setMessage("Loading");
                        progressDialog
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        cancelled = true;
                                    }
                                });
                    }
                    SocializeUtils.safeShowDialog(progressDialog);
                }

                @Override
                public void onComplete(SHARE_MEDIA arg0, int arg1,
                                       Map<String, String> arg2) {
                    if (shareApi == null || !enabled)
                        return;

                    if (profileListener == null) {
                        profileListener = new FacebookProfileListener(activity,
                                callback);
                    }
                    // Platform info is requested for the same platform that completed
                    // authorization.
                    UMShareAPI.get(activity).getPlatformInfo(activity, arg0,
                            profileListener);
                }
            };
        }
        shareApi.doOauthVerify(activity, SHARE_MEDIA.FACEBOOK, authListener);
    }

    private class FacebookProfileListener extends AuthListenerAdapter {

        public FacebookProfileListener(Activity context,
                                       FacebookLoginCallback callback) {
            super(context, callback);
        }

        @Override
        public void onComplete(SHARE_MEDIA arg0, int arg1, Map<String, String> arg2) {
            // Reads the SDK's current token and profile rather than the map passed in. If either
            // is missing it reports status 1003; otherwise the avatar is the profile picture URI
            // at 150 by 150.
            AccessToken token = AccessToken.getCurrentAccessToken();
            boolean loggedIn = (token != null);
            Profile profile = Profile.getCurrentProfile();

            if (!loggedIn || profile == null) {
                if (callback != null) {
                    callback.onStatusChange(1003, null);
                }
            } else {
                if (callback != null) {
                    callback.onFacebookLogin(token.getToken(), profile.getId(), profile.getName(), profile.getProfilePictureUri(150, 150).toString(), cancelled);
                }
            }
        }
    }
}
