/*
 * Sends Umeng analytics events through MobclickAgent.onEvent. Each method packs its arguments into
 * a HashMap of string keys and values under a fixed event id. Numbers and booleans become strings
 * by concatenation with an empty string. Most methods add the signed-in user id as
 * bbclip_click_userId and fall back to App.getApp() when the context is null. Several umeng
 * overloads differ only in parameter types, so the argument types choose the event; ShareHelper's
 * four-string calls, for instance, land on bbclip_click_share.
 */
package com.telvibex.tmt.umeng;

import android.content.Context;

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
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UmengEvents {
    /**
     * A null model is skipped silently. Otherwise a work click is logged under bbclip_click_work
     * with id, description, origin and user.
     */
    public static void umeng(Context context, String clickFrom, WorkModel newModle) {
        //友盟统计
        if (newModle != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("bbclip_workId", "" + newModle.getId());
            params.put("bbclip_workDesc", newModle.getDescription());
            params.put("bbclip_click_from", clickFrom);
            params.put("bbclip_click_userId", UserUtils.getAuthUserId());
            MobclickAgent.onEvent(context == null ? App.getApp() : context, "bbclip_click_work", params);
        }
    }

    /**
     * Same shape as the work click, but keyed by user id and nickname under bbclip_click_user.
     */
    public static void umeng(Context context, String clickFrom, UserModel newModle) {
        //友盟统计
        if (newModle != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("bbclip_userId", "" + newModle.getId());
            params.put("bbclip_userNickName", newModle.getNickName());
            params.put("bbclip_click_from", clickFrom);
            params.put("bbclip_click_userId", UserUtils.getAuthUserId());
            MobclickAgent.onEvent(context == null ? App.getApp() : context, "bbclip_click_user", params);
        }
    }

    /**
     * Music picks carry no click origin, only id, name and user.
     */
    public static void umeng(Context context, MediaEntity newModle) {
        //友盟统计
        if (newModle != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("bbclip_musicId", "" + newModle.getId());
            params.put("bbclip_musicName", newModle.getName());
            params.put("bbclip_click_userId", UserUtils.getAuthUserId());
            MobclickAgent.onEvent(context == null ? App.getApp() : context, "bbclip_click_music", params);
        }
    }

    /**
     * Only non-blank messages are reported, and the request code is stored as text, so 404 becomes
     * "404".
     */
    public static void umengNetError(Context context, int requestCode, String errMsg) {
        //友盟统计
        if (!StringUtils.isBlank(errMsg)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("bbclip_errCode", "" + requestCode);
            params.put("bbclip_errMsg", errMsg);
            params.put("bbclip_click_userId", UserUtils.getAuthUserId());
            MobclickAgent.onEvent(context == null ? App.getApp() : context, "bbclip_net_err", params);
        }
    }

    /**
     * Logs a comment_post event from the response's error, body and code. Unlike the other
     * methods, it uses the given context as it is.
     */
    public static void umeng(Context context, ApiResponse err) {
        //友盟统计
        HashMap<String, String> params = new HashMap<>();
        params.put("error", err.getError());
        params.put("response", err.getResponse());
        params.put("code", "" + err.getCode());
        params.put("bbclip_click_userId", UserUtils.getAuthUserId());
        MobclickAgent.onEvent(context, "comment_post", params);
    }

    /**
     * The RecommendTagModel, ExploreBannerInfo and ExploreBannerData overloads all share the
     * bbclip_click_tag event id. Their rows differ only by the keys present, such as activity_type
     * and activity_id for banner info.
     */
    public static void umeng(Context context, String clickFrom, RecommendTagModel tag) {
        //友盟统计
        if (tag != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("bbclip_workId", "" + tag.getId());
            params.put("bbclip_workDesc", tag.getDescription());
            params.put("bbclip_click_from", clickFrom);
            params.put("bbclip_click_userId", UserUtils.getAuthUserId());
            MobclickAgent.onEvent(context == null ? App.getApp() : context, "bbclip_click_tag", params);
        }
    }

    public static void umeng(Context context, String clickFrom, ExploreBannerInfo tag) {
        //友盟统计
        if (tag != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("bbclip_workId", "" + tag.getId());
            params.put("activity_type", tag.getType());
            params.put("bbclip_click_from", clickFrom);
            params.put("activity_id", tag.getRelativeId());
            params.put("bbclip_click_userId", UserUtils.getAuthUserId());
            MobclickAgent.onEvent(context == null ? App.getApp() : context, "bbclip_click_tag", params);
        }
    }

    public static void umeng(Context context, String clickFrom, ExploreBannerData tag) {
        //友盟统计
        if (tag != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("bbclip_workId", "" + tag.getId());
            params.put("bbclip_workDesc", tag.getType());
            params.put("bbclip_click_from", clickFrom);
            params.put("bbclip_click_userId", UserUtils.getAuthUserId());
            MobclickAgent.onEvent(context == null ? App.getApp() : context, "bbclip_click_tag", params);
        }
    }

    /**
     * Blank search text is not logged. Only the argument count separates this three-string
     * overload from the four-string share overload.
     */
    public static void umeng(Context context, String clickFrom, String search) {
        //友盟统计
        if (!StringUtils.isBlank(search)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("bbclip_search", search);
            params.put("bbclip_click_from", clickFrom);
            params.put("bbclip_click_userId", UserUtils.getAuthUserId());
            MobclickAgent.onEvent(context == null ? App.getApp() : context, "bbclip_click_search", params);
        }
    }

    /**
     * Always sends. The url key is left out when blank, while origin and target are sent as given.
     */
    public static void umeng(Context context, String clickFrom, String share_media, String url) {
        //友盟统计
        HashMap<String, String> params = new HashMap<>();
        if (!StringUtils.isBlank(url)) {
            params.put("bbclip_share", url);
        }
        params.put("bbclip_click_from", clickFrom);
        params.put("bbclip_share_to", share_media);
        params.put("bbclip_click_userId", UserUtils.getAuthUserId());
        MobclickAgent.onEvent(context == null ? App.getApp() : context, "bbclip_click_share", params);
    }

    /**
     * Records properties of an edited video. isPublish selects bbclip_user_video_properties;
     * otherwise bbclip_video_save_properties is used.
     */
    public static void umeng(Context context, float ratio, int outputWidth, int outputHeight, long videoTime, boolean isFromLocal, String bgmName, int beautyStyle, String videoDesc, String filterName, EditBundleModel editBundleModel, boolean coverFlag, boolean isPublish) {   //友盟统计
        HashMap<String, String> params = new HashMap<>();
        params.put("video_ratio", "" + ratio);
        params.put("video_output_width", "" + outputWidth);
        params.put("video_output_height", "" + outputHeight);
        params.put("video_time", "" + videoTime);
        params.put("video_is_from_local", "" + isFromLocal);
        params.put("video_music_name", bgmName);
        params.put("video_cover_flag", "" + coverFlag);
        String beautyStyleStr = "Default";
        // Maps the style code to a label: 0 is Selfie, 1 Nature, 2 Scenery. Any other value, such
        // as -1 or 3, keeps Default.
        if (beautyStyle == 0) {
            beautyStyleStr = "Selfie";
        } else if (beautyStyle == 1) {
            beautyStyleStr = "Nature";
        } else if (beautyStyle == 2) {
            beautyStyleStr = "Scenery";
        }

        params.put("video_beauty_style", beautyStyleStr);
        // Only whether a description exists is sent, as "true" or "false", never the text itself.
        params.put("video_description", StringUtils.isBlank(videoDesc) ? "false" : "true");
        params.put("Video_filter_name", filterName);

        // The motion and paster maps are merged after the fixed keys, so an entry with the same
        // key replaces a fixed value. On a clash between the two maps, the paster entry wins.
        if (editBundleModel != null && editBundleModel.getMotionTypeMap() != null) {
            params.putAll(editBundleModel.getMotionTypeMap());
        }
        if (editBundleModel != null && editBundleModel.getPasterNameMap() != null) {
            params.putAll(editBundleModel.getPasterNameMap());
        }

        // Put last so neither merged map can replace the user id.
        params.put("bbclip_click_userId", UserUtils.getAuthUserId());

        //友盟统计
        MobclickAgent.onEvent(context == null ? App.getApp() : context, isPublish ? "bbclip_user_video_properties" : "bbclip_video_save_properties", params);
    }

    /**
     * Every field is optional: a blank value leaves its key out, and no user id is added. A fully
     * blank call still sends an empty bbclip_gp_link_share event.
     */
    public static void umeng(Context context, String clickFrom, String className, String share_media, String url) {
        //友盟统计
        HashMap<String, String> params = new HashMap<>();
        if (!StringUtils.isBlank(className)) {
            params.put("bbclip_click_class", className);
        }
        if (!StringUtils.isBlank(clickFrom)) {
            params.put("bbclip_click_from", clickFrom);
        }

        if (!StringUtils.isBlank(share_media)) {
            params.put("bbclip_share_to", share_media);
        }
        if (!StringUtils.isBlank(url)) {
            params.put("bbclip_share_url", url);
        }
        MobclickAgent.onEvent(context == null ? App.getApp() : context, "bbclip_gp_link_share", params);
    }

    /**
     * Each value is sent only when non-blank, so a call with both blank still sends an empty
     * bbclip_sign_in event.
     */
    public static void umengSign(Context context, String signIn, String click) {
        //友盟统计
        HashMap<String, String> params = new HashMap<>();
        if (!StringUtils.isBlank(signIn)) {
            params.put("bbclip_sign_in_success", signIn);
        }
        if (!StringUtils.isBlank(click)) {
            params.put("bbclip_click_sign_in", click);
        }
        MobclickAgent.onEvent(context == null ? App.getApp() : context, "bbclip_sign_in", params);
    }

    /**
     * The two lottery overloads log under different event ids: the three-value form goes to
     * bbclip_Lottery and the two-value form to bbclip_play_video_redPacket. Key casing varies as
     * written.
     */
    public static void umengLottery(Context context, String lotteryRed, String lotteryNoRed, String click) {
        //友盟统计
        HashMap<String, String> params = new HashMap<>();
        if (!StringUtils.isBlank(lotteryRed)) {
            params.put("bbclip_lottery_red_packet", lotteryRed);
        }
        if (!StringUtils.isBlank(lotteryNoRed)) {
            params.put("bbclip_Lottery_no_red_packet", lotteryNoRed);
        }
        if (!StringUtils.isBlank(click)) {
            params.put("bbclip_click_Lottery", click);
        }
        MobclickAgent.onEvent(context == null ? App.getApp() : context, "bbclip_Lottery", params);
    }

    /**
     * Red packet result and event, each left out when blank; no user id is attached.
     */
    public static void umengLottery(Context context, String redPacketResult, String event) {
        //友盟统计
        HashMap<String, String> params = new HashMap<>();
        if (!StringUtils.isBlank(redPacketResult)) {
            params.put("play_red_packet_result", redPacketResult);
        }
        if (!StringUtils.isBlank(event)) {
            params.put("play_red_packet_event", event);
        }
        MobclickAgent.onEvent(context == null ? App.getApp() : context, "bbclip_play_video_redPacket", params);
    }
}
