package com.telvibex.tmt.widget;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.bravetra.fine.utils.klog.KLog;

/**
 * Item click and long-click listeners for a RecyclerView, found from the touch position. The
 * views inside a row still get their own clicks as well. Clicks that come within 500 ms of the
 * previous one are dropped, so a double tap does not open a screen twice.
 */
public class ItemClickHelper implements RecyclerView.OnItemTouchListener {

    private static final long MIN_CLICK_INTERVAL_MS = 500;

    public interface OnItemClickListener {
        /**
         * position is the adapter position (headers included), id the adapter's item id.
         */
        void onItemClick(RecyclerView parent, View child, int position, long id);
    }

    public interface OnItemLongClickListener {
        /**
         * Returns true when the long click was handled.
         */
        boolean onItemLongClick(RecyclerView parent, View child, int position, long id);
    }

    private final RecyclerView recyclerView;
    private final GestureDetector gestureDetector;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;
    private String source = "";
    private long lastClickTime;

    private ItemClickHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        gestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick(e);
            }
        });
    }

    /**
     * Attaches a new helper to the list and returns it.
     */
    public static ItemClickHelper addTo(RecyclerView recyclerView) {
        ItemClickHelper helper = new ItemClickHelper(recyclerView);
        recyclerView.addOnItemTouchListener(helper);
        return helper;
    }

    /**
     * source names the list in the log (for example "Follow" or "user_video").
     */
    public void setOnItemClickListener(OnItemClickListener listener, String source) {
        this.clickListener = listener;
        this.source = source == null ? "" : source;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    private boolean performClick(MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child == null || clickListener == null) {
            return false;
        }
        int position = recyclerView.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL_MS) {
            return false;
        }
        lastClickTime = now;
        KLog.i("ItemClickHelper", source + " item click at " + position);
        child.playSoundEffect(android.view.SoundEffectConstants.CLICK);
        clickListener.onItemClick(recyclerView, child, position, recyclerView.getChildItemId(child));
        return true;
    }

    private void performLongClick(MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child == null || longClickListener == null) {
            return;
        }
        int position = recyclerView.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (longClickListener.onItemLongClick(recyclerView, child, position, recyclerView.getChildItemId(child))) {
            child.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Only watches; the touch still goes to the rows and to scrolling.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
