// Stand-in for Umeng Share's com.umeng.socialize.media.UMWeb (Umeng Share is not served by any registry).
// Written from this project's callers; not the SDK's source.
package com.umeng.socialize.media;

/** A link to share, with title, description and thumbnail. */
public class UMWeb {
    private final String url;
    private String title;
    private String description;
    private UMImage thumb;

    public UMWeb(String url) {
        this.url = url;
    }

    public String toUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public UMImage getThumbImage() {
        return thumb;
    }

    @Override
    public String toString() {
        return "UMWeb{" + url + ", title=" + title + "}";
    }
}
