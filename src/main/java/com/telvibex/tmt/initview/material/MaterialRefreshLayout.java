/*
 * Moves the single content child with setTranslationY instead of scrolling it, and adds one
 * spinner at the top and one at the bottom as extra children of the frame. The layout takes a
 * gesture only when the content cannot scroll any further in the pull direction, then follows the
 * finger at half speed. On release the offset decides: past the header or footer height, the
 * content slides to rest at that height, the spinner shows and the listener is called; otherwise
 * the content slides back to zero. While a refresh or load-more runs no gesture is taken, until
 * the matching finish call slides the content home and reports onfinish.
 */
package com.telvibex.tmt.initview.material;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Pull-to-refresh and pull-up-to-load-more around one content view (a list, grid, recycler or
 * scroll view). Pulling down at the top past the header height starts a refresh; pulling up at
 * the bottom past the footer height starts a load-more. A progress spinner shows while either
 * runs, until finishRefresh or finishRefreshLoadMore.
 */
public class MaterialRefreshLayout extends FrameLayout {

    /**
     * The header height is both the pull distance that triggers a refresh and the offset the
     * content rests at while refreshing.
     */
    private static final int HEADER_HEIGHT_DP = 64;

    /**
     * This is the default, changeable with setProgressFooterViewSize; it is also the load-more
     * trigger distance and the rest offset while loading.
     */
    private static final int DEFAULT_FOOTER_SIZE_DP = 50;

    private static final int PROGRESS_SIZE_DP = 36;

    /** The content moves half as far as the finger, up to this many header heights. */
    private static final float DRAG_RATE = 0.5f;

    /**
     * Caps the pull: at density 2 the header is 128 px, so the content stops at 256 px however far
     * the finger goes.
     */
    private static final float MAX_DRAG_HEADERS = 2f;

    private static final long ANIM_MILLIS = 200;

    /**
     * Movement below this many pixels is not a pull, so taps and small jitters still reach the
     * content.
     */
    private final int touchSlop;

    private final float density;

    /**
     * content() finds this once and keeps it; it is not looked up again when the children change.
     */
    private View contentView;

    private ProgressBar headerProgress;

    private ProgressBar footerProgress;

    private int headerHeight;

    private int footerHeight;

    private boolean canRefresh = true;

    private boolean canLoadMore = false;

    /**
     * Either flag makes busy() true, so touches go to the content while a spinner runs.
     */
    private boolean refreshing;

    private boolean loadingMore;

    private MaterialRefreshListener listener;

    /**
     * Y of the last ACTION_DOWN; both touch methods measure the pull distance from here.
     */
    private float downY;

    /** 1 while pulling down, -1 while pulling up, 0 otherwise. */
    private int dragDirection;

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        density = getResources().getDisplayMetrics().density;
        // Example: at density 2, 64 dp gives 128 px; the cast drops any fraction.
        headerHeight = (int) (HEADER_HEIGHT_DP * density);
        footerHeight = (int) (DEFAULT_FOOTER_SIZE_DP * density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The spinners are added after the inflated children, so they draw above the content and
        // content() still finds the content as the first other child.
        ensureProgressViews();
    }

