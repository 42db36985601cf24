/*
 * Looks up six views of SearchActivity by resource id and stores them in the target's fields. It
 * also attaches a debounced click listener to the back view that calls target.back. unbind nulls
 * the six fields but leaves the listener on the back view.
 */
package com.telvibex.tmt.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.technow.tmt.R;

public class SearchActivity$$ViewBinder<T extends SearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.slide_tab, "field 'mSlidingTab'");
    target.mSlidingTab = finder.castView(view, R.id.slide_tab, "field 'mSlidingTab'");
    view = finder.findRequiredView(source, R.id.sliding_view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.sliding_view_pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.statusbar_color_view, "field 'mStatusbarColorView'");
    // The status and navigation bar fields are plain View, so no cast is needed.
    target.mStatusbarColorView = view;
    view = finder.findRequiredView(source, R.id.navbar_color_view, "field 'mNavbarColorView'");
    target.mNavbarColorView = view;
    view = finder.findRequiredView(source, R.id.et_search, "field 'mSearchWord'");
    target.mSearchWord = finder.castView(view, R.id.et_search, "field 'mSearchWord'");
    view = finder.findRequiredView(source, R.id.main_rel_layout, "field 'main_rel_layout'");
    target.main_rel_layout = finder.castView(view, R.id.main_rel_layout, "field 'main_rel_layout'");
    view = finder.findRequiredView(source, R.id.back, "method 'back'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so rapid taps on
    // back call target.back once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.back(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mSlidingTab = null;
    target.mViewPager = null;
    target.mStatusbarColorView = null;
    target.mNavbarColorView = null;
    target.mSearchWord = null;
    target.main_rel_layout = null;
  }
}
