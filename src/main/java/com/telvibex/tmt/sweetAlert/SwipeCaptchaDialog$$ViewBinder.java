/*
 * Connects SwipeCaptchaDialog's four view fields to views in the source by id, and installs two
 * click handlers. The close view is both stored and wired to the dialog's close method. The
 * clear-state button is not stored; it only gets a listener that calls the dialog's reset method.
 * unbind clears the four stored fields, but the listeners stay attached to the views.
 */
package com.telvibex.tmt.sweetAlert;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvibex.tmt.view.SwipeCaptcha;
import com.technow.tmt.R;

public class SwipeCaptchaDialog$$ViewBinder<T extends SwipeCaptchaDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.swipe_captcha_view, "field 'mSwipeCaptcha'");
    target.mSwipeCaptcha = (SwipeCaptcha) finder.castView(view, R.id.swipe_captcha_view, "field 'mSwipeCaptcha'");
    view = (View) finder.findRequiredView(source, R.id.drag_bar, "field 'mSeekDragBar'");
    target.mSeekDragBar = (SeekBar) finder.castView(view, R.id.drag_bar, "field 'mSeekDragBar'");
    view = (View) finder.findRequiredView(source, R.id.clear_state, "field 'mClearState'");
    target.mClearState = (LinearLayout) finder.castView(view, R.id.clear_state, "field 'mClearState'");
    // The same lookup serves the field and the method, so the description names both for a clearer
    // error when the id is missing.
    view = (View) finder.findRequiredView(source, R.id.swipe_captcha_dialog_close, "field 'mSwipeCaptchaDialogClose' and method 'onSwipeCaptchaDialogCloseClick'");
    target.mSwipeCaptchaDialogClose = (ImageView) finder.castView(view, R.id.swipe_captcha_dialog_close, "field 'mSwipeCaptchaDialogClose'");
    // ButterKnife's debouncing listener ignores a second click that arrives before the first has
    // been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSwipeCaptchaDialogCloseClick();
      }
    });
    // The button is looked up only to attach the listener; no field keeps it.
    view = (View) finder.findRequiredView(source, R.id.btn_clear_state, "method 'onClearStateClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClearStateClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mSwipeCaptcha = null;
    target.mSeekDragBar = null;
    target.mClearState = null;
    target.mSwipeCaptchaDialogClose = null;
  }
}
