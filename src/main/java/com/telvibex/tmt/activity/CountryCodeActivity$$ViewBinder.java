/*
 * Looks up each view of the country-code screen by resource id in the source and stores it, cast
 * to its declared type, in the matching field of the target activity. unbind clears those same
 * eight fields to null, so bind must have run, after the layout exists, before the target uses any
 * of them.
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

public class CountryCodeActivity$$ViewBinder<T extends com.telvibex.tmt.activity.CountryCodeActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted field description when the id is absent, so a layout
   * without one of these views breaks here instead of leaving a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.country_lvcountry, "field 'sortListView'");
    target.sortListView = (ListView) finder.castView(view, R.id.country_lvcountry, "field 'sortListView'");
    view = finder.findRequiredView(source, R.id.sidrbar, "field 'sideBar'");
    target.sideBar = (SideBar) finder.castView(view, R.id.sidrbar, "field 'sideBar'");
    view = finder.findRequiredView(source, R.id.dialog, "field 'dialog'");
    target.dialog = (TextView) finder.castView(view, R.id.dialog, "field 'dialog'");
    view = finder.findRequiredView(source, R.id.bbclip_title, "field 'bbclip_title'");
    target.bbclip_title = (TextView) finder.castView(view, R.id.bbclip_title, "field 'bbclip_title'");
    view = finder.findRequiredView(source, R.id.et_search, "field 'mEtCityName'");
    target.mEtCityName = (EditTextWithDel) finder.castView(view, R.id.et_search, "field 'mEtCityName'");
    view = finder.findRequiredView(source, R.id.statusbar_color_view, "field 'mStatusbarColorView'");
    // Both colour views are declared as plain View, so they are stored without a cast.
    target.mStatusbarColorView = view;
    view = finder.findRequiredView(source, R.id.navbar_color_view, "field 'mNavbarColorView'");
    target.mNavbarColorView = view;
    view = finder.findRequiredView(source, R.id.main_rel_layout, "field 'main_rel_layout'");
    target.main_rel_layout = (MainRelativeLayout) finder.castView(view, R.id.main_rel_layout, "field 'main_rel_layout'");
  }

  /**
   * After this the target holds no view references, and its code must not read these fields again.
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
