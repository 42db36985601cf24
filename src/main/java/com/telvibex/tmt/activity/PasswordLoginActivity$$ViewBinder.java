/*
 * Connects a PasswordLoginActivity to its layout. bind looks up each view by id and stores it in
 * the matching activity field, cast to the field's type. It also attaches click listeners that
 * call the activity's country_code, loginClick and forget_pwd methods. unbind clears the stored
 * fields again.
 */
package com.telvibex.tmt.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class PasswordLoginActivity$$ViewBinder<T extends PasswordLoginActivity> implements ButterKnife.ViewBinder<T> {
    
      @Override
      public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is not found in the source,
    // so every view listed here must exist in the layout.
    view = finder.findRequiredView(source, com.technow.tmt.R.id.statusbar_color_view, "field 'mStatusbarColorView'");
        target.mStatusbarColorView = view;
     view = finder.findRequiredView(source, com.technow.tmt.R.id.navbar_color_view, "field 'mNavbarColorView'");
        target.mNavbarColorView = view;
     view = finder.findRequiredView(source, com.technow.tmt.R.id.country_code, "field 'country_code' and method 'country_code'");
    target.country_code = finder.castView(view, com.technow.tmt.R.id.country_code, "field 'country_code'");
        // ButterKnife's debouncing listener ignores rapid repeat clicks, so one quick double tap
        // calls country_code once.
        view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
    target.country_code();
      }
    });
     view = finder.findRequiredView(source, com.technow.tmt.R.id.login_user_phone, "field 'login_user_phone'");
    target.login_user_phone = finder.castView(view, com.technow.tmt.R.id.login_user_phone, "field 'login_user_phone'");
     view = finder.findRequiredView(source, com.technow.tmt.R.id.login_user_pwd, "field 'login_user_pwd'");
    target.login_user_pwd = finder.castView(view, com.technow.tmt.R.id.login_user_pwd, "field 'login_user_pwd'");
     view = finder.findRequiredView(source, com.technow.tmt.R.id.login_user_pwd_img, "field 'login_user_pwd_img'");
    target.login_user_pwd_img = finder.castView(view, com.technow.tmt.R.id.login_user_pwd_img, "field 'login_user_pwd_img'");
     view = finder.findRequiredView(source, com.technow.tmt.R.id.main_rel_layout, "field 'main_rel_layout'");
    target.main_rel_layout = finder.castView(view, com.technow.tmt.R.id.main_rel_layout, "field 'main_rel_layout'");
     // The login button and the forgot-password view are only wired to click handlers and kept in
     // no field, which is why unbind has nothing to clear for them.
     view = finder.findRequiredView(source, com.technow.tmt.R.id.login_btn, "method 'loginClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
    target.loginClick();
      }
    });
     view = finder.findRequiredView(source, com.technow.tmt.R.id.forget_pwd, "method 'forget_pwd'");
        view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
    target.forget_pwd();
      }
    });
      }

      @Override
      public void unbind(T target) {
    // Only the field references are dropped here; the click listeners set in bind stay attached to
    // their views.
    target.mStatusbarColorView = null;
    target.mNavbarColorView = null;
    target.country_code = null;
    target.login_user_phone = null;
    target.login_user_pwd = null;
    target.login_user_pwd_img = null;
    target.main_rel_layout = null;
      }
}
