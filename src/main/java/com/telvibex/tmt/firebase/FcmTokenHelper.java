/*
 * Uploads the device's Firebase messaging token to the app server once per distinct token.
 * sendFCMToken skips the upload only when the stored token matches and the stored sent flag is
 * set. Otherwise it records the new token, clears the flag and sends the request, and a successful
 * response sets the flag again. checkFCMToken passes it the stored token or, when none is stored,
 * the one Firebase currently holds.
 */
package com.telvibex.tmt.firebase;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.http.HttpResponseHandler;
import com.telvibex.tmt.http.HttpUtils;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.bravetra.fine.utils.klog.KLog;

import java.io.IOException;

import okhttp3.Request;

public class FcmTokenHelper {

    private static final String TAG = "FCM";

    public static void sendFCMToken(Context context, String refreshedToken) {
        if (!StringUtils.isBlank(refreshedToken)) {
            // If you want to send messages to this application instance or
            // manage this apps subscriptions on the server side, send the
            // Instance ID token to your app server.

            boolean isSent = UserUtils.getFCMSend();
            // Both conditions are needed to skip the upload: a matching token whose last upload
            // never succeeded is sent again.
            if (isSent) {
                String token = UserUtils.getFCMToken();
                if (refreshedToken.equals(token)) {
                    return;
                }
            }
            // The flag is cleared before the request, so a failed or unanswered upload leaves it
            // false and the next call with the same token retries.
            UserUtils.setFCMSend(false);
            UserUtils.setFCMToken(refreshedToken);

            KLog.e(TAG, "send token:" + refreshedToken);

            HttpUtils.getRequestData(true, ApiParams.uploadAppInfoUrl, context,
                    ApiParams.uploadAppInfoParam(context, UserUtils.getAppToken(), UserUtils.getAuthUserId()),
                    new HttpResponseHandler() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                        }

                        @Override
                        public void onSuccess(int statusCode, String content) {

                            try {
                                JSONObject object = JSONObject.parseObject(content);
                                String code = object.getString("code");

                                // Only a body whose "code" field is the string "200" counts as
                                // sent. Any other code, or a body that fails to parse, leaves the
                                // flag false.
                                if (code != null && "200".equals(code)) {
                                    UserUtils.setFCMSend(true);
                                }

                            } catch (Throwable e) {
                                e.printStackTrace();
                            }

                        }
                    });
        }
    }

    public static void checkFCMToken(Context context){
        String token = UserUtils.getFCMToken();
        // A blank stored token falls back to Firebase. If that result is also blank, sendFCMToken
        // does nothing.
        if(StringUtils.isBlank(token)) {
            token = FirebaseInstanceId.getInstance().getToken();
        }
        sendFCMToken(context,token);
    }
}
