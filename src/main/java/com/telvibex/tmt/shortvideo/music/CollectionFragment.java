/*
 * Shows the signed-in user's favourite music list, fetched from the server in pages of 20 and
 * reloaded from scratch each time the fragment becomes visible. loadData starts either a
 * first-page request (mode 81) or a next-page request (mode 82) and hands it to the parent
 * fragment. The reply returns through onEndLoadDataFromServer, which adds the items to the list,
 * moves pageIndex forward and sets the footer state. Event handlers keep favourite flags and
 * download state in step with the shown rows.
 */
package com.telvibex.tmt.shortvideo.music;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.AppTokenManager;
import com.telvibex.tmt.activity.LoginActivity;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.http.json.ResponseJsonParser;
import com.telvibex.tmt.shortvideo.music.bean.MediaEntity;
import com.telvibex.tmt.shortvideo.music.bean.MusicCategory;
import com.telvibex.tmt.shortvideo.music.bean.MusicPage;
import com.telvibex.tmt.user.LoadingFooter;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.lu.jsn.util.StrUtils;
import com.technow.tmt.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Description: 收藏
 */
public class CollectionFragment extends MusicFragment{
    /**
     * Zero-based index of the last page loaded. It is -1 until the first request, reset to 0 on
     * each first-page load, and raised by one only when a next page returns items.
     */
    public int pageIndex = -1;

    public CollectionFragment() {
        setFragmentType(this);
    }

    @Override
    protected void loadData(int type, int requestMode) {
        if (type == 1) {
            // With no valid app token, the spinner is stopped and nothing is requested.
            if (!AppTokenManager.checkApptoken(getContext(), true)) {
                ToastUtils.showMessage(getContext(), R.string.toast_not_network);
                finishLoading();
                return;
            }
            // Not logged in: the login screen is opened if callbacks are set, and no request is
            // sent.
            if (!UserUtils.isLogin()) {
                ToastUtils.showMessage(getContext(), R.string.bbclip_login_first);
                if (null != callbacks) {
                    callbacks.openActivity(LoginActivity.class);
                }
                return;
            }
            showLoading();

            String appToken = UserUtils.getAppToken();
            pageIndex = 0;
            // Example: pageIndex is 0 here, so page 0 is asked for with 20 items; a later
            // next-page call asks for page 1.
            Map<String, String> param = ApiParams.getFavMusicListParam(appToken, UserUtils.getAuthToken(), UserUtils.getAuthUserId(), pageIndex, 20);
            onBeginLoadDataFromServer(ApiParams.favMusicListUrl, param, 81);
        }else{
            // For a next page, a token failure shows NetWorkError in the footer; the false
            // argument is used only when the list is still empty.
            if (!AppTokenManager.checkApptoken(getContext(), true)) {
                if(mediaList.isEmpty()){
                    loadingFooter.setState(LoadingFooter.State.NetWorkError,false);
                }else{
                    loadingFooter.setState(LoadingFooter.State.NetWorkError);
                }

                finishLoading();
                return;
            }
            String token = UserUtils.getAppToken();
            Map<String, String> params = ApiParams.getFavMusicListParam(token, UserUtils.getAuthToken(), UserUtils.getAuthUserId(), pageIndex + 1, 20);
            onBeginLoadDataFromServer(ApiParams.favMusicListUrl, params, 82);
        }
    }

