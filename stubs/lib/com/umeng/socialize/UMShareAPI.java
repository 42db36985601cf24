// Stand-in for Umeng Share's com.umeng.socialize.UMShareAPI (Umeng Share is not served by any registry).
// A plain sign-in service written from this project's callers; not the SDK's source.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.umeng.facebook.AccessToken;
import com.umeng.facebook.Profile;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Sign-in with a platform account, answered at once on the calling thread.
 * <p>
 * No real platform is contacted. A sign-in (doOauthVerify) or profile fetch (getPlatformInfo)
 * succeeds only when a profile has been set with {@link #setSignedInProfile(Map)}; otherwise the
 * listener gets onCancel, as if the user closed the sign-in page. The profile map uses the keys
 * {@link #KEY_UID}, {@link #KEY_NAME}, {@link #KEY_ICON_URL} and {@link #KEY_ACCESS_TOKEN}; on
 * success the current {@link AccessToken} (only when an access token is in the map) and
 * {@link Profile} are set from it, and the map is passed to onComplete.
 * <p>
 * isInstall answers what {@link #setInstalled(SHARE_MEDIA, boolean)} set, else whether the
 * platform's app package is installed.
 */
public class UMShareAPI {
    public static final int ACTION_AUTH = 0;
    public static final int ACTION_DELETE = 1;
    public static final int ACTION_GET_PROFILE = 2;

    public static final String KEY_UID = "uid";
    public static final String KEY_NAME = "name";
    public static final String KEY_ICON_URL = "iconurl";
    public static final String KEY_ACCESS_TOKEN = "accessToken";

    private static UMShareAPI instance;
    private static Map<String, String> signedInProfile;
    private static final Map<SHARE_MEDIA, Boolean> installOverrides =
            Collections.synchronizedMap(new EnumMap<SHARE_MEDIA, Boolean>(SHARE_MEDIA.class));
    private static final Set<SHARE_MEDIA> authorized = Collections.synchronizedSet(EnumSet.noneOf(SHARE_MEDIA.class));

    private Context context;

    private UMShareAPI(Context context) {
        this.context = context;
    }

    public static synchronized UMShareAPI get(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        if (instance == null) {
            instance = new UMShareAPI(app != null ? app : context);
        } else if (instance.context == null) {
            instance.context = app != null ? app : context;
        }
        return instance;
    }

    // ---------------------------------------------------------------- test-facing state

    /**
     * The account that a sign-in returns (keys uid, name, iconurl, accessToken). null means there is
     * no account: sign-ins and profile fetches report onCancel.
     */
    public static synchronized void setSignedInProfile(Map<String, String> data) {
        signedInProfile = data == null ? null : new HashMap<>(data);
    }

    /** Overrides isInstall for one platform. */
    public static void setInstalled(SHARE_MEDIA platform, boolean installed) {
        installOverrides.put(platform, installed);
    }

    /** Forgets the profile, install overrides, authorisations, current token/profile and shares. */
    public static synchronized void reset() {
        signedInProfile = null;
        installOverrides.clear();
        authorized.clear();
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        ShareAction.clearShared();
    }

    // ---------------------------------------------------------------- sign-in

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, ACTION_AUTH, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, ACTION_GET_PROFILE, listener);
    }

    private void answer(SHARE_MEDIA platform, int action, UMAuthListener listener) {
        Map<String, String> data;
        synchronized (UMShareAPI.class) {
            data = signedInProfile == null ? null : new HashMap<>(signedInProfile);
        }
        if (listener != null) {
            listener.onStart(platform);
        }
        if (data == null) {
            if (listener != null) {
                listener.onCancel(platform, action);
            }
            return;
        }
        authorized.add(platform);
        String uid = data.get(KEY_UID);
        String token = data.get(KEY_ACCESS_TOKEN);
        AccessToken.setCurrentAccessToken(token == null || token.length() == 0 ? null : new AccessToken(token, uid));
        Profile.setCurrentProfile(new Profile(uid, data.get(KEY_NAME), data.get(KEY_ICON_URL)));
        if (listener != null) {
            listener.onComplete(platform, action, data);
        }
    }

    /** Signs out of the platform; the listener may be null. */
    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener != null) {
            listener.onStart(platform);
        }
        authorized.remove(platform);
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        if (listener != null) {
            listener.onComplete(platform, ACTION_DELETE, new HashMap<String, String>());
        }
    }

    /** True after a successful sign-in with the platform and until deleteOauth. */
    public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return authorized.contains(platform);
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        if (platform == null) {
            return false;
        }
        Boolean set = installOverrides.get(platform);
        if (set != null) {
            return set;
        }
        String pkg = platform.getPackageName();
        Context ctx = activity != null ? activity : context;
        if (pkg == null || ctx == null) {
            return false;
        }
        try {
            ctx.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- lifecycle

    /** Sign-ins here finish at once, so no result from another activity is awaited. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Nothing is pending between calls, so there is no state to save. */
    public void onSaveInstanceState(Bundle outState) {
    }

    /** Drops the context; the next get(context) supplies a new one. */
    public void release() {
        context = null;
    }
}
