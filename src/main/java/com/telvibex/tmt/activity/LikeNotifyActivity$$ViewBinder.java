/*
 * Connects LikeNotifyActivity to its layout through ButterKnife. bind looks up each required view
 * in the given source by id, casts it where the field has a narrower type, and stores it in the
 * activity's field. It then attaches the list item and error-image click listeners, which call
 * back into the activity. unbind clears the same seven view fields so the activity stops holding
 * them.
 */
package com.telvibex.tmt.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvibex.tmt.indicator.AVLoadingIndicatorView;
import com.telvibex.tmt.wedget.swiptlistview.SwipeListView;
import com.technow.tmt.R;

public class LikeNotifyActivity$$ViewBinder<T extends LikeNotifyActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the source, and the quoted text names the
    // field or method in that error.
    view = finder.findRequiredView(source, R.id.like_notify_swipe_container, "field 'swipeLayout'");
    target.swipeLayout = finder.castView(view, R.id.like_notify_swipe_container, "field 'swipeLayout'");
    view = finder.findRequiredView(source, R.id.bbclip_title, "field 'bbclip_title'");
    target.bbclip_title = finder.castView(view, R.id.bbclip_title, "field 'bbclip_title'");
    view = finder.findRequiredView(source, R.id.like_notify_listview, "field 'mListView' and method 'onItemClick'");
    target.mListView = finder.castView(view, R.id.like_notify_listview, "field 'mListView'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          target.onItemClick(p2);
        }
      });
    view = finder.findRequiredView(source, R.id.statusbar_color_view, "field 'mStatusbarColorView'");
    target.mStatusbarColorView = view;
    view = finder.findRequiredView(source, R.id.navbar_color_view, "field 'mNavbarColorView'");
    target.mNavbarColorView = view;
    view = finder.findRequiredView(source, R.id.user_progress, "field 'user_progress'");
    target.user_progress = finder.castView(view, R.id.user_progress, "field 'user_progress'");
    view = finder.findRequiredView(source, R.id.loading_error, "field 'loading_error'");
    target.loading_error = view;
    // The error image is looked up only to attach a click listener and no field keeps it, which is
    // why unbind has no line for it.
    view = finder.findRequiredView(source, R.id.loading_data_error_img, "method 'loadingDataErrorImgOnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.loadingDataErrorImgOnClick();
        }
      });
  }

  /**
   * Only fields are nulled; the listeners set in bind stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.swipeLayout = null;
    target.bbclip_title = null;
    target.mListView = null;
    target.mStatusbarColorView = null;
    target.mNavbarColorView = null;
    target.user_progress = null;
    target.loading_error = null;
  }
}
