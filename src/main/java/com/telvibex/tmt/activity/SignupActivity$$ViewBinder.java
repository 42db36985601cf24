/*
 * Generated binder that connects SignupActivity's layout views to its fields and forwards view
 * events to its handler methods. bind looks up each view by id on the given source, stores it on
 * the target and attaches listeners. Each listener calls straight back into the target. unbind
 * clears the stored field references but leaves the listeners in place.
 */
package com.telvibex.tmt.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.technow.tmt.R;

public class SignupActivity$$ViewBinder<T extends SignupActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call takes a description string naming the field and/or method being
   * bound, which ButterKnife puts in its error message when a required id is missing. castView
   * then converts the plain View to the field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.login_user_phone, "field 'login_user_phone'");
    target.login_user_phone = finder.castView(view, R.id.login_user_phone, "field 'login_user_phone'");
    // The password view feeds both a field and a focus listener, so one lookup serves both and the
    // listener is attached to the same instance.
    view = finder.findRequiredView(source, R.id.login_user_pwd, "field 'login_user_pwd' and method 'nickNameOnFocusChange'");
    target.login_user_pwd = finder.castView(view, R.id.login_user_pwd, "field 'login_user_pwd'");
    view.setOnFocusChangeListener(
      new android.view.View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(
          android.view.View p0,
          boolean p1) {
          target.nickNameOnFocusChange(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.sign_up_verification, "field 'sign_up_verification'");
    target.sign_up_verification = finder.castView(view, R.id.sign_up_verification, "field 'sign_up_verification'");
    view = finder.findRequiredView(source, R.id.login_user_pwd_img, "field 'login_user_pwd_img'");
    target.login_user_pwd_img = finder.castView(view, R.id.login_user_pwd_img, "field 'login_user_pwd_img'");
    view = finder.findRequiredView(source, R.id.sign_up_verification_code, "field 'sign_up_verification_code' and method 'verificationCodeClick'");
    target.sign_up_verification_code = finder.castView(view, R.id.sign_up_verification_code, "field 'sign_up_verification_code'");
    // ButterKnife's DebouncingOnClickListener drops clicks that arrive in quick succession, so a
    // double tap runs verificationCodeClick only once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0) {
          target.verificationCodeClick();
        }
      });
    view = finder.findRequiredView(source, R.id.main_rel_layout, "field 'main_rel_layout'");
    target.main_rel_layout = finder.castView(view, R.id.main_rel_layout, "field 'main_rel_layout'");
    // The status bar and navigation bar placeholders are declared as plain View, so they are
    // assigned without a cast.
    view = finder.findRequiredView(source, R.id.statusbar_color_view, "field 'mStatusBarColorView'");
    target.mStatusBarColorView = view;
    view = finder.findRequiredView(source, R.id.navbar_color_view, "field 'mNavBarColorView'");
    target.mNavBarColorView = view;
    view = finder.findRequiredView(source, R.id.country_code, "field 'country_code' and method 'country_code'");
    target.country_code = finder.castView(view, R.id.country_code, "field 'country_code'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0) {
          target.country_code();
        }
      });
    // login_submit is bound only to signUpClick and has no field, which is why unbind has nothing
    // to clear for it.
    view = finder.findRequiredView(source, R.id.login_submit, "method 'signUpClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0) {
          target.signUpClick();
        }
      });
  }

  /**
   * Only the nine bound fields are nulled; the view listeners set in bind are not removed here.
   */
  @Override public void unbind(T target) {
    target.login_user_phone = null;
    target.login_user_pwd = null;
    target.sign_up_verification = null;
    target.login_user_pwd_img = null;
    target.sign_up_verification_code = null;
    target.main_rel_layout = null;
    target.mStatusBarColorView = null;
    target.mNavBarColorView = null;
    target.country_code = null;
  }
}
