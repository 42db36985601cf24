/*
 * Defines the app's HTTP API vocabulary: constant codes and keys, endpoint URLs, and static
 * builders that turn call arguments into String-to-String request parameter maps. All URL fields
 * are computed once during class initialization. Most join getHost(), which reads the saved
 * "key_host" preference or falls back to a default, with a path read through App.getApp()
 * resources, so the application object must be reachable before anything first touches this class.
 * The builders share one pattern: required fields are always put, while optional ones are skipped
 * when a string is empty or blank or a number equals a sentinel, usually -1. isSuccessResponse and
 * isSecurityInterface classify status codes and URLs, and getShareUrl picks one share link from
 * whichever id is present.
 */
package com.telvibex.tmt.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.telvibex.tmt.App;
import com.telvibex.tmt.utils.AppUtils;
import com.telvibex.tmt.utils.PreferenceHelper;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.lu.jsn.util.StrUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static, so callers reach it as ApiParams.name with no instance. Static fields
 * are initialized top to bottom the first time the class is used, and that order matters only for
 * field initializers, not for methods, which run after initialization has finished.
 */
public class ApiParams {
    public static final String appScheme = "bbclip";
    /**
     * A fixed string. getUpdateParam does not use it; it sends the package name reported at
     * runtime by App instead.
     */
    public static final String packageName = "com.technow.tmt";
    public static final int kind999 = 999;
    /**
     * These share values with kind1 and kind2, so an equality test cannot tell codeOne from kind1
     * or codeTwo from kind2.
     */
    public static final int codeOne = 1;
    public static final int codeTwo = 2;
    public static final int codeThree = 3;
    /**
     * Each string value equals the constant's upper-case name, so code comparing with equals()
     * matches either the constant or the literal.
     */
    public static final String notifyUserPage = "NOTIFY_USER_PAGE";
    public static final String notifyVideos = "NOTIFY_VIDEOS";
    public static final String notifyMusic = "NOTIFY_MUSIC";
    public static final String notifyAction = "NOTIFY_ACTION";
    //result codes
    public static final String resultCode1 = "1";
    /**
     * Together with resultCode1 above, resultCode2 to resultCode4 and the two 2000x codes form the
     * only set isSuccessResponse treats as failure. The remaining codes in this group, resultOk
     * "200" included, are not checked by that method and therefore count as success there.
     */
    public static final String resultCode2 = "2";
    public static final String resultCode3 = "3";
    public static final String resultCode4 = "4";
    public static final String resultOk = "200";
    /**
     * These two are strings like the rest of the group, so a caller holding an integer status must
     * convert it to text before comparing; "20001".equals(20001) is false.
     */
    public static final String resultCode20001 = "20001";
    public static final String resultCode20002 = "20002";
    public static final String resultCode10009 = "10009";
    public static final String resultCode10008 = "10008";
    public static final String resultCode50001 = "50001";
    public static final String resultCode50002 = "50002";
    public static final String resultCode50017 = "50017";
    public static final String resultCode60026 = "60026";
    public static final String resultCode60027 = "60027";
    public static final String resultCode60028 = "60028";
    public static final String resultCode60034 = "60034";
    /**
     * Holds the same int value as kind20, so the two are interchangeable wherever only the number
     * is compared.
     */
    public static final int codeTwenty = 20;

    //jump form
    public static final String jumpForm = "JUMP_FORM";

    /**
     * Integer constants whose names repeat their values. Values without a constant here, such as
     * 28, 29 or 36, are simply not defined in this class. Changing a value changes every
     * comparison that uses the constant, while comparisons written with bare numbers stay as they
     * were.
     */
    public static final int kind26 = 26;
    public static final int kind27 = 27;
    public static final int kind30 = 30;
    public static final int kind31 = 31;
    public static final int kind32 = 32;
    public static final int kind33 = 33;
    public static final int kind34 = 34;
    public static final int kind35 = 35;
    public static final int kind37 = 37;
    public static final int kind38 = 38;
    public static final int kind39 = 39;
    public static final int kind40 = 40;
    public static final int kind41 = 41;
    public static final int kind42 = 42;
    public static final int kind43 = 43;
    public static final int kind44 = 44;
    public static final int kind45 = 45;
    public static final int kind46 = 46;
    public static final int kind47 = 47;
    public static final int kind48 = 48;
    public static final int kind49 = 49;
    public static final int kind50 = 50;
    public static final int kind51 = 51;
    public static final int kind52 = 52;
    public static final int kind56 = 56;
    public static final int kind57 = 57;

    /**
     * The parameter-name keys used by most builders below. Some builders write the same names as
     * literals ("appToken", "authUserId"); both forms produce the same map key, so renaming a
     * constant would leave those literal entries untouched.
     */
    public static final String appTokenKey = "appToken";
    public static final String authTokenKey = "authToken";
    public static final String authUserIdKey = "authUserId";
    public static final String recommendTitleKey = "recommendTitle";
    /**
     * fromSelfKey and fromSelfWorkKey are plain string keys; fromSelf is a prefix of
     * fromSelf_work, so code that matches keys by prefix rather than equals() would confuse them.
     */
    public static final String fromSelfKey = "fromSelf";
    public static final String fromSelfWorkKey = "fromSelf_work";
    /**
     * A second run of integer constants named after their values. kind1 overlaps codeOne and
     * kind20 overlaps codeTwenty.
     */
    public static final int kind1 = 1;
    public static final int kind2 = 2;
    public static final int kind6 = 6;
    public static final int kind8 = 8;
    public static final int kind9 = 9;
    public static final int kind10 = 10;
    public static final int kind11 = 11;
    public static final int kind14 = 14;
    public static final int kind15 = 15;
    public static final int kind16 = 16;
    public static final int kind17 = 17;
    public static final int kind18 = 18;
    public static final int kind19 = 19;
    public static final int kind20 = 20;
    public static final int kind21 = 21;
    public static final int kind22 = 22;
    public static final int kind23 = 23;
    public static final int kind24 = 24;
    public static final int kind25 = 25;
    /**
     * popKey's value is upper case, while pushKey, splashKey and the others further down are lower
     * case. Equality on these strings is case-sensitive, so the exact spelling must be kept.
     */
    public static final String popKey = "POP";
    public static final int kind88 = 88;
    public static final int kind89 = 89;
    public static final int kind90 = 90;

    /**
     * Negative integer constants, kept apart from the positive run. Only their values are defined
     * here.
     */
    public static final int kindMinus11 = -11;
    public static final int kindMinus12 = -12;
    public static final int kindMinus13 = -13;
    public static final int kindMinus14 = -14;
    public static final int kindMinus15 = -15;
    public static final int kindMinus16 = -16;

    public static final int kind58 = 58;
    public static final int kind59 = 59;
    public static final int kind60 = 60;
    public static final int kind61 = 61;
    public static final int kind62 = 62;
    public static final int kind63 = 63;
    public static final int kind64 = 64;
    public static final int kind65 = 65;
    public static final int kind66 = 66;
    public static final int kind67 = 67;
    public static final int kind68 = 68;
    public static final int kind69 = 69;
    public static final int kind71 = 71;
    public static final int kind72 = 72;
    public static final int kind74 = 74;
    public static final int kind75 = 75;
    public static final int kind76 = 76;
    public static final int kind77 = 77;
    public static final int kind78 = 78;
    public static final int kind79 = 79;
    public static final int kind80 = 80;
    public static final int kind81 = 81;
    public static final int kind82 = 82;
    public static final int kind83 = 83;
    public static final int kind84 = 84;
    public static final int kind87 = 87;

    /**
     * noneKey is upper case while pushKey, splashKey, browserKey and exitKey are lower case;
     * equals() tells the two spellings apart.
     */
    public static final String noneKey = "NONE";
    public static final String pushKey = "push";
    public static final String splashKey = "splash";
    public static final String browserKey = "browser";
    public static final String exitKey = "exit";

    /**
     * Single-digit string codes. stringCode3 and stringCode4 hold the same text as resultCode3 and
     * resultCode4, so a status check written against either pair matches the same input.
     */
    public static final String stringCode3 = "3";
    public static final String stringCode4 = "4";
    public static final String stringCode5 = "5";
    public static final String stringCode6 = "6";
    public static final String stringCode7 = "7";
    public static final String stringCode8 = "8";
    public static final String stringCode9 = "9";
    /**
     * Short string key names, each equal to its lower-case field name without the "Key" suffix.
     */
    public static final String titleKey = "title";
    public static final String nidKey = "nid";
    public static final String iconKey = "icon";
    public static final String customKey = "custom";
    public static final String functionKey = "function";
    public static final String actionKey = "action";
    public static final String dataKey = "data";
    public static final String categoryKey = "category";
    public static final String clsKey = "cls";
    public static final String pkgKey = "pkg";
    public static final String idKey = "id";
    public static final String bfromKey = "bfrom";

