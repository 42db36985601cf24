/*
 * Connects the activity's layout views to its fields and click handlers, and clears those fields
 * again. bind looks up each id through the Finder, casts the view when the field has a narrower
 * type than View, and assigns it to the target. It then adds debounced click listeners on the back
 * and share views that call into the activity. The activity calls this binder through
 * ButterKnife.bind after its layout has been set, so every id must already exist in that layout.
 * unbind nulls the same fields that bind set.
 */
package com.telvibex.tmt.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.scrollablelayout.ScrollableLayout;
import com.technow.tmt.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

/**
 * The type parameter lets any ActivitiesActivity subclass use this binder. It can write the
 * activity's fields directly because they are protected or package-private and live in the same
 * package.
 */
public class ActivitiesActivity$$ViewBinder<T extends ActivitiesActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. findRequiredView throws if the id is absent from
    // source, and the quoted description names the member in that error.
    View view;
    view = finder.findRequiredView(source, R.id.pfl_root, "field 'pfl_root'");
    target.pfl_root = (PtrClassicFrameLayout) finder.castView(view, R.id.pfl_root, "field 'pfl_root'");
    view = finder.findRequiredView(source, R.id.sl_root, "field 'sl_root'");
    target.sl_root = (ScrollableLayout) finder.castView(view, R.id.sl_root, "field 'sl_root'");
    view = finder.findRequiredView(source, R.id.tag_bar_name, "field 'tag_bar_name'");
    target.tag_bar_name = (TextView) finder.castView(view, R.id.tag_bar_name, "field 'tag_bar_name'");
    view = finder.findRequiredView(source, R.id.activities_record, "field 'activities_record'");
    target.activities_record = (ImageView) finder.castView(view, R.id.activities_record, "field 'activities_record'");
    view = finder.findRequiredView(source, R.id.activities_title, "field 'activities_title'");
    target.activities_title = (TextView) finder.castView(view, R.id.activities_title, "field 'activities_title'");
    view = finder.findRequiredView(source, R.id.activities_desc, "field 'activities_desc'");
    target.activities_desc = (TextView) finder.castView(view, R.id.activities_desc, "field 'activities_desc'");
    view = finder.findRequiredView(source, R.id.activities_bg, "field 'activities_bg'");
    target.activities_bg = (ImageView) finder.castView(view, R.id.activities_bg, "field 'activities_bg'");
    view = finder.findRequiredView(source, R.id.ic_headerbar, "field 'ic_headerbar'");
    // Fields declared as plain View take the found view as-is, with no cast.
    target.ic_headerbar = view;
    view = finder.findRequiredView(source, R.id.navbar_color_view, "field 'mNavBarColorView'");
    target.mNavBarColorView = view;
    view = finder.findRequiredView(source, R.id.ly_page1, "field 'ly_page1'");
    target.ly_page1 = view;
    view = finder.findRequiredView(source, R.id.ly_page2, "field 'ly_page2'");
    target.ly_page2 = view;
    view = finder.findRequiredView(source, R.id.user_bar, "field 'user_bar'");
    target.user_bar = view;
    // The tv_page1 and tv_page2 ids fill fields named tv_videos and tv_likes. The description
    // strings use the field names, so an error points at the member rather than the id.
    view = finder.findRequiredView(source, R.id.tv_page1, "field 'tv_videos'");
    target.tv_videos = (TextView) finder.castView(view, R.id.tv_page1, "field 'tv_videos'");
    view = finder.findRequiredView(source, R.id.tv_page2, "field 'tv_likes'");
    target.tv_likes = (TextView) finder.castView(view, R.id.tv_page2, "field 'tv_likes'");
    view = finder.findRequiredView(source, R.id.tv_page11, "field 'tv_page11'");
    target.tv_page11 = (TextView) finder.castView(view, R.id.tv_page11, "field 'tv_page11'");
    view = finder.findRequiredView(source, R.id.tv_page22, "field 'tv_page22'");
    target.tv_page22 = (TextView) finder.castView(view, R.id.tv_page22, "field 'tv_page22'");
    view = finder.findRequiredView(source, R.id.vp_scroll, "field 'vp_scroll'");
    target.vp_scroll = (ViewPager) finder.castView(view, R.id.vp_scroll, "field 'vp_scroll'");
    view = finder.findRequiredView(source, R.id.user_setting, "field 'user_setting'");
    target.user_setting = view;
    view = finder.findRequiredView(source, R.id.user_pwd, "field 'user_pwd'");
    target.user_pwd = view;
    // The description names a method because this view is used only to attach a click listener,
    // not stored in a field.
    view = finder.findRequiredView(source, R.id.back, "method 'onback'");
    // DebouncingOnClickListener ignores a click that comes right after another one, so a quick
    // double tap calls onback once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onback(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.user_share, "method 'share_to'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.share_to();
      }
    });
  }

  /**
   * Only the fields are nulled here. The click listeners added in bind stay on the back and
   * user_share views.
   */
  @Override
  public void unbind(T target) {
    target.pfl_root = null;
    target.sl_root = null;
    target.tag_bar_name = null;
    target.activities_record = null;
    target.activities_title = null;
    target.activities_desc = null;
    target.activities_bg = null;
    target.ic_headerbar = null;
    target.mNavBarColorView = null;
    target.ly_page1 = null;
    target.ly_page2 = null;
    target.user_bar = null;
    target.tv_videos = null;
    target.tv_likes = null;
    target.tv_page11 = null;
    target.tv_page22 = null;
    target.vp_scroll = null;
    target.user_setting = null;
    target.user_pwd = null;
  }
}
