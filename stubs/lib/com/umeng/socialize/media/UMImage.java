// Stand-in for Umeng Share's com.umeng.socialize.media.UMImage (Umeng Share is not served by any registry).
// Written from this project's callers; not the SDK's source.
package com.umeng.socialize.media;

import android.content.Context;

/** An image to share, given as a drawable resource of the app. */
public class UMImage {
    private final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }

    @Override
    public String toString() {
        return "UMImage{res=0x" + Integer.toHexString(resId) + "}";
    }
}