    /**
     * Each of these ints is read once from integer resources during class initialization and then
     * fixed for the life of the loaded class. Android throws Resources.NotFoundException if a
     * resource id is missing, which would surface here as a class-initialization failure.
     */
    public static final int followId = App.getApp().getResources().getInteger(com.technow.tmt.R.integer.FOLLOW_ID);
    public static final int exploreId = App.getApp().getResources().getInteger(com.technow.tmt.R.integer.EXPLORE_ID);
    public static final int nearbyId = App.getApp().getResources().getInteger(com.technow.tmt.R.integer.NEARBY_ID);
    public static final int topicId = App.getApp().getResources().getInteger(com.technow.tmt.R.integer.TOPIC_ID);
    public static final int paramCountPage = App.getApp().getResources().getInteger(com.technow.tmt.R.integer.PARAM_COUNT_PAGE);
    public static final int videoCacheSize = App.getApp().getResources().getInteger(com.technow.tmt.R.integer.config_video_cache_size);


    /**
     * Returns false only when the code equals one of the six listed failure strings. Any other
     * input counts as success: "200" gives true, "3" gives false, and null gives true because
     * every equals() check is called on a constant and returns false for null.
     */
    public static boolean isSuccessResponse(String stringStatusCode) {
        return !(ApiParams.resultCode1.equals(stringStatusCode)
                || ApiParams.resultCode2.equals(stringStatusCode)
                || ApiParams.resultCode3.equals(stringStatusCode)
                || ApiParams.resultCode4.equals(stringStatusCode)
                || ApiParams.resultCode20001.equals(stringStatusCode)
                || ApiParams.resultCode20002.equals(stringStatusCode));
    }
    /**
     * A compile-time String constant, so it is usable even inside the static field initializers
     * below that call getHost() before later fields are set.
     */
    private static final String defaultHost = "https://api.host.example";

    public static String getHost() {
        // Reads the saved override under "key_host"; when nothing is stored, the default host is
        // returned.
        String host = PreferenceHelper.getInstance().getString("key_host", defaultHost);
        // Covers a stored value that is null or empty, so an empty override such as "" still falls
        // back to the default rather than producing a relative URL like "/path".
        if (TextUtils.isEmpty(host)) {
            host = defaultHost;
        }
        return host;
    }

    /**
     * Returns false for exactly four URLs and true for every other string, using exact equals(),
     * so the four endpoints listed are the ones excluded. A URL with anything appended, such as
     * appTokenUrl + "?x=1", no longer matches and returns true. The referenced fields are declared
     * further down, but the method runs only after class initialization, so it sees their final
     * values.
     */
    public static boolean isSecurityInterface(String url) {
        return !sdkFilterListUrl.equals(url) && !appUpdateUrl.equals(url) && !activeStatUrl.equals(url) && !appTokenUrl.equals(url);
    }

    /**
     * The path is read from resources during class initialization, like the other path fields in
     * this class.
     */
    private static final String activeEquimentPath = App.getApp().getResources().getString(com.technow.tmt.R.string.ACTIVE_EQUIMENT);
    /**
     * Uses its own fixed stat host instead of getHost(), so changing "key_host" does not affect
     * this URL.
     */
    public static final String activeStatUrl = "http://stat.host.example" + activeEquimentPath;

    private static final String appUpdatePath = App.getApp().getResources().getString(com.technow.tmt.R.string.APP_UPDATE);
    /**
     * The first getHost() call during class initialization. Its result is joined into the URL
     * once, so a "key_host" value saved later takes effect only after the class is loaded again in
     * a new process.
     */
    public static final String appUpdateUrl = getHost() + appUpdatePath;

