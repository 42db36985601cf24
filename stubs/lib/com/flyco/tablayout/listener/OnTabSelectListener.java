// Stand-in for com.flyco.tablayout.listener.OnTabSelectListener, FlycoTabLayout (no support-library
// release is served by any registry). Written from this project's callers; not the library's source.
package com.flyco.tablayout.listener;

/** Told when a tab of SlidingTabLayout is tapped; position is the ViewPager page of the tab. */
public interface OnTabSelectListener {
    /** A tab other than the current one was tapped. */
    void onTabSelect(int position);

    /** The current tab was tapped again. */
    void onTabReselect(int position);
}
