/*
 * Turns server responses, given as fastjson JSONObjects or raw strings, into typed beans and
 * lists. Most readers take the response's data field as text through the inherited getString and
 * then bind it with JSONObject.parseObject or parseArray. A few bind the whole response by
 * serializing it back to text, and several string overloads bind their input directly. Most
 * readers catch any failure, report it through KLog and return null, and request a garbage
 * collection in a finally block after each attempt. The class holds no instance state, so callers
 * share one lazily created instance.
 */
package com.telvibex.tmt.http.json;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.bean.ExploreBanner.ExploreBannerData;
import com.telvibex.tmt.bean.ExploreBanner.ExploreBannerResponse;
import com.telvibex.tmt.bean.ExploreResponse;
import com.telvibex.tmt.bean.NotifyBean.CommentLikeBean;
import com.telvibex.tmt.bean.NotifyBean.FansBean;
import com.telvibex.tmt.bean.NotifyModel;
import com.telvibex.tmt.bean.RewardInfoBean;
import com.telvibex.tmt.bean.WorkResultBean;
import com.telvibex.tmt.bean.comment.CommentContent;
import com.telvibex.tmt.bean.comment.CommentListPage;
import com.telvibex.tmt.bean.comment.CommentPage;
import com.telvibex.tmt.bean.comment.SubComment;
import com.telvibex.tmt.bean.feedback.FeedbackModel;
import com.telvibex.tmt.bean.tag.RecommendTagResponse;
import com.telvibex.tmt.bean.tag.TagPage;
import com.telvibex.tmt.bean.update.VersionResponse;
import com.telvibex.tmt.bean.user.AuthSession;
import com.telvibex.tmt.bean.user.RecUserModel;
import com.telvibex.tmt.bean.user.UserModel;
import com.telvibex.tmt.bean.user.UserPage;
import com.telvibex.tmt.bean.vipHelp.VipData;
import com.telvibex.tmt.bean.wallet.WalletBean;
import com.telvibex.tmt.bean.work.FollowPage;
import com.telvibex.tmt.bean.work.NearbyPage;
import com.telvibex.tmt.bean.work.PageCursor;
import com.telvibex.tmt.bean.work.WorkModel;
import com.telvibex.tmt.bean.work.WorkPage;
import com.telvibex.tmt.shortvideo.edit.paster.bean.PasterPage;
import com.telvibex.tmt.shortvideo.music.bean.MediaEntity;
import com.telvibex.tmt.shortvideo.music.bean.MusicCategory2;
import com.telvibex.tmt.shortvideo.music.bean.MusicPage;
import com.bravetra.fine.utils.klog.KLog;

import java.util.List;

public class ResponseJsonParser extends JsonFieldReader {
    /**
     * Holds the shared instance, which stays null until the first call to instance().
     */
    public static ResponseJsonParser sharedInstance;

    /**
     * Creates the instance on first use and returns the same object afterwards; since the parser
     * keeps no fields, any instance behaves alike.
     */
    public static ResponseJsonParser instance() {
        if (sharedInstance == null) {
            sharedInstance = new ResponseJsonParser();
        }
        return sharedInstance;
    }

    /**
     * Binds a string that already holds the work payload, not the full response envelope. Only
     * JSONException is caught, so other exceptions reach the caller; after a caught failure the
     * raw input is logged too and null is returned.
     */
    public WorkModel readJsonWorksesModel(String json){
        WorkModel model = null;
        try {
            model = JSONObject.parseObject(json, WorkModel.class);
        } catch (JSONException e) {
            KLog.e(e);
            KLog.e(json);
        }
        return model;
    }

    /**
     * Unwraps data before binding, so a response without data reaches the parser as an empty
     * string. A null res throws from getString because only JSONException is caught here, and
     * unlike most readers below this one does not call System.gc.
     */
    public WorkModel readJsonWorksesModel(JSONObject res){
        WorkModel model = null;
        try {
            String result = getString("data", res);
            model = JSONObject.parseObject(result, WorkModel.class);
        } catch (JSONException e) {
            KLog.e(e);
        }
        return model;
    }

