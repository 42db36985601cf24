/*
 * Binds SearchMusicActivity's view fields to views found in a layout source, and clears them
 * again. bind looks up each required id through the Finder and casts the view wherever the field's
 * type is narrower than View. It also attaches a debounced click listener to the back view, and
 * that listener calls the activity's back() method. unbind nulls the same nine fields that bind
 * set.
 */
package com.telvibex.tmt.shortvideo;

import android.view.View;

import com.technow.tmt.R;

public class SearchMusicActivity$$ViewBinder<T extends SearchMusicActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_progress, "field 'user_progress'");
    target.user_progress = view;
    view = finder.findRequiredView(source, R.id.statusbar_color_view, "field 'mStatusbarColorView'");
    target.mStatusbarColorView = view;
    view = finder.findRequiredView(source, R.id.navbar_color_view, "field 'mNavbarColorView'");
    target.mNavbarColorView = view;
    view = finder.findRequiredView(source, R.id.swipe_container, "field 'swipeLayout'");
    // castView is used only for the fields whose declared type is narrower than View, such as the
    // refresh layout, the list, the search box and the main layout.
    target.swipeLayout = finder.castView(view, R.id.swipe_container, "field 'swipeLayout'");
    view = finder.findRequiredView(source, R.id.recycle_list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycle_list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.loading_error, "field 'loading_error'");
    target.loading_error = view;
    view = finder.findRequiredView(source, R.id.loading_data_error_btn, "field 'loading_data_error_btn'");
    target.loading_data_error_btn = view;
    view = finder.findRequiredView(source, R.id.et_search, "field 'mSearchWord'");
    target.mSearchWord = finder.castView(view, R.id.et_search, "field 'mSearchWord'");
    view = finder.findRequiredView(source, R.id.main_rel_layout, "field 'main_rel_layout'");
    target.main_rel_layout = finder.castView(view, R.id.main_rel_layout, "field 'main_rel_layout'");
    // The description names a method rather than a field, so a missing back view is reported
    // against back().
    view = finder.findRequiredView(source, R.id.back, "method 'back'");
    // The debouncing listener drops rapid repeat clicks, so back() is not run twice for one tap.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.back();
        }
      });
  }

  /**
   * Only the field references are cleared here; the click listener set on the back view in bind
   * stays attached to that view.
   */
  @Override public void unbind(T target) {
    target.user_progress = null;
    target.mStatusbarColorView = null;
    target.mNavbarColorView = null;
    target.swipeLayout = null;
    target.mRecyclerView = null;
    target.loading_error = null;
    target.loading_data_error_btn = null;
    target.mSearchWord = null;
    target.main_rel_layout = null;
  }
}
