/*
 * Wraps Android SharedPreferences behind a singleton with typed get and put calls. The short
 * overloads target the default file and forward to the full overloads, which take a file name,
 * open that file through the application object, and read or write one entry. The String, Set,
 * boolean and float overloads build the stored key by appending a subkey to a base key, so one
 * base constant can address many entries. Every full overload catches any Exception: reads then
 * return the caller's default, and writes commit synchronously, so a failed write shows only as a
 * printed stack trace.
 */
package com.telvibex.tmt.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvibex.tmt.App;
import com.technow.tmt.R;

import java.util.Set;

public class PreferenceHelper {


    /**
     * Base key names that callers pass to the get and put methods; within this class only
     * KEY_APP_KEY and KEY_APP_SECRET are read. The stored entry name is the string value, so
     * changing a value orphans data already saved under the old text.
     */
    public static final String KEY_APP_KEY = "key_app_key";
    public static final String KEY_APP_SECRET = "key_app_secret";
    public static final String KEY_SLIDER_NEWS_FLASH_DATE = "key_slider_newsFlashDate";
    public static final String KEY_TAGS = "key_tags";
    public static final String KEY_FIRST_RUN = "key_first_run";
    public static final String KEY_FIRST_RUN_GUIDE2 = "key_first_run_4guide2";
    public static final String KEY_FIRST_RUN_NAME = "key_first_run_4name";
    public static final String KEY_FIRST_RUN_MAIN_GUIDE = "key_first_run_4main_guide";
    public static final String KEY_FIRST_RUN_CAMERA_GUIDE = "key_first_run_4camera_guide";
    public static final String KEY_FIRST_RUN_VIDEO_PLAY_GUIDE = "key_first_run_video_play_guide";
    public static final String KEY_FIRST_RUN_EDIT_GUIDE = "key_first_run_4edit_guide";
    public static final String KEY_FIRST_RUN_EDIT_TIME_GUIDE = "key_first_run_4edit_time_guide";
    public static final String KEY_FIRST_RUN_EDIT_SPEED_GUIDE = "key_first_run_4edit_speed_guide";
    public static final String KEY_FIRST_RUN_PASTER_LONG_PRESS_GUIDE = "key_first_run_4edit_paster_long_press_guide";
    public static final String KEY_FIRST_RUN_PASTER_DRAG_ZOOM_GUIDE = "key_first_run_4edit_paster_drag_zoom_guide";

    /**
     * Ends with an underscore, so when it is passed as key together with a subkey, subkey "42"
     * gives the stored entry "key_likes_42".
     */
    public static final String KEY_LIKES_PREFIX = "key_likes_";
    public static final String KEY_NEWS_ICON_PREFIX = "key_news_icon_prefix";
    public static final String KEY_NET_TYPE = "key_net_type";

    public static final String KEY_COMMENT_DEVICE_ID = "key_comment_deviceid";

    public static final String KEY_COMMENT_ANONYMOUS = "key_comment_anonymous";
    public static final String KEY_COMMENT_UNIQUE_ID = "key_comment_unique_id";
    public static final String KEY_COMMENT_IMEI = "key_commentimei";
    public static final String KEY_COMMENT_ACTIVE_UID = "key_comment_active_uid";


    public static final String KEY_HOST = "key_host";

    public static final String KEY_LAST_TAB = "key_last_tab";
    public static final String KEY_SPLASH_PKG = "key_splash_pkg";

    /**
     * A preferences file name rather than an entry key: it takes effect only when passed as spName
     * to the full overloads, because the short ones always use DEFAULT_PREFS_NAME.
     */
    public static final String LIKES_PREFS_NAME = "TechNow_Likes";

    public static final String KEY_BIND = "key_bind";
    public static final String KEY_COUNTRY_CODE = "key_country_code";

