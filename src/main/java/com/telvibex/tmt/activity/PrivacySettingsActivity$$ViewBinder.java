/*
 * Connects a PrivacySettingsActivity to its layout: bind finds the title, the two toggle buttons
 * and the status bar view by id and stores them in the activity's fields, and unbind sets the same
 * four fields back to null. findRequiredView fails with the quoted description if a view is
 * missing, so the layout must contain all four.
 */
package com.telvibex.tmt.activity;

import android.view.View;

import butterknife.ButterKnife;

public class PrivacySettingsActivity$$ViewBinder<T extends PrivacySettingsActivity> implements ButterKnife.ViewBinder<T> {
    
      @Override
      public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, com.technow.tmt.R.id.bbclip_title, "field 'title'");
    target.title = finder.castView(view, com.technow.tmt.R.id.bbclip_title, "field 'title'");
     view = finder.findRequiredView(source, com.technow.tmt.R.id.togglebutton_fans, "field 'togglebutton_fans'");
    target.togglebutton_fans = finder.castView(view, com.technow.tmt.R.id.togglebutton_fans, "field 'togglebutton_fans'");
     view = finder.findRequiredView(source, com.technow.tmt.R.id.togglebutton_attention, "field 'togglebutton_attention'");
    target.togglebutton_attention = finder.castView(view, com.technow.tmt.R.id.togglebutton_attention, "field 'togglebutton_attention'");
     // The status bar view is stored as a plain View, so no cast is needed.
     view = finder.findRequiredView(source, com.technow.tmt.R.id.statusbar_color_view, "field 'mStatusBarColorView'");
        target.mStatusBarColorView = view;
      }

      @Override
      public void unbind(T target) {
    target.title = null;
    target.togglebutton_fans = null;
    target.togglebutton_attention = null;
    target.mStatusBarColorView = null;
      }
}
