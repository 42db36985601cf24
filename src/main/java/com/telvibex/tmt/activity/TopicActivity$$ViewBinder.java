/*
 * Looks up the four views TopicActivity needs by id and stores them in its fields; unbind sets
 * each of them back to null.
 */
package com.telvibex.tmt.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.SlidingViewPager;
import com.technow.tmt.R;

public class TopicActivity$$ViewBinder<T extends TopicActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.statusbar_color_view, "field 'mStatusbarColorView'");
    // The two color strips are declared as plain View, so they are stored without a cast, unlike
    // the tab layout and pager.
    target.mStatusbarColorView = view;
    view = finder.findRequiredView(source, R.id.navbar_color_view, "field 'mNavbarColorView'");
    target.mNavbarColorView = view;
    view = finder.findRequiredView(source, R.id.slide_tab, "field 'mSlidingTab'");
    target.mSlidingTab = finder.castView(view, R.id.slide_tab, "field 'mSlidingTab'");
    view = finder.findRequiredView(source, R.id.sliding_view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.sliding_view_pager, "field 'mViewPager'");
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields lets the activity drop its view references once unbound.
    target.mStatusbarColorView = null;
    target.mNavbarColorView = null;
    target.mSlidingTab = null;
    target.mViewPager = null;
  }
}