    /**
     * Binds the data field into a comment page. Any exception, including one from a null res, is
     * logged and gives null, and the finally block requests a collection whether parsing succeeded
     * or not.
     */
    public CommentPage readCommentListJson(JSONObject res){
        CommentPage contentBean = null;
        try {
            String result = getString("data", res);
            contentBean = JSONObject.parseObject(result, CommentPage.class);
        } catch (Exception e) {
            KLog.e(e);
        } finally {
            System.gc();
        }
        return contentBean;
    }
    /**
     * Same unwrap-and-bind sequence as readCommentListJson, but into the reply list page type.
     */
    public CommentListPage readReplysListJson(JSONObject res){
        CommentListPage contentBean = null;
        try {
            String result = getString("data", res);
            contentBean = JSONObject.parseObject(result, CommentListPage.class);
        } catch (Exception e) {
            KLog.e(e);
        } finally {
            System.gc();
        }
        return contentBean;
    }
    /**
     * Takes the whole response as text, so it parses twice: first the envelope into a JSONObject
     * to pull data, then data into the page. Invalid envelope text is caught like any other
     * failure and gives null.
     */
    public CommentPage readCommentListJson(String res){
        CommentPage contentBean = null;
        try {
            String content = getString("data", JSONObject.parseObject(res));
            contentBean = JSONObject.parseObject(content, CommentPage.class);
        } catch (Exception e) {
            KLog.e(e);
        } finally {
            System.gc();
        }
        return contentBean;
    }

    /**
     * Binds data to a single comment object rather than to a page.
     */
    public CommentContent readCommentJson(JSONObject res){
        CommentContent contentBean = null;
        try {
            String result = getString("data", res);
            contentBean = JSONObject.parseObject(result, CommentContent.class);
        } catch (Exception e) {
            KLog.e(e);
        } finally {
            System.gc();
        }
        return contentBean;
    }

    /**
     * Binds data as one object; readSubCommentssJson below reads the same field as an array, so
     * the right reader depends on whether the endpoint returns an object or a list.
     */
    public SubComment readSubCommentsJson(JSONObject res){
        SubComment subCommentBeen = null;
        try {
            String result = getString("data", res);
            subCommentBeen = JSONObject.parseObject(result, SubComment.class);
        } catch (Exception e) {
            KLog.e(e);
        } finally {
            System.gc();
        }
        return subCommentBeen;
    }


    public List<SubComment> readSubCommentssJson(JSONObject res){
        List<SubComment> content = null;
        try {
            String result = getString("data", res);
            // parseArray expects data to hold a JSON array; an object there ends in the catch and
            // a null list.
            content= JSONObject.parseArray(result, SubComment.class);
        } catch (Exception e) {
            KLog.e(e);
        } finally {
            System.gc();
        }
        return content;
    }

    /**
     * Reads data.parent as a string, and the two empty cases differ. A missing parent inside data
     * gives an empty string. A missing data makes getJSONObject yield null, getString then throws
     * on it, and the catch turns that into a null return.
     */
    public String getParentFromComment(JSONObject res){
        try {
            JSONObject js = res.getJSONObject("data");
            return getString("parent", js);
        } catch (Exception e) {
            KLog.e(e);
        } finally {
            System.gc();
        }
        return null;
    }


    /**
     * Reads clicks from the top level of res, not from data. getLong already returns 0 for a
     * missing key, so the initial -1 survives only when a JSONException is thrown; a null res
     * throws NullPointerException, which this catch does not handle.
     */
    public long readJsonNewsClicks(JSONObject res){
        long result = -1;
        try {
            result = getLong("clicks", res);
        } catch (JSONException e) {
            KLog.e(e);
            KLog.e(res);
        }
        return result;
    }

    /**
     * Returns the top-level object field as text, or an empty string when the key is absent or a
     * JSONException occurs.
     */
    public String readJsonNewsContent(JSONObject res){
        String result = "";

        try {
            result = getString("object", res);
        } catch (JSONException e) {
            KLog.e(e);
            KLog.e(res);

        }
        return result;
    }
    /**
     * 读取接口返回的用户数据
     * @param res 接口返回的数据
     * @return 用户数据
     */
    public AuthSession readJsonUserData(JSONObject res) {
        AuthSession userData = null;
        try {
            // Only the data field is bound, so nothing else in the envelope reaches the session
            // object.
            String result = getString("data", res);
            userData = JSONObject.parseObject(result, AuthSession.class);
        } catch (Exception e) {
            KLog.e(e);
        } finally {
            System.gc();
        }
        return userData;
    }

