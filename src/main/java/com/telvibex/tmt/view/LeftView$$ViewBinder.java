/*
 * Butter Knife binder for LeftView. It finds each view by id through the Finder, stores seven of
 * them in the target's fields, and attaches debounced click listeners that forward to the target's
 * handler methods. The feedback, wallet, share and search views get only a listener and no field.
 * unbind clears the seven fields but does not detach listeners, which keep referring to the
 * target.
 */
package com.telvibex.tmt.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.technow.tmt.R;

public class LeftView$$ViewBinder<T extends LeftView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error when the id is missing. The description string names
    // the field and method in that message, so every id here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.left_logout, "field 'left_logout' and method 'left_logout'");
    target.left_logout = view;
    // The debouncing base class drops a repeat click that arrives in quick succession, so a double
    // tap opens one dialog or screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.left_logout(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.left_status, "field 'left_status'");
    target.left_status = view;
    view = finder.findRequiredView(source, R.id.left_navi, "field 'left_navi'");
    target.left_navi = view;
    view = finder.findRequiredView(source, R.id.user_head, "field 'user_head'");
    // castView converts to the field's declared type, ImageView here and TextView for user_name,
    // and uses the description in any cast error.
    target.user_head = finder.castView(view, R.id.user_head, "field 'user_head'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'user_name'");
    target.user_name = finder.castView(view, R.id.user_name, "field 'user_name'");
    view = finder.findRequiredView(source, R.id.left_setting, "field 'left_setting' and method 'enterMore'");
    target.left_setting = finder.castView(view, R.id.left_setting, "field 'left_setting'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enterMore(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.left_album, "field 'left_album' and method 'enterAlbum'");
    target.left_album = finder.castView(view, R.id.left_album, "field 'left_album'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enterAlbum(p0);
      }
    });
    // Method-only bindings: the view is looked up just to attach the listener.
    view = finder.findRequiredView(source, R.id.left_feedback, "method 'enterfeedback'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enterfeedback(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.left_wallet, "method 'enterwallet'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enterwallet(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.left_share, "method 'entershare'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.entershare(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.left_search, "method 'left_search'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.left_search(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are nulled; the click listeners set in bind still hold the target.
    target.left_logout = null;
    target.left_status = null;
    target.left_navi = null;
    target.user_head = null;
    target.user_name = null;
    target.left_setting = null;
    target.left_album = null;
  }
}
