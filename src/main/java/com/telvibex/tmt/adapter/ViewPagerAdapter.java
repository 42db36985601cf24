package com.telvibex.tmt.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    /** Used to store the list of ViewPager views that will be created */
    private final List<View> views;

    /** Constructor containing a list of views */
    public ViewPagerAdapter(List<View> mListViews){
        // Holds the caller's list, so each position always maps to the same View instance.
        this.views = mListViews;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object){
        container.removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position){
        // Returns the view that was just added, which lets isViewFromObject match pages by
        // identity.
        container.addView(views.get(position), 0);
        return views.get(position);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }
}