    @Override
    public boolean onEndLoadDataFromServer(JSONObject data, String errorCode, String errorMessage, int requestMode) {
        // The parent's result is kept; the local error handling below runs only when it returns
        // false.
        boolean result = super.onEndLoadDataFromServer(data, errorCode, errorMessage, requestMode);
        if ("200".equals(errorCode)) {
            MusicPage page = ResponseJsonParser.instance().readJsonOnlineMusics(data);
            // True when a page came back and it reports that it is not the last, so the footer can
            // offer more.
            boolean isLastPageMusic = page != null && !page.isLast();
            if (page != null && page.getContent() != null && page.getContent().size() > 0) {
                this.showList(page.getContent(), requestMode);
                if (this.isRefreshRequest(requestMode)) {
                    // Example: a refresh sets pageIndex to 0, and a later next page of 20 items
                    // then moves it to 1.
                    pageIndex = 0;
                } else {
                    pageIndex++;
                }
            }else{
                if(this.isRefreshRequest(requestMode)){
                    pageIndex = 0;
                }
                // An empty or missing page still goes through showList with an empty list, so the
                // adapter handles the request mode, and the footer ends.
                this.showList(new ArrayList(), requestMode);
                isLastPageMusic = false;
            }
            if (isLastPageMusic) {
                loadingFooter.setState(LoadingFooter.State.Normal);
            } else {
                if(mediaList.size() == 0){
                    loadingFooter.setState(LoadingFooter.State.TheEnd,false);
                }else{
                    loadingFooter.setState(LoadingFooter.State.TheEnd);
                }
            }
        } else if(!result) {
            if (this.isRefreshRequest(requestMode)) {

            }else{
                // Only error codes "1", "3" and "20001" show NetWorkError for a failed next page;
                // any other code leaves the footer Normal.
                if ("1".equals(errorCode) || "3".equals(errorCode) || "20001".equals(errorCode)) {
                    if (mediaList.size() == 0) {
                        loadingFooter.setState(LoadingFooter.State.NetWorkError,false);
                    } else {
                        loadingFooter.setState(LoadingFooter.State.NetWorkError);
                    }
                } else {
                    loadingFooter.setState(LoadingFooter.State.Normal);
                }

            }
        }
        finishLoading();
        // Loading is always finished and true is returned, whatever the outcome.
        return true;
    }

    @Override
    protected void showList(List list, int requestMode) {
        // Rows go to the parent with list kind 3, the same kind passed to setupRefresh in
        // initView.
        super.handleListResult(list, 3, requestMode);
    }

    /**
     *收藏界面不需要刷新
     */
    @Override
    public void initView() {
        // Pull-to-refresh and load-more are both turned off; reloads come only from refresh() and
        // from becoming visible.
        refreshLayout.setCanRefresh(false);
        refreshLayout.setCanLoadMore(false);
        hideFooter();
        super.setupRefresh(3, 81, 82);
    }

    private void hideFooter(){
        searchText.setVisibility(View.GONE);
    }

    @Override
    public void refresh() {
        loadData(1,
                81);
    }

    @Override
    public void loadMusicCategroys(List<MusicCategory> musicCategroys) {}

    @Override
    public void onEventMusicFavChanged(String audioId, boolean isFav) {
        int size = mediaList.size();
        for(int i = 0;i<size;i++){
            MediaEntity mediaEntity = mediaList.get(i);
            // Every matching row is checked, and it is redrawn only when its flag actually
            // changes.
            if(mediaEntity.getId().equals(audioId)){
                boolean oldFav = mediaEntity.getFav();
                if(oldFav != isFav){
                    mediaEntity.setFav(isFav);
                    adapter.update(i,mediaEntity,0);
                }
            }
        }
    }

    @Override
    public void onEventMusicDownloaded(String filePath) {
        int index = -1;
        for(int i = 0;i < adapter.getDataCount();i++){
            MediaEntity mediaEntity = (MediaEntity) adapter.getDataList().get(i);
            // Only the first row whose file path matches is redrawn.
            if(!StrUtils.isEmpty(mediaEntity.getFilePath())
                    && mediaEntity.getFilePath().equals(filePath)){
                index = i;
                break;
            }
        }
        if(index != -1){
            // Header rows come first in the adapter, so the position is shifted. Example: with one
            // header, data index 2 becomes position 3.
            adapter.notifyItemChanged(adapter.getHeadViewCount() + index);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            //需要重新加载收藏列表，以消除取消收藏的音乐
            mediaList.clear();
            adapter.clear();
            adapter.notifyDataSetChanged();
            loadData(1,
                    81);
        }
    }
}
