// Stand-in for com.scrollablelayout.ScrollableHelper of the ScrollableLayout library (cpoopc),
// which is not served here. Written from this project's callers; not the library's source.
package com.scrollablelayout;

import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * Knows the list that currently scrolls under a ScrollableLayout's header, and whether that list
 * is at its top.
 */
public class ScrollableHelper {

    /**
     * Supplies the scrolling view (a RecyclerView, ListView, ScrollView ...) of the current page.
     */
    public interface ScrollableContainer {
        View getScrollableView();
    }

    private ScrollableContainer container;

    public void setCurrentScrollableContainer(ScrollableContainer container) {
        this.container = container;
    }

    /**
     * The current container's view, or null when there is none yet (for example a fragment
     * without its view).
     */
    public View getScrollableView() {
        return container == null ? null : container.getScrollableView();
    }

    /**
     * True when the current list cannot scroll further up; also when there is no list.
     */
    public boolean isTop() {
        View view = getScrollableView();
        return view == null || !ViewCompat.canScrollVertically(view, -1);
    }
}
