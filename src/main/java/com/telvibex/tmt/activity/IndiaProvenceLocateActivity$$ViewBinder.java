/*
 * Looks up each view that IndiaProvenceLocateActivity uses in its layout and stores it in the
 * matching field, casting where the field type requires. It covers the list, side bar, letter
 * pop-up, title, search box, status and navigation bar spacer views, and the root layout. unbind
 * nulls the same eight fields.
 */
package com.telvibex.tmt.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telvibex.tmt.view.EditTextWithDel;
import com.telvibex.tmt.view.MainRelativeLayout;
import com.telvibex.tmt.view.SideBar;
import com.technow.tmt.R;

public class IndiaProvenceLocateActivity$$ViewBinder<T extends IndiaProvenceLocateActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every id is looked up with findRequiredView, so the layout must contain all of them. The
   * string argument names the field in the error raised when an id is absent or has the wrong
   * type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.country_lvcountry, "field 'sortListView'");
    target.sortListView = (ListView) finder.castView(view, R.id.country_lvcountry, "field 'sortListView'");
    view = (View) finder.findRequiredView(source, R.id.sidrbar, "field 'sideBar'");
    target.sideBar = (SideBar) finder.castView(view, R.id.sidrbar, "field 'sideBar'");
    view = (View) finder.findRequiredView(source, R.id.dialog, "field 'dialog'");
    target.dialog = (TextView) finder.castView(view, R.id.dialog, "field 'dialog'");
    view = (View) finder.findRequiredView(source, R.id.bbclip_title, "field 'bbclip_title'");
    target.bbclip_title = (TextView) finder.castView(view, R.id.bbclip_title, "field 'bbclip_title'");
    view = (View) finder.findRequiredView(source, R.id.et_search, "field 'mEtCityName'");
    target.mEtCityName = (EditTextWithDel) finder.castView(view, R.id.et_search, "field 'mEtCityName'");
    // The two bar spacer views are stored as plain View, so they need no cast.
    view = (View) finder.findRequiredView(source, R.id.statusbar_color_view, "field 'mStatusbarColorView'");
    target.mStatusbarColorView = view;
    view = (View) finder.findRequiredView(source, R.id.navbar_color_view, "field 'mNavbarColorView'");
    target.mNavbarColorView = view;
    view = (View) finder.findRequiredView(source, R.id.main_rel_layout, "field 'main_rel_layout'");
    target.main_rel_layout = (MainRelativeLayout) finder.castView(view, R.id.main_rel_layout, "field 'main_rel_layout'");
  }

  /**
   * Clears exactly the fields that bind set, so the activity keeps no view references after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.sortListView = null;
    target.sideBar = null;
    target.dialog = null;
    target.bbclip_title = null;
    target.mEtCityName = null;
    target.mStatusbarColorView = null;
    target.mNavbarColorView = null;
    target.main_rel_layout = null;
  }
}
