/*
 * Implements ButterKnife's ViewBinder for MyFeedbackActivity. bind looks up each layout view by id
 * and stores it in the matching activity field, casting where the field has a specific type. It
 * also attaches a debounced click handler on the feedback_edit view that calls feedback_submit.
 * unbind nulls the same seven fields so the activity no longer holds the views, but the click
 * listener stays on its view.
 */
package com.telvibex.tmt.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.technow.tmt.R;

public class MyFeedbackActivity$$ViewBinder<T extends MyFeedbackActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is absent from the layout; the quoted text names the
        // field or method in that failure message.
        view = finder.findRequiredView(source, R.id.statusbar_color_view, "field 'mStatusbarColorView'");
        target.mStatusbarColorView = view;
        view = finder.findRequiredView(source, R.id.navbar_color_view, "field 'mNavbarColorView'");
        target.mNavbarColorView = view;
        view = finder.findRequiredView(source, R.id.swipe_container, "field 'mSwipeLayout'");
        target.mSwipeLayout = finder.castView(view, R.id.swipe_container, "field 'mSwipeLayout'");
        view = finder.findRequiredView(source, R.id.feedback_list, "field 'mFeedbackList'");
        target.mFeedbackList = finder.castView(view, R.id.feedback_list, "field 'mFeedbackList'");
        view = finder.findRequiredView(source, R.id.user_progress, "field 'user_progress'");
        target.user_progress = view;
        view = finder.findRequiredView(source, R.id.loading_error, "field 'loading_error'");
        target.loading_error = view;
        view = finder.findRequiredView(source, R.id.bbclip_title, "field 'bbclip_title'");
        target.bbclip_title = finder.castView(view, R.id.bbclip_title, "field 'bbclip_title'");
        // This view is looked up only to receive the click listener, so no field holds it and
        // unbind has nothing to clear for it.
        view = finder.findRequiredView(source, R.id.feedback_edit, "method 'feedback_submit'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.feedback_submit();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.mStatusbarColorView = null;
        target.mNavbarColorView = null;
        target.mSwipeLayout = null;
        target.mFeedbackList = null;
        target.user_progress = null;
        target.loading_error = null;
        target.bbclip_title = null;
    }
}
