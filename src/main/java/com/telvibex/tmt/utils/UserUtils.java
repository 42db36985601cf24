package com.telvibex.tmt.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bravetra.fine.utils.klog.KLog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.telvibex.tmt.App;
import com.telvibex.tmt.activity.BaseActivity;
import com.telvibex.tmt.bean.comment.CommentContent;
import com.telvibex.tmt.bean.user.UserModel;
import com.telvibex.tmt.okhttp.DownloadManager;
import com.telvibex.tmt.umeng.ShareHelper;
import com.technow.tmt.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * The signed-in session and the per-user flags, all kept in PreferenceHelper's default file, plus
 * small helpers the screens share.
 */
public class UserUtils {

    private static final String TAG = "UserUtils";

    /**
     * A well-known ANDROID_ID that many devices of one old model share; it is not used as an id.
     */
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

    private static final String FACEBOOK_LITE_PACKAGE = "com.facebook.lite";
    private static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";

    private static final int[] WORK_ITEM_BGS = {
            R.drawable.work_item_bg, R.drawable.work_item_bg2, R.drawable.work_item_bg3, R.drawable.work_item_bg4
    };
    private static final int[] MUSIC_BGS = {
            R.mipmap.music_tag_bollywood_bg, R.mipmap.music_tag_effects_bg, R.mipmap.music_tag_fun_bg,
            R.mipmap.music_tag_love_bg, R.mipmap.music_tag_remix_bg, R.mipmap.music_tag_sad_bg
    };

    private static final Pattern LINE_BREAKS = Pattern.compile("[\\t\\r\\n]+");
    private static final Random RANDOM = new Random();

    private static PreferenceHelper prefs() {
        return PreferenceHelper.getInstance();
    }

    // ------------------------------------------------------------------ session

    /**
     * Signed in means an auth token is stored. Its expiry is checked by the server (code 20002).
     */
    public static boolean isLogin() {
        return !TextUtils.isEmpty(getAuthToken());
    }

    public static String getAuthToken() {
        return prefs().getString(PreferenceHelper.KEY_AUTH_TOKEN, "");
    }

    public static String getAuthUserId() {
        return prefs().getString(PreferenceHelper.KEY_AUTH_USER_ID, "");
    }

    /**
     * The local account the drafts and sent videos belong to: the phone number, the Facebook id or
     * the device's guest id.
     */
    public static String getAccountID() {
        return prefs().getString(PreferenceHelper.KEY_ACCOUNT_ID, "");
    }

    /**
     * Stores a fresh session. loginType is the sign-in request code (18 Facebook, 19 phone and
     * password, 61 guest). A null value removes that entry.
     */
    public static void saveAuthInfo(String accountID, long expirationDate, String phoneCode, String userName,
                                    String password, String authToken, String userId, String nickName,
                                    String headUrl, int loginType, boolean isBind) {
        PreferenceHelper p = prefs();
        p.putString(PreferenceHelper.KEY_ACCOUNT_ID, accountID);
        p.putLong(PreferenceHelper.AUTH_TOKEN_VALID, expirationDate);
        p.putLong(PreferenceHelper.AUTH_TOKEN_TIME, System.currentTimeMillis());
        p.putString(PreferenceHelper.KEY_COUNTRY_CODE, phoneCode);
        p.putString(PreferenceHelper.KEY_USERNAME, userName);
        p.putString(PreferenceHelper.KEY_BPD, password);
        p.putString(PreferenceHelper.KEY_AUTH_TOKEN, authToken);
        p.putString(PreferenceHelper.KEY_AUTH_USER_ID, userId);
        p.putString(PreferenceHelper.KEY_NICKNAME, nickName);
        p.putString(PreferenceHelper.KEY_HEAD_URL, headUrl);
        p.putInt(PreferenceHelper.KEY_LOGIN_TYPE, loginType);
        p.putBoolean(PreferenceHelper.KEY_BIND, isBind);
    }

