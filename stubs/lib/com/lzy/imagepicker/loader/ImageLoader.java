// Stand-in for com.lzy.imagepicker.loader.ImageLoader, the lzy ImagePicker library (not served by
// any registry). Written from this project's callers; not the library's source.
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

/** Supplied by the app (ImagePicker.setImageLoader) to draw images in the picker screens. */
public interface ImageLoader {
    /** Draws the local file at path, at about width x height (0 = any size). */
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    /** Draws the image at a remote address. */
    void displayImage(Activity activity, String url, ImageView imageView);

    void clearMemoryCache();
}
