/*
 * Connects the views of a FollowsActivity instance to its fields. bind looks up each required view
 * by id, casts it to the field's type and stores it in the target. It also attaches an item-click
 * listener to the follows list. unbind sets every bound field back to null. The quoted field
 * descriptions appear in ButterKnife's error message when a required view is missing or has the
 * wrong type.
 */
package com.telvibex.tmt.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telvibex.tmt.indicator.AVLoadingIndicatorView;
import com.telvibex.tmt.view.EditTextWithDel;
import com.telvibex.tmt.view.MainRelativeLayout;
import com.telvibex.tmt.wedget.swiptlistview.SwipeListView;
import com.technow.tmt.R;

public class FollowsActivity$$ViewBinder<T extends com.telvibex.tmt.activity.FollowsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.statusbar_color_view, "field 'mStatusbarColorView'");
    target.mStatusbarColorView = view;
    view = finder.findRequiredView(source, R.id.navbar_color_view, "field 'mNavbarColorView'");
    target.mNavbarColorView = view;
    view = finder.findRequiredView(source, R.id.bbclip_title, "field 'bbclip_title'");
    target.bbclip_title = (TextView) finder.castView(view, R.id.bbclip_title, "field 'bbclip_title'");
    view = finder.findRequiredView(source, R.id.follows_swipe_container, "field 'swipeLayout'");
    target.swipeLayout = (SwipeRefreshLayout) finder.castView(view, R.id.follows_swipe_container, "field 'swipeLayout'");
    // The list view is both stored and given a click listener, so its lookup description names the
    // field and the onItemClick method.
    view = finder.findRequiredView(source, R.id.follows_listview, "field 'mListView' and method 'onItemClick'");
    target.mListView = (SwipeListView) finder.castView(view, R.id.follows_listview, "field 'mListView'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // Only the row position is passed on; the parent view, row view and row id are dropped.
          target.onItemClick(p2);
        }
      });
    view = finder.findRequiredView(source, R.id.main_rel_layout, "field 'main_rel_layout'");
    target.main_rel_layout = (MainRelativeLayout) finder.castView(view, R.id.main_rel_layout, "field 'main_rel_layout'");
    view = finder.findRequiredView(source, R.id.search_layout, "field 'search_layout'");
    target.search_layout = view;
    view = finder.findRequiredView(source, R.id.et_search, "field 'mSearchView'");
    target.mSearchView = (EditTextWithDel) finder.castView(view, R.id.et_search, "field 'mSearchView'");
    view = finder.findRequiredView(source, R.id.user_progress, "field 'user_progress'");
    target.user_progress = (AVLoadingIndicatorView) finder.castView(view, R.id.user_progress, "field 'user_progress'");
    view = finder.findRequiredView(source, R.id.loading_error, "field 'loading_error'");
    target.loading_error = view;
  }

  @Override
  public void unbind(T target) {
    // Clears exactly the ten fields set in bind, so the activity holds no view references after
    // unbinding.
    target.mStatusbarColorView = null;
    target.mNavbarColorView = null;
    target.bbclip_title = null;
    target.swipeLayout = null;
    target.mListView = null;
    target.main_rel_layout = null;
    target.search_layout = null;
    target.mSearchView = null;
    target.user_progress = null;
    target.loading_error = null;
  }
}