    /**
     * Ends the session. The user name, country code and login type stay, so the password sign-in
     * screen can offer the last phone number again; the password goes.
     */
    public static void deleteAuthInfo() {
        PreferenceHelper p = prefs();
        p.remove(PreferenceHelper.KEY_AUTH_TOKEN);
        p.remove(PreferenceHelper.KEY_AUTH_USER_ID);
        p.remove(PreferenceHelper.KEY_ACCOUNT_ID);
        p.remove(PreferenceHelper.AUTH_TOKEN_VALID);
        p.remove(PreferenceHelper.AUTH_TOKEN_TIME);
        p.remove(PreferenceHelper.KEY_BPD);
        p.remove(PreferenceHelper.KEY_NICKNAME);
        p.remove(PreferenceHelper.KEY_HEAD_URL);
        p.remove(PreferenceHelper.KEY_LAST_HEAD);
        p.remove(PreferenceHelper.KEY_BIND);
    }

    /**
     * 18, 19 or 61 (see saveAuthInfo); 0 before any sign-in.
     */
    public static int getLoginType() {
        return prefs().getInt(PreferenceHelper.KEY_LOGIN_TYPE, 0);
    }

    public static boolean isBind() {
        return prefs().getBoolean(PreferenceHelper.KEY_BIND, false);
    }

    /**
     * Marks the signed-in account as bound to a phone number.
     */
    public static void updateBind() {
        prefs().putBoolean(PreferenceHelper.KEY_BIND, true);
    }

    public static String getUserName() {
        return prefs().getString(PreferenceHelper.KEY_USERNAME, "");
    }

    public static void updateUserName(String userName) {
        prefs().putString(PreferenceHelper.KEY_USERNAME, userName);
    }

    public static String getPassword() {
        return prefs().getString(PreferenceHelper.KEY_BPD, "");
    }

    public static void updatePassword(String password) {
        prefs().putString(PreferenceHelper.KEY_BPD, password);
    }

    public static String getCountryCode() {
        return prefs().getString(PreferenceHelper.KEY_COUNTRY_CODE, "");
    }

    public static void updateCountryCode(String countryCode) {
        prefs().putString(PreferenceHelper.KEY_COUNTRY_CODE, countryCode);
    }

    public static String getNickName() {
        return prefs().getString(PreferenceHelper.KEY_NICKNAME, "");
    }

    public static void updateNickName(String nickName) {
        prefs().putString(PreferenceHelper.KEY_NICKNAME, nickName);
    }

    public static String getHeadUrl() {
        return prefs().getString(PreferenceHelper.KEY_HEAD_URL, "");
    }

    public static void updateHeadUrl(String headUrl) {
        prefs().putString(PreferenceHelper.KEY_HEAD_URL, headUrl);
    }

    /**
     * The name of the head image uploaded last (with its "?t=" stamp).
     */
    public static void setLastUploadHeadName(String headName) {
        prefs().putString(PreferenceHelper.KEY_LAST_HEAD, headName);
    }

    /**
     * Of two head URLs for one user, returns the newer: the one whose "t" stamp is larger. With
     * equal or missing stamps the first (the one just received) wins; an empty one never does.
     * For example "a.jpg?t=5" and "b.jpg?t=9" give "b.jpg?t=9".
     */
    public static String checkHeadUrl(String headUrl, String userHeadUrl) {
        if (TextUtils.isEmpty(headUrl)) {
            return userHeadUrl == null ? "" : userHeadUrl;
        }
        if (TextUtils.isEmpty(userHeadUrl)) {
            return headUrl;
        }
        return headStamp(userHeadUrl) > headStamp(headUrl) ? userHeadUrl : headUrl;
    }

