package com.telvibex.tmt;

import android.content.Context;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.bravetra.fine.utils.klog.KLog;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.http.HttpCallback;
import com.telvibex.tmt.http.HttpUtils;
import com.telvibex.tmt.utils.AppUtils;
import com.telvibex.tmt.utils.PreferenceHelper;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.view.LeftView;
import com.technow.tmt.R;

/**
 * The invite link and its statistics.
 *
 * buildDeepLink makes the link locally: the app's share page (string share_app_link_default)
 * with the campaign and the inviting user as query parameters, for example
 * {@code <share page>?activityId=A1&inviterId=U7}. The share page sends visitors to the app
 * store or, when the app is installed, into the app; the install then carries the link, which is
 * read back through UserUtils.getDynamiclink().
 *
 * The statistics go to the backend: each share of a link (uploadShareLinkUrl) and, once, the
 * next-day return of a user who installed through one (uploadShareNextDayLeftUrl).
 */
public class DeepLinkBuilder {

    public static final String PARAM_ACTIVITY_ID = "activityId";
    public static final String PARAM_INVITER_ID = "inviterId";

    private static final String TAG = "DeepLinkBuilder";
    private static final String CLIENT_TYPE = "android";

    private DeepLinkBuilder() {
    }

    /**
     * Builds the invite link for the campaign activityId shared by userId and hands it to the
     * callback at once. onDeepLinkFailed is called instead when either id is blank or the share
     * page is not configured.
     */
    public static void buildDeepLink(Context context, String activityId, String userId,
                                     LeftView.DeepLinkCallback callback) {
        if (callback == null) {
            return;
        }
        String sharePage = context.getString(R.string.share_app_link_default);
        if (StringUtils.isBlank(activityId) || StringUtils.isBlank(userId) || StringUtils.isBlank(sharePage)) {
            KLog.e(TAG, "cannot build link: activityId=" + activityId + " userId=" + userId);
            callback.onDeepLinkFailed();
            return;
        }
        String link = Uri.parse(sharePage).buildUpon()
                .appendQueryParameter(PARAM_ACTIVITY_ID, activityId)
                .appendQueryParameter(PARAM_INVITER_ID, userId)
                .build()
                .toString();
        KLog.i(TAG, "link: " + link);
        callback.onDeepLinkScuccess(link);
    }

    /**
     * Reports that link was shared to sharedTo (the share target's name). Nothing is sent
     * without an app token or a link.
     */
    public static void statisticRecommendShare(Context context, String sharedTo, String link) {
        String appToken = UserUtils.getAppToken();
        if (StringUtils.isBlank(appToken) || StringUtils.isBlank(link)) {
            return;
        }
        HttpUtils.getRequestData(true, ApiParams.uploadShareLinkUrl, context,
                ApiParams.uploadShareLinkParam(appToken, CLIENT_TYPE, AppUtils.getVersionName(context), sharedTo, link),
                new LogCallback("share"));
    }

    /**
     * Reports, once per install, that a user who came through an invite link is back on another
     * day. Does nothing when the app was not installed through a link, or once a report has been
     * accepted.
     */
    public static void statisticRecommendRetention(Context context) {
        final PreferenceHelper prefs = PreferenceHelper.getInstance();
        if (prefs.getBoolean(PreferenceHelper.KEY_RECOMMEND_RETENTION, false)) {
            return;
        }
        String link = UserUtils.getDynamiclink();
        String appToken = UserUtils.getAppToken();
        if (StringUtils.isBlank(link) || StringUtils.isBlank(appToken)) {
            return;
        }
        HttpUtils.getRequestData(true, ApiParams.uploadShareNextDayLeftUrl, context,
                ApiParams.getUploadShareNextDayLeftParam(appToken, CLIENT_TYPE, AppUtils.getVersionName(context),
                        UserUtils.getDeviceId(), link),
                new LogCallback("retention") {
                    @Override
                    protected void onAccepted() {
                        prefs.putBoolean(PreferenceHelper.KEY_RECOMMEND_RETENTION, true);
                    }
                });
    }

    /**
     * Logs the reply; onAccepted runs when the body's code is "200".
     */
    private static class LogCallback implements HttpCallback {
        private final String what;

        LogCallback(String what) {
            this.what = what;
        }

        protected void onAccepted() {
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            try {
                JSONObject object = JSONObject.parseObject(content);
                if (object != null && "200".equals(object.getString("code"))) {
                    onAccepted();
                    return;
                }
            } catch (Throwable e) {
                KLog.e(TAG, what + " reply unreadable: " + e);
                return;
            }
            KLog.e(TAG, what + " rejected: " + content);
        }

        @Override
        public void onFailure(Exception exception) {
            KLog.e(TAG, what + " failed: " + exception);
        }
    }
}
