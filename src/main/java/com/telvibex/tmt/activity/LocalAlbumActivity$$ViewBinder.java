/*
 * Wires LocalAlbumActivity to its layout through ButterKnife. bind finds each required view by id,
 * casts the tab strip and the pager to their types, stores the views in the activity's fields and
 * attaches debounced click listeners for edit, cancel and back. unbind nulls the six stored
 * fields.
 */
package com.telvibex.tmt.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.SlidingViewPager;
import com.technow.tmt.R;

public class LocalAlbumActivity$$ViewBinder<T extends LocalAlbumActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.slide_tab, "field 'mSlidingTab'");
    // castView's result is cast again to the exact field type before it is assigned.
    target.mSlidingTab = (SlidingTabLayout) finder.castView(view, R.id.slide_tab, "field 'mSlidingTab'");
    view = finder.findRequiredView(source, R.id.sliding_view_pager, "field 'mViewPager'");
    target.mViewPager = (SlidingViewPager) finder.castView(view, R.id.sliding_view_pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.statusbar_color_view, "field 'mStatusbarColorView'");
    target.mStatusbarColorView = view;
    view = finder.findRequiredView(source, R.id.navbar_color_view, "field 'mNavbarColorView'");
    target.mNavbarColorView = view;
    // select_edit and select_cancel are both fields and click targets, so a single lookup fills
    // the field and receives the listener.
    view = finder.findRequiredView(source, R.id.select_edit, "field 'select_edit' and method 'select_edit'");
    target.select_edit = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.select_edit();
        }
      });
    view = finder.findRequiredView(source, R.id.select_cancel, "field 'select_cancel' and method 'select_cancel'");
    target.select_cancel = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.select_cancel();
        }
      });
    // The back button is only a click target; no field holds it, so unbind skips it.
    view = finder.findRequiredView(source, R.id.back, "method 'back'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.back();
        }
      });
  }

  /**
   * The listeners set in bind are not removed here.
   */
  @Override public void unbind(T target) {
    target.mSlidingTab = null;
    target.mViewPager = null;
    target.mStatusbarColorView = null;
    target.mNavbarColorView = null;
    target.select_edit = null;
    target.select_cancel = null;
  }
}
