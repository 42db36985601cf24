// Stand-in for com.lzy.imagepicker.view.CropImageView, the lzy ImagePicker library (not served by
// any registry). Written from this project's callers; not the library's source.
package com.lzy.imagepicker.view;

/**
 * Holds the crop frame Style. The picker of this stand-in crops in code (ImageGridActivity), so
 * only the Style choice matters to callers; the view itself is not needed.
 */
public class CropImageView {

    /** Shape of the crop frame. */
    public enum Style {
        RECTANGLE
    }
}
