package com.telvibex.tmt;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.bravetra.fine.utils.klog.KLog;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.http.HttpResponseHandler;
import com.telvibex.tmt.http.HttpUtils;
import com.telvibex.tmt.okhttp.StreamUtils;
import com.telvibex.tmt.utils.PreferenceHelper;
import com.telvibex.tmt.utils.UserUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app session token (appToken), which nearly every request carries. It is fetched from
 * ApiParams.appTokenUrl with the app key, the device id and a signature, and kept in the
 * preferences with its expiry. Only one fetch runs at a time.
 */
public class AppTokenManager {

    private static final String TAG = "AppTokenManager";

    private static final MediaType FORM_MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded;");

    private static final AtomicBoolean fetching = new AtomicBoolean(false);

    /**
     * True when a token is stored and not expired. Otherwise a fetch is started (in the background
     * when async is true, else right here, which must not be the main thread) and the result
     * says whether a valid token is there now.
     */
    public static boolean checkApptoken(Context context, boolean async) {
        if (isTokenValid()) {
            return true;
        }
        initApptoken(context, async);
        return isTokenValid();
    }

    /**
     * Fetches a new token. async true enqueues the request and returns at once; false waits for
     * the answer, except on the main thread, where it is enqueued all the same.
     */
    public static void initApptoken(Context context, boolean async) {
        if (!fetching.compareAndSet(false, true)) {
            KLog.d(TAG, "app token fetch already running");
            return;
        }
        final Context ctx = context == null ? App.getApp() : context.getApplicationContext();
        Map<String, String> params = tokenParams();
        if (async || Looper.myLooper() == Looper.getMainLooper()) {
            HttpUtils.post(true, ctx, ApiParams.appTokenUrl, params, new HttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    try {
                        storeToken(content);
                    } finally {
                        fetching.set(false);
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    KLog.e(TAG, "app token request failed");
                    fetching.set(false);
                }
            });
        } else {
            try {
                if (!HttpUtils.isNetworkAvailable(ctx)) {
                    return;
                }
                Request request = new Request.Builder()
                        .url(ApiParams.appTokenUrl)
                        .post(RequestBody.create(FORM_MEDIA_TYPE, HttpUtils.mapToQueryString(params)))
                        .addHeader("Accept-Encoding", "gzip")
                        .build();
                Response response = HttpUtils.getClient(ctx, true).newCall(request).execute();
                try {
                    storeToken(StreamUtils.readStream2String(response.body().byteStream()));
                } finally {
                    response.close();
                }
            } catch (IOException e) {
                KLog.e(TAG, "app token request failed", e);
            } finally {
                fetching.set(false);
            }
        }
    }

    /**
     * Forgets the stored token (the server answered 20001 or none was there) and fetches a new
     * one in the background.
     */
    public static void resetApptoken(Context context) {
        PreferenceHelper p = PreferenceHelper.getInstance();
        p.remove(PreferenceHelper.APP_TOKEN);
        p.remove(PreferenceHelper.APP_TOKEN_VALID);
        p.remove(PreferenceHelper.APP_TOKEN_TIME);
        initApptoken(context, true);
    }

    /**
     * A stored token with no expiry (0) counts as valid until the server rejects it.
     */
    private static boolean isTokenValid() {
        if (TextUtils.isEmpty(UserUtils.getAppToken())) {
            return false;
        }
        long validUntil = PreferenceHelper.getInstance().getLong(PreferenceHelper.APP_TOKEN_VALID, 0L);
        return validUntil <= 0 || System.currentTimeMillis() < validUntil;
    }

    /**
     * appKey, deviceId and sign = lower-case hex MD5 of appKey + deviceId + app secret.
     */
    private static Map<String, String> tokenParams() {
        PreferenceHelper p = PreferenceHelper.getInstance();
        String appKey = p.getAppKey();
        String deviceId = UserUtils.getDeviceId();
        Map<String, String> params = new HashMap<>();
        params.put("appKey", appKey);
        params.put("deviceId", deviceId);
        params.put("sign", UserUtils.stringToMD5(appKey + deviceId + p.getAppSecret()));
        return params;
    }

    /**
     * Stores data.appToken and data.expirationDate from a "200" answer; anything else is logged
     * and changes nothing.
     */
    private static void storeToken(String content) {
        if (TextUtils.isEmpty(content)) {
            KLog.e(TAG, "empty app token answer");
            return;
        }
        try {
            JSONObject json = JSONObject.parseObject(content);
            JSONObject data = json == null ? null : json.getJSONObject("data");
            if (json == null || !"200".equals(json.getString("code")) || data == null) {
                KLog.e(TAG, "app token refused: " + content);
                return;
            }
            String token = data.getString("appToken");
            if (TextUtils.isEmpty(token)) {
                KLog.e(TAG, "no app token in answer");
                return;
            }
            PreferenceHelper p = PreferenceHelper.getInstance();
            p.putString(PreferenceHelper.APP_TOKEN, token);
            p.putLong(PreferenceHelper.APP_TOKEN_VALID, data.getLongValue("expirationDate"));
            p.putLong(PreferenceHelper.APP_TOKEN_TIME, System.currentTimeMillis());
            KLog.i(TAG, "app token stored");
        } catch (Exception e) {
            KLog.e(TAG, "bad app token answer: " + content, e);
        }
    }
}