    /**
     * Binds data to a user; the string overload below expects the user payload itself, without the
     * envelope.
     */
    public UserModel readJsonUserModel(JSONObject res) {
        UserModel userModel = null;
        try {
            String result = getString("data", res);
            userModel = JSONObject.parseObject(result, UserModel.class);
        } catch (Exception e) {
            KLog.e(e);
        } finally {
            System.gc();
        }
        return userModel;
    }

    public UserModel readJsonUserModel(String result) {
        UserModel userModel = null;
        try {
            userModel = JSONObject.parseObject(result, UserModel.class);
        } catch (Exception e) {
            KLog.e(e);
        } finally {
            System.gc();
        }
        return userModel;
    }

    /**
     * 读取获取临时作品接口返回的信息
     * @param res 临时作品接口返回的数据
     * @return 临时作品信息
     */
    public WorkPage readJsonTempWork(JSONObject res) {
        WorkPage pageCursor = null;
        try {
            // Binds data into a WorkPage; the String overload below takes that payload directly,
            // so callers must pass it the data text, not a full response.
            String result = getString("data", res);
            pageCursor = JSONObject.parseObject(result, WorkPage.class);
        } catch (Exception e1) {
            KLog.e(e1);
        } finally {
            System.gc();
        }
        return pageCursor;
    }

    public WorkPage readJsonTempWork(String res) {
        WorkPage pageCursor = null;
        try {
            pageCursor = JSONObject.parseObject(res, WorkPage.class);
        } catch (Exception e1) {
            KLog.e(e1);
        } finally {
            System.gc();
        }
        return pageCursor;
    }

    /**
     * 读取获取探索作品接口返回的信息
     * @param res 探索作品接口返回的数据
     * @return 探索作品信息
     */
    public PageCursor readJsonExploreWork(JSONObject res) {
        // Binds data to PageCursor; the follow, nearby and user-page readers below repeat this
        // with their own page types.
        PageCursor pageCursor = null;
        try {
            String result = getString("data", res);
            pageCursor = JSONObject.parseObject(result, PageCursor.class);
        } catch (Exception e) {
            KLog.e(e);
        } finally {
            System.gc();
        }
        return pageCursor;
    }

    /**
     * 读取获取关注者的作品接口返回的信息
     * @param res 关注者的作品接口返回的数据
     * @return 关注者的作品信息
     */
    public FollowPage readJsonFollowWork(JSONObject res) {
        FollowPage followPage = null;
        try {
            String result = getString("data", res);
            followPage = JSONObject.parseObject(result, FollowPage.class);
        } catch (Exception e) {
            KLog.e(e);
        } finally {
            System.gc();
        }
        return followPage;
    }

    /**
     * 读取获取附近的作品接口返回的信息
     * @param res 附近的作品接口返回的数据
     * @return 附近作品信息
     */
    public NearbyPage readJsonNearbyWork(JSONObject res) {
        NearbyPage nearbyPage = null;
        try {
            String result = getString("data", res);
            nearbyPage = JSONObject.parseObject(result, NearbyPage.class);
        } catch (Exception e) {
            KLog.e(e);
        } finally {
            System.gc();
        }
        return nearbyPage;
    }

    /**
     * 读取获取用户列表接口返回的信息
     * @param res 用户列表接口返回的数据
     * @return 用户列表信息
     */
    public UserPage readJsonUserPage(JSONObject res) {
        UserPage followPage = null;
        try {
            String result = getString("data", res);
            followPage = JSONObject.parseObject(result, UserPage.class);
        } catch (Exception e) {
            KLog.e(e);
        } finally {
            System.gc();
        }
        return followPage;
    }

    /**
     * 用户搜索：读取获取搜索接口返回的信息
     * @param res 获取搜索接口返回的数据
     * @return 搜索后显示的信息
     */
    public UserPage readJsonSearchUserPage(JSONObject res) {
        // Identical steps to readJsonUserPage; both bind data to UserPage, so search results and
        // plain user lists share one shape.
        UserPage followPage = null;
        try {
            String result = getString("data", res);
            followPage = JSONObject.parseObject(result, UserPage.class);
        } catch (Exception e) {
            KLog.e(e);
        } finally {
            System.gc();
        }

        return followPage;
    }

