/*
 * Copies five required views from the given source into an AboutActivity's fields. bind looks each
 * one up by resource id and casts it to WebView or TextView where the field needs that type.
 * unbind nulls the same five fields. bind has to run before the activity touches any of these
 * fields.
 */
package com.telvibex.tmt.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.technow.tmt.R;

public class AboutActivity$$ViewBinder<T extends AboutActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws instead of returning null when the id is absent, and the description
    // string names the field in that error, so the layout must contain all five ids.
    view = finder.findRequiredView(source, R.id.about, "field 'webView'");
    target.webView = finder.castView(view, R.id.about, "field 'webView'");
    view = finder.findRequiredView(source, R.id.bbclip_title, "field 'title'");
    target.title = finder.castView(view, R.id.bbclip_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.head, "field 'common_title_bar'");
    target.common_title_bar = view;
    view = finder.findRequiredView(source, R.id.statusbar_color_view, "field 'mStatusBarColorView'");
    target.mStatusBarColorView = view;
    view = finder.findRequiredView(source, R.id.navbar_color_view, "field 'mNavBarColorView'");
    target.mNavBarColorView = view;
  }

  @Override public void unbind(T target) {
    target.webView = null;
    target.title = null;
    target.common_title_bar = null;
    target.mStatusBarColorView = null;
    target.mNavBarColorView = null;
  }
}
