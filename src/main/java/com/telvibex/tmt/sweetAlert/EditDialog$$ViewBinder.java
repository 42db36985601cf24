/*
 * Wires EditDialog's four view fields to the views with matching ids in the given source. Each
 * lookup is required and then cast to the field's type. unbind clears the same four fields so the
 * dialog no longer holds the views.
 */
package com.telvibex.tmt.sweetAlert;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.technow.tmt.R;

public class EditDialog$$ViewBinder<T extends EditDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the target field, so a missing id reports which field could not
    // be filled.
    view = (View) finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = (EditText) finder.castView(view, R.id.content, "field 'content'");
    view = (View) finder.findRequiredView(source, R.id.head, "field 'head'");
    target.head = (ImageView) finder.castView(view, R.id.head, "field 'head'");
    view = (View) finder.findRequiredView(source, R.id.name, "field 'name_txt'");
    target.name_txt = (TextView) finder.castView(view, R.id.name, "field 'name_txt'");
    view = (View) finder.findRequiredView(source, R.id.send_button, "field 'send_button'");
    target.send_button = (Button) finder.castView(view, R.id.send_button, "field 'send_button'");
  }

  @Override public void unbind(T target) {
    target.content = null;
    target.head = null;
    target.name_txt = null;
    target.send_button = null;
  }
}
