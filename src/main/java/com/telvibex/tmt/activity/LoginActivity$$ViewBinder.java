/*
 * Connects a LoginActivity instance to its inflated layout. bind looks up each required view by
 * id, stores three of them in the activity's fields, and wires four views to activity click
 * methods, while unbind clears only the stored fields. The activity starts this binding through
 * ButterKnife.bind once its layout is set.
 */
package com.telvibex.tmt.activity;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.technow.tmt.R;

public class LoginActivity$$ViewBinder<T extends com.telvibex.tmt.activity.LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws with the quoted description when the id is absent from source, so a
    // layout missing any of these views cannot be bound.
    view = finder.findRequiredView(source, R.id.main_rel_layout, "field 'main_rel_layout'");
    target.main_rel_layout = finder.<RelativeLayout>castView(view, R.id.main_rel_layout, "field 'main_rel_layout'");
    view = finder.findRequiredView(source, R.id.statusbar_color_view, "field 'mStatusbarColorView'");
    target.mStatusbarColorView = view;
    view = finder.findRequiredView(source, R.id.navbar_color_view, "field 'mNavbarColorView'");
    target.mNavbarColorView = view;
    view = finder.findRequiredView(source, R.id.sign_up, "method 'signUpClick'");
    // DebouncingOnClickListener ignores a repeat click that arrives before the previous one has
    // been handled, so a double tap does not open two screens or send two requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signUpClick();
      }
    });
    view = finder.findRequiredView(source, R.id.login_password, "method 'onLoginPasswordClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginPasswordClick();
      }
    });
    view = finder.findRequiredView(source, R.id.login_facebook, "method 'facebookClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.facebookClick();
      }
    });
    view = finder.findRequiredView(source, R.id.login_guest, "method 'guestLoginOnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.guestLoginOnClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // The click listeners stay attached to their views; only the field references are dropped.
    target.main_rel_layout = null;
    target.mStatusbarColorView = null;
    target.mNavbarColorView = null;
  }
}
