/*
 * Connects an AlbumFragment to its inflated views. bind finds each required view by id, stores it
 * in the fragment's matching field (cast where the field type is narrower than View), and attaches
 * listeners that forward item clicks and button clicks to the fragment's handler methods. unbind
 * sets the same fields back to null. The fields are usable only between the two calls.
 */
package com.telvibex.tmt.album;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvibex.tmt.view.MyCheckBox;
import com.technow.tmt.R;

public class AlbumFragment$$ViewBinder<T extends com.telvibex.tmt.album.AlbumFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent. The quoted text names the field or method that
    // needed it, so the error points to the binding at fault.
    view = finder.findRequiredView(source, R.id.user_progress, "field 'user_progress'");
    target.user_progress = view;
    view = finder.findRequiredView(source, R.id.album_grid, "field 'mAlbumGrid' and method 'albumDridItemClick'");
    target.mAlbumGrid = finder.<GridView>castView(view, R.id.album_grid, "field 'mAlbumGrid'");
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(
        AdapterView<?> p0,
        View p1,
        int p2,
        long p3) {
        target.albumDridItemClick(p2);
      }
    });
    view = finder.findRequiredView(source, R.id.album_delete, "field 'album_all_delete' and method 'album_delete'");
    target.album_all_delete = view;
    // ButterKnife's DebouncingOnClickListener ignores a click that follows another one too
    // quickly, so a double tap does not run album_delete twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.album_delete();
      }
    });
    view = finder.findRequiredView(source, R.id.album_resend, "field 'album_resend' and method 'album_sending'");
    target.album_resend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.album_sending();
      }
    });
    view = finder.findRequiredView(source, R.id.album_all, "field 'album_all'");
    target.album_all = view;
    view = finder.findRequiredView(source, R.id.loading_error, "field 'loading_error'");
    target.loading_error = view;
    view = finder.findRequiredView(source, R.id.loading_data_error_tips, "field 'loading_data_error_tips'");
    target.loading_data_error_tips = finder.<TextView>castView(view, R.id.loading_data_error_tips, "field 'loading_data_error_tips'");
    view = finder.findRequiredView(source, R.id.album_all_ck, "field 'album_all_checkbox'");
    target.album_all_checkbox = finder.<MyCheckBox>castView(view, R.id.album_all_ck, "field 'album_all_checkbox'");
    // This id is bound only to a method, so no field is set here and unbind has nothing to clear
    // for it.
    view = finder.findRequiredView(source, R.id.album_all_ck_layout, "method 'album_all_ck'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.album_all_ck();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared. The listeners attached in bind stay on the views.
    target.user_progress = null;
    target.mAlbumGrid = null;
    target.album_all_delete = null;
    target.album_resend = null;
    target.album_all = null;
    target.loading_error = null;
    target.loading_data_error_tips = null;
    target.album_all_checkbox = null;
  }
}