    public static final String KEY_VIDEO_TEMP = "key_video_temp";
    public static final String ACTIVITIES_SYNC_TIME = "activities_sync_time";
    public static final String REC_USER_SYNC_TIME = "rec_user_sync_time";
    public static final String ACTIVITIES_FIRST_START = "activities_first_start";
    public static final String ACTIVITIES_START_TIME = "activities_start_time";

    public static final String KEY_FEEDBACK_TIME = "key_feedback_time";

    public static final String KEY_PLAYVIDEO_TIME = "KEY_PLAYVIDEO_TIME";
    public static final String KEY_PLAYVIDEO_TOTAL_TIME = "KEY_PLAYVIDEO_TOTAL_TIME";
    public static final String KEY_PLAYVIDEO_ACTIVITIES_STATUS = "KEY_PLAYVIDEO_ACTIVITIES_STATUS";
    public static final String PUBLISH_WORK_ACTIVITIES_STATUS = "PUBLISH_WORK_ACTIVITIES_STATUS";
    public static final String SIGNIN_ACTIVITIES_STATUS = "SIGNIN_ACTIVITIES_STATUS";

    public static final String KEY_REFRESHED_TOKEN = "refreshedToken";

    public static final String KEY_FCM_TOKEN_SEND = "fcm_token_send";

    public static final String KEY_MD5_NOTIFICATION = "key_md5_notification";
    public static final String KEY_NEW_ATTENTION = "key_new_attention";
    public static final String KEY_NEW_COMMENT = "key_new_comment";
    public static final String KEY_NEW_LIKE = "key_new_like";
    public static final String KEY_ACTIVE_TIMES = "key_active_times";
    public static final String KEY_LAST_ACTIVE_TIME = "key_last_active_time";
    public static final String KEY_DYNAMIC_LINK = "key_dynamiclink";

    public static final String KEY_LAST_CASH_OUT_SUCCESS_TIME_STAMP = "key_last_cash_out_success_time_stamp";
    public static final String KEY_FIRST_RUN_FOR_DYNAMIC_LINK = "key_first_run_for_dynamiclink";
    public static final String KEY_FIRST_TEST = "key_first_test";
    public static final String KEY_RECOMMEND_INSTALL = "key_recommend_install";
    public static final String KEY_SPLASH_CLS = "key_splash_cls";
    public static final String KEY_SPLASH_CATEGORY = "key_splash_category";
    public static final String KEY_SPLASH_IMAGE_URL = "key_splash_imageurl";
    public static final String KEY_SPLASH_DATA = "key_splash_data";
    public static final String KEY_SPLASH_ACTION = "key_splash_action";
    public static final String KEY_SPLASH_ACTION_APPCONFIG = "key_splash_action_appconfig";
    public static final String KEY_TAB_POSITION = "key_tab_position";
    public static final String KEY_LONGITUDE = "key_longitude";
    public static final String KEY_LATITUDE = "key_latitude";
    public static final String KEY_MD5_PERSONAL_WORKS = "key_md5_personal_works";
    public static final String KEY_MD5_PERSONAL_LIKES = "key_md5_personal_likes";

    public static final String KEY_PERSONAL_NICKNAME = "key_personal_nickname";
    public static final String KEY_PERSONAL_NICKNAME_SAVE_COUNT = "key_personal_nickname_save_count";

    public static final String KEY_EXPLORE_INDEX = "key_explore_index";
    public static final String KEY_FOLLOW_INDEX = "key_follow_index";
    public static final String KEY_NEARBY_INDEX = "key_nearby_index";
    public static final String KEY_LAST_HEAD = "key_last_head";
    public static final String KEY_LAST_COVER = "key_last_cover";
    public static final String KEY_NICKNAME = "key_nickname";
    public static final String KEY_HEAD_URL = "key_headurl";
    public static final String KEY_COVER_URL = "key_coverurl";

