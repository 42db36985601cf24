/*
 * Connects the views of EditUserActivity's inflated layout to its fields and click handlers. bind
 * looks up each required view by id in source through the Finder, casts it to the field's declared
 * type, and attaches debounced click listeners that call the activity's handler methods. unbind
 * clears the same fields again. bind has to run after the layout is set, because every lookup is
 * required.
 */
package com.telvibex.tmt.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvibex.tmt.view.MainRelativeLayout;
import com.technow.tmt.R;

public class EditUserActivity$$ViewBinder<T extends EditUserActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description names the field in the error ButterKnife raises when this id is
    // missing from the layout.
    view = finder.findRequiredView(source, R.id.edit_signature_count, "field 'edit_signature_count'");
    target.edit_signature_count = finder.castView(view, R.id.edit_signature_count, "field 'edit_signature_count'");
    // The birthday view is both stored in a field and clickable, so the same reference gets its
    // listener right after the cast.
    view = finder.findRequiredView(source, R.id.edit_birthday, "field 'edit_birthday' and method 'editBirthdayClick'");
    target.edit_birthday = finder.castView(view, R.id.edit_birthday, "field 'edit_birthday'");
    // The debouncing listener ignores a click that comes right after another, so a quick double
    // tap opens only one date picker.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.editBirthdayClick();
      }
    });
    view = finder.findRequiredView(source, R.id.edit_nickname, "field 'edit_nickname'");
    target.edit_nickname = finder.castView(view, R.id.edit_nickname, "field 'edit_nickname'");
    view = finder.findRequiredView(source, R.id.edit_city, "field 'edit_city' and method 'edit_city'");
    target.edit_city = finder.castView(view, R.id.edit_city, "field 'edit_city'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.edit_city();
      }
    });
    view = finder.findRequiredView(source, R.id.edit_signature, "field 'edit_signature'");
    target.edit_signature = finder.castView(view, R.id.edit_signature, "field 'edit_signature'");
    view = finder.findRequiredView(source, R.id.main_rel_layout, "field 'main_rel_layout'");
    target.main_rel_layout = finder.castView(view, R.id.main_rel_layout, "field 'main_rel_layout'");
    view = finder.findRequiredView(source, R.id.user_head, "field 'user_head'");
    target.user_head = finder.castView(view, R.id.user_head, "field 'user_head'");
    // The status bar, navigation bar and progress fields are declared as plain View, so they are
    // assigned without castView.
    view = finder.findRequiredView(source, R.id.statusbar_color_view, "field 'mStatusbarColorView'");
    target.mStatusbarColorView = view;
    view = finder.findRequiredView(source, R.id.navbar_color_view, "field 'mNavbarColorView'");
    target.mNavbarColorView = view;
    view = finder.findRequiredView(source, R.id.user_progress, "field 'user_progress'");
    target.user_progress = view;
    view = finder.findRequiredView(source, R.id.edit_gender, "field 'edit_gender'");
    target.edit_gender = finder.castView(view, R.id.edit_gender, "field 'edit_gender'");
    view = finder.findRequiredView(source, R.id.edit_gender_famale, "field 'edit_gender_famale'");
    target.edit_gender_famale = finder.castView(view, R.id.edit_gender_famale, "field 'edit_gender_famale'");
    view = finder.findRequiredView(source, R.id.edit_gender_male, "field 'edit_gender_male'");
    target.edit_gender_male = finder.castView(view, R.id.edit_gender_male, "field 'edit_gender_male'");
    // The head layout and save button have no field in the activity, so their description mentions
    // only a method and they only get a listener.
    view = finder.findRequiredView(source, R.id.edit_head_layout, "method 'edit_head_layout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.edit_head_layout();
      }
    });
    // Debouncing here keeps a double tap on save from sending the update request twice.
    view = finder.findRequiredView(source, R.id.edit_save, "method 'editSaveClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.editSaveClick();
      }
    });
  }

  /**
   * Only the fields are nulled. The click listeners set in bind stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.edit_signature_count = null;
    target.edit_birthday = null;
    target.edit_nickname = null;
    target.edit_city = null;
    target.edit_signature = null;
    target.main_rel_layout = null;
    target.user_head = null;
    target.mStatusbarColorView = null;
    target.mNavbarColorView = null;
    target.user_progress = null;
    target.edit_gender = null;
    target.edit_gender_famale = null;
    target.edit_gender_male = null;
  }
}
