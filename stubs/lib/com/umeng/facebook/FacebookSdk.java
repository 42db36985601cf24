// Stand-in for com.umeng.facebook.FacebookSdk, the Facebook SDK bundled with Umeng Share
// (not served by any registry). Written from this project's callers; not the SDK's source.
package com.umeng.facebook;

import android.content.Context;

/** The SDK's start-up. No platform is contacted, so there is nothing to set up. */
public class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
