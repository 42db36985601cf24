// Stand-in for Umeng Share's com.umeng.socialize.bean.SHARE_MEDIA (Umeng Share is not served by any registry).
// Written from this project's callers; not the SDK's source.
package com.umeng.socialize.bean;

/**
 * The platforms a share or sign-in can go to. MORE is the system share sheet.
 */
public enum SHARE_MEDIA {
    FACEBOOK("Facebook", "com.facebook.katana"),
    TWITTER("Twitter", "com.twitter.android"),
    WHATSAPP("WhatsApp", "com.whatsapp"),
    INSTAGRAM("Instagram", "com.instagram.android"),
    MORE("More", null);

    private final String showWord;
    private final String packageName;

    SHARE_MEDIA(String showWord, String packageName) {
        this.showWord = showWord;
        this.packageName = packageName;
    }

    /** The label shown on the share board. */
    public String getShowWord() {
        return showWord;
    }

    /** The app package of the platform, or null for MORE. */
    public String getPackageName() {
        return packageName;
    }
}
