/*
 * Attaches the views of the music page to the activity's fields, casting each one whose field is
 * narrower than View. It also routes taps on five controls to the activity's handler methods. bind
 * does the lookups and wiring, and the activity's ButterKnife.bind call in onViewChanged reaches
 * it. unbind nulls the twenty stored fields afterwards.
 */
package com.telvibex.tmt.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.technow.tmt.R;

public class MusicRecommandActivity$$ViewBinder<T extends MusicRecommandActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each required lookup fails at once if the id is missing from source, and the quoted text names
   * the field or method in that failure message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pfl_root, "field 'pfl_root'");
    target.pfl_root = finder.castView(view, R.id.pfl_root, "field 'pfl_root'");
    view = finder.findRequiredView(source, R.id.sl_root, "field 'sl_root'");
    target.sl_root = finder.castView(view, R.id.sl_root, "field 'sl_root'");
    view = finder.findRequiredView(source, R.id.tag_bar_name, "field 'tag_bar_name'");
    target.tag_bar_name = finder.castView(view, R.id.tag_bar_name, "field 'tag_bar_name'");
    view = finder.findRequiredView(source, R.id.music_head, "field 'music_head'");
    target.music_head = finder.castView(view, R.id.music_head, "field 'music_head'");
    view = finder.findRequiredView(source, R.id.music_bg, "field 'music_bg'");
    target.music_bg = finder.castView(view, R.id.music_bg, "field 'music_bg'");
    view = finder.findRequiredView(source, R.id.music_fav_status, "field 'musicFavStatus'");
    target.musicFavStatus = finder.castView(view, R.id.music_fav_status, "field 'musicFavStatus'");
    view = finder.findRequiredView(source, R.id.ic_player_start, "field 'ic_player_start'");
    // The field is declared as plain View, so no cast is needed and the found view is stored as
    // is.
    target.ic_player_start = view;
    view = finder.findRequiredView(source, R.id.ic_headerbar, "field 'ic_headerbar'");
    target.ic_headerbar = view;
    view = finder.findRequiredView(source, R.id.navbar_color_view, "field 'mNavBarColorView'");
    target.mNavBarColorView = view;
    view = finder.findRequiredView(source, R.id.video_music_rotation_cover, "field 'video_music_rotation_cover'");
    target.video_music_rotation_cover = view;
    // The field name differs from its id: R.id.tv_name goes into tag_name, and below
    // tv_page1/tv_page2 go into tv_videos/tv_likes.
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tag_name'");
    target.tag_name = finder.castView(view, R.id.tv_name, "field 'tag_name'");
    view = finder.findRequiredView(source, R.id.ly_page1, "field 'ly_page1'");
    target.ly_page1 = view;
    view = finder.findRequiredView(source, R.id.ly_page2, "field 'ly_page2'");
    target.ly_page2 = view;
    view = finder.findRequiredView(source, R.id.tv_page1, "field 'tv_videos'");
    target.tv_videos = finder.castView(view, R.id.tv_page1, "field 'tv_videos'");
    view = finder.findRequiredView(source, R.id.tv_page2, "field 'tv_likes'");
    target.tv_likes = finder.castView(view, R.id.tv_page2, "field 'tv_likes'");
    view = finder.findRequiredView(source, R.id.tv_page11, "field 'tv_page11'");
    target.tv_page11 = finder.castView(view, R.id.tv_page11, "field 'tv_page11'");
    view = finder.findRequiredView(source, R.id.tv_page22, "field 'tv_page22'");
    target.tv_page22 = finder.castView(view, R.id.tv_page22, "field 'tv_page22'");
    view = finder.findRequiredView(source, R.id.vp_scroll, "field 'vp_scroll'");
    target.vp_scroll = finder.castView(view, R.id.vp_scroll, "field 'vp_scroll'");
    // This view serves as both a stored field and a click target, so it is kept on the target
    // before its listener is attached.
    view = finder.findRequiredView(source, R.id.music_record, "field 'mRecordBtn' and method 'music_record'");
    target.mRecordBtn = view;
    // DebouncingOnClickListener drops a second tap that arrives before the first has been handled,
    // so a quick double tap on a control runs its handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.music_record();
      }
    });
    view = finder.findRequiredView(source, R.id.music_fav, "field 'mMusicFavBtn' and method 'music_fav'");
    target.mMusicFavBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.music_fav();
      }
    });
    // Views bound only to a method are not stored on the target, so unbind neither clears them nor
    // removes their listeners.
    view = finder.findRequiredView(source, R.id.user_share, "method 'share_to'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.share_to();
      }
    });
    view = finder.findRequiredView(source, R.id.music_head_layout, "method 'music_head_layout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.music_head_layout();
      }
    });
    view = finder.findRequiredView(source, R.id.back, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // back is the only handler that receives the tapped view, which it passes on to the
        // activity.
        target.back(p0);
      }
    });
  }

  /**
   * Only the fields set in bind are cleared. Click listeners attached there stay on their views.
   */
  @Override public void unbind(T target) {
    target.pfl_root = null;
    target.sl_root = null;
    target.tag_bar_name = null;
    target.music_head = null;
    target.music_bg = null;
    target.musicFavStatus = null;
    target.ic_player_start = null;
    target.ic_headerbar = null;
    target.mNavBarColorView = null;
    target.video_music_rotation_cover = null;
    target.tag_name = null;
    target.ly_page1 = null;
    target.ly_page2 = null;
    target.tv_videos = null;
    target.tv_likes = null;
    target.tv_page11 = null;
    target.tv_page22 = null;
    target.vp_scroll = null;
    target.mRecordBtn = null;
    target.mMusicFavBtn = null;
  }
}
