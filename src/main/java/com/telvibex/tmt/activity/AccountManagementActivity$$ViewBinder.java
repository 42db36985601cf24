/*
 * Binds the account management screen's views onto an AccountManagementActivity and connects its
 * two buttons. bind finds each required view by id and casts the two edit fields, the main layout
 * and the title to their declared types. It also attaches debouncing click listeners that call the
 * activity's btn_save and btn_cancel methods. unbind nulls the seven stored fields. The cancel
 * button is bound only to a method, so there is no field of its own to clear.
 */
package com.telvibex.tmt.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvibex.tmt.view.EditTextWithDel;
import com.telvibex.tmt.view.MainRelativeLayout;
import com.technow.tmt.R;

public class AccountManagementActivity$$ViewBinder<T extends AccountManagementActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.statusbar_color_view, "field 'mStatusBarColorView'");
    target.mStatusBarColorView = view;
    view = finder.findRequiredView(source, R.id.navbar_color_view, "field 'mNavBarColorView'");
    target.mNavBarColorView = view;
    view = finder.findRequiredView(source, R.id.account_management_phone_edit, "field 'account_management_phone_edit'");
    target.account_management_phone_edit = finder.castView(view, R.id.account_management_phone_edit, "field 'account_management_phone_edit'");
    view = finder.findRequiredView(source, R.id.account_management_paytm_edit, "field 'account_management_paytm_edit'");
    target.account_management_paytm_edit = finder.castView(view, R.id.account_management_paytm_edit, "field 'account_management_paytm_edit'");
    view = finder.findRequiredView(source, R.id.main_rel_layout, "field 'main_rel_layout'");
    target.main_rel_layout = finder.castView(view, R.id.main_rel_layout, "field 'main_rel_layout'");
    view = finder.findRequiredView(source, R.id.bbclip_title, "field 'bbclip_title'");
    target.bbclip_title = finder.castView(view, R.id.bbclip_title, "field 'bbclip_title'");
    // This single lookup serves two bindings: the view is stored as btn_save and also receives the
    // click handler below.
    view = finder.findRequiredView(source, R.id.btn_save, "field 'btn_save' and method 'btn_save'");
    target.btn_save = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself on the main
    // thread, so a fast double tap on save calls btn_save once rather than sending two requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.btn_save();
      }
    });
    // The cancel view is fetched only to attach its listener, and no field keeps a reference to
    // it.
    view = finder.findRequiredView(source, R.id.btn_cancel, "method 'btn_cancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.btn_cancel();
      }
    });
  }

  /**
   * Clears each field bind assigned; the click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.mStatusBarColorView = null;
    target.mNavBarColorView = null;
    target.account_management_phone_edit = null;
    target.account_management_paytm_edit = null;
    target.main_rel_layout = null;
    target.bbclip_title = null;
    target.btn_save = null;
  }
}