    public static final String FILTER_VERSION = "filter_version";
    public static final String PASTER_VERSION = "paster_version";
    public static final String KEY_CHECK_SOUND_EFFECTS_VERSION = "key_check_sound_effects_version";
    public static final String KEY_CHECK_LICENCE_VERSION = "key_check_licence_version";
    public static final String KEY_USERNAME = "key_username";
    /**
     * Another file name for the spName parameter; if it is passed as a key, it is just an ordinary
     * entry in the default file.
     */
    public static final String SPLASH_PREFS_NAME = "TechNow_splash";
    public static final String KEY_RECOMMEND_RETENTION = "key_recommend_retention";
    public static final String KEY_NOTIFY_ID = "key_notify_id";
    public static final String KEY_SYSTEM_NOTIFY_STATUS = "key_system_notify_status";
    public static final String KEY_OFFICIAL_NOTIFY_STATUS = "key_official_notify_status";
    public static final String KEY_ALLOW_FANS_STATUS = "key_allow_fans_status";
    public static final String KEY_ALLOW_FOLLOW_STATUS = "key_allow_follow_status";
    public static final String KEY_REC_USER_CLOSE = "key_rec_user_close";
    public static final String KEY_REC_USER_FOLLOW_CLICKED = "key_rec_user_follow_clicked";

    public static final String KEY_SLIDER_CAPTCHA_SWITCH_STATUS = "key_slider_captcha_switch_status";
    public static final String KEY_BBCSEC = "key_bbcsec";

    public static final String KEY_FEEDBACK_INTERVAL_TIMES = "key_feedback_interval_times";
    public static final String KEY_VIP_INFO = "key_vipinfo";
    public static final String KEY_LOW_DEVICE = "key_low_device";
    /**
     * The file that every short overload uses.
     */
    private static final String DEFAULT_PREFS_NAME = "TechNow";

    public static final String KEY_TMT_AD_PKNAME = "key_tmt_ad_pkname";
    public static final String KEY_TMT_AD_CLICK_URL = "key_tmt_ad_click_url";
    public static final String KEY_TMT_AD_IMG_URL = "key_tmt_ad_img_url";
    public static final String KEY_TMT_PKNAME_LIST = "key_tmt_pkname_list";
    public static final String KEY_USER_ID = "key_user_id";

    public static final String KEY_AUTH_USER_ID = "key_auth_user_id";
    public static final String KEY_ACCOUNT_ID = "key_account_id";
    public static final String KEY_AUTH_TOKEN = "key_auth_token";
    public static final String AUTH_TOKEN_VALID = "authToken_valid";
    public static final String AUTH_TOKEN_TIME = "authToken_time";
    public static final String KEY_LOGIN_TYPE = "key_login_type";

    public static final String KEY_FB_LOGIN = "key_fb_login";
    public static final String KEY_BPD = "key_bpd";
    public static final String APP_TOKEN = "appToken";
    public static final String APP_TOKEN_VALID = "appToken_valid";
    public static final String APP_TOKEN_TIME = "appToken_time";
    public static final String KEY_COMMENT_LIKE = "key_comment_like";

    public static final String KEY_CURRENT_COUNT_OFFLINE = "key_current_count_offline";
    public static final String KEY_CURRENT_CHANNEL_OFFLINE = "key_current_channel_offline";
    public static final String KEY_LAST_CHANNEL_OFFLINE = "key_last_channel_offline";
    public static final String KEY_LAST_LOGIN_TIME = "key_last_login_time";
    public static final String KEY_LAST_LOGIN_TIME_FOR_UPDATE = "key_last_login_time_for_update";
    public static final String KEY_LAST_LOGIN_TIME_FOR_WEEK = "key_last_login_time_for_week";

    public static final String KEY_LAST_GPS = "key_last_gps";

    /**
     * Created eagerly when the class is initialised; the null checks in getInstance and
     * createInstance matter only if this field is ever null.
     */
    private static PreferenceHelper instance = new PreferenceHelper();

