/*
 * Wires the views of TempEditPayInfoActivity's layout into its fields and routes its two buttons
 * to the activity's click handler. bind must run after the layout is set, since every lookup is
 * required; unbind clears the five fields so the activity no longer holds the views.
 */
package com.telvibex.tmt.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.technow.tmt.R;

public class TempEditPayInfoActivity$$ViewBinder<T extends TempEditPayInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field and method in the error reported when no view with
    // this id exists in source.
    view = finder.findRequiredView(source, R.id.back, "field 'mBack' and method 'onViewClicked'");
    target.mBack = finder.castView(view, R.id.back, "field 'mBack'");
    // Back and confirm share one handler, onViewClicked, which tells them apart by view id; the
    // debouncing listener drops taps that arrive in quick succession.
    view.setOnClickListener(
    new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.pty_tm_info_name, "field 'mPtyTmInfoName'");
    target.mPtyTmInfoName = finder.castView(view, R.id.pty_tm_info_name, "field 'mPtyTmInfoName'");
    view = finder.findRequiredView(source, R.id.edit_pty_tm_info, "field 'mEditPtyTmInfo'");
    target.mEditPtyTmInfo = finder.castView(view, R.id.edit_pty_tm_info, "field 'mEditPtyTmInfo'");
    view = finder.findRequiredView(source, R.id.btn_sure, "field 'mBtnSure' and method 'onViewClicked'");
    target.mBtnSure = finder.castView(view, R.id.btn_sure, "field 'mBtnSure'");
    view.setOnClickListener(
    new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mBack = null;
    target.mTitle = null;
    target.mPtyTmInfoName = null;
    target.mEditPtyTmInfo = null;
    target.mBtnSure = null;
  }
}
