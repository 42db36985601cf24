// Stand-in for com.umeng.facebook.Profile, the Facebook SDK bundled with Umeng Share
// (not served by any registry). Written from this project's callers; not the SDK's source.
package com.umeng.facebook;

import android.net.Uri;

/**
 * The profile of the signed-in Facebook account. UMShareAPI sets the current profile when a
 * sign-in succeeds and clears it on deleteOauth; tests may also set it directly.
 */
public class Profile {
    private static volatile Profile current;

    private final String id;
    private final String name;
    private final String pictureUrl;

    /** pictureUrl may be null; the Graph picture address of id is used then. */
    public Profile(String id, String name, String pictureUrl) {
        this.id = id;
        this.name = name;
        this.pictureUrl = pictureUrl;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The picture address with the wanted size as width/height query parameters. */
    public Uri getProfilePictureUri(int width, int height) {
        String base = pictureUrl != null && pictureUrl.length() > 0
                ? pictureUrl
                : "https://graph.facebook.com/" + Uri.encode(id == null ? "" : id) + "/picture";
        return Uri.parse(base).buildUpon()
                .appendQueryParameter("width", String.valueOf(Math.max(0, width)))
                .appendQueryParameter("height", String.valueOf(Math.max(0, height)))
                .build();
    }

    @Override
    public String toString() {
        return "Profile{id=" + id + ", name=" + name + "}";
    }
}
