/*
 * Turns user actions in the app (clicks on works, users, music, tags and banners, searches,
 * shares, saved videos, sign-in, lottery and login) and network errors into AppsFlyer events.
 * Every method is static and keeps no state: it fills a fresh map, usually adds the signed-in user
 * id from UserUtils under bbclip_click_userId, and passes the map with a fixed event name to
 * AppsFlyerLib.trackEvent. Most methods fall back to the application context from App.getApp()
 * when the caller passes null. Numeric ids and flags are sent as strings by concatenation.
 */
package com.telvibex.tmt.appsflyer;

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
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerTracker {

    /**
     * Sends bbclip_click_work with the work's id and description, the screen the click came from,
     * and the signed-in user id; a null model sends nothing.
     */
    public static void appsFlyer(Context context, String clickFrom, WorkModel newModle) {
        if (newModle != null) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("bbclip_workId", newModle.getId() + "");
            eventValue.put("bbclip_workDesc", newModle.getDescription());
            eventValue.put("bbclip_click_from", clickFrom);
            eventValue.put("bbclip_click_userId", UserUtils.getAuthUserId());
            if (context == null) {
                context = App.getApp();
            }
            AppsFlyerLib.getInstance().trackEvent(context, "bbclip_click_work", eventValue);
        }
    }

    /**
     * Same pattern as the work click, for a user: the user's id and nickname, sent under
     * bbclip_click_user.
     */
    public static void appsFlyer(Context context, String clickFrom, UserModel newModle) {
        if (newModle != null) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("bbclip_userId", newModle.getId() + "");
            eventValue.put("bbclip_userNickName", newModle.getNickName());
            eventValue.put("bbclip_click_from", clickFrom);
            eventValue.put("bbclip_click_userId", UserUtils.getAuthUserId());
            if (context == null) {
                context = App.getApp();
            }
            AppsFlyerLib.getInstance().trackEvent(context, "bbclip_click_user", eventValue);
        }
    }

    /**
     * Music click: id and name, with no click source, sent under bbclip_click_music; a null entity
     * sends nothing.
     */
    public static void appsFlyer(Context context, MediaEntity newModle) {
        if (newModle != null) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("bbclip_musicId", newModle.getId() + "");
            eventValue.put("bbclip_musicName", newModle.getName());
            eventValue.put("bbclip_click_userId", UserUtils.getAuthUserId());
            if (context == null) {
                context = App.getApp();
            }
            AppsFlyerLib.getInstance().trackEvent(context, "bbclip_click_music", eventValue);
        }
    }

    /**
     * Reported only when errMessage is non-blank, so an error code alone never produces a
     * bbclip_net_err event.
     */
    public static void appsFlyerNetError(Context context, int err, String errMessage) {
        if (!StringUtils.isBlank(errMessage)) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("bbclip_errCode", err + "");
            eventValue.put("bbclip_errMsg", errMessage);
            eventValue.put("bbclip_click_userId", UserUtils.getAuthUserId());
            if (context == null) {
                context = App.getApp();
            }
            AppsFlyerLib.getInstance().trackEvent(context, "bbclip_net_err", eventValue);
        }
    }

    /**
     * Sends the error, response and code of an ApiResponse as comment_post; unlike the other
     * methods here, context is passed to trackEvent as given, with no App.getApp() fallback.
     */
    public static void appsFlyer(Context context, ApiResponse err) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("error", err.getError());
        data.put("response", err.getResponse());
        data.put("code", err.getCode() + "");
        data.put("bbclip_click_userId", UserUtils.getAuthUserId());
        AppsFlyerLib.getInstance().trackEvent(context, "comment_post", data);
    }

    /**
     * Tag click reuses the work keys: the tag id goes under bbclip_workId and its description
     * under bbclip_workDesc, in a bbclip_click_tag event.
     */
    public static void appsFlyer(Context context, String clickFrom, RecommendTagModel tag) {
        if (tag != null) {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("bbclip_workId", tag.getId() + "");
            data.put("bbclip_workDesc", tag.getDescription());
            data.put("bbclip_click_from", clickFrom);
            data.put("bbclip_click_userId", UserUtils.getAuthUserId());
            if (context == null) {
                context = App.getApp();
            }
            AppsFlyerLib.getInstance().trackEvent(context, "bbclip_click_tag", data);
        }
    }

    /**
     * Banner info click, also sent as bbclip_click_tag, adds the banner type as activity_type and
     * its relative id as activity_id.
     */
    public static void appsFlyer(Context context, String clickFrom, ExploreBannerInfo tag) {
        if (tag != null) {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("bbclip_workId", tag.getId() + "");
            data.put("activity_type", tag.getType());
            data.put("bbclip_click_from", clickFrom);
            data.put("activity_id", tag.getRelativeId());
            data.put("bbclip_click_userId", UserUtils.getAuthUserId());
            if (context == null) {
                context = App.getApp();
            }
            AppsFlyerLib.getInstance().trackEvent(context, "bbclip_click_tag", data);
        }
    }

    /**
     * Banner data click, also sent as bbclip_click_tag, puts the banner type under
     * bbclip_workDesc.
     */
    public static void appsFlyer(Context context, String clickFrom, ExploreBannerData tag) {
        if (tag != null) {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("bbclip_workId", tag.getId() + "");
            data.put("bbclip_workDesc", tag.getType());
            data.put("bbclip_click_from", clickFrom);
            data.put("bbclip_click_userId", UserUtils.getAuthUserId());
            if (context == null) {
                context = App.getApp();
            }
            AppsFlyerLib.getInstance().trackEvent(context, "bbclip_click_tag", data);
        }
    }

    /**
     * A search click is sent only for a non-blank search word.
     */
    public static void appsFlyer(Context context, String clickFrom, String searchWord) {
        if (!StringUtils.isBlank(searchWord)) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("bbclip_search", searchWord);
            eventValue.put("bbclip_click_from", clickFrom);
            eventValue.put("bbclip_click_userId", UserUtils.getAuthUserId());
            if (context == null) {
                context = App.getApp();
            }
            AppsFlyerLib.getInstance().trackEvent(context, "bbclip_click_search", eventValue);
        }
    }

    /**
     * A share click is always sent; the shared url is included only when non-blank, while
     * clickFrom and share_media are put in the map even when null.
     */
    public static void appsFlyer(Context context, String clickFrom, String share_media, String url) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        if (!StringUtils.isBlank(url)) {
            eventValue.put("bbclip_share", url);
        }
        eventValue.put("bbclip_click_from", clickFrom);
        eventValue.put("bbclip_share_to", share_media);
        eventValue.put("bbclip_click_userId", UserUtils.getAuthUserId());
        if (context == null) {
            context = App.getApp();
        }
        AppsFlyerLib.getInstance().trackEvent(context, "bbclip_click_share", eventValue);
    }

    /**
     * Collects the settings of a video being saved or posted. The description text itself is not
     * sent, only whether it is non-blank.
     */
    public static void appsFlyer(Context context, float videoRatio, int outputWidth, int outputHeight, long videoTime, boolean isVideoFromLocal,
                                 String musicName, int beautyForSave, String videoDesc, String filterEntityName,
                                 EditBundleModel editBundleModel, boolean videoCoverFlag, boolean isUserGeneratedVideo) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("video_ratio", videoRatio + "");
        eventValue.put("video_output_width", outputWidth + "");
        eventValue.put("video_output_height", outputHeight + "");
        eventValue.put("video_time", videoTime + "");
        eventValue.put("video_is_from_local", isVideoFromLocal + "");
        eventValue.put("video_music_name", musicName);
        eventValue.put("video_cover_flag", videoCoverFlag + "");
        String beautyStyle = "Default";
        // Maps the beauty preset index to a name: 0 is Selfie, 1 is Nature, 2 is Scenery, and 3 or
        // any other value is Default, so beautyForSave = 7 is sent as "Default".
        if (beautyForSave == 0) {
            beautyStyle = "Selfie";
        } else if (beautyForSave == 1) {
            beautyStyle = "Nature";
        } else if (beautyForSave == 2) {
            beautyStyle = "Scenery";
        } else if (beautyForSave == 3) {
            beautyStyle = "Default";
        }
        eventValue.put("video_beauty_style", beautyStyle);
        eventValue.put("video_description", !StringUtils.isBlank(videoDesc) ? "true" : "false");
        eventValue.put("Video_filter_name", filterEntityName);
        // Motion entries are merged before paster entries, so a key present in both maps ends with
        // the paster value; the user id is put afterwards and overrides any map entry under
        // bbclip_click_userId.
        if (editBundleModel != null && editBundleModel.getMotionTypeMap() != null) {
            eventValue.putAll(editBundleModel.getMotionTypeMap());
        }
        if (editBundleModel != null && editBundleModel.getPasterNameMap() != null) {
            eventValue.putAll(editBundleModel.getPasterNameMap());
        }
        eventValue.put("bbclip_click_userId", UserUtils.getAuthUserId());
        if (context == null) {
            context = App.getApp();
        }
        // The same properties go to one of two event names, chosen by whether the video was
        // generated by the user.
        if (isUserGeneratedVideo) {
            AppsFlyerLib.getInstance().trackEvent(context, "bbclip_user_video_properties", eventValue);
        } else {
            AppsFlyerLib.getInstance().trackEvent(context, "bbclip_video_save_properties", eventValue);
        }
    }

    /**
     * Google Play 外链
     */
    public static void appsFlyer(Context context, String clickFrom, String className, String share_media, String url) {
        // Google Play link share: each field is added only when non-blank and no user id is
        // attached, so the event can carry an empty map.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        if (!StringUtils.isBlank(className)) {
            eventValue.put("bbclip_click_class", className);
        }
        if (!StringUtils.isBlank(clickFrom)) {
            eventValue.put("bbclip_click_from", clickFrom);
        }
        if (!StringUtils.isBlank(share_media)) {
            eventValue.put("bbclip_share_to", share_media);
        }
        if (!StringUtils.isBlank(url)) {
            eventValue.put("bbclip_share_url", url);
        }
        if (context == null) {
            context = App.getApp();
        }
        AppsFlyerLib.getInstance().trackEvent(context, "bbclip_gp_link_share", eventValue);
    }

    /**
     * 签到
     */
    public static void appsFlyerSign(Context context, String isAttendanceSuccess, String isClickAttendance) {
        // Sign-in event: the two flag strings are added only when non-blank, and the event is sent
        // even when both are blank.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        if (!StringUtils.isBlank(isAttendanceSuccess)) {
            eventValue.put("bbclip_sign_in_success", isAttendanceSuccess);
        }
        if (!StringUtils.isBlank(isClickAttendance)) {
            eventValue.put("bbclip_click_sign_in", isClickAttendance);
        }
        if (context == null) {
            context = App.getApp();
        }
        AppsFlyerLib.getInstance().trackEvent(context, "bbclip_sign_in", eventValue);
    }

    /**
     * 抽奖
     */
    public static void appsFlyerLottery(Context context, String haveLotteryNum, String noLotteryNum, String isClickLottery) {
        // Lottery event with the same rule: each count or flag is included only when non-blank,
        // and the event is always sent.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        if (!StringUtils.isBlank(haveLotteryNum)) {
            eventValue.put("bbclip_lottery_red_packet", haveLotteryNum);
        }
        if (!StringUtils.isBlank(noLotteryNum)) {
            eventValue.put("bbclip_Lottery_no_red_packet", noLotteryNum);
        }
        if (!StringUtils.isBlank(isClickLottery)) {
            eventValue.put("bbclip_click_Lottery", isClickLottery);
        }
        if (context == null) {
            context = App.getApp();
        }
        AppsFlyerLib.getInstance().trackEvent(context, "bbclip_Lottery", eventValue);
    }

    /**
     * Login event: the login type is added only when non-blank.
     */
    public static void appsFlyerLogin(Context context, String loginType) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        if (!StringUtils.isBlank(loginType)) {
            eventValue.put("bbclip_login_type", loginType);
        }
        if (context == null) {
            context = App.getApp();
        }
        // Sets the signed-in user id as the AppsFlyer customer id before the login event is
        // tracked; when no id is available the customer id is left as it was.
        if (!StringUtils.isBlank(UserUtils.getAuthUserId())) {
            AppsFlyerLib.getInstance().setCustomerUserId(UserUtils.getAuthUserId());
        }
        AppsFlyerLib.getInstance().trackEvent(context, "bbclip_login", eventValue);
    }
}
