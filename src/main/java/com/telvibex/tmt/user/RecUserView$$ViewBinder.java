/*
 * ButterKnife binder for RecUserView. bind finds the grid and the close button in the inflated
 * view, casts them into the target's fields and attaches a debouncing click on the close button
 * that calls CloseClick; unbind clears both fields.
 */
package com.telvibex.tmt.user;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.technow.tmt.R;

public class RecUserView$$ViewBinder<T extends RecUserView> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.rec_user, "field 'mRecUserList'");
    target.mRecUserList = (GridView) finder.castView(view, R.id.rec_user, "field 'mRecUserList'");
    view = (View) finder.findRequiredView(source, R.id.rec_user_close, "field 'rec_user_close' and method 'CloseClick'");
    target.rec_user_close = (ImageView) finder.castView(view, R.id.rec_user_close, "field 'rec_user_close'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.CloseClick();
      }
    });
  }

  /**
   * Only the field references are dropped; the click listener set in bind stays on the view.
   */
  @Override public void unbind(T target) {
    target.mRecUserList = null;
    target.rec_user_close = null;
  }
}
