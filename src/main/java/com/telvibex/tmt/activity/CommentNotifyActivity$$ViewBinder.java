/*
 * Binds CommentNotifyActivity's layout through ButterKnife. bind finds each required view by id,
 * casts the typed ones into the target's fields, and stores the status bar, navigation bar and
 * error views as plain View. It forwards list item clicks by position to onItemClick and wires a
 * debounced click on the error image to loadingDataErrorImgOnClick. unbind nulls the seven fields
 * but leaves both listeners attached.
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

public class CommentNotifyActivity$$ViewBinder<T extends CommentNotifyActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.comment_notify_swipe_container, "field 'swipeLayout'");
    target.swipeLayout = finder.castView(view, R.id.comment_notify_swipe_container, "field 'swipeLayout'");
    view = finder.findRequiredView(source, R.id.bbclip_title, "field 'bbclip_title'");
    target.bbclip_title = finder.castView(view, R.id.bbclip_title, "field 'bbclip_title'");
    // One lookup serves both the field and the item-click handler, so its description names both
    // in the missing-view error.
    view = finder.findRequiredView(source, R.id.comment_notify_listview, "field 'mListView' and method 'onItemClick'");
    target.mListView = finder.castView(view, R.id.comment_notify_listview, "field 'mListView'");
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      // Only the position is forwarded; onItemClick uses it directly as the adapter index.
      @Override public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onItemClick(p2);
      }
    });
    view = finder.findRequiredView(source, R.id.statusbar_color_view, "field 'mStatusbarColorView'");
    // No cast is needed because the field is declared as plain View.
    target.mStatusbarColorView = view;
    view = finder.findRequiredView(source, R.id.navbar_color_view, "field 'mNavbarColorView'");
    target.mNavbarColorView = view;
    view = finder.findRequiredView(source, R.id.user_progress, "field 'user_progress'");
    target.user_progress = finder.castView(view, R.id.user_progress, "field 'user_progress'");
    view = finder.findRequiredView(source, R.id.loading_error, "field 'loading_error'");
    target.loading_error = view;
    // The error image has no field; it is looked up only to attach the retry click.
    view = finder.findRequiredView(source, R.id.loading_data_error_img, "method 'loadingDataErrorImgOnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.loadingDataErrorImgOnClick();
      }
    });
  }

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