    /**
     * 读取获取推荐用户接口返回的信息
     * @param res 推荐用户接口返回的数据
     * @return 推荐用户信息
     */
    public List<UserModel> readJsonRecommendUserModel(JSONObject res){
        // data must be an array of users; readJsonRecUserModel below reads the same field into
        // RecUserModel items instead.
        List<UserModel> userModels = null;
        try{
            String result = getString("data", res);
            userModels = JSONObject.parseArray(result, UserModel.class);
        } catch (Exception e) {
            KLog.e(e);
        } finally {
            System.gc();
        }

        return userModels;
    }

    /**
     * 读取获取推荐用户接口返回的信息
     * @param res 推荐用户接口返回的数据
     * @return 推荐用户信息
     */
    public List<RecUserModel> readJsonRecUserModel(JSONObject res){
        List<RecUserModel> recUserModel = null;
        try{
            String result = getString("data", res);
            recUserModel = JSONObject.parseArray(result, RecUserModel.class);
        } catch (Exception e) {
            KLog.e(e);
        } finally {
            System.gc();
        }

        return recUserModel;
    }

    /**
     * 读取获取标签页接口返回的信息
     * @param res 标签页接口返回的数据
     * @return 标签页信息
     */
    public TagPage readJsonTagPage(JSONObject res) {
        TagPage tagPage = null;
        try {
            String result = getString("data", res);
            tagPage = JSONObject.parseObject(result, TagPage.class);
        } catch (Exception e) {
            KLog.e(e);
        } finally {
            System.gc();
        }
        return tagPage;
    }

    /**
     * 读取 data 中 content 字段的字符串列表
     * @param res 接口返回的数据
     * @return 字符串列表
     */
    public List<String> readJsonFilterModel(JSONObject res){
        // Walks two levels: data is parsed into an object, then its content array is bound as
        // strings. For {"data":{"content":["a","b"]}} the result is [a, b]. If data or content is
        // missing, the result is null, either from the parser or through the catch.
        List<String> filterModels = null;
        try{
            JSONObject result = JSONObject.parseObject(getString("data", res));
            String content = getString("content", result);
            filterModels = JSONObject.parseArray(content, String.class);
        } catch (Exception e) {
            KLog.e(e);
        } finally {
            System.gc();
        }

        return filterModels;
    }

    /**
     * 读取获取作品信息接口返回的信息
     * @param res 作品信息接口返回的数据
     * @return 作品信息
     */
    public WorkModel readJsonWork(JSONObject res) {
        // Same steps as readJsonWorksesModel(JSONObject), but it catches every exception and
        // requests a collection afterwards, so a null res gives null instead of throwing.
        WorkModel workModel = null;
        try {
            String result = getString("data", res);
            workModel = JSONObject.parseObject(result, WorkModel.class);
        } catch (Exception e) {
            KLog.e(e);
        } finally {
            System.gc();
        }
        return workModel;
    }

    /**
     * Gives data as a JSONObject for callers that read its fields themselves; the value is
     * rendered to text by getString and then parsed again.
     */
    public JSONObject readJsonData(JSONObject res) {
        JSONObject jsonObject = null;
        try {
            String result = getString("data", res);
            jsonObject = JSONObject.parseObject(result);
        } catch (Exception e) {
            KLog.e(e);
        } finally {
            System.gc();
        }
        return jsonObject;
    }
    /**
     * 获取VersionResponse信息
     */
    public VersionResponse readVersionData(JSONObject res) {
        VersionResponse response = null;
        try {
            // Binds the whole response, not just data, by serializing res back to JSON text.
            // readRecommendData, readBannerResultData and the two sync readers use the same round
            // trip.
            response = JSONObject.parseObject(res.toJSONString(), VersionResponse.class);
        } catch (Exception e) {
            KLog.e(e);
        } finally {
            System.gc();
        }
        return response;
    }

    /**
     * 获取在线音乐信息
     */
    public MusicPage readJsonOnlineMusics(JSONObject res) {
        MusicPage musicPage = null;
        try {
            String result = getString("data", res);
            musicPage = JSONObject.parseObject(result, MusicPage.class);
        } catch (Exception e) {
            KLog.e(e);
        } finally {
            System.gc();
        }
        return musicPage;
    }

