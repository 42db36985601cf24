// Stand-in for com.flyco.tablayout.SlidingTabLayout, FlycoTabLayout as customised for this app (no
// support-library release is served by any registry). Written from this project's callers; not the
// library's source.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A strip of text tabs over a support ViewPager of fragments.
 * <ul>
 * <li>{@link #setViewPager(ViewPager, List, FragmentActivity, Fragment[])} gives the pager one page
 * per fragment (titles in the same order) and shows a tab per title;</li>
 * <li>{@link #setData(List)} chooses which titles get a tab (e.g. only one for a guest); a tab
 * selects the page whose title it shows. While some pages have no tab, a SlidingViewPager's swiping
 * is switched off so hidden pages are reached only in code;</li>
 * <li>positions given to and reported by this class are page positions;</li>
 * <li>{@link #notifyDataSetChanged(boolean)} rebuilds the tabs; true puts an unread dot on the
 * first page's tab until that tab is selected.</li>
 * </ul>
 * The selected tab is drawn bold, in the theme's text colour, with an underline; the others are
 * faded.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<TextView> tabViews = new ArrayList<>();
    private final List<Integer> tabPages = new ArrayList<>();

    private ViewPager viewPager;
    private FragmentAdapter adapter;
    private List<String> titles = new ArrayList<>();
    private List<String> data;
    private OnTabSelectListener listener;
    private boolean dotOnFirstPage;
    private int selectedColor;
    private int unselectedColor;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                dotOnFirstPage = false;
            }
            updateSelection();
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        selectedColor = new TextView(context).getCurrentTextColor();
        unselectedColor = (selectedColor & 0x00ffffff) | 0x99000000;
        indicatorPaint.setColor(selectedColor);
        dotPaint.setColor(0xfff23030);
    }

    // ---------------------------------------------------------------- binding

    /**
     * Pages the fragments in the pager (page i shows fragments[i], titled titles.get(i)) and shows a
     * tab for every title. Fragments of an earlier call that are not in the new array are removed.
     */
    public void setViewPager(ViewPager vp, List<String> titles, FragmentActivity fa, Fragment[] fragments) {
        if (vp == null || fa == null || fragments == null) {
            throw new IllegalArgumentException("ViewPager, activity and fragments must not be null");
        }
        if (titles == null || titles.size() != fragments.length) {
            throw new IllegalArgumentException("Titles and fragments must have the same length");
        }
        Fragment[] pages = Arrays.copyOf(fragments, fragments.length, Fragment[].class);
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] == null) {
                pages[i] = new Fragment();
            }
        }
        FragmentManager fm = fa.getSupportFragmentManager();
        FragmentAdapter old = (viewPager == vp) ? adapter : null;
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = vp;
        this.titles = new ArrayList<>(titles);
        this.data = null;
        adapter = new FragmentAdapter(fm, pages, this.titles);
        vp.setAdapter(adapter);
        if (old != null) {
            old.removeFragmentsNotIn(pages);
        }
        vp.addOnPageChangeListener(pageListener);
        rebuildTabs();
    }

    /** Shows tabs only for these titles, in this order (titles not among the pages' titles are skipped). */
    public void setData(List<String> names) {
        this.data = names == null ? null : new ArrayList<>(names);
        rebuildTabs();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /** Shows the page at this position (ignored when out of range or before setViewPager). */
    public void setCurrentTab(int position) {
        if (viewPager == null || adapter == null || position < 0) {
            return;
        }
        viewPager.setCurrentItem(position, false); // past the last page the pager stops at the last one
        if (getCurrentTab() == 0) {
            dotOnFirstPage = false;
        }
        updateSelection();
    }

    public int getCurrentTab() {
        return viewPager == null ? -1 : viewPager.getCurrentItem();
    }

    /** The fragment of the page shown, or null before setViewPager. */
    public Fragment getCurrentFragment() {
        if (viewPager == null || adapter == null || adapter.getCount() == 0) {
            return null;
        }
        return adapter.fragments[viewPager.getCurrentItem()];
    }

    /** True when a tab with this title is shown and the fragment is the page shown. */
    public boolean isShowTab(Fragment fragment, String name) {
        boolean tabShown = false;
        for (TextView tab : tabViews) {
            if (tab.getText().toString().equals(name)) {
                tabShown = true;
                break;
            }
        }
        return tabShown && fragment != null && fragment == getCurrentFragment();
    }

    /** Rebuilds the tabs; true puts the unread dot on the first page's tab, false removes it. */
    public void notifyDataSetChanged(boolean showDot) {
        dotOnFirstPage = showDot && getCurrentTab() != 0;
        rebuildTabs();
    }

    // ---------------------------------------------------------------- tabs

    private void rebuildTabs() {
        tabsContainer.removeAllViews();
        tabViews.clear();
        tabPages.clear();
        List<String> shown = data != null ? data : titles;
        for (int i = 0; i < shown.size(); i++) {
            String name = shown.get(i);
            int page = titles.indexOf(name);
            if (page < 0) {
                continue;
            }
            addTab(name, page);
        }
        if (viewPager instanceof SlidingViewPager) {
            ((SlidingViewPager) viewPager).setSwipeEnabled(adapter != null && tabPages.size() >= adapter.getCount());
        }
        updateSelection();
    }

    private void addTab(String name, final int page) {
        TextView tab = new TextView(getContext());
        tab.setText(name);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int pad = dp(12);
        tab.setPadding(pad, 0, pad, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClick(page);
            }
        });
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        tabViews.add(tab);
        tabPages.add(page);
    }

    private void onTabClick(int page) {
        if (viewPager == null) {
            return;
        }
        if (viewPager.getCurrentItem() == page) {
            if (listener != null) listener.onTabReselect(page);
        } else {
            viewPager.setCurrentItem(page);
            if (listener != null) listener.onTabSelect(page);
        }
    }

    private void updateSelection() {
        int current = getCurrentTab();
        for (int i = 0; i < tabViews.size(); i++) {
            boolean selected = tabPages.get(i) == current;
            TextView tab = tabViews.get(i);
            tab.setTextColor(selected ? selectedColor : unselectedColor);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            tab.setSelected(selected);
            if (selected && getWidth() > 0) {
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int current = getCurrentTab();
        int height = getHeight();
        for (int i = 0; i < tabViews.size(); i++) {
            TextView tab = tabViews.get(i);
            int page = tabPages.get(i);
            if (page == current) {
                float textWidth = tab.getPaint().measureText(tab.getText().toString());
                float center = tab.getLeft() + tab.getWidth() / 2f;
                float half = Math.min(textWidth, tab.getWidth()) / 2f;
                canvas.drawRect(center - half, height - dp(3), center + half, height, indicatorPaint);
            }
            if (page == 0 && dotOnFirstPage) {
                float textWidth = tab.getPaint().measureText(tab.getText().toString());
                float x = tab.getLeft() + tab.getWidth() / 2f + textWidth / 2f + dp(4);
                canvas.drawCircle(x, height / 2f - dp(8), dp(3), dotPaint);
            }
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    // ---------------------------------------------------------------- pages

    /**
     * Pages the given fragment instances (the ones passed in, even when a fragment with the same
     * tag already exists): added to the pager on first show, detached when off-screen, and only the
     * page shown gets menu visibility and the user-visible hint.
     */
    private static final class FragmentAdapter extends PagerAdapter {
        private final FragmentManager fm;
        final Fragment[] fragments;
        private final List<String> titles;
        private FragmentTransaction transaction;
        private Fragment primary;

        FragmentAdapter(FragmentManager fm, Fragment[] fragments, List<String> titles) {
            this.fm = fm;
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (transaction == null) {
                transaction = fm.beginTransaction();
            }
            Fragment f = fragments[position];
            if (f.isDetached()) {
                transaction.attach(f);
            } else if (!f.isAdded()) {
                transaction.add(container.getId(), f, "android:switcher:" + container.getId() + ":" + position);
            }
            if (f != primary) {
                f.setMenuVisibility(false);
                f.setUserVisibleHint(false);
            }
            return f;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (transaction == null) {
                transaction = fm.beginTransaction();
            }
            transaction.detach((Fragment) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            Fragment f = (Fragment) object;
            if (f != primary) {
                if (primary != null) {
                    primary.setMenuVisibility(false);
                    primary.setUserVisibleHint(false);
                }
                f.setMenuVisibility(true);
                f.setUserVisibleHint(true);
                primary = f;
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            if (transaction != null) {
                transaction.commitNowAllowingStateLoss();
                transaction = null;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return ((Fragment) object).getView() == view;
        }

        /** Removes this adapter's fragments that the new page set no longer holds. */
        void removeFragmentsNotIn(Fragment[] keep) {
            Set<Fragment> kept = new HashSet<>(Arrays.asList(keep));
            FragmentTransaction tx = null;
            for (Fragment f : fragments) {
                if (!kept.contains(f) && (f.isAdded() || f.isDetached())) {
                    if (tx == null) tx = fm.beginTransaction();
                    tx.remove(f);
                }
            }
            if (tx != null) {
                tx.commitNowAllowingStateLoss();
            }
        }
    }
}