    /**
     * The content is the first child that is not one of the progress views.
     */
    private View content() {
        if (contentView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != headerProgress && child != footerProgress) {
                    contentView = child;
                    break;
                }
            }
        }
        return contentView;
    }

    private void ensureProgressViews() {
        // This guard lets startRefresh and startLoadMore call the method again without adding
        // duplicates, which covers a layout built in code, where onFinishInflate is not called.
        if (headerProgress != null) {
            return;
        }
        int size = (int) (PROGRESS_SIZE_DP * density);
        headerProgress = new ProgressBar(getContext());
        headerProgress.setVisibility(View.GONE);
        LayoutParams headerParams = new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Centres the spinner in the header band: at density 2 the margin is (128 - 72) / 2 = 28
        // px.
        headerParams.topMargin = (headerHeight - size) / 2;
        addView(headerProgress, headerParams);

        footerProgress = new ProgressBar(getContext());
        footerProgress.setVisibility(View.GONE);
        addView(footerProgress, footerParams());
    }

    private LayoutParams footerParams() {
        // The spinner shrinks when the footer is smaller than it; at density 2 the default footer
        // is 100 px and the spinner 72 px, which leaves a 14 px margin.
        int size = Math.min(footerHeight, (int) (PROGRESS_SIZE_DP * density));
        LayoutParams params = new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = (footerHeight - size) / 2;
        return params;
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    /**
     * Sets the height of the load-more footer in dp.
     */
    public void setProgressFooterViewSize(int sizeDp) {
        footerHeight = (int) (sizeDp * density);
        // Before the spinners exist, the new height is picked up when they are created.
        if (footerProgress != null) {
            footerProgress.setLayoutParams(footerParams());
        }
    }

    /**
     * Shows the refresh header and calls onRefresh, as if the user had pulled down.
     */
    public void autoRefresh() {
        // The busy check runs when the posted runnable runs, not when autoRefresh is called.
        post(new Runnable() {
            @Override
            public void run() {
                if (!refreshing && !loadingMore) {
                    startRefresh();
                }
            }
        });
    }

    /**
     * Ends a refresh: the content slides back and onfinish is called. Does nothing when no
     * refresh is running.
     */
    public void finishRefresh() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        // The flag is cleared before the slide starts, so the end action in animateContentTo sees
        // no running job and reports onfinish.
        headerProgress.setVisibility(View.GONE);
        animateContentTo(0, true);
    }

    /**
     * Ends a load-more: the content slides back and onfinish is called. Does nothing when no
     * load-more is running.
     */
    public void finishRefreshLoadMore() {
        if (!loadingMore) {
            return;
        }
        loadingMore = false;
        footerProgress.setVisibility(View.GONE);
        animateContentTo(0, true);
    }

    private void startRefresh() {
        ensureProgressViews();
        refreshing = true;
        headerProgress.setVisibility(View.VISIBLE);
        // The content slides to the header height, not to where the finger left it, and the
        // listener is called at once rather than after the slide.
        animateContentTo(headerHeight, false);
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        ensureProgressViews();
        loadingMore = true;
        footerProgress.setVisibility(View.VISIBLE);
        animateContentTo(-footerHeight, false);
        if (listener != null) {
            listener.onRefreshLoadMore(this);
        }
    }

    /**
     * Slides the content to translationY over ANIM_MILLIS. With no content view there is nothing
     * to move, so a finish is reported at once.
     */
    private void animateContentTo(float translationY, final boolean notifyFinish) {
        View contentView = content();
        if (contentView == null) {
            if (notifyFinish && listener != null) {
                listener.onfinish();
            }
            return;
        }
        // Drops a running slide so that two animations do not fight, for example a finish call
        // that arrives while the content is still sliding into refresh position.
        contentView.animate().cancel();
        contentView.animate().translationY(translationY).setDuration(ANIM_MILLIS).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Checked when the slide ends: if a new refresh or load-more started during the
                // slide, onfinish is not reported.
                if (notifyFinish && listener != null && !refreshing && !loadingMore) {
                    listener.onfinish();
                }
            }
        }).start();
    }

    private boolean busy() {
        // A disabled layout, or one without content, takes no gestures.
        return refreshing || loadingMore || content() == null || !isEnabled();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (busy()) {
            return false;
        }
        // Returning true on a pull takes the rest of the gesture from the content, which then
        // receives ACTION_CANCEL.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // A downward pull counts only when the content cannot scroll up any further;
                // otherwise the content keeps scrolling.
                if (dy > touchSlop && canRefresh && !canScroll(contentView, -1)) {
                    dragDirection = 1;
                    return true;
                }
                // The same rule mirrored for load-more: the content must already be at its bottom.
                if (dy < -touchSlop && canLoadMore && !canScroll(contentView, 1)) {
                    dragDirection = -1;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (busy()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                // Returning true on DOWN keeps the gesture coming here when no child took it.
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - downY;
                // The direction is fixed once per gesture; moving back after that only shrinks the
                // offset, clamped at zero, and never flips to the other pull.
                if (dragDirection == 0) {
                    if (dy > touchSlop && canRefresh && !canScroll(contentView, -1)) {
                        dragDirection = 1;
                    } else if (dy < -touchSlop && canLoadMore && !canScroll(contentView, 1)) {
                        dragDirection = -1;
                    }
                }
                if (dragDirection == 1) {
                    // Example at density 2: a finger 300 px down gives 150 px, past the 128 px
                    // header, so release starts a refresh; 600 px gives 300, capped at 256.
                    float offset = Math.max(0, Math.min(dy * DRAG_RATE, headerHeight * MAX_DRAG_HEADERS));
                    contentView.setTranslationY(offset);
                } else if (dragDirection == -1) {
                    // The upward pull works the same way with the footer: a finger 240 px up gives
                    // -120 px, past a 100 px footer.
                    float offset = Math.min(0, Math.max(dy * DRAG_RATE, -footerHeight * MAX_DRAG_HEADERS));
                    contentView.setTranslationY(offset);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // The final offset decides, not the finger; CANCEL is handled like UP, so a
                // cancelled pull past the threshold still starts the job.
                float offset = contentView.getTranslationY();
                int direction = dragDirection;
                dragDirection = 0;
                if (direction == 1 && offset >= headerHeight) {
                    startRefresh();
                } else if (direction == -1 && -offset >= footerHeight) {
                    startLoadMore();
                } else if (offset != 0) {
                    // A short pull slides back without reporting onfinish, since nothing was
                    // started.
                    animateContentTo(0, false);
                }
                return true;
            }
            default:
                return true;
        }
    }

    /**
     * Whether the view, or a shown scrollable view inside it, can still scroll in direction
     * (negative: up, positive: down).
     */
    private static boolean canScroll(View view, int direction) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // Hidden and gone children are skipped; one visible descendant at any depth that
                // can still scroll lets the content scroll instead of pulling.
                if (child.getVisibility() == View.VISIBLE && canScroll(child, direction)) {
                    return true;
                }
            }
        }
        return false;
    }
}
