// Stand-in for com.flyco.tablayout.SlidingViewPager (a ViewPager shipped with this app's copy of
// FlycoTabLayout; in no served release). Written from this project's callers; not the library's source.
package com.flyco.tablayout;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off (pages then change only through setCurrentItem,
 * e.g. from a SlidingTabLayout tab). Swiping is on by default.
 */
public class SlidingViewPager extends ViewPager {
    private boolean swipeEnabled = true;

    public SlidingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipeEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipeEnabled && super.onTouchEvent(ev);
    }
}
