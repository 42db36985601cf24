// Stand-in for com.lzy.imagepicker.bean.ImageItem, the lzy ImagePicker library (not served by any
// registry). Written from this project's callers; not the library's source.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

/** One image: a local file (path) and/or a remote address (url), with what MediaStore tells. */
public class ImageItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Absolute path of the local file. */
    public String path;
    /** Remote address, e.g. after an upload or for an image that only exists on a server. */
    public String url;
    /** File size in bytes. */
    public long size;
    /** When the image was added, in milliseconds. */
    public long addTime;

    /** Two items are the same image when path, url and addTime are equal. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ImageItem)) return false;
        ImageItem other = (ImageItem) o;
        return same(path, other.path) && same(url, other.url) && addTime == other.addTime;
    }

    @Override
    public int hashCode() {
        int h = path == null ? 0 : path.hashCode();
        h = 31 * h + (url == null ? 0 : url.hashCode());
        return 31 * h + (int) (addTime ^ (addTime >>> 32));
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public String toString() {
        return "ImageItem{path=" + path + ", url=" + url + ", size=" + size + "}";
    }
}