    private static final String sysConfigPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_SYSCONFIGDATA_URL);
    /**
     * Host plus path, as with the other URL fields. Resource paths are expected to begin with
     * whatever separator the host needs, since the two are concatenated with no slash added.
     */
    public static final String sysConfigUrl = getHost() + sysConfigPath;

    private static final String syncPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_SYNC);
    public static final String syncUrl = getHost() + syncPath;

    private static final String feedbackPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_FEEDBACK);
    public static final String feedbackUrl = getHost() + feedbackPath;

    private static final String worksForTagsPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_GETWORKSFORTAGS);
    public static final String worksForTagsUrl = getHost() + worksForTagsPath;

    private static final String publishV2Path = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_PUBLISH_V2);
    public static final String publishV2Url = getHost() + publishV2Path;

    private static final String registeCodePath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_REGISTECODE);
    public static final String registeCodeUrl = getHost() + registeCodePath;

    /**
     * Each path is initialized before the URL built from it, so declaring bindPhoneCodeUrl after
     * the find-password pair does not matter.
     */
    private static final String bindPhoneCodePath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_GETBINDPHONECODE);
    private static final String findPwdCodePath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_FINDPWDCODE);
    public static final String findPwdCodeUrl = getHost() + findPwdCodePath;

    public static final String bindPhoneCodeUrl = getHost() + bindPhoneCodePath;

    /**
     * appToken and phoneNo are added only when non-empty, but phoneCode is always put. HashMap
     * accepts null values, so a null phoneCode becomes an entry that maps to null.
     */
    public static final Map<String, String> getBBCRegistecodeParam(String appToken, String phoneNo, String phoneCode) {
        HashMap<String, String> param = new HashMap<>();
        if (!TextUtils.isEmpty(appToken)) {
            param.put("appToken", appToken);
        }
        if (!TextUtils.isEmpty(phoneNo)) {
            param.put("phoneNo", phoneNo);
        }
        param.put("phoneCode", phoneCode);
        return param;
    }

    /**
     * Every field is optional; if all five arguments are null or empty, the result is an empty
     * map. TextUtils.isEmpty treats null and "" the same.
     */
    public static final Map<String, String> getBBCActiveEquiment(String appToken, String imei, String model, String version, String channel) {
        HashMap<String, String> param = new HashMap<>();
        if (!TextUtils.isEmpty(appToken)) {
            param.put("appToken", appToken);
        }
        if (!TextUtils.isEmpty(imei)) {
            param.put("imei", imei);
        }
        if (!TextUtils.isEmpty(model)) {
            param.put("model", model);
        }
        if (!TextUtils.isEmpty(version)) {
            param.put("version", version);
        }
        if (!TextUtils.isEmpty(channel)) {
            param.put("channel", channel);
        }
        return param;
    }

    /**
     * Same shape and rules as getBBCRegistecodeParam: appToken and phoneNo are optional, and
     * phoneCode is always present.
     */
    public static final Map<String, String> getBBCFindPwdCodeParam(String appToken, String phoneNo, String phoneCode) {
        HashMap<String, String> param = new HashMap<>();
        if (!TextUtils.isEmpty(appToken)) {
            param.put("appToken", appToken);
        }
        if (!TextUtils.isEmpty(phoneNo)) {
            param.put("phoneNo", phoneNo);
        }
        param.put("phoneCode", phoneCode);
        return param;
    }

    private static final String appTokenPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_APPTOKEN);
    /**
     * One of the four URLs that isSecurityInterface returns false for.
     */
    public static final String appTokenUrl = getHost() + appTokenPath;

    private static final String awsTokenPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_AWSTOKEN);
    public static final String awsTokenUrl = getHost() + awsTokenPath;

    //登录
    private static final String loginPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_LOGIN);
    /**
     * Built the same way as the other host-based URLs, from a resource path appended to the host
     * captured at class initialization.
     */
    public static final String loginUrl = getHost() + loginPath;

    //注销
    private static final String logoutPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_LOGOUT);
    public static final String logoutUrl = getHost() + logoutPath;

    //注册
    private static final String registePath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_REGISTE);
    public static final String registeUrl = getHost() + registePath;


    //绑定手机号
    private static final String bindPhonePath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_BINDPHONECODE);
    public static final String bindPhoneUrl = getHost() + bindPhonePath;

    //找回密码
    private static final String findPwdPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_FINDPWD);
    public static final String findPwdUrl = getHost() + findPwdPath;

    //修改密码
    private static final String updatePwdPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_UPDATEPWD);
    public static final String updatePwdUrl = getHost() + updatePwdPath;

    //个人主页
    private static final String personalPagePath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_PERSONAL_PAGE);
    /**
     * Fixed at class initialization like every URL field here; reading it never calls getHost()
     * again.
     */
    public static final String personalPageUrl = getHost() + personalPagePath;

    //个人主页Works被点赞
    private static final String personalWorksLikePath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_PERSONAL_WORKS_LIKE);

    //个人主页Works列表
    private static final String personalWorksPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_PERSONAL_WORKS);
    /**
     * The likes URL just below is assigned after this one, but its path field was already
     * initialized above, so the order of the two paths does not matter.
     */
    public static final String personalWorksUrl = getHost() + personalWorksPath;
    public static final String personalWorksLikeUrl = getHost() + personalWorksLikePath;

    //更新用户信息
    private static final String updateUserInfoPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_UPDATE_USER_INFO);
    public static final String updateUserInfoUrl = getHost() + updateUserInfoPath;

    //个人主页fans列表
    private static final String fansListPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_GETFANSLIST);
    public static final String fansListUrl = getHost() + fansListPath;

    //个人主页被Follow的用户列表
    private static final String followedListPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_GETFOLLOWEDLIST);
    public static final String followedListUrl = getHost() + followedListPath;

    private static final String worksPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_GETWORKS);
    /**
     * Each URL field is a plain public static final String; callers must not expect it to track
     * later preference changes.
     */
    public static final String worksUrl = getHost() + worksPath;

    private static final String worksClickPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_WORKSCLICK);
    public static final String worksClickUrl = getHost() + worksClickPath;

    private static final String delWorkPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_DEL_WORK);
    public static final String delWorkUrl = getHost() + delWorkPath;

    private static final String commentListPath = App.getApp().getResources().getString(com.technow.tmt.R.string.COMMENT_LIST);
    public static final String commentListUrl = getHost() + commentListPath;

    private static final String commentLikePath = App.getApp().getResources().getString(com.technow.tmt.R.string.COMMENT_LIKE);
    public static final String commentLikeUrl = getHost() + commentLikePath;

    private static final String commentReportPath = App.getApp().getResources().getString(com.technow.tmt.R.string.COMMENT_REPORT);
    public static final String commentReportUrl = getHost() + commentReportPath;

    private static final String commentAnonymousPath = App.getApp().getResources().getString(com.technow.tmt.R.string.COMMENT_ANONYMOUS);
    public static final String commentAnonymousUrl = getHost() + commentAnonymousPath;

    private static final String commentDeletePath = App.getApp().getResources().getString(com.technow.tmt.R.string.COMMENT_DELETE);
    public static final String commentDeleteUrl = getHost() + commentDeletePath;

    private static final String attentionUserPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_ATTENTIONUSER);
    public static final String attentionUserUrl = getHost() + attentionUserPath;

    //fav or disFav 某个Works
    private static final String likeOrDislikeWorksPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_LIKE_OR_DISLIKE_WORKS);
    public static final String likeOrDislikeWorksUrl = getHost() + likeOrDislikeWorksPath;

    private static final String findMoreWorksPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_FIND_MOREWORKS);
    public static final String findMoreWorksUrl = getHost() + findMoreWorksPath;

    private static final String worksForFollowerPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_WORKSFORFOLLOWER);
    public static final String worksForFollowerUrl = getHost() + worksForFollowerPath;

    //获取消息通知列表
    private static final String notifyListPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_GETNOTIFYLIST);
    public static final String notifyListUrl = getHost() + notifyListPath;

    //获取新的fans通知列表
    private static final String fansNotifyPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_FANSNOTIFY_URL);
    public static final String fansNotifyUrl = getHost() + fansNotifyPath;

    //comment通知列表
    private static final String commentNotifyPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_COMMENTNOTIFY_URL);
    public static final String commentNotifyUrl = getHost() + commentNotifyPath;

    //fav通知列表
    private static final String likeNotifyPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_LIKENOTIFY_URL);
    public static final String likeNotifyUrl = getHost() + likeNotifyPath;

    private static final String informWorksPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_INFORMWORKS);
    public static final String informWorksUrl = getHost() + informWorksPath;

    //搜索User
    private static final String searchUserPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_SEARCHUSER);
    public static final String searchUserUrl = getHost() + searchUserPath;

    //搜索话题tags
    private static final String searchTagsPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_SEARCHTAGS);
    public static final String searchTagsUrl = getHost() + searchTagsPath;

    private static final String recommendTagsInfosPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_GETRECOMMENDTAGSINFOS);
    public static final String recommendTagsInfosUrl = getHost() + recommendTagsInfosPath;

    private static final String recommendUserInfoPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_GETRECOMMENDUSERINFO);
    public static final String recommendUserInfoUrl = getHost() + recommendUserInfoPath;

    //Music名字搜索
    private static final String searchMusicPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_SEARCHMUSIC);
    public static final String searchMusicUrl = getHost() + searchMusicPath;

    //Music categroy
    private static final String recommendMusicCategoryPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_GETRECOMMENDMUSICCATEGROY);
    public static final String recommendMusicCategoryUrl = getHost() + recommendMusicCategoryPath;

    private static final String musicByCategoryPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_GETMUSICBYCATEGORY);
    public static final String musicByCategoryUrl = getHost() + musicByCategoryPath;

    private static final String recommendMusicPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_GETRECOMMENDMUSIC);
    public static final String recommendMusicUrl = getHost() + recommendMusicPath;

    //有关Music的详情
    private static final String musicInfoPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_GETMUSICINFO);
    public static final String musicInfoUrl = getHost() + musicInfoPath;

    //某个Music使用的works列表
    private static final String worksByMusicPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_FINDWORKSBYMUSIC);
    public static final String worksByMusicUrl = getHost() + worksByMusicPath;

    //查询Music的FAV列表
    private static final String favMusicListPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_MUSICFAVLIST);
    public static final String favMusicListUrl = getHost() + favMusicListPath;

    //Music Favorite动作
    private static final String musicFavPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_BBC_MUSICFAV);
    public static final String musicFavUrl = getHost() + musicFavPath;

    //取消music操作
    private static final String musicDisFavPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_MUSICDISFAV);
    public static final String musicDisFavUrl = getHost() + musicDisFavPath;

    //用户提现
    private static final String cashOutPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_CASH_OUT);
    public static final String cashOutUrl = getHost() + cashOutPath;

    //用户更新payinfo
    private static final String updatePayInfoPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_UPDATEPAYINFO);
    public static final String updatePayInfoUrl = getHost() + updatePayInfoPath;

    private static final String uploadShareInstallPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_UPLOADSHAREINSTALL);
    public static final String uploadShareInstallUrl = getHost() + uploadShareInstallPath;

    private static final String uploadShareLinkPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_UPLOADSHARELINK);
    public static final String uploadShareLinkUrl = getHost() + uploadShareLinkPath;

    private static final String uploadShareNextDayLeftPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_UPLOADSHARENEXTDAYLEFT);
    public static final String uploadShareNextDayLeftUrl = getHost() + uploadShareNextDayLeftPath;

    //上传签到信息
    private static final String uploadSignInfoPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_UPLOADSIGNINFO_URL);
    public static final String uploadSignInfoUrl = getHost() + uploadSignInfoPath;

    //抽奖
    private static final String lotteryPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_LOTTERY_URL);
    public static final String lotteryUrl = getHost() + lotteryPath;

    //交易记录
    private static final String transactionRecordsPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_GETTRANSACTIONRECORDS_URL);
    public static final String transactionRecordsUrl = getHost() + transactionRecordsPath;

    //交易记录 version 2
    private static final String transactionRecordsV2Path = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_GETTRANSACTIONRECORDSV2_URL);
    public static final String transactionRecordsV2Url = getHost() + transactionRecordsV2Path;

    /**
     * Builds the registration map. appToken, phoneNo, phoneCode, password and checkCode are always
     * put, even when null, while the descriptive fields are skipped when empty. Two device-wide
     * values are then appended from outside the arguments.
     */
    public static final Map<String, String> getBBCRegisteParam(String appToken, String phoneNo, String phoneCode, String password, String nickName, String checkCode, int gender, String birthday, String city, String headUrl, String clientType, String clientVersion, String link) {
        HashMap<String, String> param = new HashMap<>();
        param.put("appToken", appToken);
        param.put("phoneNo", phoneNo);
        param.put("phoneCode", phoneCode);
        param.put("password", password);
        if (!TextUtils.isEmpty(nickName)) {
            param.put("nickName", nickName);
        }
        param.put("checkCode", checkCode);
        // -1 means gender was not given; any other int is sent as its decimal text, so 0 becomes
        // "0".
        if (gender != -1) {
            param.put("gender", gender + "");
        }
        if (!TextUtils.isEmpty(birthday)) {
            param.put("birthday", birthday);
        }
        if (!TextUtils.isEmpty(city)) {
            param.put("city", city);
        }
        if (!TextUtils.isEmpty(headUrl)) {
            param.put("headUrl", headUrl);
        }
        if (!TextUtils.isEmpty(clientType)) {
            param.put("clientType", clientType);
        }
        if (!TextUtils.isEmpty(clientVersion)) {
            param.put("clientVersion", clientVersion);
        }
        if (!TextUtils.isEmpty(link)) {
            param.put("link", link);
        }

        // Reads the stored push token saved under "refreshedToken" in preferences. The default is
        // null, and the key is added only when StrUtils reports the value as not empty.
        String fcmToken = PreferenceHelper.getInstance().getString("refreshedToken", null);
        if (!StrUtils.isEmpty(fcmToken))
            param.put("fcmToken", fcmToken);

        // deviceId comes from UserUtils rather than an argument, so two calls can produce
        // different maps if that value changes between them.
        String deviceId = UserUtils.getDeviceId();
        if (!StrUtils.isEmpty(deviceId))
            param.put("deviceId", deviceId);

        return param;
    }

    /**
     * Builds the login map. Every string is optional, but loginType is always present.
     */
    public static final Map<String, String> getBBCLoginParam(int type, String appToken, String weiboAccessToken, String username, String password, String phoneCode) {
        HashMap<String, String> param = new HashMap<>();
        if (!TextUtils.isEmpty(appToken)) {
            param.put("appToken", appToken);
        }
        if (!TextUtils.isEmpty(username)) {
            param.put("username", username);
        }
        if (!TextUtils.isEmpty(password)) {
            param.put("password", password);
        }
        // The int type is always sent as decimal text, for example 3 becomes "3"; there is no -1
        // sentinel here, so -1 would be sent as "-1".
        param.put("loginType", type + "");
        // The argument named weiboAccessToken goes out under the key "accessToken".
        if (!TextUtils.isEmpty(weiboAccessToken)) {
            param.put("accessToken", weiboAccessToken);
        }
        if (!TextUtils.isEmpty(phoneCode)) {
            param.put("phoneCode", phoneCode);
        }
        // Appends the same stored push token and device id as the registration builder, under the
        // same keys and skip rules.
        String fcmToken = PreferenceHelper.getInstance().getString("refreshedToken", null);
        if (!StrUtils.isEmpty(fcmToken))
            param.put("fcmToken", fcmToken);

        String deviceId = UserUtils.getDeviceId();
        if (!StrUtils.isEmpty(deviceId))
            param.put("deviceId", deviceId);
        return param;
    }

    /**
     * All five values are put without checks, so any null argument becomes a null-valued entry.
     */
    public static final Map<String, String> getBBCUpdatePwdParam(String appToken, String authToken, String authUserId, String password, String newPassword) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put(ApiParams.authTokenKey, authToken);
        param.put(ApiParams.authUserIdKey, authUserId);
        param.put("password", password);
        param.put("newPassword", newPassword);
        return param;
    }

    /**
     * Like the update-password map, every field is put unconditionally, and appToken uses the
     * shared key constant.
     */
    public static final Map<String, String> getBBCFindPwdParam(String appToken, String phoneNo, String phoneCode, String newPassword, String checkCode) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put("phoneNo", phoneNo);
        param.put("phoneCode", phoneCode);
        param.put("newPassword", newPassword);
        param.put("checkCode", checkCode);
        return param;
    }

    /**
     * The userId argument is stored under authUserIdKey, so it must be the authenticated user's
     * id.
     */
    public static final Map<String, String> logoutParam(String appToken, String userId, String authToken) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put(ApiParams.authUserIdKey, userId);
        param.put(ApiParams.authTokenKey, authToken);
        return param;
    }

    /**
     * size -1 omits pageSize. currentUserId is added only when non-empty, while userId is always
     * put.
     */
    public static final Map<String, String> getPersonalPageParam(String appToken, String userId, int size, String currentUserId) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put("userId", userId);
        if (size != -1) {
            param.put("pageSize", size + "");
        }
        if (!TextUtils.isEmpty(currentUserId))
            param.put("currentUserId", currentUserId);
        return param;
    }

    /**
     * Builds the profile-update map. The three auth fields are always sent, and most profile
     * fields follow the usual skip rules. Only the signature field is gated by the extra flag.
     */
    public static final Map<String, String> updateUserInfoParam(String appToken, String authToken, String authUserId, String nickName, int gender, long birthday, String city, String headUrl, String email, String coverUrl, String signature, boolean anyoneCanViewFans,
                                                                boolean anyoneCanViewFollow, boolean isForceUpdateSignature) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put(ApiParams.authTokenKey, authToken);
        param.put(ApiParams.authUserIdKey, authUserId);
        if (gender != -1) {
            param.put("gender", gender + "");
        }
        if (!TextUtils.isEmpty(nickName)) {
            param.put("nickName", nickName);
        }
        // birthday is a long with -1 as the "not given" sentinel. Any other value is sent as
        // decimal text, so 0 is sent as "0".
        if (birthday != -1) {
            param.put("birthday", birthday + "");
        }
        if (!TextUtils.isEmpty(city)) {
            param.put("city", city);
        }
        if (!TextUtils.isEmpty(headUrl)) {
            param.put("headUrl", headUrl);
        }
        if (!TextUtils.isEmpty(email)) {
            param.put("email", email);
        }
        if (!TextUtils.isEmpty(coverUrl)) {
            param.put("coverUrl", coverUrl);
        }
        // With isForceUpdateSignature true, signature is put even when empty or null, so an empty
        // string is sent as "". Without the flag, an empty signature leaves the key out entirely.
        if (isForceUpdateSignature || !TextUtils.isEmpty(signature)) {
            param.put("signature", signature);
        }
        // Both booleans are always sent as "true" or "false" under dotted keys, so omitting the
        // flags is not possible with this builder.
        param.put("settings.anyoneCanViewFans", anyoneCanViewFans + "");
        param.put("settings.anyoneCanViewFollow", anyoneCanViewFollow + "");
        return param;
    }

    /**
     * Same four entries as likeOrDisLikeWorksParam; the two builders produce identical maps for
     * identical arguments.
     */
    public static final Map<String, String> favWorksParam(String appToken, String authToken, String authUserId, String worksId) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put(ApiParams.authTokenKey, authToken);
        param.put(ApiParams.authUserIdKey, authUserId);
        param.put("worksId", worksId);
        return param;
    }

    /**
     * worksId and userId are both optional, so the result may hold only appToken.
     */
    public static final Map<String, String> getWorksParam(String appToken, String worksId, String userId) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        if (!TextUtils.isEmpty(worksId)) {
            param.put("worksId", worksId);
        }
        if (!TextUtils.isEmpty(userId)) {
            param.put("userId", userId);
        }
        return param;
    }

    /**
     * userId is the target user, distinct from authUserId, which is the caller.
     */
    public static final Map<String, String> attentionUserParam(String appToken, String authToken, String authUserId, String userId) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put(ApiParams.authTokenKey, authToken);
        param.put(ApiParams.authUserIdKey, authUserId);
        param.put("userId", userId);
        return param;
    }

    /**
     * Four numeric fields use -1 as the skip sentinel, so 0 is sent as a real value. For example,
     * size 20, pageIndex 0, beginTime -1 and endTime -1 send pageSize "20" and pageIndex "0" and
     * leave both time keys out.
     */
    public static final Map<String, String> getPersonalWorksParam(String appToken, String userId, int size, int pageIndex, long beginTime, long endTime, String currentUserId) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put("userId", userId);
        if (size != -1) {
            param.put("pageSize", size + "");
        }
        if (pageIndex != -1) {
            param.put("pageIndex", pageIndex + "");
        }
        if (beginTime != -1) {
            param.put("beginTime", beginTime + "");
        }
        if (endTime != -1) {
            param.put("endTime", endTime + "");
        }
        if (!TextUtils.isEmpty(currentUserId))
            param.put("currentUserId", currentUserId);
        return param;
    }

    /**
     * Same paging and time rules as getPersonalWorksParam, but without currentUserId.
     */
    public static final Map<String, String> getPersonalWorksLikeParam(String appToken, String userId, int size, int pageIndex, long beginTime, long endTime) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put("userId", userId);
        if (size != -1) {
            param.put("pageSize", size + "");
        }
        if (pageIndex != -1) {
            param.put("pageIndex", pageIndex + "");
        }
        if (beginTime != -1) {
            param.put("beginTime", beginTime + "");
        }
        if (endTime != -1) {
            param.put("endTime", endTime + "");
        }
        return param;
    }

    /**
     * The original save-works map sends the path under "videoPath"; the later versions use "path".
     */
    public static final Map<String, String> saveWorksParam(String appToken, String authToken, String authUserId, String videoPath, String description, String locationStr, int visiblity, String cover, float scale) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put(ApiParams.authTokenKey, authToken);
        param.put(ApiParams.authUserIdKey, authUserId);
        param.put("videoPath", videoPath);
        if (!TextUtils.isEmpty(description)) {
            param.put("description", description);
        }
        if (!TextUtils.isEmpty(locationStr)) {
            param.put("locationStr", locationStr);
        }

        // The argument spelled visiblity goes out under "displayScope" unless it is -1.
        if (visiblity != -1) {
            param.put("displayScope", visiblity + "");
        }

        if (!TextUtils.isEmpty(cover)) {
            param.put("cover", cover);
        }

        // A float of 0 omits scale, whereas every other value is written with Java's
        // float-to-string rules, so 0.75f becomes "0.75" and 1f becomes "1.0".
        if (scale != 0) {
            param.put("scale", "" + scale);
        }
        return param;
    }

    /**
     * Version 2 of the save-works map. It sends the path under "path", uses the same skip rules
     * for description, location, displayScope and scale, and always ends by adding coverExt
     * "webp".
     */
    public static final Map<String, String> saveWorksParamV2(String appToken, String authToken, String authUserId, String videoPath, String description, String locationStr, int visiblity, String cover, int recordType, float scale, String musicID, String joinerVideoId) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put(ApiParams.authTokenKey, authToken);
        param.put(ApiParams.authUserIdKey, authUserId);
        param.put("path", videoPath);
        if (!TextUtils.isEmpty(description)) {
            param.put("description", description);
        }
        if (!TextUtils.isEmpty(locationStr)) {
            param.put("locationStr", locationStr);
        }

        if (visiblity != -1) {
            param.put("displayScope", visiblity + "");
        }

        if (scale != 0) {
            param.put("scale", "" + scale);
        }

        if (!TextUtils.isEmpty(musicID)) {
            param.put("musicId", musicID);
        }

        // Only recordType 10, the case marked by the existing comment, adds composite "true".
        // compositeWorksId is added only inside that branch, so a joinerVideoId passed with any
        // other recordType is dropped.
        if (recordType == 10) {//合拍
            param.put("composite", "true");
            if (!TextUtils.isEmpty(joinerVideoId)) {
                param.put("compositeWorksId", joinerVideoId);
            }
        }

        //添加webp字段
        param.put("coverExt", "webp");
        return param;
    }

    /**
     * Version 3 of the save-works map: the same entries as version 2 plus two parent-works fields,
     * and coverExt "webp" is likewise always added.
     */
    public static final Map<String, String> saveWorksParamV3(String appToken, String authToken, String authUserId, String videoPath, String description, String locationStr, int visiblity, String cover, int recordType, float scale, String musicID, String joinerVideoId, String parentWorksId, String parentWorksPath) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put(ApiParams.authTokenKey, authToken);
        param.put(ApiParams.authUserIdKey, authUserId);
        param.put("path", videoPath);
        if (!TextUtils.isEmpty(description)) {
            param.put("description", description);
        }
        if (!TextUtils.isEmpty(locationStr)) {
            param.put("locationStr", locationStr);
        }

        if (visiblity != -1) {
            param.put("displayScope", visiblity + "");
        }

        if (scale != 0) {
            param.put("scale", "" + scale);
        }

        if (!TextUtils.isEmpty(musicID)) {
            param.put("musicId", musicID);
        }

        if (recordType == 10) {//合拍
            param.put("composite", "true");
            if (!TextUtils.isEmpty(joinerVideoId)) {
                param.put("compositeWorksId", joinerVideoId);
            }
            // parentWorksId and parentWorksPath are checked only inside the recordType 10 branch,
            // so for other record types they are never put, even when non-empty.
            if (!TextUtils.isEmpty(parentWorksId)) {
                param.put("parentWorksId", parentWorksId);
            }
            if (!TextUtils.isEmpty(parentWorksPath)) {
                param.put("parentWorksPath", parentWorksPath);
            }
        }

        //添加webp字段
        param.put("coverExt", "webp");
        return param;
    }

    public static final Map<String, String> likeOrDisLikeWorksParam(String appToken, String authToken, String authUserId, String worksId) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put(ApiParams.authTokenKey, authToken);
        param.put(ApiParams.authUserIdKey, authUserId);
        param.put("worksId", worksId);
        return param;
    }

    /**
     * size and page use the -1 sentinel. The endTime argument goes out under "point", not
     * "endTime".
     */
    public static final Map<String, String> getWorkdForExploreParam(String appToken, int size, int page, String key, long endTime) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        if (size != -1) {
            param.put("pageSize", size + "");
        }
        if (page != -1) {
            param.put("pageIndex", page + "");
        }
        if (!TextUtils.isEmpty(key)) {
            param.put("key", key);
        }
        if (endTime != -1) {
            param.put("point", endTime + "");
        }
        return param;
    }

    /**
     * deviceId and userId are checked independently here, so both can be sent together, or
     * neither.
     */
    public static final Map<String, String> getWorkdForExploreParamV3(String appToken, int size, int page, long endTime, String deviceId, String userId) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        if (size != -1) {
            param.put("pageSize", size + "");
        }
        if (page != -1) {
            param.put("pageIndex", page + "");
        }
        if (endTime != -1) {
            param.put("point", endTime + "");
        }
        if (!TextUtils.isEmpty(deviceId))
            param.put("deviceId", deviceId);

        if (!TextUtils.isEmpty(userId)) {
            param.put("userId", userId);
        }
        return param;
    }


    /**
     * The same as the explore builder with key, plus an either-or identity rule: a non-empty
     * userId is sent and deviceId is not.
     */
    public static final Map<String, String> getWorkdForExploreParamV4(String appToken, int size, int page, String key, long endTime, String deviceId, String userId) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        if (size != -1) {
            param.put("pageSize", size + "");
        }
        if (page != -1) {
            param.put("pageIndex", page + "");
        }
        if (!TextUtils.isEmpty(key)) {
            param.put("key", key);
        }
        if (endTime != -1) {
            param.put("point", endTime + "");
        }

        if (!TextUtils.isEmpty(userId)) {
            param.put("userId", userId);
        } else {
            param.put("deviceId", deviceId);
        }
        return param;
    }

    /**
     * Five numeric fields use -1 to mean "omit", including order, which is sent as decimal text
     * when given.
     */
    public static final Map<String, String> getWorksForFollowParam(String appToken, String authToken, String authUserId, int size, int page, long beginTime, long endTime, int order) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put(ApiParams.authTokenKey, authToken);
        param.put(ApiParams.authUserIdKey, authUserId);
        if (size != -1) {
            param.put("pageSize", size + "");
        }
        if (page != -1) {
            param.put("pageIndex", page + "");
        }
        if (beginTime != -1) {
            param.put("beginTime", beginTime + "");
        }
        if (endTime != -1) {
            param.put("endTime", endTime + "");
        }
        if (order != -1) {
            param.put("order", order + "");
        }
        return param;
    }

    /**
     * Shares its exact shape with getFollowedListParam; queryId is optional and paging uses -1
     * sentinels.
     */
    public static final Map<String, String> getFansListParam(String appToken, String authToken, String authUserId, int size, int page, String queryId) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put(ApiParams.authTokenKey, authToken);
        param.put(ApiParams.authUserIdKey, authUserId);
        if (size != -1) {
            param.put("pageSize", size + "");
        }
        if (page != -1) {
            param.put("pageIndex", page + "");
        }
        if (!TextUtils.isEmpty(queryId)) {
            param.put("queryId", queryId);
        }
        return param;
    }


    /**
     * Same keys and rules as getFansListParam.
     */
    public static final Map<String, String> getFollowedListParam(String appToken, String authToken, String authUserId, int size, int page, String queryId) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put(ApiParams.authTokenKey, authToken);
        param.put(ApiParams.authUserIdKey, authUserId);
        if (size != -1) {
            param.put("pageSize", size + "");
        }
        if (page != -1) {
            param.put("pageIndex", page + "");
        }
        if (!TextUtils.isEmpty(queryId)) {
            param.put("queryId", queryId);
        }
        return param;
    }

    /**
     * The anonymous comment map carries no auth token. tmtUserId is placed under the literal
     * "authUserId", which is the same key as authUserIdKey.
     */
    public static final Map<String, String> commentCreateAnonymousPostParam(String appToken, String contentId, String message, String tmtUserId, String name, String parentPost, String replyToUid) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put("contentId", contentId);
        param.put("message", message);
        // name is put unconditionally alongside contentId and message, so any of them may end up
        // as a null-valued entry.
        param.put("authUserId", tmtUserId);
        param.put("name", name);
        if (!TextUtils.isEmpty(parentPost)) {
            param.put("parentPost", parentPost);
        }
        if (!TextUtils.isEmpty(replyToUid)) {
            param.put("replyToUid", replyToUid);
        }
        return param;
    }

    /**
     * The authenticated variant adds authToken and takes the user id under authUserIdKey. Its
     * optional parentPost and replyToUid rules match the anonymous builder.
     */
    public static final Map<String, String> commentCreateAuthenticatedPosParam(String appToken, String contentId, String message, String authUserId, String authToken, String parentPost, String replyToUid) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put("contentId", contentId);
        param.put("message", message);
        param.put(ApiParams.authUserIdKey, authUserId);
        param.put(ApiParams.authTokenKey, authToken);
        if (!TextUtils.isEmpty(parentPost)) {
            param.put("parentPost", parentPost);
        }
        if (!TextUtils.isEmpty(replyToUid)) {
            param.put("replyToUid", replyToUid);
        }
        return param;
    }

    /**
     * contentId and parentId use a blank check from StringUtils instead of TextUtils.isEmpty.
     * Paging uses the usual -1 sentinels.
     */
    public static final Map<String, String> commentListThreadPostsParam(String appToken, String contentId, String parentId, int size, int page) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        if (!StringUtils.isBlank(contentId)) {
            param.put("contentId", contentId);
        }
        if (!StringUtils.isBlank(parentId)) {
            param.put("parentId", parentId);
        }
        if (size != -1) {
            param.put("pageSize", size + "");
        }
        if (page != -1) {
            param.put("pageIndex", page + "");
        }
        return param;
    }

    /**
     * The value argument goes out under "vote" as given; no check or conversion is made here.
     */
    public static final Map<String, String> commentVotePostsParam(String appToken, String authUserId, String authToken, String postId, String value) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put(ApiParams.authUserIdKey, authUserId);
        param.put(ApiParams.authTokenKey, authToken);
        param.put("postId", postId);
        param.put("vote", value);
        return param;
    }

    /**
     * Same three auth entries as the vote map plus postId, all put unconditionally.
     */
    public static final Map<String, String> commentDeletePostParam(String appToken, String authUserId, String authToken, String postId) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put(ApiParams.authUserIdKey, authUserId);
        param.put(ApiParams.authTokenKey, authToken);
        param.put("postId", postId);
        return param;
    }

    /**
     * worksId is always put; the three ids after it are optional and checked for blankness.
     */
    public static final Map<String, String> worksClickParam(String appToken, String worksId, String userId, String authId, String musicId) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put("worksId", worksId);
        if (!StringUtils.isBlank(userId)) {
            param.put("userId", userId);
        }
        if (!StringUtils.isBlank(authId)) {
            param.put("authId", authId);
        }
        if (!StringUtils.isBlank(musicId)) {
            param.put("musicId", musicId);
        }
        return param;
    }

    /**
     * 获取works相关的信息
     */
    public static final Map<String, String> getWorksOtherAttrParam(String appToken, String userId, String worksId, String authId) {
        // Same as worksClickParam minus musicId. worksId is always present, while userId and
        // authId are optional.
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put("worksId", worksId);
        if (!StringUtils.isBlank(userId)) {
            param.put("userId", userId);
        }
        if (!StringUtils.isBlank(authId)) {
            param.put("authId", authId);
        }
        return param;
    }

    /**
     * The userId argument is stored as authUserIdKey, next to authToken.
     */
    public static final Map<String, String> delWorksParam(String appToken, String userId, String authToken, String worksId) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put(ApiParams.authUserIdKey, userId);
        param.put(ApiParams.authTokenKey, authToken);
        param.put("worksId", worksId);
        return param;
    }

    /**
     * reasons and worksId are always put; userId is added only when not blank.
     */
    public static final Map<String, String> informWorksParam(String appToken, String reasons, String userId, String worksId) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put("worksId", worksId);
        param.put("reasons", reasons);
        if (!StringUtils.isBlank(userId)) {
            param.put("userId", userId);
        }
        return param;
    }

    /**
     * Holds only the three auth entries, all unconditional.
     */
    public static final Map<String, String> getContactRecommendFriendsParam(String appToken, String authUserId, String authToken) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put(ApiParams.authTokenKey, authToken);
        param.put(ApiParams.authUserIdKey, authUserId);
        return param;
    }

    /**
     * bucketName and keyName identify an uploaded object and are always put, alongside the three
     * auth entries.
     */
    public static final Map<String, String> uploadContactInfoParam(String appToken, String authUserId, String authToken, String bucketName, String keyName) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put(ApiParams.authTokenKey, authToken);
        param.put(ApiParams.authUserIdKey, authUserId);
        param.put("bucketName", bucketName);
        param.put("keyName", keyName);
        return param;
    }

    /**
     * The argument named context is sent under "content". Only appToken is always present; the
     * rest are optional.
     */
    public static final Map<String, String> feedbackParam(String appToken, String authToken, String authUserId, JSONArray imagesPath, String contactType, String contact, String context) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        if (!TextUtils.isEmpty(context)) {
            param.put("content", context);
        }
        // JSONArray.toString() yields JSON text, so an empty array becomes "[]" rather than "" and
        // is still sent. Only a null array leaves imgPaths out.
        if (imagesPath != null && !"".equals(imagesPath.toString())) {
            param.put("imgPaths", imagesPath.toString());
        }
        if (!TextUtils.isEmpty(authToken)) {
            param.put("authToken", authToken);
        }
        if (!TextUtils.isEmpty(authUserId)) {
            param.put("authUserId", authUserId);
        }
        return param;
    }

    /**
     * All seven entries are put unconditionally, mixing the auth trio with the phone binding
     * fields.
     */
    public static final Map<String, String> bindPhoneCodeParam(String appToken, String authToken, String authUserId, String phoneNo, String phoneCode, String password, String checkCode) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put(ApiParams.authTokenKey, authToken);
        param.put(ApiParams.authUserIdKey, authUserId);

        param.put("phoneNo", phoneNo);
        param.put("phoneCode", phoneCode);
        param.put("password", password);
        param.put("checkCode", checkCode);
        return param;
    }

    /**
     * amount is already a String, so appending "" leaves it as it is; an empty amount omits the
     * key.
     */
    public static final Map<String, String> cashOutParam(String appToken, String authToken, String authUserId, String amount, String payTm, String payTmMobile) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put(ApiParams.authTokenKey, authToken);
        param.put(ApiParams.authUserIdKey, authUserId);

        if (!TextUtils.isEmpty(amount)) {
            param.put("amount", amount + "");
        }
        if (!TextUtils.isEmpty(payTm)) {
            param.put("payTm", payTm);
        }
        if (!TextUtils.isEmpty(payTmMobile)) {
            param.put("payTmMobile", payTmMobile);
        }
        return param;
    }

    /**
     * Identical rules to getBBCRegistecodeParam: appToken and phoneNo are optional, and phoneCode
     * is always present.
     */
    public final static Map<String, String> getBindPhoneCodeParam(String appToken, String phoneNo, String phoneCode) {
        HashMap<String, String> param = new HashMap<>();
        if (!TextUtils.isEmpty(appToken)) {
            param.put("appToken", appToken);
        }
        if (!TextUtils.isEmpty(phoneNo)) {
            param.put("phoneNo", phoneNo);
        }
        param.put("phoneCode", phoneCode);
        return param;
    }

    /**
     * The search text goes out under "condition" and is put even when empty or null.
     */
    public static final Map<String, String> searchUserParam(String appToken, String authToken, String authUserId, int size, int page, String key) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put(ApiParams.authTokenKey, authToken);
        param.put(ApiParams.authUserIdKey, authUserId);
        param.put("condition", key);
        if (size != -1) {
            param.put("pageSize", size + "");
        }
        if (page != -1) {
            param.put("pageIndex", page + "");
        }
        return param;
    }

    /**
     * The argument named key is sent as "order", while searchKey is always sent as "tagName".
     */
    public static final Map<String, String> searchTagsParam(String appToken, String authToken, String authUserId, int size, int page, String key, String searchKey) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put(ApiParams.authTokenKey, authToken);
        param.put(ApiParams.authUserIdKey, authUserId);
        if (size != -1) {
            param.put("pageSize", size + "");
        }
        if (page != -1) {
            param.put("pageIndex", page + "");
        }
        if (!TextUtils.isEmpty(key)) {
            param.put("order", key);
        }
        param.put("tagName", searchKey);
        return param;
    }

    /**
     * tagId is always put. order is an optional string, while size, page, beginTime, endTime and
     * orderBy all use -1 as the skip value.
     */
    public static final Map<String, String> getWorksForTagsParam(String appToken, String tagId, int size, int page, String order, long beginTime, long endTime, int orderBy) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put("tagId", tagId);
        if (size != -1) {
            param.put("pageSize", size + "");
        }
        if (page != -1) {
            param.put("pageIndex", page + "");
        }
        if (!TextUtils.isEmpty(order)) {
            param.put("order", order);
        }
        if (beginTime != -1) {
            param.put("beginTime", beginTime + "");
        }
        if (endTime != -1) {
            param.put("endTime", endTime + "");
        }
        if (orderBy != -1) {
            param.put("orderBy", orderBy + "");
        }
        return param;
    }

    /**
     * Picks one link by priority: userId first, then worksId, then tagId. It returns null when all
     * three are empty. For example, userId "" with worksId "77" gives shareWorkUrl + "?id=77". The
     * id is appended as given, without URL encoding.
     */
    public static final String getShareUrl(String userId, String worksId, String tagId) {
        String url = null;
        if (!TextUtils.isEmpty(userId)) {//分享用户
            url = shareUserUrl + "?id=" + userId;
        } else if (!TextUtils.isEmpty(worksId)) {
            url = shareWorkUrl + "?id=" + worksId;
        } else if (!TextUtils.isEmpty(tagId)) {
            url = shareTagUrl + "?id=" + tagId;
        }
        return url;
    }

    /**
     * A non-empty musicId wins over every other id. Otherwise the choice falls through to the
     * three-id overload with the same priority order.
     */
    public static final String getShareUrl(String userId, String worksId, String tagId, String musicId) {
        String url = null;
        if (!TextUtils.isEmpty(musicId)) {//分享音乐
            url = shareMusicUrl + "?id=" + musicId;
        } else {
            url = getShareUrl(userId, worksId, tagId);
        }

        return url;
    }


    /**
     * A plain paging map: appToken plus optional pageSize and pageIndex.
     */
    public static final Map<String, String> getBackgroundMusicListParam(String appToken, int size, int page) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        if (size != -1) {
            param.put("pageSize", size + "");
        }
        if (page != -1) {
            param.put("pageIndex", page + "");
        }
        return param;
    }

    /**
     * Always requests a page size of 1000 as the string "1000", with no paging index.
     */
    public static final Map<String, String> getSdkFilterListParam(String appToken) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put("pageSize", "1000");
        return param;
    }

    /**
     * Uses different skip tests from the -1 sentinel builders: pageIndex is sent for any value
     * above -1, so 0 is kept, but pageSize must be above 0, so 0 omits it. resType is always the
     * string "2".
     */
    public static final Map<String, String> getAIFilterParam(String appToken, int pageIndex, int pageSize) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        if (pageIndex > -1) {
            param.put("pageIndex", String.valueOf(pageIndex));
        }
        if (pageSize > 0) {
            param.put("pageSize", String.valueOf(pageSize));
        }
        param.put("resType", "2");
        return param;
    }

    /**
     * The same paging rules as getAIFilterParam, but the fixed type goes under "paster_resType"
     * with the comma-joined value "3,4".
     */
    public static final Map<String, String> getPasterParam(String appToken, int pageIndex, int pageSize) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        if (pageIndex > -1) {
            param.put("pageIndex", String.valueOf(pageIndex));
        }
        if (pageSize > 0) {
            param.put("pageSize", String.valueOf(pageSize));
        }
        //贴纸
        param.put("paster_resType", "3,4");
        return param;
    }

    /**
     * Holds only appToken.
     */
    public static final Map<String, String> getRecommendTagsInfoParam(String appToken) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        return param;
    }

    /**
     * userId and name use the blank check; size and page use -1 sentinels.
     */
    public static final Map<String, String> searchMusicParam(String appToken, String userId, int size, int page, String name) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        if (!StringUtils.isBlank(userId)) {
            param.put("userId", userId);
        }
        if (size != -1) {
            param.put("pageSize", size + "");
        }
        if (page != -1) {
            param.put("pageIndex", page + "");
        }
        if (!StringUtils.isBlank(name)) {
            param.put("name", name);
        }
        return param;
    }

    public static final Map<String, String> getRecommendMusicCategroyParam(String appToken, int size, int page) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        if (size != -1) {
            param.put("pageSize", size + "");
        }
        if (page != -1) {
            param.put("pageIndex", page + "");
        }
        return param;
    }

    /**
     * The arguments come in page-then-size order, which is the reverse of several builders above,
     * so swapped call sites would still compile.
     */
    public static final Map<String, String> getRecommendMusicParam(String appToken, String userId, int page, int size) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        if (!StringUtils.isBlank(userId)) {
            param.put("userId", userId);
        }
        if (size != -1) {
            param.put("pageSize", size + "");
        }
        if (page != -1) {
            param.put("pageIndex", page + "");
        }
        return param;
    }

    /**
     * Also takes page before size. The auth trio is always present.
     */
    public static final Map<String, String> getFavMusicListParam(String appToken, String authToken, String authUserId, int page, int size) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put(ApiParams.authTokenKey, authToken);
        param.put(ApiParams.authUserIdKey, authUserId);
        if (size != -1) {
            param.put("pageSize", size + "");
        }
        if (page != -1) {
            param.put("pageIndex", page + "");
        }
        return param;
    }

    /**
     * The long categoryId goes out under "cid" unless it is -1.
     */
    public static final Map<String, String> getMusicByCategoryParam(String appToken, String userId, int size, int page, long categoryId) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        if (size != -1) {
            param.put("pageSize", size + "");
        }
        if (page != -1) {
            param.put("pageIndex", page + "");
        }
        if (categoryId != -1) {
            param.put("cid", categoryId + "");
        }
        if (!StringUtils.isBlank(userId)) {
            param.put("userId", userId);
        }
        return param;
    }

    /**
     * Two independent paging pairs, one for music and one for categories, each field skipped at
     * -1.
     */
    public static final Map<String, String> getRecommendAllMusicInfoParam(String appToken, int musicSize, int musicPage, int categorySize, int categoryPage) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        if (musicSize != -1) {
            param.put("musicPageSize", musicSize + "");
        }
        if (musicPage != -1) {
            param.put("musicPageIndex", musicPage + "");
        }
        if (categorySize != -1) {
            param.put("categoryPageSize", categorySize + "");
        }
        if (categoryPage != -1) {
            param.put("categoryPageIndex", categoryPage + "");
        }
        return param;
    }

    public static final Map<String, String> getRecommendTagsInfosParam(String appToken, int size, int page) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        if (size != -1) {
            param.put("pageSize", size + "");
        }
        if (page != -1) {
            param.put("pageIndex", page + "");
        }
        return param;
    }

    /**
     * The page size is sent under "size" rather than "pageSize", unlike most paging builders here.
     */
    public static final Map<String, String> getRecommendUserInfoParam(String appToken, String authToken, String authUserId, int size, int page) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put(ApiParams.authTokenKey, authToken);
        param.put(ApiParams.authUserIdKey, authUserId);
        if (size != -1) {
            param.put("size", size + "");
        }
        if (page != -1) {
            param.put("pageIndex", page + "");
        }
        return param;
    }

    /**
     * A plain paging map with the usual -1 sentinels.
     */
    public static final Map<String, String> getNotifyListParam(String appToken, int size, int page) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        if (size != -1) {
            param.put("pageSize", size + "");
        }
        if (page != -1) {
            param.put("pageIndex", page + "");
        }
        return param;
    }

    /**
     * musicId and order are optional strings; size, page and orderBy are skipped at -1.
     */
    public static final Map<String, String> getFindWorksByMusicParam(String appToken, String musicId, int size, int page, String order, int orderBy) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        if (!TextUtils.isEmpty(musicId)) {
            param.put("musicId", musicId);
        }
        if (size != -1) {
            param.put("pageSize", size + "");
        }
        if (page != -1) {
            param.put("pageIndex", page + "");
        }
        if (!TextUtils.isEmpty(order)) {
            param.put("order", order);
        }
        if (orderBy != -1) {
            param.put("orderBy", orderBy + "");
        }
        return param;
    }

    /**
     * userId uses the blank check, while musicId uses TextUtils.isEmpty.
     */
    public static final Map<String, String> getMusicInfoParam(String appToken, String userId, String musicId) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        if (!StringUtils.isBlank(userId)) {
            param.put("userId", userId);
        }
        if (!TextUtils.isEmpty(musicId)) {
            param.put("musicId", musicId);
        }
        return param;
    }

    /**
     * musicId is always put. Like getRecommendUserInfoParam, the page size key is "size".
     */
    public static final Map<String, String> getMusicFAVParam(String appToken, String authToken, String authUserId, String musicId, int size, int page) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put(ApiParams.authTokenKey, authToken);
        param.put(ApiParams.authUserIdKey, authUserId);
        param.put("musicId", musicId);
        if (size != -1) {
            param.put("size", size + "");
        }
        if (page != -1) {
            param.put("pageIndex", page + "");
        }
        return param;
    }

    /**
     * ver is sent as decimal text of the long. The package name is read from the running App, not
     * from the packageName constant.
     */
    public static final Map<String, String> getUpdateParam(long ver) {
        HashMap<String, String> param = new HashMap<>();
        param.put("ver", ver + "");
        if (!TextUtils.isEmpty(App.getApp().getPackageName())) {
            param.put("packageName", App.getApp().getPackageName());
        }
        return param;
    }

    /**
     * pageSize and pageIndex are always sent, with no sentinel, so -1 would go out as "-1".
     */
    public static final Map<String, String> getTransactionRecords(String appToken, String authUserId, String authToken, int pageIndex, int pageSize) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put(ApiParams.authUserIdKey, authUserId);
        param.put(ApiParams.authTokenKey, authToken);

        param.put("pageSize", pageSize + "");
        param.put("pageIndex", pageIndex + "");
        return param;
    }

    /**
     * All fields are put unconditionally.
     */
    public static final Map<String, String> getUpdatePayInfoParam(String appToken, String authToken, String payTm, String payTmMobile, String authUserId) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put(ApiParams.authUserIdKey, authUserId);
        param.put(ApiParams.authTokenKey, authToken);

        param.put("payTm", payTm);
        param.put("payTmMobile", payTmMobile);
        // Putting authUserIdKey a second time replaces the earlier entry with the same value, so
        // the map still holds a single authUserId.
        param.put(ApiParams.authUserIdKey, authUserId);
        return param;
    }

    public static final Map<String, String> getExploreBannerInfosParam(String appToken) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        return param;
    }

    /**
     * Every optional field is skipped when empty. The user id is looked up here rather than passed
     * in.
     */
    public static final Map<String, String> getUploadShareNextDayLeftParam(String appToken, String clientType, String clientVersion, String deviceId, String link) {


        // Taken from UserUtils at call time; when that returns an empty value, authUserId is left
        // out.
        String authUserId = UserUtils.getAuthUserId();
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        if (!TextUtils.isEmpty(clientType)) {
            param.put("clientType", clientType);
        }
        if (!TextUtils.isEmpty(clientVersion)) {
            param.put("clientVersion", clientVersion);
        }
        if (!TextUtils.isEmpty(deviceId)) {
            param.put("deviceId", deviceId);
        }
        if (!TextUtils.isEmpty(link)) {
            param.put("link", link);
        }
        if (!TextUtils.isEmpty(authUserId)) {
            param.put(ApiParams.authUserIdKey, authUserId);
        }
        return param;
    }

    /**
     * Unlike the next-day builder, every field here is put unconditionally, so null arguments
     * become null-valued entries.
     */
    public static final Map<String, String> uploadShareInstallParam(String appToken, String clientType, String clientVersion, String deviceId, String link) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put("clientType", clientType);
        param.put("clientVersion", clientVersion);
        param.put("deviceId", deviceId);
        param.put("link", link);
        return param;
    }

    /**
     * sharedTo and link are always put, together with the client type and version.
     */
    public static final Map<String, String> uploadShareLinkParam(String appToken, String clientType, String clientVersion, String sharedTo, String link) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put("clientType", clientType);
        param.put("clientVersion", clientVersion);
        param.put("sharedTo", sharedTo);
        param.put("link", link);
        return param;
    }

    /**
     * Mixes arguments with device facts: the stored push token, the device id, Build fields and
     * the app version code. The user id goes under "userId", not authUserIdKey.
     */
    public static final Map<String, String> uploadAppInfoParam(Context context, String appToken, String authUserId) {
        HashMap<String, String> param = new HashMap<>();
        if (!TextUtils.isEmpty(appToken)) {
            param.put("appToken", appToken);
        }

        String fcmToken = PreferenceHelper.getInstance().getString("refreshedToken", null);
        if (!StrUtils.isEmpty(fcmToken))
            param.put("fcmToken", fcmToken);

        String deviceId = UserUtils.getDeviceId();
        if (!StrUtils.isEmpty(deviceId))
            param.put("deviceId", deviceId);

        // Joins three Build fields with "|", for example "brandA|makerB|modelC". The separator
        // must stay intact for anything that later splits the value.
        String model = Build.BRAND + "|" + Build.MANUFACTURER + "|" + Build.MODEL;

        param.put("phoneModel", model);
        param.put("phoneSystem", "android");
        param.put("phoneSystemVer", Build.VERSION.RELEASE);
        // The version code from AppUtils is sent as decimal text.
        param.put("appVer", String.valueOf(AppUtils.getVersionCode(context)));
        if (!TextUtils.isEmpty(authUserId)) {
            param.put("userId", authUserId);
        }
        return param;
    }

    /**
     * Only the auth trio, put unconditionally.
     */
    public static final Map<String, String> uploadSignInfo(String appToken, String authUserId, String authToken) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put(ApiParams.authUserIdKey, authUserId);
        param.put(ApiParams.authTokenKey, authToken);
        return param;
    }

    /**
     * Uses literal "appToken" and "authUserId", which are the same keys as the constants; type is
     * passed through as given.
     */
    public static final Map<String, String> playVideoReward(String appToken, String authUserId, String authToken, String type) {
        HashMap<String, String> param = new HashMap<>();
        param.put("appToken", appToken);
        param.put("authUserId", authUserId);
        param.put(ApiParams.authTokenKey, authToken);
        param.put("type", type);
        return param;
    }

    /**
     * Always adds the fixed flag reorg "1" alongside code.
     */
    public static final Map<String, String> getActivityRewardShareInfo(String appToken, String code) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put("code", code);
        param.put("reorg", "1");
        return param;
    }

    /**
     * Delegates to getActivityRewardShareInfo, so the config request gets the same three entries,
     * reorg "1" included.
     */
    public static final Map<String, String> getSysConfigInfo(String appToken, String code) {
        return getActivityRewardShareInfo(appToken, code);
    }

    /**
     * Sends a fixed "nPageSize" of "6"; the key differs from the "pageSize" used elsewhere.
     */
    public static final Map<String, String> getSyncLaunchParam(String appToken) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put("nPageSize", "6");

        return param;
    }

    /**
     * The user id goes under the literal "authUserId", and the page size under "size".
     */
    public static final Map<String, String> getFeedbackListParam(String appToken, String authToken, String userId, int size, int page) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put(ApiParams.authTokenKey, authToken);
        param.put("authUserId", userId);
        if (size != -1) {
            param.put("size", size + "");
        }
        if (page != -1) {
            param.put("pageIndex", page + "");
        }
        return param;
    }

    /**
     * fid is put unconditionally with the auth fields.
     */
    public static final Map<String, String> getDelFeedbackParam(String appToken, String authToken, String userId, String fid) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.appTokenKey, appToken);
        param.put(ApiParams.authTokenKey, authToken);
        param.put("authUserId", userId);
        param.put("fid", fid);
        return param;
    }

    /**
     * These share paths are declared near the end of the class but are read only by the share URL
     * fields below them and by getShareUrl, which runs after initialization.
     */
    private static final String shareMusicPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_SHARE_MUSIC_URL);
    private static final String shareTagPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_SHARE_TAG_URL);
    private static final String shareUserPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_SHARE_USER_URL);
    private static final String shareWorkPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_SHARE_WORK_URL);
    /**
     * Host-based share links, fixed at class initialization; getShareUrl appends "?id=" and the id
     * to one of them.
     */
    public static final String shareUserUrl = getHost() + shareUserPath;
    public static final String shareWorkUrl = getHost() + shareWorkPath;
    public static final String shareTagUrl = getHost() + shareTagPath;
    public static final String shareMusicUrl = getHost() + shareMusicPath;

    private static final String feedbackListPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_FEEDBACKLIST);
    public static final String feedbackListUrl = getHost() + feedbackListPath;

    private static final String delFeedbackPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_DELFEEDBACK);
    public static final String delFeedbackUrl = getHost() + delFeedbackPath;

    /**
     * Another host plus resource path URL, captured once at class initialization.
     */
    private static final String uploadFilesPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_UPLOADFILES);
    public static final String uploadFilesUrl = getHost() + uploadFilesPath;

    private static final String uploadAppInfoPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_UPLOADAPPINFO);
    public static final String uploadAppInfoUrl = getHost() + uploadAppInfoPath;

    /**
     * The only builder here without appToken: it carries the two auth entries and the upload type.
     */
    public static final Map<String, String> getUploadFilesParam(String authToken, String authUserId, String type) {
        HashMap<String, String> param = new HashMap<>();
        param.put(ApiParams.authTokenKey, authToken);
        param.put(ApiParams.authUserIdKey, authUserId);
        param.put("type", type);
        return param;
    }

    private static final String sdkFilterListPath = App.getApp().getResources().getString(com.technow.tmt.R.string.BBC_GETSDKFILTERLIST);
    /**
     * Assigned last among the static fields. isSecurityInterface compares against it only at call
     * time, so declaring it after that method causes no ordering problem.
     */
    public static final String sdkFilterListUrl = getHost() + sdkFilterListPath;
}
