// Stand-in for Umeng Share's com.umeng.socialize.shareboard.SnsPlatform (Umeng Share is not served by any registry).
// Written from this project's callers; not the SDK's source.
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * One item of the share board: a platform, or a custom button (mPlatform null).
 */
public class SnsPlatform {
    /** Label shown on the board. */
    public String mShowWord;
    /** For a custom button its keyword (e.g. "key_copy_link"); for a platform the platform name. */
    public String mKeyword;
    public SHARE_MEDIA mPlatform;

    public SnsPlatform(SHARE_MEDIA platform) {
        this.mPlatform = platform;
        this.mShowWord = platform.getShowWord();
        this.mKeyword = platform.name();
    }

    public SnsPlatform(String showWord, String keyword) {
        this.mShowWord = showWord;
        this.mKeyword = keyword;
    }

    @Override
    public String toString() {
        return "SnsPlatform{" + mKeyword + "}";
    }
}