    /**
     * Whole-response round trip, as in readVersionData.
     */
    public RecommendTagResponse readRecommendData(JSONObject res) {
        RecommendTagResponse response = null;
        try {
            response = JSONObject.parseObject(res.toJSONString(), RecommendTagResponse.class);
        } catch (Exception e) {
            KLog.e(e);
        } finally {
            System.gc();
        }
        return response;
    }

    /**
     * 获取探索界面动态广告Banner数据ExploreBannerResponse
     * {@link ExploreBannerResponse}
     */
    public ExploreBannerResponse readBannerResultData(JSONObject res) {
        ExploreBannerResponse resultBase = null;
        try {
            resultBase = JSONObject.parseObject(res.toJSONString(), ExploreBannerResponse.class);
        } catch (Exception e) {
            KLog.e(e);
        } finally {
            System.gc();
        }
        return resultBase;
    }

    public MusicCategory2 readJsonMusicCategroy(JSONObject res) {
        MusicCategory2 category = null;
        try {
            String result = getString("data", res);
            category = JSONObject.parseObject(result, MusicCategory2.class);
        } catch (Exception e) {
            KLog.e(e);
        } finally {
            System.gc();
        }
        return category;
    }

    public PasterPage readJsonPasterPage(JSONObject res) {
        PasterPage pasterPage = null;
        try {
            String result = getString("data", res);
            pasterPage = JSONObject.parseObject(result, PasterPage.class);
        } catch (Exception e) {
            KLog.e(e);
        } finally {
            System.gc();
        }
        return pasterPage;
    }

    /**
     * 读取通知的信息
     *
     * @return 通知的信息
     */
    public List<NotifyModel> readJsonNotifications(String result) {
        // Unlike the JSONObject readers, this parses the string as the notification payload itself
        // and reads content from its top level, with no data step. For {"content":[...]} the array
        // items become NotifyModel entries.
        List<NotifyModel> notifies = null;
        try {
            String content = getString("content", JSONObject.parseObject(result));
            notifies = JSONObject.parseArray(content, NotifyModel.class);
        } catch (Exception e) {
            KLog.e(e);
        } finally {
            System.gc();
        }
        return notifies;
    }

    /**
     * Unwraps data before binding, whereas readJsonMediaEntity below binds its string directly;
     * both produce the same MediaEntity type.
     */
    public MediaEntity readJsonMusicInfo(JSONObject response) {
        MediaEntity musicInfo = null;
        try {
            String result = getString("data", response);
            musicInfo = JSONObject.parseObject(result, MediaEntity.class);
        } catch (Exception e) {
            KLog.e(e);
        } finally {
            System.gc();
        }
        return musicInfo;
    }


    /**
     * The reward and wallet readers both bind data and return null on any failure.
     */
    public RewardInfoBean readJsonRewardInfoBean(JSONObject jsonObject) {
        RewardInfoBean bean = null;
        try {
            String result = getString("data", jsonObject);
            bean = JSONObject.parseObject(result, RewardInfoBean.class);
        } catch (Exception e) {
            KLog.e(e);
        } finally {
            System.gc();
        }
        return bean;
    }


    public WalletBean readJsonWalletBean(JSONObject jsonObject) {
        WalletBean bean = null;
        try {
            String result = getString("data", jsonObject);
            bean = JSONObject.parseObject(result, WalletBean.class);
        } catch (Exception e) {
            KLog.e(e);
        } finally {
            System.gc();
        }
        return bean;
    }

    /**
     * Binds the banner payload string directly, whereas readBannerResultData binds the full
     * response into ExploreBannerResponse.
     */
    public ExploreBannerData readJsonExploreBannerData(String response){
        ExploreBannerData exploreBannerData = null;
        try {
            exploreBannerData = JSONObject.parseObject(response, ExploreBannerData.class);
        } catch (Exception e) {
            KLog.e(e);
        } finally {
            System.gc();
        }
        return exploreBannerData;
    }

