/*
 * Copies the views that GuiderActivity needs out of its inflated layout into the activity's
 * fields, and clears those fields again on unbind. It covers viewPager, guide_current and
 * guide_point_layout.
 */
package com.telvibex.tmt.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.technow.tmt.R;

public class GuiderActivity$$ViewBinder<T extends GuiderActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a layout that lacks one of these ids fails here. castView checks
   * the view's type against the field it is stored in.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.viewpager_guide, "field 'viewPager'");
    target.viewPager = (ViewPager) finder.castView(view, R.id.viewpager_guide, "field 'viewPager'");
    view = (View) finder.findRequiredView(source, R.id.guide_current, "field 'guide_current'");
    target.guide_current = view;
    view = (View) finder.findRequiredView(source, R.id.guide_point_layout, "field 'guide_point_layout'");
    target.guide_point_layout = (LinearLayout) finder.castView(view, R.id.guide_point_layout, "field 'guide_point_layout'");
  }

  /**
   * Nulling the three fields drops the activity's references to its views once binding ends.
   */
  @Override public void unbind(T target) {
    target.viewPager = null;
    target.guide_current = null;
    target.guide_point_layout = null;
  }
}
