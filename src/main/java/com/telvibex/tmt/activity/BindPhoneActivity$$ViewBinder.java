/*
 * Connects BindPhoneActivity's view fields and handlers to its inflated layout. bind looks up each
 * id in turn through the ButterKnife finder, stores the view in the matching field of the target,
 * and attaches listeners that forward focus changes and clicks to the activity's methods. unbind
 * clears only the field references, so bind must run after the layout is set and before any field
 * is read.
 */
package com.telvibex.tmt.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.technow.tmt.R;

public class BindPhoneActivity$$ViewBinder<T extends com.telvibex.tmt.activity.BindPhoneActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted description when the id is absent
    // from source, so every view listed here must exist in the layout; castView then converts it
    // to the declared type of the field.
    view = finder.findRequiredView(source, R.id.login_user_pwd, "field 'login_user_pwd'");
    target.login_user_pwd = finder.castView(view, R.id.login_user_pwd, "field 'login_user_pwd'");
    view = finder.findRequiredView(source, R.id.login_user_pwd2, "field 'login_user_pwd2'");
    target.login_user_pwd2 = finder.castView(view, R.id.login_user_pwd2, "field 'login_user_pwd2'");
    view = finder.findRequiredView(source, R.id.login_user_pwd_img1, "field 'login_user_pwd_img1'");
    target.login_user_pwd_img1 = finder.castView(view, R.id.login_user_pwd_img1, "field 'login_user_pwd_img1'");
    view = finder.findRequiredView(source, R.id.login_user_pwd_img2, "field 'login_user_pwd_img2'");
    target.login_user_pwd_img2 = finder.castView(view, R.id.login_user_pwd_img2, "field 'login_user_pwd_img2'");
    view = finder.findRequiredView(source, R.id.login_user_phone, "field 'login_user_phone'");
    target.login_user_phone = finder.castView(view, R.id.login_user_phone, "field 'login_user_phone'");
    // This view both fills a field and gets a listener, and the listener is attached to the local
    // view just found, so each setOn call must directly follow its own lookup, before view is
    // reassigned.
    view = finder.findRequiredView(source, R.id.sign_up_verification, "field 'sign_up_verification' and method 'verifOnFocusChange'");
    target.sign_up_verification = finder.castView(view, R.id.sign_up_verification, "field 'sign_up_verification'");
    view.setOnFocusChangeListener(
      new android.view.View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(
          android.view.View p0,
          boolean p1
        ) {
          target.verifOnFocusChange(p0, p1);
        }
      }
    );
    view = finder.findRequiredView(source, R.id.sign_up_verification_code, "field 'sign_up_verification_code' and method 'verificationCodeClick'");
    target.sign_up_verification_code = finder.castView(view, R.id.sign_up_verification_code, "field 'sign_up_verification_code'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.verificationCodeClick();
        }
      });
    view = finder.findRequiredView(source, R.id.main_rel_layout, "field 'main_rel_layout'");
    target.main_rel_layout = finder.castView(view, R.id.main_rel_layout, "field 'main_rel_layout'");
    // These two fields are declared as plain View in the activity, so no cast is needed.
    view = finder.findRequiredView(source, R.id.statusbar_color_view, "field 'mStatusbarColorView'");
    target.mStatusbarColorView = view;
    view = finder.findRequiredView(source, R.id.navbar_color_view, "field 'mNavbarColorView'");
    target.mNavbarColorView = view;
    view = finder.findRequiredView(source, R.id.country_code, "field 'country_code' and method 'country_code'");
    target.country_code = finder.castView(view, R.id.country_code, "field 'country_code'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.country_code();
        }
      });
    // bind_phone_ok has no field in the activity; it is looked up only to attach the click
    // handler.
    view = finder.findRequiredView(source, R.id.bind_phone_ok, "method 'bindPhoneClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.bindPhoneClick();
        }
      });
  }

  /**
   * Only the view references are cleared; the listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.login_user_pwd = null;
    target.login_user_pwd2 = null;
    target.login_user_pwd_img1 = null;
    target.login_user_pwd_img2 = null;
    target.login_user_phone = null;
    target.sign_up_verification = null;
    target.sign_up_verification_code = null;
    target.main_rel_layout = null;
    target.mStatusbarColorView = null;
    target.mNavbarColorView = null;
    target.country_code = null;
  }
}
