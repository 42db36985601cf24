/*
 * Binds the profile screen's views into UserActivity's fields and sends their clicks to its
 * handler methods, following ButterKnife's ViewBinder contract. bind looks up each id through the
 * Finder on source and casts it to the field's type wherever that type is narrower than View. It
 * wraps each click target in a DebouncingOnClickListener that calls back into the target. unbind
 * later sets the same 26 fields back to null. Four views carry only a click handler and are looked
 * up but never stored: back, share, and the two count layouts.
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
 * The type parameter lets any subclass of UserActivity reuse this binder. Every field and handler
 * it touches is reached from this package, so none of them can be private in UserActivity.
 */
public class UserActivity$$ViewBinder<T extends com.telvibex.tmt.activity.UserActivity>
        implements ButterKnife.ViewBinder<T> {

    /**
     * findRequiredView raises an error carrying the given description when an id is missing from
     * the inflated layout. Every id listed below must therefore exist in the layout that the
     * activity sets, or binding fails at startup.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        // Lookup and cast are separate steps. If the layout declares the wrong widget type,
        // castView reports the problem against the field description rather than as a bare cast
        // failure.
        View pfl_root = finder.findRequiredView(source, R.id.pfl_root, "field 'pfl_root'");

        target.pfl_root = (PtrClassicFrameLayout) finder.castView(pfl_root, R.id.pfl_root, "field 'pfl_root'");

        View sl_root = finder.findRequiredView(source, R.id.sl_root, "field 'sl_root'");

        target.sl_root = (ScrollableLayout) finder.castView(sl_root, R.id.sl_root, "field 'sl_root'");

        View tag_bar_name = finder.findRequiredView(source, R.id.tag_bar_name, "field 'tag_bar_name'");

        target.tag_bar_name = (TextView) finder.castView(tag_bar_name, R.id.tag_bar_name, "field 'tag_bar_name'");

        // The layout id tv_name fills the field named tag_name. The description mentions both the
        // field and the click method because one lookup serves both.
        View tag_name = finder.findRequiredView(source, R.id.tv_name, "field 'tag_name' and method 'tv_name'");

        target.tag_name = (TextView) finder.castView(tag_name, R.id.tv_name, "field 'tag_name'");

        // The debouncing listener makes a burst of rapid taps run the handler once rather than
        // repeatedly. Each handler therefore opens at most one screen or sends at most one request
        // per burst.
        tag_name.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.tv_name();
            }
        });

        View user_head = finder.findRequiredView(source, R.id.user_head, "field 'user_head' and method 'user_head'");

        target.user_head = (ImageView) finder.castView(user_head, R.id.user_head, "field 'user_head'");

        user_head.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.user_head();
            }
        });

        // Several targets stay typed as plain View because the activity only changes their
        // visibility, alpha, clickability, selection or layout params, which need no narrower
        // type.
        View ic_headerbar = finder.findRequiredView(source, R.id.ic_headerbar, "field 'ic_headerbar'");

        target.ic_headerbar = ic_headerbar;

        View mNavBarColorView = finder.findRequiredView(source, R.id.navbar_color_view, "field 'mNavBarColorView'");

        target.mNavBarColorView = mNavBarColorView;

        View ly_page1 = finder.findRequiredView(source, R.id.ly_page1, "field 'ly_page1'");

        target.ly_page1 = ly_page1;

        View ly_page2 = finder.findRequiredView(source, R.id.ly_page2, "field 'ly_page2'");

        target.ly_page2 = ly_page2;

        View user_bar = finder.findRequiredView(source, R.id.user_bar, "field 'user_bar'");

        target.user_bar = user_bar;

        // Ids tv_page1 and tv_page2 fill the fields tv_videos and tv_likes. The activity recolors
        // these two together with tv_page11 and tv_page22 whenever the pager's tab changes.
        View tv_videos = finder.findRequiredView(source, R.id.tv_page1, "field 'tv_videos'");

        target.tv_videos = (TextView) finder.castView(tv_videos, R.id.tv_page1, "field 'tv_videos'");

        View tv_likes = finder.findRequiredView(source, R.id.tv_page2, "field 'tv_likes'");

        target.tv_likes = (TextView) finder.castView(tv_likes, R.id.tv_page2, "field 'tv_likes'");

        View tv_page11 = finder.findRequiredView(source, R.id.tv_page11, "field 'tv_page11'");

        target.tv_page11 = (TextView) finder.castView(tv_page11, R.id.tv_page11, "field 'tv_page11'");

        View tv_page22 = finder.findRequiredView(source, R.id.tv_page22, "field 'tv_page22'");

        target.tv_page22 = (TextView) finder.castView(tv_page22, R.id.tv_page22, "field 'tv_page22'");

        View vp_scroll = finder.findRequiredView(source, R.id.vp_scroll, "field 'vp_scroll'");

        target.vp_scroll = (ViewPager) finder.castView(vp_scroll, R.id.vp_scroll, "field 'vp_scroll'");

        View tv_fans = finder.findRequiredView(source, R.id.tv_fans, "field 'tv_fans'");

        target.tv_fans = (TextView) finder.castView(tv_fans, R.id.tv_fans, "field 'tv_fans'");

        View tv_follwing = finder.findRequiredView(source, R.id.tv_follwing, "field 'tv_follwing'");

        target.tv_follwing = (TextView) finder.castView(tv_follwing, R.id.tv_follwing, "field 'tv_follwing'");

        View user_city = finder.findRequiredView(source, R.id.user_city, "field 'user_city' and method 'user_city'");

        target.user_city = (TextView) finder.castView(user_city, R.id.user_city, "field 'user_city'");

        user_city.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.user_city();
            }
        });

        View user_pwd = finder.findRequiredView(source, R.id.user_pwd, "field 'user_pwd' and method 'user_pwd'");

        target.user_pwd = user_pwd;

        user_pwd.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.user_pwd();
            }
        });

        View user_follow = finder.findRequiredView(source, R.id.user_follow, "field 'user_follow' and method 'user_follow'");

        target.user_follow = user_follow;

        // This is the only handler here, other than onback, that receives the clicked view,
        // matching the View parameter of user_follow in the activity.
        user_follow.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.user_follow(v);
            }
        });

        View user_head_check = finder.findRequiredView(source, R.id.user_head_check, "field 'user_head_check'");

        target.user_head_check = user_head_check;

        View user_sex = finder.findRequiredView(source, R.id.user_sex, "field 'user_sex' and method 'user_sex'");

        target.user_sex = (TextView) finder.castView(user_sex, R.id.user_sex, "field 'user_sex'");

        user_sex.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.user_sex();
            }
        });

        View user_follow_txt = finder.findRequiredView(source, R.id.user_follow_txt, "field 'user_follow_txt'");

        target.user_follow_txt = (TextView) finder.castView(user_follow_txt, R.id.user_follow_txt, "field 'user_follow_txt'");

        View user_signature = finder.findRequiredView(source, R.id.user_signature, "field 'user_signature' and method 'user_signature'");

        target.user_signature = (TextView) finder.castView(user_signature, R.id.user_signature, "field 'user_signature'");

        user_signature.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.user_signature();
            }
        });

        View video_record = finder.findRequiredView(source, R.id.video_record, "field 'video_record' and method 'onVideoRecord'");

        target.video_record = video_record;

        video_record.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onVideoRecord();
            }
        });

        // The id user_weight_img is stored in the field mUserWeightImg, while the click method
        // keeps the id's own name.
        View user_weight_img = finder.findRequiredView(source, R.id.user_weight_img, "field 'mUserWeightImg' and method 'user_weight_img'");

        target.mUserWeightImg = user_weight_img;

        user_weight_img.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.user_weight_img();
            }
        });

        // back, user_share, tv_fans_layout and tv_follwing_layout have no fields. The local View
        // exists only so a listener can be attached to it.
        View back = finder.findRequiredView(source, R.id.back, "method 'onback'");

        back.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onback(v);
            }
        });

        View user_share = finder.findRequiredView(source, R.id.user_share, "method 'share_to'");

        user_share.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.share_to();
            }
        });

        View tv_fans_layout = finder.findRequiredView(source, R.id.tv_fans_layout, "method 'tv_fans_layout'");

        tv_fans_layout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.tv_fans_layout();
            }
        });

        View tv_follwing_layout = finder.findRequiredView(source, R.id.tv_follwing_layout, "method 'tv_follwing_layout'");

        tv_follwing_layout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.tv_follwing_layout();
            }
        });

    }

    /**
     * unbind clears the fields in the same order bind filled them. The click listeners stay
     * attached to the views and are not removed here.
     */
    @Override
    public void unbind(T target) {

        target.pfl_root = null;

        target.sl_root = null;

        target.tag_bar_name = null;

        target.tag_name = null;

        target.user_head = null;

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

        target.tv_fans = null;

        target.tv_follwing = null;

        target.user_city = null;

        target.user_pwd = null;

        target.user_follow = null;

        target.user_head_check = null;

        target.user_sex = null;

        target.user_follow_txt = null;

        target.user_signature = null;

        target.video_record = null;

        target.mUserWeightImg = null;

    }
}
