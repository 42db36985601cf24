/*
 * Builds a ViewPager and a row of dots in code, both children of this FrameLayout. Slides go into
 * a private adapter, and every add, clear or page selection rebuilds the dots. Auto-cycling runs
 * through one Runnable on a main-thread handler. scheduleCycle removes any pending post before
 * adding one, so at most one is queued. It posts only while autoCycle is set and the view has a
 * window token. Touch and attach events reschedule, and detaching removes the pending post.
 */
package com.telvibex.tmt.wedget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner pager: slides added with addSlider, a row of dots for the current one, and optional
 * auto-cycling (every 4 s, back to the first after the last). Cycling pauses while a finger is
 * down and while the view is off the window.
 */
public class SliderLayout extends FrameLayout {

    private static final long CYCLE_INTERVAL_MS = 4000;

    private final ViewPager pager;
    private final LinearLayout indicator;
    private final SliderAdapter adapter = new SliderAdapter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean autoCycle;
    private boolean touching;

    /**
     * After the last slide it jumps back to 0 without a smooth scroll, since next != 0 is false,
     * and other moves animate. With 3 slides the order is 0, 1, 2, 0. It reschedules itself even
     * when it skips the move for a touch or for fewer than two slides, so cycling carries on
     * without another start call.
     */
    private final Runnable cycleTask = new Runnable() {
        @Override
        public void run() {
            int count = adapter.getCount();
            if (count > 1 && !touching) {
                int next = (pager.getCurrentItem() + 1) % count;
                pager.setCurrentItem(next, next != 0);
            }
            scheduleCycle();
        }
    };

    public SliderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SliderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pager = new ViewPager(context);
        pager.setAdapter(adapter);
        // The pager is added first, so the indicator added after it draws on top.
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        int margin = dp(8);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = margin;
        addView(indicator, params);

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void addSlider(SliderItem slider) {
        adapter.add(slider);
        updateIndicator();
    }

    public void removeAllSliders() {
        adapter.clear();
        updateIndicator();
    }

    /**
     * The adapter holding the slides; getCount() is the number of slides.
     */
    public PagerAdapter getRealAdapter() {
        return adapter;
    }

    public void startAutoCycle() {
        autoCycle = true;
        scheduleCycle();
    }

    private void scheduleCycle() {
        handler.removeCallbacks(cycleTask);
        // The window token is null before attach and after detach, so no post is queued for a view
        // off the window. onAttachedToWindow calls this again to resume.
        if (autoCycle && getWindowToken() != null) {
            handler.postDelayed(cycleTask, CYCLE_INTERVAL_MS);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Down only sets the flag and leaves the pending post in place; if that post fires
            // during the touch, cycleTask skips the move. Up or cancel reschedules, which restarts
            // the full 4 s wait.
            touching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            scheduleCycle();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before super, so no page flip runs on the detached pager. autoCycle stays set,
        // so reattaching resumes cycling.
        handler.removeCallbacks(cycleTask);
        super.onDetachedFromWindow();
    }

    private void updateIndicator() {
        int count = adapter.getCount();
        // The dots are rebuilt from scratch instead of recoloured, so their count always matches
        // the adapter.
        indicator.removeAllViews();
        // A single slide needs no dots.
        if (count < 2) {
            return;
        }
        int size = dp(6);
        int current = pager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == current ? Color.WHITE : 0x80FFFFFF);
            dot.setBackgroundDrawable(shape);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Half a dot on each side leaves one dot width between neighbours; 6 dp dots sit 6 dp
            // apart.
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            indicator.addView(dot, params);
        }
    }

    private static class SliderAdapter extends PagerAdapter {
        private final List<SliderItem> items = new ArrayList<>();

        void add(SliderItem item) {
            items.add(item);
            // Together with POSITION_NONE in getItemPosition, this makes the pager destroy and
            // re-create its current pages.
            notifyDataSetChanged();
        }

        void clear() {
            items.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object is the view that instantiateItem returns, so identity is the match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view comes from the slide's getView on every instantiation, so a re-created page
            // gets whatever view that call builds.
            View view = items.get(position).getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the page view; the slide stays in the list.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt after every change to the list.
            return POSITION_NONE;
        }
    }
}
