/*
 * Wires the views of a FindPwdActivity layout to that activity's fields and listeners. bind looks
 * up each required view by id in source, casts it to the field's type and assigns it. It also
 * attaches the focus and click listeners, which forward to the activity's handler methods. unbind
 * later clears the same fields but leaves the listeners attached to the views.
 */
package com.telvibex.tmt.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.technow.tmt.R;

public class FindPwdActivity$$ViewBinder<T extends com.telvibex.tmt.activity.FindPwdActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent from source, so
    // each of these views must exist in the layout.
    view = finder.findRequiredView(source, R.id.login_user_phone, "field 'login_user_phone'");
    target.login_user_phone = finder.castView(view, R.id.login_user_phone, "field 'login_user_phone'");
    // The same view is stored in login_user_pwd and also gets the focus listener, because view
    // still points at it after the cast.
    view = finder.findRequiredView(source, R.id.login_user_pwd, "field 'login_user_pwd' and method 'verifOnFocusChange'");
    target.login_user_pwd = finder.castView(view, R.id.login_user_pwd, "field 'login_user_pwd'");
    // Both focus gain and focus loss are forwarded with their arguments; the activity itself
    // checks hasFocus.
    view.setOnFocusChangeListener(
      new android.view.View.OnFocusChangeListener() {
        @Override public void onFocusChange(
          android.view.View p0,
          boolean p1
        ) {
          target.verifOnFocusChange(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.sign_up_verification, "field 'sign_up_verification'");
    target.sign_up_verification = finder.castView(view, R.id.sign_up_verification, "field 'sign_up_verification'");
    view = finder.findRequiredView(source, R.id.login_user_pwd_img, "field 'login_user_pwd_img'");
    target.login_user_pwd_img = finder.castView(view, R.id.login_user_pwd_img, "field 'login_user_pwd_img'");
    view = finder.findRequiredView(source, R.id.sign_up_verification_code, "field 'sign_up_verification_code' and method 'verificationCodeClick'");
    target.sign_up_verification_code = finder.castView(view, R.id.sign_up_verification_code, "field 'sign_up_verification_code'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
    // triggers verificationCodeClick once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.verificationCodeClick();
        }
      });
    view = finder.findRequiredView(source, R.id.main_rel_layout, "field 'main_rel_layout'");
    target.main_rel_layout = finder.castView(view, R.id.main_rel_layout, "field 'main_rel_layout'");
    // The status and navigation bar views are kept as plain View, so no cast is needed.
    view = finder.findRequiredView(source, R.id.statusbar_color_view, "field 'mStatusbarColorView'");
    target.mStatusbarColorView = view;
    view = finder.findRequiredView(source, R.id.navbar_color_view, "field 'mNavbarColorView'");
    target.mNavbarColorView = view;
    view = finder.findRequiredView(source, R.id.country_code, "field 'country_code' and method 'country_code'");
    target.country_code = finder.castView(view, R.id.country_code, "field 'country_code'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.country_code();
        }
      });
    // The submit button only gets a listener and is not stored in a field, so unbind has nothing
    // to clear for it.
    view = finder.findRequiredView(source, R.id.login_submit, "method 'findPwdClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.findPwdClick();
        }
      });
  }

  /**
   * Clears the nine fields set in bind; the listeners set on the views stay attached and still
   * reference target.
   */
  @Override public void unbind(T target) {
    target.login_user_phone = null;
    target.login_user_pwd = null;
    target.sign_up_verification = null;
    target.login_user_pwd_img = null;
    target.sign_up_verification_code = null;
    target.main_rel_layout = null;
    target.mStatusbarColorView = null;
    target.mNavbarColorView = null;
    target.country_code = null;
  }
}