    private static long headStamp(String url) {
        try {
            String t = Uri.parse(url).getQueryParameter("t");
            return t == null ? 0L : Long.parseLong(t);
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * The app session token from AppTokenManager; "" until one was fetched.
     */
    public static String getAppToken() {
        return prefs().getString(PreferenceHelper.APP_TOKEN, "");
    }

    /**
     * The key for the request body cipher: a stored key when the server sent one, otherwise the
     * app secret.
     */
    public static String getDesKey() {
        String key = prefs().getString(PreferenceHelper.KEY_BBCSEC, "");
        if (TextUtils.isEmpty(key)) {
            key = prefs().getAppSecret();
        }
        return key;
    }

    // ------------------------------------------------------------------ device and push

    /**
     * A stable id for this install: ANDROID_ID, or a random UUID when there is none. It is stored
     * the first time, so it never changes afterwards.
     */
    public static String getDeviceId() {
        String id = prefs().getString(PreferenceHelper.KEY_COMMENT_DEVICE_ID, "");
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(App.getApp().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            KLog.e(TAG, e);
        }
        if (TextUtils.isEmpty(androidId) || BROKEN_ANDROID_ID.equals(androidId)) {
            id = UUID.randomUUID().toString().replace("-", "");
        } else {
            id = androidId;
        }
        prefs().putString(PreferenceHelper.KEY_COMMENT_DEVICE_ID, id);
        return id;
    }

    /**
     * The guest account name; the same stable id as getDeviceId.
     */
    public static String getUniqueId() {
        return getDeviceId();
    }

    /**
     * The name a guest's comments go out under; "" when none is set.
     */
    public static String getAnonymous() {
        return prefs().getString(PreferenceHelper.KEY_COMMENT_ANONYMOUS, "");
    }

    /**
     * The invite link (share code) the app was installed through; "" when none.
     */
    public static String getDynamiclink() {
        return prefs().getString(PreferenceHelper.KEY_DYNAMIC_LINK, "");
    }

    /**
     * The push token. ApiParams reads the same "refreshedToken" entry for sign-in and app info.
     */
    public static String getFCMToken() {
        return prefs().getString(PreferenceHelper.KEY_REFRESHED_TOKEN, "");
    }

    public static void setFCMToken(String token) {
        prefs().putString(PreferenceHelper.KEY_REFRESHED_TOKEN, token);
    }

    /**
     * Whether the current push token has reached the server.
     */
    public static boolean getFCMSend() {
        return prefs().getBoolean(PreferenceHelper.KEY_FCM_TOKEN_SEND, false);
    }

    public static void setFCMSend(boolean sent) {
        prefs().putBoolean(PreferenceHelper.KEY_FCM_TOKEN_SEND, sent);
    }

    /**
     * A new notification id each call: 1, 2, 3 ..., wrapping back to 1.
     */
    public static synchronized int makeNotifyId() {
        int id = prefs().getInt(PreferenceHelper.KEY_NOTIFY_ID, 0) + 1;
        if (id < 1 || id == Integer.MAX_VALUE) {
            id = 1;
        }
        prefs().putInt(PreferenceHelper.KEY_NOTIFY_ID, id);
        return id;
    }

    /**
     * 1 on a phone model the server lists as weak, -1 on any other, 0 before the server said.
     */
    public static int isLowDevice() {
        return prefs().getInt(PreferenceHelper.KEY_LOW_DEVICE, 0);
    }

    public static void setLowDevice(int lowDevice) {
        prefs().putInt(PreferenceHelper.KEY_LOW_DEVICE, lowDevice);
    }

    // ------------------------------------------------------------------ notices and settings

    public static boolean hasNewAttentionMessage() {
        return prefs().getBoolean(PreferenceHelper.KEY_NEW_ATTENTION, false);
    }

    public static void setNewAttentionMessage(boolean hasNew) {
        prefs().putBoolean(PreferenceHelper.KEY_NEW_ATTENTION, hasNew);
    }

    public static boolean hasNewCommentMessage() {
        return prefs().getBoolean(PreferenceHelper.KEY_NEW_COMMENT, false);
    }

    public static void setNewCommentMessage(boolean hasNew) {
        prefs().putBoolean(PreferenceHelper.KEY_NEW_COMMENT, hasNew);
    }

    public static boolean hasNewLikeMessage() {
        return prefs().getBoolean(PreferenceHelper.KEY_NEW_LIKE, false);
    }

    public static void setNewLikeMessage(boolean hasNew) {
        prefs().putBoolean(PreferenceHelper.KEY_NEW_LIKE, hasNew);
    }

    /**
     * Push switches; both are on until turned off.
     */
    public static boolean getSystemNotifyStatus() {
        return prefs().getBoolean(PreferenceHelper.KEY_SYSTEM_NOTIFY_STATUS, true);
    }

    public static void setSystemNotifyStatus(boolean on) {
        prefs().putBoolean(PreferenceHelper.KEY_SYSTEM_NOTIFY_STATUS, on);
    }

    public static boolean getOfficialNotifyStatus() {
        return prefs().getBoolean(PreferenceHelper.KEY_OFFICIAL_NOTIFY_STATUS, true);
    }

    public static void setOfficialNotifyStatus(boolean on) {
        prefs().putBoolean(PreferenceHelper.KEY_OFFICIAL_NOTIFY_STATUS, on);
    }

    /**
     * Privacy: whether anyone may see the fans and the follow lists. Both are open until changed.
     */
    public static boolean getAllowFansStatus() {
        return prefs().getBoolean(PreferenceHelper.KEY_ALLOW_FANS_STATUS, true);
    }

    public static void setAllowFansStatus(boolean allow) {
        prefs().putBoolean(PreferenceHelper.KEY_ALLOW_FANS_STATUS, allow);
    }

    public static boolean getAllowFollowStatus() {
        return prefs().getBoolean(PreferenceHelper.KEY_ALLOW_FOLLOW_STATUS, true);
    }

    public static void setAllowFollowStatus(boolean allow) {
        prefs().putBoolean(PreferenceHelper.KEY_ALLOW_FOLLOW_STATUS, allow);
    }

    public static boolean getRecUserFollowClicked() {
        return prefs().getBoolean(PreferenceHelper.KEY_REC_USER_FOLLOW_CLICKED, false);
    }

    public static void setRecUserFollowClicked(boolean clicked) {
        prefs().putBoolean(PreferenceHelper.KEY_REC_USER_FOLLOW_CLICKED, clicked);
    }

    /**
     * When the recommended users were last fetched (ms); 0 never.
     */
    public static long getRecUserSyncTime() {
        return prefs().getLong(PreferenceHelper.REC_USER_SYNC_TIME, 0L);
    }

    public static void setRecUserSyncTime() {
        prefs().putLong(PreferenceHelper.REC_USER_SYNC_TIME, System.currentTimeMillis());
    }

    /**
     * Whether sign-up asks for the slider captcha (server switch).
     */
    public static boolean getSliderCaptchaSwitchStatus() {
        return prefs().getBoolean(PreferenceHelper.KEY_SLIDER_CAPTCHA_SWITCH_STATUS, false);
    }

    public static void setSliderCaptchaSwitchStatus(boolean on) {
        prefs().putBoolean(PreferenceHelper.KEY_SLIDER_CAPTCHA_SWITCH_STATUS, on);
    }

    /**
     * Least seconds between two feedback posts, as the server sent it; "" for no limit.
     */
    public static String getFeedbackIntervalTimes() {
        return prefs().getString(PreferenceHelper.KEY_FEEDBACK_INTERVAL_TIMES, "");
    }

    public static void setFeedbackIntervalTimes(String seconds) {
        prefs().putString(PreferenceHelper.KEY_FEEDBACK_INTERVAL_TIMES, seconds);
    }

    /**
     * When feedback was last posted (ms); 0 never.
     */
    public static long getFeedbackTime() {
        return prefs().getLong(PreferenceHelper.KEY_FEEDBACK_TIME, 0L);
    }

    public static void setFeedbackTime() {
        prefs().putLong(PreferenceHelper.KEY_FEEDBACK_TIME, System.currentTimeMillis());
    }

    /**
     * The VIP help page content from the server config (JSON text).
     */
    public static String getVipInfo() {
        return prefs().getString(PreferenceHelper.KEY_VIP_INFO, "");
    }

    public static void setVipInfo(String info) {
        prefs().putString(PreferenceHelper.KEY_VIP_INFO, info);
    }

    // ------------------------------------------------------------------ campaigns

    /**
     * Seconds of video watched toward the red-packet reward.
     */
    public static int getPlayVideoTime() {
        return prefs().getInt(PreferenceHelper.KEY_PLAYVIDEO_TIME, 0);
    }

    public static void setPlayVideoTime(int seconds) {
        prefs().putInt(PreferenceHelper.KEY_PLAYVIDEO_TIME, seconds);
    }

    /**
     * Seconds to watch for the reward, as the server set it.
     */
    public static int getPlayVideoTotalTime() {
        return prefs().getInt(PreferenceHelper.KEY_PLAYVIDEO_TOTAL_TIME, 0);
    }

    public static void setPlayVideoTotalTime(int seconds) {
        prefs().putInt(PreferenceHelper.KEY_PLAYVIDEO_TOTAL_TIME, seconds);
    }

    public static boolean getPlayVideoActivityStatus() {
        return prefs().getBoolean(PreferenceHelper.KEY_PLAYVIDEO_ACTIVITIES_STATUS, false);
    }

    public static void setPlayVideoActivityStatus(boolean on) {
        prefs().putBoolean(PreferenceHelper.KEY_PLAYVIDEO_ACTIVITIES_STATUS, on);
    }

    public static boolean getPublishWorkActivityStatus() {
        return prefs().getBoolean(PreferenceHelper.PUBLISH_WORK_ACTIVITIES_STATUS, false);
    }

    public static void setPublishWorkActivityStatus(boolean on) {
        prefs().putBoolean(PreferenceHelper.PUBLISH_WORK_ACTIVITIES_STATUS, on);
    }

    /**
     * Stamps the time the banners were last fetched.
     */
    public static void setActivitesSyncTime() {
        prefs().putLong(PreferenceHelper.ACTIVITIES_SYNC_TIME, System.currentTimeMillis());
    }

    public static void setActivitesFirst(boolean first) {
        prefs().putBoolean(PreferenceHelper.ACTIVITIES_FIRST_START, first);
    }

    /**
     * When an activity banner was last opened by itself (ms); 0 never.
     */
    public static long getActivitesStartTime() {
        return prefs().getLong(PreferenceHelper.ACTIVITIES_START_TIME, 0L);
    }

    public static void setActivitesStartTime() {
        prefs().putLong(PreferenceHelper.ACTIVITIES_START_TIME, System.currentTimeMillis());
    }

    public static long getLastCashOutSuccessTimeStamp() {
        return prefs().getLong(PreferenceHelper.KEY_LAST_CASH_OUT_SUCCESS_TIME_STAMP, 0L);
    }

    public static void setLastCashOutSuccessTimeStamp(long timeStamp) {
        prefs().putLong(PreferenceHelper.KEY_LAST_CASH_OUT_SUCCESS_TIME_STAMP, timeStamp);
    }

    // ------------------------------------------------------------------ text and numbers

    /**
     * Counts for display: 999 stays "999", 1250 gives "1.2k", 3400000 gives "3.4m". The decimal is
     * cut, not rounded, so 999999 shows "999.9k", and ".0" is dropped ("2k").
     */
    public static String formatLikeCount(long count) {
        if (count < 1000) {
            return String.valueOf(Math.max(0, count));
        }
        if (count < 1000000) {
            return oneDecimal(count / 100) + "k";
        }
        return oneDecimal(count / 100000) + "m";
    }

    private static String oneDecimal(long tenths) {
        long whole = tenths / 10;
        long fraction = tenths % 10;
        return fraction == 0 ? String.valueOf(whole) : whole + "." + fraction;
    }

    /**
     * Lower-case hex MD5, used for file names and to tell whether server data changed.
     */
    public static String stringToMD5(String text) {
        return EncryptUtils.get32MD5(text);
    }

    /**
     * Turns each run of tabs and line breaks into one space, so a comment or description stays on
     * one line; "a\n\nb" gives "a b". Ordinary spaces are kept. null gives "".
     */
    public static String replaceBlank(String text) {
        if (text == null) {
            return "";
        }
        return LINE_BREAKS.matcher(text).replaceAll(" ");
    }

    /**
     * 0 when the text is empty or not a number.
     */
    public static float parseStr2Float(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0f;
        }
        try {
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            KLog.e(TAG, e);
            return 0f;
        }
    }

    /**
     * 0 when the text is empty or not a whole number.
     */
    public static long parseStr2Long(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0L;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            KLog.e(TAG, e);
            return 0L;
        }
    }

