/*
 * Connects a RightView to the views of its inflated layout and releases them again. bind looks up
 * each required view by id in source, casts the ones declared with a narrower type, and stores
 * them in the target's package-visible fields. It also attaches click handlers that forward to the
 * target's annotated methods, and unbind clears the stored fields to null. ButterKnife.bind
 * reaches this binder when RightView binds itself after inflating its layout, so every id looked
 * up here must exist in that layout.
 */
package com.telvibex.tmt.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvibex.tmt.indicator.AVLoadingIndicatorView;
import com.telvibex.tmt.initview.material.MaterialRefreshLayout;
import com.telvibex.tmt.wedget.swiptlistview.SwipeListView;
import com.technow.tmt.R;

public class RightView$$ViewBinder<T extends RightView> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup. findRequiredView fails with the quoted field or
        // method description when the id is missing, so a layout that drops an id breaks binding
        // instead of leaving a null field.
        View view;
        view = (View) finder.findRequiredView(source, R.id.notify_swipe_container, "field 'swipeLayout'");
        // castView checks the found view against the field's declared type, so the view at this id
        // must be a MaterialRefreshLayout.
        target.swipeLayout = (MaterialRefreshLayout) finder.castView(view, R.id.notify_swipe_container, "field 'swipeLayout'");
        view = (View) finder.findRequiredView(source, R.id.notify_listview, "field 'mListView'");
        target.mListView = (SwipeListView) finder.castView(view, R.id.notify_listview, "field 'mListView'");
        view = (View) finder.findRequiredView(source, R.id.right_status, "field 'right_status'");
        // Fields declared as plain View take the lookup result directly, with no cast.
        target.right_status = view;
        view = (View) finder.findRequiredView(source, R.id.right_navi, "field 'right_navi'");
        target.right_navi = view;
        view = (View) finder.findRequiredView(source, R.id.fan_comment, "field 'mFansCommentLike'");
        target.mFansCommentLike = view;
        view = (View) finder.findRequiredView(source, R.id.fan_new, "field 'right_fan_new'");
        target.right_fan_new = view;
        view = (View) finder.findRequiredView(source, R.id.comment_new, "field 'right_comment_new'");
        target.right_comment_new = view;
        view = (View) finder.findRequiredView(source, R.id.like_new, "field 'right_like_new'");
        target.right_like_new = view;
        view = (View) finder.findRequiredView(source, R.id.user_progress, "field 'user_progress'");
        target.user_progress = (AVLoadingIndicatorView) finder.castView(view, R.id.user_progress, "field 'user_progress'");
        view = (View) finder.findRequiredView(source, R.id.loading_error, "field 'loading_error'");
        target.loading_error = view;
        view = (View) finder.findRequiredView(source, R.id.loading_data_error_tips, "field 'loading_data_error_tips'");
        target.loading_data_error_tips = (TextView) finder.castView(view, R.id.loading_data_error_tips, "field 'loading_data_error_tips'");
        // The four views from here on are looked up only to receive click listeners and are not
        // stored, so unbind has nothing to clear for them.
        view = (View) finder.findRequiredView(source, R.id.right_notification, "method 'right_notificationClick'");
        // DebouncingOnClickListener ignores rapid repeat clicks, so a quick double tap reaches the
        // target method once.
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View p0) {
                // Only this handler passes the clicked view on; the other three call methods that
                // take no arguments.
                target.right_notificationClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.lay_fans, "method 'onClickFans'");
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View p0) {
                target.onClickFans();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.lay_comment, "method 'onClickComment'");
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View p0) {
                target.onClickComment();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.lay_like, "method 'onClickLike'");
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View p0) {
                target.onClickLike();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Nulls each stored field in the order bind set them; the click listeners stay attached to
        // their views.
        target.swipeLayout = null;
        target.mListView = null;
        target.right_status = null;
        target.right_navi = null;
        target.mFansCommentLike = null;
        target.right_fan_new = null;
        target.right_comment_new = null;
        target.right_like_new = null;
        target.user_progress = null;
        target.loading_error = null;
        target.loading_data_error_tips = null;
    }
}
