/*
 * Sends Firebase Analytics events for clicks, network errors, comment posts, sharing, sign-in,
 * lottery results and video save or publish settings. Each static method copies fields from its
 * argument into a Bundle of string values and logs it under a fixed event name. A null Context is
 * replaced by the App instance in every method except the ApiResponse overload. Most events also
 * carry the signed-in user id from UserUtils.getAuthUserId(). The firebaseActivity, firebaseSignIn
 * and both firebaseLottery methods do not add it. The class holds no state, so the methods can be
 * called in any order.
 */
package com.telvibex.tmt.firebase;

import android.content.Context;
import android.os.Bundle;

import com.telvibex.tmt.App;
import com.telvibex.tmt.bean.ExploreBanner.ExploreBannerData;
import com.telvibex.tmt.bean.ExploreBanner.ExploreBannerInfo;
import com.telvibex.tmt.bean.comment.ApiResponse;
import com.telvibex.tmt.bean.tag.RecommendTagModel;
import com.telvibex.tmt.bean.user.UserModel;
import com.telvibex.tmt.bean.work.WorkModel;
import com.telvibex.tmt.shortvideo.bean.EditBundleModel;
import com.telvibex.tmt.shortvideo.music.bean.MediaEntity;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class FirebaseLogger {

    /**
     * Logs "bbclip_click_work" only when workModel is non-null; a null model sends nothing. The id
     * is sent in its string form, along with the description, the clickFrom label and the current
     * user id.
     */
    public static void firebase(Context context, String clickFrom, WorkModel workModel) {
        if (workModel != null) {

            Bundle bundle = new Bundle();
            bundle.putString("bbclip_workId", workModel.getId() + "");
            bundle.putString("bbclip_workDesc", workModel.getDescription());
            bundle.putString("bbclip_click_from", clickFrom);
            bundle.putString("bbclip_click_userId", UserUtils.getAuthUserId());
            FirebaseAnalytics.getInstance(context == null ? App.getApp() : context).logEvent("bbclip_click_work", bundle);
        }
    }

    /**
     * Same pattern as the work click, but sends the clicked user's id and nickname under
     * "bbclip_click_user"; a null userModel sends nothing.
     */
    public static void firebase(Context context, String clickFrom, UserModel userModel) {
        if (userModel != null) {
            Bundle bundle = new Bundle();
            bundle.putString("bbclip_userId", userModel.getId() + "");
            bundle.putString("bbclip_userNickName", userModel.getNickName());
            bundle.putString("bbclip_click_from", clickFrom);
            bundle.putString("bbclip_click_userId", UserUtils.getAuthUserId());
            FirebaseAnalytics.getInstance(context == null ? App.getApp() : context).logEvent("bbclip_click_user", bundle);
        }
    }

    /**
     * Logs a music pick under "bbclip_click_music" with the entry's id and name; this event has no
     * clickFrom label.
     */
    public static void firebase(Context context, MediaEntity mediaEntity) {
        if (mediaEntity != null) {
            Bundle bundle = new Bundle();
            bundle.putString("bbclip_musicId", mediaEntity.getId() + "");
            bundle.putString("bbclip_musicName", mediaEntity.getName());
            bundle.putString("bbclip_click_userId", UserUtils.getAuthUserId());
            FirebaseAnalytics.getInstance(context == null ? App.getApp() : context).logEvent("bbclip_click_music", bundle);
        }
    }

    /**
     * The event is dropped whenever StringUtils.isBlank judges errMsg blank, so an error code
     * without a message is never logged.
     */
    public static void firebaseNetError(Context context, int errCode, String errMsg) {

        if (!StringUtils.isBlank(errMsg)) {
            Bundle bundle = new Bundle();
            bundle.putString("bbclip_errCode", errCode + "");
            bundle.putString("bbclip_errMsg", errMsg);
            bundle.putString("bbclip_click_userId", UserUtils.getAuthUserId());
            FirebaseAnalytics.getInstance(context == null ? App.getApp() : context).logEvent("bbclip_net_err", bundle);
        }
    }

    /**
     * Unlike the other overloads, this one checks neither its arguments nor context before use. It
     * passes context straight to FirebaseAnalytics and sends error, response and code under plain
     * keys with no "bbclip_" prefix.
     */
    public static void firebase(Context context, ApiResponse response) {
        Bundle bundle = new Bundle();
        bundle.putString("error", response.getError());
        bundle.putString("response", response.getResponse());
        bundle.putString("code", response.getCode() + "");
        bundle.putString("bbclip_click_userId", UserUtils.getAuthUserId());
        FirebaseAnalytics.getInstance(context).logEvent("comment_post", bundle);
    }

    /**
     * Reuses the work-click keys for a recommended tag, under the event "bbclip_click_tag".
     */
    public static void firebase(Context context, String clickFrom, RecommendTagModel workModel) {
        if (workModel != null) {
            Bundle bundle = new Bundle();
            bundle.putString("bbclip_workId", workModel.getId() + "");
            bundle.putString("bbclip_workDesc", workModel.getDescription());
            bundle.putString("bbclip_click_from", clickFrom);
            bundle.putString("bbclip_click_userId", UserUtils.getAuthUserId());
            FirebaseAnalytics.getInstance(context == null ? App.getApp() : context).logEvent("bbclip_click_tag", bundle);
        }
    }

    /**
     * Sends the same keys and the same "bbclip_click_tag" event as the RecommendTagModel overload.
     * The two cannot be told apart in the analytics data.
     */
    public static void firebase(Context context, String clickFrom, ExploreBannerData workModel) {
        if (workModel != null) {
            Bundle bundle = new Bundle();
            bundle.putString("bbclip_workId", workModel.getId() + "");
            bundle.putString("bbclip_workDesc", workModel.getDescription());
            bundle.putString("bbclip_click_from", clickFrom);
            bundle.putString("bbclip_click_userId", UserUtils.getAuthUserId());
            FirebaseAnalytics.getInstance(context == null ? App.getApp() : context).logEvent("bbclip_click_tag", bundle);
        }
    }

    /**
     * Also logs "bbclip_click_tag", but replaces the description with the banner type under
     * "activity_type". It also adds the related id under "activity_id".
     */
    public static void firebase(Context context, String clickFrom, ExploreBannerInfo workModel) {
        if (workModel != null) {
            Bundle bundle = new Bundle();
            bundle.putString("bbclip_workId", workModel.getId() + "");
            bundle.putString("activity_type", workModel.getType());
            bundle.putString("bbclip_click_from", clickFrom);
            bundle.putString("activity_id", workModel.getRelativeId());
            bundle.putString("bbclip_click_userId", UserUtils.getAuthUserId());
            FirebaseAnalytics.getInstance(context == null ? App.getApp() : context).logEvent("bbclip_click_tag", bundle);
        }
    }

    /**
     * Searches are logged only for a non-blank keyword, so an empty search box produces no event.
     */
    public static void firebase(Context context, String clickFrom, String keyword) {
        if (!StringUtils.isBlank(keyword)) {
            Bundle bundle = new Bundle();
            bundle.putString("bbclip_search", keyword);
            bundle.putString("bbclip_click_from", clickFrom);
            bundle.putString("bbclip_click_userId", UserUtils.getAuthUserId());
            FirebaseAnalytics.getInstance(context == null ? App.getApp() : context).logEvent("bbclip_click_search", bundle);
        }
    }


    /**
     * The url key is added only when url is not blank. clickFrom and share are always put, even
     * when null, so the key is present with a null value.
     */
    public static void firebase(Context context, String clickFrom, String share, String url) {

        Bundle bundle = new Bundle();

        if (!StringUtils.isBlank(url)) {
            bundle.putString("bbclip_share", url);
        }
        bundle.putString("bbclip_click_from", clickFrom);
        bundle.putString("bbclip_share_to", share);
        bundle.putString("bbclip_click_userId", UserUtils.getAuthUserId());

        FirebaseAnalytics.getInstance(context == null ? App.getApp() : context).logEvent("bbclip_click_share", bundle);
    }

    /**
     * Logs the settings of a finished video under one of two event names, picked by publish.
     * Numbers and booleans are sent as strings: for example, ratio 0.5625 becomes "0.5625" and
     * quickFlag true becomes "true".
     */
    public static void firebase(Context context, float ratio, int outputWidth, int outputHeight,
                                long actionTime, boolean quickFlag, String musicName, int selfiesBeautification,
                                String description, String filterName, EditBundleModel editBundleModel, boolean coverFlag,
                                boolean publish) {
        Bundle bundle = new Bundle();
        bundle.putString("video_ratio", ratio + "");
        bundle.putString("video_output_width", outputWidth + "");
        bundle.putString("video_output_height", outputHeight + "");
        bundle.putString("video_time", actionTime + "");
        bundle.putString("video_is_from_local", quickFlag + "");
        bundle.putString("video_music_name", musicName);
        bundle.putString("video_cover_flag", coverFlag + "");
        String styleName = "Default";
        // Maps the beauty index to a style name: 0 is Selfie, 1 is Nature, 2 is Scenery, and any
        // other value, such as 3 or -1, stays "Default".
        if (selfiesBeautification == 0) {
            styleName = "Selfie";
        } else if (selfiesBeautification == 1) {
            styleName = "Nature";
        } else if (selfiesBeautification == 2) {
            styleName = "Scenery";
        }
        bundle.putString("video_beauty_style", styleName);
        // The description text is never sent; only "true" or "false" records whether
        // StringUtils.isBlank found it blank.
        bundle.putString("video_description", StringUtils.isBlank(description) ? "false" : "true");
        bundle.putString("Video_filter_name", filterName);
        if (editBundleModel != null && editBundleModel.getMotionTypeMap() != null) {
            // Only the map keys are sent, copied into an ArrayList because
            // Bundle.putStringArrayList requires that type. The map values never reach the event.
            ArrayList<String> list1 = new ArrayList<>(editBundleModel.getMotionTypeMap().keySet());
            bundle.putStringArrayList("MotionTypeMap", list1);
        }
        if (editBundleModel != null && editBundleModel.getPasterNameMap() != null) {
            ArrayList<String> list2 = new ArrayList<>(editBundleModel.getPasterNameMap().keySet());
            bundle.putStringArrayList("PasterName", list2);
        }
        bundle.putString("bbclip_click_userId", UserUtils.getAuthUserId());
        // Resolves the fallback context once, so both branches below use the same non-null
        // instance.
        context = context == null ? App.getApp() : context;
        // publish true logs "bbclip_user_video_properties"; false logs
        // "bbclip_video_save_properties" with the same bundle.
        if (publish) {
            FirebaseAnalytics.getInstance(context).logEvent("bbclip_user_video_properties", bundle);
        } else {
            FirebaseAnalytics.getInstance(context).logEvent("bbclip_video_save_properties", bundle);
        }
    }

    /**
     * Logs "bbclip_gp_link_share" with the class name and source. The "end" and url values are
     * added only when non-blank, reusing the share keys from the share overload.
     */
    public static void firebaseActivity(Context context, String form, String className, String end, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("bbclip_click_class", className);
        bundle.putString("bbclip_click_from", form);
        if (!StringUtils.isBlank(end)) {
            bundle.putString("bbclip_share_to", end);
        }
        if (!StringUtils.isBlank(url)) {
            bundle.putString("bbclip_share", url);
        }
        FirebaseAnalytics.getInstance(context == null ? App.getApp() : context).logEvent("bbclip_gp_link_share", bundle);
    }

    /**
     * Either value may be blank and is then left out. With both blank the event is still logged,
     * with an empty bundle.
     */
    public static void firebaseSignIn(Context context, String yesType, String type) {
        Bundle bundle = new Bundle();
        if (!StringUtils.isBlank(yesType)) {
            bundle.putString("bbclip_sign_in_success", yesType);
        }
        if (!StringUtils.isBlank(type)) {
            bundle.putString("bbclip_click_sign_in", type);
        }
        FirebaseAnalytics.getInstance(context == null ? App.getApp() : context).logEvent("bbclip_sign_in", bundle);
    }

    /**
     * Each of the three values is added only when non-blank. The event "bbclip_Lottery" is logged
     * even when none are present.
     */
    public static void firebaseLottery(Context context, String status, String no_lottery_status, String form) {
        Bundle bundle = new Bundle();
        if (!StringUtils.isBlank(status)) {
            bundle.putString("lottery_red_packet", status);
        }
        if (!StringUtils.isBlank(no_lottery_status)) {
            bundle.putString("Lottery_no_red_packet", no_lottery_status);
        }
        if (!StringUtils.isBlank(form)) {
            bundle.putString("bbclip_click_Lottery", form);
        }
        FirebaseAnalytics.getInstance(context == null ? App.getApp() : context).logEvent("bbclip_Lottery", bundle);
    }


    /**
     * Records a red-packet result from video play, with the result and the calling class path.
     * Each is added only when non-blank.
     */
    public static void firebaseLottery(Context context, String status, String class_path) {
        Bundle bundle = new Bundle();
        if (!StringUtils.isBlank(status)) {
            bundle.putString("play_red_packet_result", status);
        }
        if (!StringUtils.isBlank(class_path)) {
            bundle.putString("play_red_packet_event", class_path);
        }
        FirebaseAnalytics.getInstance(context == null ? App.getApp() : context).logEvent("bbclip_play_video_redPacket", bundle);
    }

}
