/*
 * Implements ButterKnife's ViewBinder for NotifySettingsActivity. bind finds the title, the two
 * toggle buttons and the status-bar placeholder by id and assigns them to the activity's fields,
 * casting the typed ones. unbind sets the same four fields back to null. No click handlers are
 * attached here; the toggles get their listeners in the activity's initView.
 */
package com.telvibex.tmt.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.technow.tmt.R;

public class NotifySettingsActivity$$ViewBinder<T extends NotifySettingsActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.bbclip_title, "field 'title'");
        target.title = finder.castView(view, R.id.bbclip_title, "field 'title'");
        view = finder.findRequiredView(source, R.id.togglebutton_official, "field 'togglebutton_official'");
        target.togglebutton_official = finder.castView(view, R.id.togglebutton_official, "field 'togglebutton_official'");
        view = finder.findRequiredView(source, R.id.togglebutton_system, "field 'togglebutton_system'");
        target.togglebutton_system = finder.castView(view, R.id.togglebutton_system, "field 'togglebutton_system'");
        view = finder.findRequiredView(source, R.id.statusbar_color_view, "field 'mStatusBarColorView'");
        target.mStatusBarColorView = view;
    }

    @Override
    public void unbind(T target) {
        target.title = null;
        target.togglebutton_official = null;
        target.togglebutton_system = null;
        target.mStatusBarColorView = null;
    }
}
