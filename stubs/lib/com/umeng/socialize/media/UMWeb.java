// Stand-in for Umeng Share's com.umeng.socialize.media.UMWeb (Umeng Share is not served by any registry).
// Written from this project's callers; not the SDK's source.
package com.umeng.socialize.media;

/** A link to share, with title, description and thumbnail; only the link and its title are kept. */
public class UMWeb {
    private final String url;
    private String title;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
    }

    public void setThumb(UMImage thumb) {
    }

    @Override
    public String toString() {
        return "UMWeb{" + url + ", title=" + title + "}";
    }
}