    private static synchronized void createInstance() {
        // Checked again under the class lock, so two threads that both saw null in getInstance
        // create only one instance.
        if (instance == null) {
            instance = new PreferenceHelper();
        }
    }

    public static PreferenceHelper getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    /**
     * Opens the named file in private mode through App.getApp(); Android caches the instance per
     * file name, so repeated calls are cheap. If this throws, the calling method catches it and a
     * read returns its default.
     */
    private SharedPreferences getPrefs(String spName) {
        return App.getApp().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int def) {
        return getInt(DEFAULT_PREFS_NAME, key, def);
    }

    public void putInt(String key, int val) {
        putInt(DEFAULT_PREFS_NAME, key, val);
    }

    public long getLong(String key, long def) {
        return getLong(DEFAULT_PREFS_NAME, key, def);
    }

    public void putLong(String key, long val) {
        putLong(DEFAULT_PREFS_NAME, key, val);
    }

    /**
     * The subkey is appended directly to the key: key "key_tags" with subkey "_en" reads the entry
     * "key_tags_en".
     */
    public String getString(String key, String subkey, String def) {
        return getString(DEFAULT_PREFS_NAME, key, subkey, def);
    }

    /**
     * An empty subkey makes the stored name exactly the key, so this call and the subkey form with
     * "" read the same entry.
     */
    public String getString(String key, String def) {
        return getString(DEFAULT_PREFS_NAME, key, "", def);
    }

    public void putString(String key, String subkey, String val) {
        putString(DEFAULT_PREFS_NAME, key, subkey, val);
    }


    public void putString(String key, String val) {
        putString(DEFAULT_PREFS_NAME, key, "", val);
    }

    public void putStringSet(String key, Set<String> val) {
        putStringSet(DEFAULT_PREFS_NAME, key, "", val);
    }

    /**
     * Returns null when the set is missing or the read fails. Android requires that the returned
     * set not be modified, so copy it before changing it and writing it back.
     */
    public Set<String> getStringSet(String key) {
        return getStringSet(DEFAULT_PREFS_NAME, key, "", null);
    }

