/*
 * A RelativeLayout subclass that adds no behavior; each constructor passes its arguments on, and
 * the two-argument form uses style 0.
 */
package com.telvibex.tmt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MainRelativeLayout extends RelativeLayout {


    public MainRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MainRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public MainRelativeLayout(Context context) {
        super(context, null);
    }
}
