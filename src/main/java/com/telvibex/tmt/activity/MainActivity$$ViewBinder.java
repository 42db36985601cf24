/*
 * Connects MainActivity's annotated view fields and click handlers to the views of an inflated
 * layout. bind looks up each id through the Finder and casts the view when the field's declared
 * type needs it. It stores the view on the target and, for click-bound ids, attaches a
 * DebouncingOnClickListener that forwards to the matching target method. unbind nulls the same
 * view fields, so the target keeps no view references afterwards. bind must run after the layout
 * holding every id exists, because each lookup is a required one.
 */
package com.telvibex.tmt.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.technow.tmt.R;

/**
 * The type parameter lets the binder write MainActivity's package-visible and protected fields
 * directly, without reflection.
 */
public class MainActivity$$ViewBinder<T extends com.telvibex.tmt.activity.MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from the source, and the quoted description
    // names the field, so a layout missing this view fails right away with a message that points
    // to the member.
    view = finder.findRequiredView(source, R.id.slide_tab, "field 'mSlidingTab'");
    // castView converts the found view to the field's declared type. Plain View fields, such as
    // the status bar view at the next binding, are assigned without it.
    target.mSlidingTab = finder.castView(view, R.id.slide_tab, "field 'mSlidingTab'");
    view = finder.findRequiredView(source, R.id.sliding_view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.sliding_view_pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.statusbar_color_view, "field 'mStatusbarColorView'");
    target.mStatusbarColorView = view;
    view = finder.findRequiredView(source, R.id.navbar_color_view, "field 'mNavbarColorView'");
    target.mNavbarColorView = view;
    // The description names both a field and a method because this one view is stored on the
    // target and also gets a click listener below.
    view = finder.findRequiredView(source, R.id.left_menu, "field 'left_menu' and method 'onMenu'");
    target.left_menu = finder.castView(view, R.id.left_menu, "field 'left_menu'");
    // DebouncingOnClickListener suppresses repeated clicks that arrive before it re-enables itself
    // on the main thread, so doClick runs once for a rapid double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMenu(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.video_record_container, "field 'video_record_container'");
    target.video_record_container = view;
    view = finder.findRequiredView(source, R.id.record_indicator, "field 'mRecordIndicator'");
    target.mRecordIndicator = finder.castView(view, R.id.record_indicator, "field 'mRecordIndicator'");
    view = finder.findRequiredView(source, R.id.nav_btn_top, "field 'nav_btn_top' and method 'nav_btn_top'");
    target.nav_btn_top = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nav_btn_top();
      }
    });
    view = finder.findRequiredView(source, R.id.update_newversion, "field 'update_newversion'");
    target.update_newversion = view;
    view = finder.findRequiredView(source, R.id.notification, "field 'notification' and method 'notificationClick'");
    target.notification = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.notificationClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.sending_view, "field 'mSendingView'");
    target.mSendingView = finder.castView(view, R.id.sending_view, "field 'mSendingView'");
    view = finder.findRequiredView(source, R.id.sending_again, "field 'sending_again'");
    target.sending_again = view;
    view = finder.findRequiredView(source, R.id.wallet, "field 'wallet' and method 'onClickWallet'");
    target.wallet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickWallet(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.wallet_view, "field 'walletView'");
    target.walletView = view;
    // search, video_record and sending_close are bound only for clicks: no field is set, so unbind
    // has nothing to clear for them, and their listeners stay on the views.
    view = finder.findRequiredView(source, R.id.search, "method 'searchClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.searchClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.video_record, "method 'onVideoRecord'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVideoRecord();
      }
    });
    view = finder.findRequiredView(source, R.id.sending_close, "method 'sending_close'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sending_close();
      }
    });
  }

  /**
   * Clears exactly the fourteen fields that bind assigned. Listeners stay attached to the views
   * themselves; only the target's references are dropped.
   */
  @Override
  public void unbind(T target) {
    target.mSlidingTab = null;
    target.mViewPager = null;
    target.mStatusbarColorView = null;
    target.mNavbarColorView = null;
    target.left_menu = null;
    target.video_record_container = null;
    target.mRecordIndicator = null;
    target.nav_btn_top = null;
    target.update_newversion = null;
    target.notification = null;
    target.mSendingView = null;
    target.sending_again = null;
    target.wallet = null;
    target.walletView = null;
  }
}
