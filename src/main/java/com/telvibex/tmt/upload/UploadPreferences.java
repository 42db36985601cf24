/*
 * Keeps S3 upload settings and state in SharedPreferences: constants for buckets, directories and
 * file names, session credentials with their expiry, an optional endpoint, and upload status
 * flags. S3Uploader stores credentials here after fetching them. It checks areCredentialsExpired
 * before each upload and builds its client from getCredentialsFromSharedPreferences. Each write is
 * committed at once, through putPref or the status setters.
 */
package com.telvibex.tmt.upload;

import android.content.SharedPreferences;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.regions.Regions;
import com.bravetra.fine.utils.klog.KLog;

public class UploadPreferences {

    //bucket
    public static final String RES_BUCKET = "media-res.example";   //只有一个 head和cover
    public static final String VIDEO_BUCKET = "media-video.example";

    //dir
    public static final String DIR_HEAD = "head";
    public static final String DIR_COVER = "cover";
    public static final String DIR_CONTACT = "contact";
    public static final String DIR_WORKS = "works";

    public static final String VIDEO_FILE_NAME = "video.mp4";
    public static final String COVER_FILE_NAME = "cover.jpg";

    // special identifier for the video upload.
    public static final int UPLOAD_STATUS_IDLE = 0;
    public static final int UPLOAD_STATUS_IN_PROGRESS = 1;
    public static final int UPLOAD_STATUS_COMPLETE = 2;

    // SharedPreferences name
    private static final String ACCESS_KEY_PREF = "AWS_ACCESS_KEY";
    private static final String SECRET_KEY_PREF = "AWS_SECRET_KEY";
    private static final String SECURITY_TOKEN_PREF = "AWS_SECURITY_TOKEN";
    private static final String EXPIRATION_DATE_PREF = "AWS_EXPIRATION_DATE";
    private static final String COVER_STATUS_PREF = "bbcover";
    private static final String VIDEO_STATUS_PREF = "bbvideo";

    public static final Regions REGION = Regions.AP_SOUTH_1;
    // An S3 endpoint URL (e.g. a local stand-in) used instead of REGION's, with path-style access;
    // unset keeps the region's endpoint.
    private static final String ENDPOINT_PREF = "key_s3_endpoint";

    public static String getEndpoint(SharedPreferences preferences) {
        return getPref(preferences, ENDPOINT_PREF);
    }

    /**
     * Writing null through putString removes the key, so afterwards getPref returns null and
     * areCredentialsExpired returns true.
     */
    public static void wipe(SharedPreferences preferences) {
        putPref(preferences, ACCESS_KEY_PREF, null);
        putPref(preferences, SECRET_KEY_PREF, null);
        putPref(preferences, SECURITY_TOKEN_PREF, null);
        putPref(preferences, EXPIRATION_DATE_PREF, null);
    }

    public static AWSCredentials getCredentialsFromSharedPreferences(SharedPreferences preferences) {
        String accessKey = getPref(preferences, ACCESS_KEY_PREF);
        String secretKey = getPref(preferences, SECRET_KEY_PREF);
        String securityToken = getPref(preferences, SECURITY_TOKEN_PREF);
        // only presence is logged, never the credential values
        KLog.v("S3Upload", "accessKey=" + (accessKey != null) + ";secretKey=" + (secretKey != null) + ";securityToken=" + (securityToken != null));
        // Values that were never stored arrive here as null and are passed to
        // BasicSessionCredentials as they are.
        return new BasicSessionCredentials(accessKey, secretKey, securityToken);
    }

    /**
     * Expired when no expiry is stored, or when the stored value is less than the current time in
     * milliseconds plus 15 minutes. With a stored 1,000,000 and a current time of 200,000, 200,000
     * + 900,000 = 1,100,000 is larger, so the credentials count as expired. A non-numeric stored
     * value makes Long.parseLong throw NumberFormatException.
     */
    public static boolean areCredentialsExpired(SharedPreferences preferences) {
        boolean expired = true;

        String expiresString = getPref(preferences, EXPIRATION_DATE_PREF);
        if (expiresString != null) {
            long timeInSeconds = Long.parseLong(expiresString);
            expired = timeInSeconds < System.currentTimeMillis() + 1000 * 60 * 15; // 15 minute refresh window
        }

        return expired;
    }

    //Store AWS
    public static void storeCredentialsInSharedPreferences(SharedPreferences preferences, String accessKey, String secretKey, String securityToken, String expirationDate) {
        // The expiry string is stored as given; areCredentialsExpired parses it as a long later.
        putPref(preferences, ACCESS_KEY_PREF, accessKey);
        putPref(preferences, SECRET_KEY_PREF, secretKey);
        putPref(preferences, SECURITY_TOKEN_PREF, securityToken);
        putPref(preferences, EXPIRATION_DATE_PREF, expirationDate);
    }

    protected static void putPref(SharedPreferences preferences, String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.commit();
    }

    protected static String getPref(SharedPreferences preferences, String key) {
        return preferences.getString(key, null);
    }


    //Cover Upload
    public static int getCoverUploadStatus(SharedPreferences preferences) {
        // The default of 0 equals UPLOAD_STATUS_IDLE, so a flag that was never written reads as
        // idle; the same holds for the video flag.
        return preferences.getInt(COVER_STATUS_PREF, 0);
    }

    public static void setCoverUploadStatus(SharedPreferences preferences, int status) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(COVER_STATUS_PREF, status);
        editor.commit();
    }


    //Video Upload
    public static int getVideoUploadStatus(SharedPreferences preferences) {
        return preferences.getInt(VIDEO_STATUS_PREF, 0);
    }

    public static void setVideoUploadStatus(SharedPreferences preferences, int status) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(VIDEO_STATUS_PREF, status);
        editor.commit();
    }
}
