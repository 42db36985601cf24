/*
 * Gives each RecyclerView cell its gap offsets. getItemOffsets asks spanInfo for the cell's span
 * count, column and full-span flag from the layout manager that is set, then splits the horizontal
 * gaps by column. Unknown layout managers and full-span cells get zero offsets.
 */
package com.telvibex.tmt.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Gaps between the cells of a vertical grid or list: horizontalSpacing across (also at both outer
 * edges) and verticalSpacing below each cell. Full-width cells (headers, footers) get no gaps.
 * The column width then is (width - (spanCount + 1) * horizontalSpacing) / spanCount.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpacing;
    private final int verticalSpacing;

    public SpacingDecoration(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Cleared first, so every early return leaves the cell with no gaps.
        outRect.set(0, 0, 0, 0);
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        ViewLayoutParamsInfo info = spanInfo(manager, view);
        if (info == null || info.fullSpan) {
            return;
        }
        int column = info.spanIndex;
        int spanCount = info.spanCount;
        // Every cell takes the same share of the (spanCount + 1) gaps, so columns stay equal.
        outRect.left = horizontalSpacing - column * horizontalSpacing / spanCount;
        // Example with spanCount 3 and horizontalSpacing 12: columns 0, 1 and 2 get left/right of
        // 12/4, 8/8 and 4/12, so each cell gives up 16 pixels. Integer division can make the
        // shares differ by a pixel when the spacing does not divide evenly.
        outRect.right = (column + 1) * horizontalSpacing / spanCount;
        outRect.bottom = verticalSpacing;
    }

    private static ViewLayoutParamsInfo spanInfo(RecyclerView.LayoutManager manager, View view) {
        ViewLayoutParamsInfo info = new ViewLayoutParamsInfo();
        if (manager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            info.spanCount = ((StaggeredGridLayoutManager) manager).getSpanCount();
            info.spanIndex = lp.getSpanIndex();
            info.fullSpan = lp.isFullSpan();
        } else if (manager instanceof GridLayoutManager) {
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            info.spanCount = ((GridLayoutManager) manager).getSpanCount();
            info.spanIndex = lp.getSpanIndex();
            info.fullSpan = lp.getSpanSize() >= info.spanCount;
        } else if (manager instanceof LinearLayoutManager) {
            // A plain list is one column, so left and right both come out as horizontalSpacing.
            info.spanCount = 1;
            info.spanIndex = 0;
            info.fullSpan = false;
        } else {
            return null;
        }
        // A negative span index is read as column 0, so the offset formulas never see a negative
        // column.
        if (info.spanIndex < 0) {
            info.spanIndex = 0;
        }
        return info;
    }

    private static class ViewLayoutParamsInfo {
        int spanCount;
        int spanIndex;
        boolean fullSpan;
    }
}
