/*
 * Binds UpdatePwdActivity's layout into its fields: three password inputs, the three check boxes
 * that toggle their masking, the main layout and two color strips. The submit button is looked up
 * only to attach a click listener that calls findPwdClick, so it has no field. unbind nulls the
 * nine stored fields and leaves the listener in place.
 */
package com.telvibex.tmt.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvibex.tmt.view.MainRelativeLayout;
import com.technow.tmt.R;

public class UpdatePwdActivity$$ViewBinder<T extends UpdatePwdActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so the layout must contain every id; the quoted text names the
    // field in the error raised otherwise.
    view = finder.findRequiredView(source, R.id.login_user_pwd, "field 'login_user_pwd'");
    target.login_user_pwd = finder.castView(view, R.id.login_user_pwd, "field 'login_user_pwd'");
    view = finder.findRequiredView(source, R.id.login_user_pwd2, "field 'login_user_pwd2'");
    target.login_user_pwd2 = finder.castView(view, R.id.login_user_pwd2, "field 'login_user_pwd2'");
    view = finder.findRequiredView(source, R.id.login_user_old_pwd, "field 'login_user_old_pwd'");
    target.login_user_old_pwd = finder.castView(view, R.id.login_user_old_pwd, "field 'login_user_old_pwd'");
    view = finder.findRequiredView(source, R.id.login_user_pwd_img1, "field 'login_user_pwd_img1'");
    target.login_user_pwd_img1 = finder.castView(view, R.id.login_user_pwd_img1, "field 'login_user_pwd_img1'");
    view = finder.findRequiredView(source, R.id.login_user_pwd_img2, "field 'login_user_pwd_img2'");
    target.login_user_pwd_img2 = finder.castView(view, R.id.login_user_pwd_img2, "field 'login_user_pwd_img2'");
    view = finder.findRequiredView(source, R.id.login_user_pwd_img3, "field 'login_user_pwd_img3'");
    target.login_user_pwd_img3 = finder.castView(view, R.id.login_user_pwd_img3, "field 'login_user_pwd_img3'");
    view = finder.findRequiredView(source, R.id.main_rel_layout, "field 'main_rel_layout'");
    target.main_rel_layout = finder.castView(view, R.id.main_rel_layout, "field 'main_rel_layout'");
    view = finder.findRequiredView(source, R.id.statusbar_color_view, "field 'mStatusbarColorView'");
    // The color strips stay plain Views, so no cast is applied.
    target.mStatusbarColorView = view;
    view = finder.findRequiredView(source, R.id.navbar_color_view, "field 'mNavbarColorView'");
    target.mNavbarColorView = view;
    // The button view is used only here; the debouncing listener drops taps arriving in quick
    // succession, which limits duplicate submissions.
    view = finder.findRequiredView(source, R.id.update_pwd_btn, "method 'findPwdClick'");
    view.setOnClickListener(
    new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.findPwdClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only fields are cleared; the button had none, and its listener is not removed here.
    target.login_user_pwd = null;
    target.login_user_pwd2 = null;
    target.login_user_old_pwd = null;
    target.login_user_pwd_img1 = null;
    target.login_user_pwd_img2 = null;
    target.login_user_pwd_img3 = null;
    target.main_rel_layout = null;
    target.mStatusbarColorView = null;
    target.mNavbarColorView = null;
  }
}
