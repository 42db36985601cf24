/*
 * Settings screen code: SettingsActivity$$ViewBinder attaches views from the inflated layout to
 * the fields of a SettingsActivity and routes taps on its rows to the activity's handler methods.
 * bind must run after the layout is in place, and unbind clears the view fields again.
 */
package com.telvibex.tmt.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.technow.tmt.R;

public class SettingsActivity$$ViewBinder<T extends com.telvibex.tmt.activity.SettingsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView looks up each id under the source, and the text names the field or method
    // that needs it so that a failed lookup can report which binding broke.
    view = finder.findRequiredView(source, R.id.bbclip_title, "field 'title'");
    target.title = finder.castView(view, R.id.bbclip_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.newest, "field 'mTextViewNewest'");
    target.mTextViewNewest = finder.castView(view, R.id.newest, "field 'mTextViewNewest'");
    view = finder.findRequiredView(source, R.id.cache_size, "field 'cache_size'");
    target.cache_size = finder.castView(view, R.id.cache_size, "field 'cache_size'");
    view = finder.findRequiredView(source, R.id.setting_bind_phone, "field 'setting_bind_phone'");
    target.setting_bind_phone = finder.castView(view, R.id.setting_bind_phone, "field 'setting_bind_phone'");
    // This row is bound twice: once as a field, so the activity can hide it, and once as the
    // target of a tap handler.
    view = finder.findRequiredView(source, R.id.setting_bind_phone_layout, "field 'setting_bind_phone_layout' and method 'setting_bind_phone_layout'");
    target.setting_bind_phone_layout = view;
    // DebouncingOnClickListener filters out rapid repeat taps, so a double tap does not open the
    // same screen or dialog twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setting_bind_phone_layout();
      }
    });
    view = finder.findRequiredView(source, R.id.statusbar_color_view, "field 'mStatusBarColorView'");
    target.mStatusBarColorView = view;
    view = finder.findRequiredView(source, R.id.navbar_color_view, "field 'mNavBarColorView'");
    target.mNavBarColorView = view;
    // The rows from here on are bound only for their handlers, so no field holds them and unbind
    // has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.checkUpdate, "method 'checkUpdate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.checkUpdate();
      }
    });
    view = finder.findRequiredView(source, R.id.rate_us, "method 'rate_us'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.rate_us();
      }
    });
    view = finder.findRequiredView(source, R.id.nodify, "method 'gotoNodifySettings'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.gotoNodifySettings();
      }
    });
    view = finder.findRequiredView(source, R.id.privacy, "method 'gotoPrivacySettings'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.gotoPrivacySettings();
      }
    });
    // The about row carries two handlers: a debounced tap that opens the about screen, and a long
    // press, set below, that toggles logging and copies data.
    view = finder.findRequiredView(source, R.id.about, "method 'gotoAbout' and method 'saveDB'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.gotoAbout();
      }
    });
    // The long press uses a plain listener with no debounce, and it returns whatever saveDB
    // returns so that Android knows whether the press was consumed.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View p0) {
        return target.saveDB();
      }
    });
    view = finder.findRequiredView(source, R.id.clear_cache, "method 'clearCache'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clearCache();
      }
    });
  }

  /**
   * Only the fields are set back to null, while the listeners set in bind stay attached to their
   * views.
   */
  @Override public void unbind(T target) {
    target.title = null;
    target.mTextViewNewest = null;
    target.cache_size = null;
    target.setting_bind_phone = null;
    target.setting_bind_phone_layout = null;
    target.mStatusBarColorView = null;
    target.mNavBarColorView = null;
  }
}
