/*
 * Looks up the required slider view in the source, casts it and stores it in the target's slider
 * field; unbind clears that field so the view can be released.
 */
package com.telvibex.tmt.user;

import android.view.View;

import butterknife.ButterKnife;

import com.telvibex.tmt.wedget.SliderLayout;
import com.technow.tmt.R;

public class ActivitiesView$$ViewBinder<T extends ActivitiesView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.slider, "field 'slider'");
    target.slider = finder.castView(view, R.id.slider, "field 'slider'");
  }

  @Override public void unbind(T target) {
    target.slider = null;
  }
}
