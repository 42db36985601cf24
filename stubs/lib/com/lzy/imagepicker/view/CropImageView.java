// Stand-in for com.lzy.imagepicker.view.CropImageView, the lzy ImagePicker library (not served by
// any registry). Written from this project's callers; not the library's source.
package com.lzy.imagepicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with a crop frame style. The picker of this stand-in crops in code
 * (ImageGridActivity), so only the Style choice matters to callers.
 */
public class CropImageView extends ImageView {

    /** Shape of the crop frame. */
    public enum Style {
        RECTANGLE, CIRCLE
    }

    private Style focusStyle = Style.RECTANGLE;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFocusStyle(Style style) {
        this.focusStyle = style == null ? Style.RECTANGLE : style;
    }

    public Style getFocusStyle() {
        return focusStyle;
    }
}
