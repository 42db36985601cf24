/*
 * A scroll listener that calls onLoadMore when a list settles with its last visible item at or
 * near the end of the data. onScrolled enables the RecyclerView held from construction only while
 * its first child's top is at or below the list top, detects the layout manager type on the first
 * call, and for staggered grids refreshes the lastPositions buffer. onScrollStateChanged does the
 * end check, using the header and footer counts fixed at construction. onLoadMore does nothing
 * here, so users override it.
 */
package com.telvibex.tmt.user;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener implements LoadMoreListener {
    /**
     * 当前RecyclerView类型
     */
    protected LayoutManagerType layoutManagerType;

    private RecyclerView recyclerView;

    private int headerCount,footerCount;

    /**
     * 最后一个的位置
     */
    private int[] lastPositions;

    /**
     * 当前滑动状态
     */
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;

    public EndlessRecyclerOnScrollListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public EndlessRecyclerOnScrollListener(RecyclerView recyclerView,int headerCount,int footerCount) {
        this(recyclerView);
        this.headerCount = headerCount;
        this.footerCount = footerCount;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int topRowVerticalPosition =
                (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
        // Uses the list passed to the constructor, not the argument; with no children the top
        // counts as 0, so an empty list stays enabled.
        this.recyclerView.setEnabled((topRowVerticalPosition >= 0));

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The type is detected once and cached; a manager of any other kind throws a
        // RuntimeException on the first scroll.
        if (layoutManagerType == null) {
            if (layoutManager instanceof LinearLayoutManager) {
                layoutManagerType = LayoutManagerType.LinearLayout;
            } else if (layoutManager instanceof GridLayoutManager) {
                layoutManagerType = LayoutManagerType.GridLayout;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                layoutManagerType = LayoutManagerType.StaggeredGridLayout;
            } else {
                throw new RuntimeException(
                        "Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
            }
        }

        switch (layoutManagerType) {
            case LinearLayout:
                break;
            case GridLayout:
                break;
            case StaggeredGridLayout:
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                // Sized to the span count on first use and reused on later scrolls.
                if (lastPositions == null) {
                    lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                }
                staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
                break;
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView,
                                     int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        scrollState = newState;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        // Runs only when scrolling comes to rest and more than headerCount + 1 children are laid
        // out. Example with no header, one footer and 20 items: a last visible position of 18
        // gives 18 + 0 + 1 = 19, which is at least 20 - 1, so onLoadMore fires.
        if (visibleItemCount > (headerCount+1) && scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            int lastVisibleItem = findLastVisiblePosition(layoutManager);
            if ((lastVisibleItem + headerCount + footerCount) >= totalItemCount - 1) {
                onLoadMore(recyclerView);
            }
        }
    }

    /**
     * 获取最后一个可见的ItemPosition
     */
    private int findLastVisiblePosition(RecyclerView.LayoutManager layoutManager) {
        int lastVisiblePosition = -1;
        // A GridLayoutManager is a LinearLayoutManager, so grids take this branch too. Any other
        // manager leaves -1.
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Passing null makes the manager allocate a fresh array with one slot per span.
            int[] lastPositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            lastVisiblePosition = findMaxValue(lastPositions);
        }
        return lastVisiblePosition;
    }


    /**
     * 从数组中找出最大值
     */
    private int findMaxValue(int[] array) {
        // Expects at least one element; an empty array throws here.
        int max = array[0];
        for (int value : array) {
            max = value > max ? value : max;
        }
        return max;
    }

    @Override
    public void onLoadMore(View view) {

    }

    public enum LayoutManagerType {
        LinearLayout,
        StaggeredGridLayout,
        GridLayout
    }
}
