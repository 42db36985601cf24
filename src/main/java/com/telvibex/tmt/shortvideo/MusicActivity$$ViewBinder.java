/*
 * Binds MusicActivity's layout views into its fields, wires the back control, and clears those
 * fields on unbind. bind looks up each id as a required view and casts it where the field has a
 * specific type. It also attaches a debounced click listener that calls back().
 */
package com.telvibex.tmt.shortvideo;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.SlidingViewPager;
import com.technow.tmt.R;

public class MusicActivity$$ViewBinder<T extends MusicActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bbclip_title, "field 'bbclip_title'");
    target.bbclip_title = finder.castView(view, R.id.bbclip_title, "field 'bbclip_title'");
    view = finder.findRequiredView(source, R.id.slide_tab, "field 'mSlidingTab'");
    target.mSlidingTab = finder.castView(view, R.id.slide_tab, "field 'mSlidingTab'");
    view = finder.findRequiredView(source, R.id.sliding_view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.sliding_view_pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.statusbar_color_view, "field 'mStatusbarColorView'");
    // The color views and the search view are held as plain View, so no cast is made.
    target.mStatusbarColorView = view;
    view = finder.findRequiredView(source, R.id.navbar_color_view, "field 'mNavbarColorView'");
    target.mNavbarColorView = view;
    view = finder.findRequiredView(source, R.id.et_search_txt, "field 'mSearchWord'");
    target.mSearchWord = view;
    // The back view is looked up only to attach its listener; no field keeps it.
    view = finder.findRequiredView(source, R.id.back, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.back();
      }
    });
  }

  /**
   * Nulls all six fields that bind set; the click listener stays on the back view.
   */
  @Override public void unbind(T target) {
    target.bbclip_title = null;
    target.mSlidingTab = null;
    target.mViewPager = null;
    target.mStatusbarColorView = null;
    target.mNavbarColorView = null;
    target.mSearchWord = null;
  }
}
