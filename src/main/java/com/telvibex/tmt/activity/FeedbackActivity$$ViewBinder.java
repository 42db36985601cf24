/*
 * Binds the feedback screen's views and its submit click onto a FeedbackActivity instance, and
 * clears them again. bind looks up each id in the given source, casts it to the field's type and
 * stores it; unbind nulls the same fields.
 */
package com.telvibex.tmt.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvibex.tmt.view.MainRelativeLayout;
import com.technow.tmt.R;

public class FeedbackActivity$$ViewBinder<T extends com.telvibex.tmt.activity.FeedbackActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is missing from the source, so a layout lacking any of
    // these views fails at bind time. The quoted text names the field in that error.
    view = finder.findRequiredView(source, R.id.feedback_description, "field 'feedback_description'");
    target.feedback_description = finder.castView(view, R.id.feedback_description, "field 'feedback_description'");
    view = finder.findRequiredView(source, R.id.feedback_description_count, "field 'feedback_description_count'");
    target.feedback_description_count = finder.castView(view, R.id.feedback_description_count, "field 'feedback_description_count'");
    view = finder.findRequiredView(source, R.id.main_rel_layout, "field 'main_rel_layout'");
    target.main_rel_layout = finder.castView(view, R.id.main_rel_layout, "field 'main_rel_layout'");
    // The two color views are stored without a cast because their fields are declared as plain
    // View.
    view = finder.findRequiredView(source, R.id.statusbar_color_view, "field 'mStatusbarColorView'");
    target.mStatusbarColorView = view;
    view = finder.findRequiredView(source, R.id.navbar_color_view, "field 'mNavbarColorView'");
    target.mNavbarColorView = view;
    view = finder.findRequiredView(source, R.id.bbclip_title, "field 'bbclip_title'");
    target.bbclip_title = finder.castView(view, R.id.bbclip_title, "field 'bbclip_title'");
    view = finder.findRequiredView(source, R.id.feedback_img_grid, "field 'feedbackImgGrid'");
    target.feedbackImgGrid = finder.castView(view, R.id.feedback_img_grid, "field 'feedbackImgGrid'");
    view = finder.findRequiredView(source, R.id.feedback_submit, "method 'feedback_submit'");
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // quick double tap normally calls feedback_submit only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.feedback_submit();
        }
      }
    );
  }

  /**
   * Clears the view fields set by bind so the activity no longer holds them; the submit button
   * keeps its click listener.
   */
  @Override public void unbind(T target) {
    target.feedback_description = null;
    target.feedback_description_count = null;
    target.main_rel_layout = null;
    target.mStatusbarColorView = null;
    target.mNavbarColorView = null;
    target.bbclip_title = null;
    target.feedbackImgGrid = null;
  }
}