    public MediaEntity readJsonMediaEntity(String response){
        MediaEntity mediaEntity = null;
        try {
            mediaEntity = JSONObject.parseObject(response, MediaEntity.class);
        } catch (Exception e) {
            KLog.e(e);
        } finally {
            System.gc();
        }
        return mediaEntity;
    }


    /**
     * Only parses the text into a JSONObject; a parse failure is logged and gives null.
     */
    public JSONObject readJsonNewsMessage(String response){
        JSONObject data = null;
        try {
            data = JSONObject.parseObject(response);
        } catch (Exception e) {
            KLog.e(e);
        } finally {
            System.gc();
        }
        return data;
    }

    /**
     * Binds data to the fans bean; readJsonCommentLikeBean below repeats this for comment likes.
     */
    public FansBean readJsonFansBean(JSONObject obj){
        FansBean  data = null;
        try {
            String fansBeanData = getString("data", obj);
            data = JSONObject.parseObject(fansBeanData, FansBean.class);
        } catch (Exception e) {
            KLog.e(e);
        } finally {
            System.gc();
        }
        return data;
    }

    public CommentLikeBean readJsonCommentLikeBean(JSONObject obj){
        CommentLikeBean  data = null;
        try {
            String fansBeanData = getString("data", obj);
            data = JSONObject.parseObject(fansBeanData, CommentLikeBean.class);
        } catch (Exception e) {
            KLog.e(e);
        } finally {
            System.gc();
        }
        return data;
    }

    /**
     * Whole-response round trip as in readVersionData, with failures logged under the SyncParser
     * tag.
     */
    public ExploreResponse readSyncLaunchModel(JSONObject res) {
        ExploreResponse launchModel = null;

        try {
            launchModel = JSONObject.parseObject(res.toJSONString(), ExploreResponse.class);
        } catch (Exception e) {
            KLog.e("SyncParser", e);
        } finally {
            System.gc();
        }
        return launchModel;
    }

    /**
     * Same round trip into WorkResultBean, logged under the same tag.
     */
    public WorkResultBean readSyncDetailModel(JSONObject res) {
        WorkResultBean launchModel = null;

        try {
            launchModel = JSONObject.parseObject(res.toJSONString(), WorkResultBean.class);
        } catch (Exception e) {
            KLog.e("SyncParser", e);
        } finally {
            System.gc();
        }
        return launchModel;
    }

    /**
     * Reads data.content as an array of feedback items, the same two-level walk as
     * readJsonFilterModel.
     */
    public List<FeedbackModel> readJsonFeedbackModel(JSONObject res) {
        List<FeedbackModel> feeds = null;
        try {
            String data = getString("data", res);
            JSONObject result = JSONObject.parseObject(data);
            String content = getString("content", result);
            feeds = JSONObject.parseArray(content, FeedbackModel.class);
        } catch (Exception e) {
            KLog.e(e);
        } finally {
            System.gc();
        }

        return feeds;
    }

    /**
     * Binds data as one feedback item, not as the list.
     */
    public FeedbackModel readJsonFeedback(JSONObject res) {
        FeedbackModel feed = null;
        try {
            String data = getString("data", res);
            feed = JSONObject.parseObject(data, FeedbackModel.class);
        } catch (Exception e) {
            KLog.e(e);
        } finally {
            System.gc();
        }

        return feed;
    }

    /**
     * Puts an envelope parse in front of the JSONObject overload's steps, so it takes the full
     * response text. Invalid text, missing data or missing content each give null.
     */
    public List<FeedbackModel> readJsonFeedbackModel(String res) {
        List<FeedbackModel> feeds = null;
        try {
            JSONObject ss = JSONObject.parseObject(res);
            String data = getString("data", ss);
            JSONObject result = JSONObject.parseObject(data);
            String content = getString("content", result);
            feeds = JSONObject.parseArray(content, FeedbackModel.class);
        } catch (Exception e) {
            KLog.e(e);
        } finally {
            System.gc();
        }

        return feeds;
    }

    /**
     * Binds the string directly as the VIP payload, with no data unwrapping.
     */
    public VipData readJsonVipDataModel(String result) {
        VipData vipData = null;
        try {
            vipData = JSONObject.parseObject(result, VipData.class);
        } catch (Exception e) {
            KLog.e(e);
        } finally {
            System.gc();
        }
        return vipData;
    }

}