    /**
     * Display length of a name: a Latin-1 character counts 1, anything wider (Chinese, emoji) 2.
     */
    public static int getLength(String text) {
        if (text == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            length += cp <= 0xff ? 1 : 2;
            i += Character.charCount(cp);
        }
        return length;
    }

    /**
     * Timing for the upload progress bar from the video size: {first phase ms, second phase ms}.
     * The estimate assumes about 200 KB/s; the first phase (to 30%) takes 30% of it, at least 3 s,
     * and the whole bar at least 8 s and at most 2 minutes.
     */
    public static int[] getTimes(long size) {
        long estimate = Math.max(0L, size) / 200L; // bytes at 200 bytes per ms
        long second = Math.min(120000L, Math.max(8000L, estimate));
        long first = Math.max(3000L, second * 3 / 10);
        return new int[]{(int) first, (int) second};
    }

    /**
     * A bundled JSON asset as text; name may leave out ".json". null when there is no such asset.
     */
    public static String getConfigJSON(Context context, String name) {
        String json = readAsset(context, name);
        if (json == null && !name.endsWith(".json")) {
            json = readAsset(context, name + ".json");
        }
        return json;
    }

    private static String readAsset(Context context, String name) {
        InputStream is = null;
        try {
            is = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            KLog.e(TAG, "no asset " + name);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * What a comment row shows: {kind, name, head url}. Kind "1" is the signed-in user's own
     * comment (own nickname and head, deletable); "0" someone else's comment on the signed-in
     * user's video (deletable by the video's owner); "2" any other. videoOwner is the author of
     * the video the comments belong to.
     */
    public static String[] getRealNameHead(Context context, UserModel videoOwner, CommentContent comment) {
        String authorId = comment.getAuthor().getId();
        String name = comment.getAuthor().getName();
        String head = null;
        if (comment.getAuthor().getCommentAvatar() != null) {
            head = comment.getAuthor().getCommentAvatar().getCache();
        }
        if (TextUtils.isEmpty(head)) {
            head = comment.getAuthor().getProfileUrl();
        }

        String kind = "2";
        String me = getAuthUserId();
        if (isLogin() && !TextUtils.isEmpty(me)) {
            if (me.equals(authorId)) {
                kind = "1";
                if (!TextUtils.isEmpty(getNickName())) {
                    name = getNickName();
                }
                if (!TextUtils.isEmpty(getHeadUrl())) {
                    head = getHeadUrl();
                }
            } else if (videoOwner != null && me.equals(videoOwner.getId())) {
                kind = "0";
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = context.getString(R.string.circuit);
        }
        return new String[]{kind, name, head == null ? "" : head};
    }

    // ------------------------------------------------------------------ views and screens

    /**
     * A placeholder background for a video cover, picked at random so a grid looks varied.
     */
    public static int getWorkItemBgId() {
        return WORK_ITEM_BGS[RANDOM.nextInt(WORK_ITEM_BGS.length)];
    }

    /**
     * A background for the music page header, picked at random.
     */
    public static int getMusicBgId() {
        return MUSIC_BGS[RANDOM.nextInt(MUSIC_BGS.length)];
    }

    /**
     * Loads a head image, with the round default head while loading, on failure and for an empty
     * url. A destroyed activity loads through the application instead.
     */
    public static void setHeadImage(Context context, String url, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        RequestManager manager;
        if (context == null || (context instanceof Activity && ((Activity) context).isDestroyed())) {
            manager = Glide.with(App.getApp());
        } else {
            manager = Glide.with(context);
        }
        loadHead(manager, url, imageView);
    }

    public static void setHeadImage(Fragment fragment, String url, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        RequestManager manager;
        if (fragment == null || fragment.getActivity() == null || fragment.isDetached()) {
            manager = Glide.with(App.getApp());
        } else {
            manager = Glide.with(fragment);
        }
        loadHead(manager, url, imageView);
    }

    private static void loadHead(RequestManager manager, String url, ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            Glide.clear(imageView);
            imageView.setImageResource(R.drawable.default_round_head);
            return;
        }
        manager.load(url)
                .placeholder(R.drawable.default_round_head)
                .error(R.drawable.default_round_head)
                .dontAnimate()
                .into(imageView);
    }

    /**
     * Drops every fragment the framework restored, so a re-created screen builds its own fresh.
     */
    public static void removeFragments(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        if (fragments == null || fragments.isEmpty()) {
            return;
        }
        FragmentTransaction transaction = fm.beginTransaction();
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                transaction.remove(fragment);
            }
        }
        try {
            transaction.commitNowAllowingStateLoss();
        } catch (IllegalStateException e) {
            KLog.e(TAG, e);
        }
    }

    /**
     * Opens this app's page in the store, for rating and updates.
     */
    public static void goMarket(Activity activity) {
        launchAppDetail(activity, activity.getPackageName(), GOOGLE_PLAY_PACKAGE);
    }

    /**
     * Opens appPkg's store page in marketPkg (any store when marketPkg is empty), falling back to
     * the web page when no store app can open it.
     */
    public static void launchAppDetail(Context context, String appPkg, String marketPkg) {
        if (TextUtils.isEmpty(appPkg)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
        if (!TextUtils.isEmpty(marketPkg)) {
            intent.setPackage(marketPkg);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPkg));
            if (!(context instanceof Activity)) {
                web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(web);
            } catch (ActivityNotFoundException e2) {
                KLog.e(TAG, "no store or browser for " + appPkg);
            }
        }
    }

    public static boolean isInstallFaceBookLite(Context context) {
        try {
            context.getPackageManager().getPackageInfo(FACEBOOK_LITE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shares text with an image to WhatsApp. The image is downloaded once into the shared-image
     * folder; while it loads the activity's progress dialog shows. Without an image, or when the
     * download fails, the text goes alone.
     */
    public static void download4Share(final Activity activity, final String text, String imageUrl) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String dir = StorageUtils.getDiskSharedImageDir(activity);
        if (TextUtils.isEmpty(imageUrl) || dir == null) {
            ShareHelper.shareToWhatsapp(activity, text, null);
            return;
        }
        String label = stringToMD5(imageUrl) + "_";
        File image = new File(dir, DownloadManager.get().getNameFromUrl(label, imageUrl));
        if (image.exists() && image.length() > 0) {
            ShareHelper.shareToWhatsapp(activity, text, Uri.fromFile(image));
            return;
        }
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showProgressDialog();
        }
        DownloadManager.get().download(imageUrl, dir, label, new DownloadManager.DownloadListener() {
            @Override
            public void onDownloadSuccess(final String path) {
                share(Uri.fromFile(new File(path)));
            }

            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadFailed() {
                share(null);
            }

            @Override
            public void onDownloadCancel() {
                share(null);
            }

            private void share(final Uri image) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity instanceof BaseActivity) {
                            ((BaseActivity) activity).dismissProgressDialog();
                        }
                        if (!activity.isFinishing()) {
                            ShareHelper.shareToWhatsapp(activity, text, image);
                        }
                    }
                });
            }
        });
    }

    /**
     * Empties the player's video cache and the joined-video cache, and removes the cache folder
     * older versions used.
     */
    public static void cleanVideoCacheDir(Context context) {
        String cache = StoragePaths.getVideoCachePath(context);
        if (cache != null) {
            FileUtils.deleteFilesInDir(cache);
        }
        String joinCache = StoragePaths.getVideoJoinCachePath(context);
        if (joinCache != null) {
            FileUtils.deleteFilesInDir(joinCache);
        }
        String oldCache = StoragePaths.getOldVideoCachePath(context);
        if (oldCache != null) {
            FileUtils.deleteDir(oldCache);
        }
        KLog.i(TAG, "video cache cleaned: " + cache);
    }
}
