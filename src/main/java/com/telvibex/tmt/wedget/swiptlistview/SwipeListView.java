package com.telvibex.tmt.wedget.swiptlistview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView that pages at its bottom. When a bottom listener is set, reaching the last row (or
 * tapping the footer) calls it once and shows a progress footer; the caller answers with
 * onBottomComplete. After setHasMore(false) the footer shows the no-more text instead.
 */
public class SwipeListView extends ListView implements AbsListView.OnScrollListener {

    private View.OnClickListener onBottomListener;

    private OnScrollListener outerScrollListener;

    private int scrollState = SCROLL_STATE_IDLE;

    private boolean hasMore = true;

    private boolean loading;

    private String footerNoMoreText = "";

    private LinearLayout footerView;

    private LinearLayout footerContent;

    private ProgressBar footerProgress;

    private TextView footerText;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        super.setOnScrollListener(this);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);

        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerText = new TextView(context);
        footerText.setTextColor(0xFF999999);
        footerText.setGravity(Gravity.CENTER);

        footerContent = new LinearLayout(context);
        footerContent.setOrientation(LinearLayout.HORIZONTAL);
        footerContent.setGravity(Gravity.CENTER);
        footerContent.setPadding(padding, padding, padding, padding);
        footerContent.addView(footerProgress, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footerContent.addView(footerText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footerContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBottom();
            }
        });

        // The footer is added here, before any adapter, and stays empty (zero height) until a
        // bottom listener is set.
        footerView = new LinearLayout(context);
        footerView.addView(footerContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addFooterView(footerView, null, false);
        setFooterDividersEnabled(false);
        updateFooter();
    }

    /**
     * Sets the listener called when the list reaches its bottom and may have more rows. Its
     * argument is the footer view.
     */
    public void setOnBottomListener(View.OnClickListener onBottomListener) {
        this.onBottomListener = onBottomListener;
        updateFooter();
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    /**
     * Sets the footer text for when there is no more to load. It shows from the next
     * onBottomComplete on.
     */
    public void setFooterNoMoreText(String text) {
        footerNoMoreText = text == null ? "" : text;
    }

    /**
     * Sets the no-more text and shows it right away if the footer is in that state.
     */
    public void setFooterNoMoreTextImmediately(String text) {
        setFooterNoMoreText(text);
        updateFooter();
    }

    /**
     * Ends a bottom load: the footer goes back to idle, or shows the no-more text when
     * setHasMore(false) was called.
     */
    public void onBottomComplete() {
        loading = false;
        updateFooter();
    }

    /**
     * Starts a bottom load unless one is running or there is no more to load.
     */
    public void onBottom() {
        if (onBottomListener == null || loading || !hasMore) {
            return;
        }
        loading = true;
        updateFooter();
        onBottomListener.onClick(footerView);
    }

    private void updateFooter() {
        if (onBottomListener == null) {
            footerContent.setVisibility(View.GONE);
            return;
        }
        footerContent.setVisibility(View.VISIBLE);
        if (loading) {
            footerProgress.setVisibility(View.VISIBLE);
            footerText.setVisibility(View.GONE);
        } else if (!hasMore && !TextUtils.isEmpty(footerNoMoreText)) {
            footerProgress.setVisibility(View.GONE);
            footerText.setVisibility(View.VISIBLE);
            footerText.setText(footerNoMoreText);
        } else {
            footerProgress.setVisibility(View.GONE);
            footerText.setVisibility(View.GONE);
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // The list keeps its own scroll listener for bottom loading and passes events on.
        outerScrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (outerScrollListener != null) {
            outerScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int dataCount = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
        if (scrollState != SCROLL_STATE_IDLE && dataCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            onBottom();
        }
        if (outerScrollListener != null) {
            outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