    public boolean getBoolean(String key, String subkey, boolean def) {
        return getBoolean(DEFAULT_PREFS_NAME, key, subkey, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return getBoolean(DEFAULT_PREFS_NAME, key, "", def);
    }

    public void putBoolean(String key, String subkey, boolean val) {
        putBoolean(DEFAULT_PREFS_NAME, key, subkey, val);
    }

    public float getFloat(String key, float def) {
        return getFloat(DEFAULT_PREFS_NAME, key, "", def);
    }

    public void putBoolean(String key, boolean val) {
        putBoolean(DEFAULT_PREFS_NAME, key, "", val);
    }

    public void putFloat(String key, float val) {
        putFloat(DEFAULT_PREFS_NAME, key, "", val);
    }


    /**
     * Removes only the exact name key + subkey; entries that merely start with key are kept.
     */
    public void remove(String key, String subkey) {
        remove(DEFAULT_PREFS_NAME, key, subkey);
    }

    public void remove(String key) {
        remove(DEFAULT_PREFS_NAME, key, "");
    }

    /**
     * Int and long entries take no subkey, so the key is stored as given. If the entry holds
     * another type, SharedPreferences throws ClassCastException, which is caught here, and def is
     * returned.
     */
    public int getInt(String spName, String key, int def) {
        try {
            SharedPreferences sp = getPrefs(spName);
            if (sp != null) {
                def = sp.getInt(key, def);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    public void putInt(String spName, String key, int val) {
        try {
            SharedPreferences sp = getPrefs(spName);
            if (sp != null) {
                // commit() writes to disk on the calling thread and returns before the method
                // ends, so a read right after this call sees the new value.
                SharedPreferences.Editor e = sp.edit();
                e.putInt(key, val);
                e.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as getInt: returns the stored long, or def when the entry is missing, has
     * another type, or the lookup throws.
     */
    public long getLong(String spName, String key, long def) {
        try {
            SharedPreferences sp = getPrefs(spName);
            if (sp != null) {
                def = sp.getLong(key, def);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    /**
     * A value stored here must be read back with getLong; getInt on the same entry throws
     * internally and yields its default.
     */
    public void putLong(String spName, String key, long val) {
        try {
            SharedPreferences sp = getPrefs(spName);
            if (sp != null) {
                SharedPreferences.Editor e = sp.edit();
                e.putLong(key, val);
                e.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The two parts are joined with no separator, so key "a" with subkey "bc" and key "ab" with
     * subkey "c" both address the entry "abc".
     */
    public String getString(String spName, String key, String subkey, String def) {
        try {
            SharedPreferences sp = getPrefs(spName);
            if (sp != null) {

                def = sp.getString(key + subkey, def);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    public Set<String> getStringSet(String spName, String key, String subkey, Set<String> def) {
        try {
            SharedPreferences sp = getPrefs(spName);
            if (sp != null) {

                def = sp.getStringSet(key + subkey, def);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    /**
     * Passing a null val removes the entry, because Editor.putString treats null like remove.
     */
    public void putString(String spName, String key, String subkey, String val) {
        try {
            SharedPreferences sp = getPrefs(spName);
            if (sp != null) {

                SharedPreferences.Editor e = sp.edit();
                e.putString(key + subkey, val);
                e.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call replaces the whole stored set; nothing is merged with the set already saved, and a
     * null set removes the entry.
     */
    public void putStringSet(String spName, String key, String subkey, Set<String> val) {
        try {
            SharedPreferences sp = getPrefs(spName);
            if (sp != null) {

                SharedPreferences.Editor e = sp.edit();
                e.putStringSet(key + subkey, val);
                e.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Uses the same joined key as getString. An entry saved under another type makes getBoolean
     * throw, and def is returned.
     */
    public boolean getBoolean(String spName, String key, String subkey, boolean def) {
        try {
            SharedPreferences sp = getPrefs(spName);
            if (sp != null) {
                def = sp.getBoolean(key + subkey, def);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    /**
     * Floats also use the joined key, although the short getFloat and putFloat always pass an
     * empty subkey.
     */
    public float getFloat(String spName, String key, String subkey, float def) {
        try {
            SharedPreferences sp = getPrefs(spName);
            if (sp != null) {

                def = sp.getFloat(key + subkey, def);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    public void putFloat(String spName, String key, String subkey, float val) {
        try {
            SharedPreferences sp = getPrefs(spName);
            if (sp != null) {

                SharedPreferences.Editor e = sp.edit();
                e.putFloat(key + subkey, val);
                e.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void putBoolean(String spName, String key, String subkey, boolean val) {
        try {
            SharedPreferences sp = getPrefs(spName);
            if (sp != null) {

                SharedPreferences.Editor e = sp.edit();
                e.putBoolean(key + subkey, val);
                e.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the single entry key + subkey and commits; removing a key that is not there still
     * commits without error.
     */
    public void remove(String spName, String key, String subkey) {
        try {
            SharedPreferences sp = getPrefs(spName);
            if (sp != null) {

                SharedPreferences.Editor e = sp.edit();
                e.remove(key + subkey);
                e.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the value saved under KEY_APP_KEY, or else the config_app_key string resource. The
     * resource is looked up on every call, even when a saved value exists, because it is the
     * default argument.
     */
    public String getAppKey() {
        String key = getString(KEY_APP_KEY, App.getApp().getString(R.string.config_app_key));
        return key;
    }


    /**
     * Same fallback as getAppKey, using KEY_APP_SECRET and the config_app_secret resource.
     */
    public String getAppSecret() {
        String secret = getString(KEY_APP_SECRET, App.getApp().getString(R.string.config_app_secret));
        return secret;
    }

}
