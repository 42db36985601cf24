/*
 * Connects UserHeadActivity's annotated fields to the views in its inflated layout. bind looks up
 * each required id in the source, casts it to the field's type and stores it, and unbind clears
 * the same five fields. The title-image view also gets a click listener that calls the activity's
 * bbclip_title_img method, which opens the photo picker sheet.
 */
package com.telvibex.tmt.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.technow.tmt.R;

public class UserHeadActivity$$ViewBinder<T extends UserHeadActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bbclip_title, "field 'bbclip_title'");
    target.bbclip_title = finder.castView(view, R.id.bbclip_title, "field 'bbclip_title'");
    view = finder.findRequiredView(source, R.id.user_head, "field 'user_head'");
    target.user_head = finder.castView(view, R.id.user_head, "field 'user_head'");
    view = finder.findRequiredView(source, R.id.bbclip_title_img, "field 'bbclip_title_img' and method 'bbclip_title_img'");
    target.bbclip_title_img = finder.castView(view, R.id.bbclip_title_img, "field 'bbclip_title_img'");
    // The listener is debounced, so a rapid second tap is ignored and the picker sheet does not
    // open twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.bbclip_title_img(
          );
        }
      });
    // The two bar views are stored as plain View with no cast, matching their field types.
    view = finder.findRequiredView(source, R.id.statusbar_color_view, "field 'mStatusbarColorView'");
    target.mStatusbarColorView = view;
    view = finder.findRequiredView(source, R.id.navbar_color_view, "field 'mNavbarColorView'");
    target.mNavbarColorView = view;
  }

  @Override public void unbind(T target) {
    target.bbclip_title = null;
    target.user_head = null;
    target.bbclip_title_img = null;
    target.mStatusbarColorView = null;
    target.mNavbarColorView = null;
  }
}
