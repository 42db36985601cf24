// Stand-in for Umeng Share's com.umeng.socialize.UMAuthListener (Umeng Share is not served by any registry).
// Written from this project's callers; not the SDK's source.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Result of a sign-in (doOauthVerify), a profile fetch (getPlatformInfo) or a sign-out
 * (deleteOauth). action is one of UMShareAPI.ACTION_*.
 */
public interface UMAuthListener {
    void onStart(SHARE_MEDIA platform);

    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}
