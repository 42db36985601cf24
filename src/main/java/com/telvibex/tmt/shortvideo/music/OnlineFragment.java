/*
 * Shows recommended online music in the inherited MusicFragment list, topped by a grid header of
 * music categories. loadData asks the server for 20 tracks per page, with request code 51 for a
 * refresh or 52 for the next page. onEndLoadDataFromServer hands the parsed page to the inherited
 * list handling, moves pageIndex and sets the loading footer. Categories arrive through
 * loadMusicCategroys into the categories list behind the header grid, and a tap on one opens
 * MusicCategoryActivity. Download and favourite events redraw or update only the matching rows.
 */
package com.telvibex.tmt.shortvideo.music;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.AppTokenManager;
import com.telvibex.tmt.baseAdapter.CommonAdapter;
import com.telvibex.tmt.baseAdapter.ViewHolder;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.http.json.ResponseJsonParser;
import com.telvibex.tmt.shortvideo.MusicCategoryActivity;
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

public class OnlineFragment extends MusicFragment {
    private GridView categoryGrid;
    private CommonAdapter<MusicCategory> categoryAdapter;
    /**
     * Index of the last page shown: a refresh resets it to 0 and each non-empty next page adds
     * one, so the following request asks for pageIndex + 1.
     */
    public int pageIndex = 0;
    public int loadedPage = 0;
    private List<MusicCategory> categories = new ArrayList<>();

    /**
     * Category backgrounds, handed out by list index modulo their count.
     */
    private static int[] coverResIds = new int[]{R.mipmap.music_tag_bollywood_bg, R.mipmap.music_tag_love_bg, R.mipmap.music_tag_remix_bg,
            R.mipmap.music_tag_fun_bg, R.mipmap.music_tag_effects_bg, R.mipmap.music_tag_sad_bg};

    private static int[] titleResIds = new int[]{R.string.music_tag_bollywood_str, R.string.music_tag_love_str,
            R.string.music_tag_remix_str, R.string.music_tag_fun_str, R.string.music_tag_effects_str, R.string.music_tag_sad_str};

    public OnlineFragment() {
        setFragmentType(this);
    }

    @Override
    protected void loadData(int loadType, int requestEvent) {
        // Type 1 is a refresh that asks for the first page, 0, with request code 51. Any other
        // type asks for the next page, pageIndex + 1, with code 52.
        if (loadType == 1) {
            // A failed token check ends the refresh with a no-network toast and sends no request.
            if (!AppTokenManager.checkApptoken(getContext(), true)) {
                ToastUtils.showMessage(getContext(), R.string.toast_not_network);
                finishLoading();
            } else {
                showLoading();
                String token = UserUtils.getAppToken();
                onBeginLoadDataFromServer(ApiParams.recommendMusicUrl, ApiParams.getRecommendMusicParam(token, UserUtils.getAuthUserId(), 0, 20), 51);
            }
        } else {
            if (!AppTokenManager.checkApptoken(getContext(), true)) {
                // The footer error is set with an extra false when the list is still empty, and
                // without it otherwise.
                if (mediaList.isEmpty()) {
                    loadingFooter.setState(LoadingFooter.State.NetWorkError, false);
                } else {
                    loadingFooter.setState(LoadingFooter.State.NetWorkError);
                }
                finishLoading();
            } else {
                String token = UserUtils.getAppToken();
                onBeginLoadDataFromServer(ApiParams.recommendMusicUrl, ApiParams.getRecommendMusicParam(token, UserUtils.getAuthUserId(), pageIndex + 1, 20), 52);
            }
        }
    }

    /**
     * Finishes loading and returns true in every case. A failure code changes the footer only for
     * next-page requests the base class did not already handle; refresh failures leave the footer
     * as it was here.
     */
    @Override public boolean onEndLoadDataFromServer(JSONObject result, String resultcode, String reason,int requestCode) {
        boolean protocolProcessed = super.onEndLoadDataFromServer(result, resultcode, reason,requestCode);

        if ("200".equals(resultcode)) {
            MusicPage OnlineMusics = ResponseJsonParser.instance().readJsonOnlineMusics(result);
            // A null page or one flagged last ends paging; an empty content list ends it as well,
            // even if the server did not flag it last.
            boolean canLoadMore = OnlineMusics != null && !OnlineMusics.isLast();
            if (OnlineMusics != null && OnlineMusics.getContent() != null && OnlineMusics.getContent().size() > 0) {
                showList(OnlineMusics.getContent(),requestCode);
                if (isRefreshRequest(requestCode))
                    pageIndex = 0;
                else
                    pageIndex++;
            } else {
                // An empty refresh still resets pageIndex and passes an empty list with request
                // code 51 to the inherited handling.
                if(isRefreshRequest(requestCode))
                pageIndex = 0;
                showList(new ArrayList(),requestCode);
                canLoadMore = false;
            }
            if(canLoadMore) {
                loadingFooter.setState(LoadingFooter.State.Normal);
            }else if(mediaList.size() == 0){
                loadingFooter.setState(LoadingFooter.State.TheEnd,false);
            }else{
                loadingFooter.setState(LoadingFooter.State.TheEnd);
            }
        } else if (!protocolProcessed&&!isRefreshRequest(requestCode)) {
            // Only these three codes set the network error footer; any other failure puts the
            // footer back to Normal.
            if ("1".equals(resultcode) || "3".equals(resultcode) || "20001".equals(resultcode)) {
                if(mediaList.size() == 0){
                    loadingFooter.setState(LoadingFooter.State.NetWorkError, false);
                }else{
                    loadingFooter.setState(LoadingFooter.State.NetWorkError);
                }
            } else {
                loadingFooter.setState(LoadingFooter.State.Normal);
            }
        }
        finishLoading();
        return true;
    }

    //#################上拉/下拉刷新结束##########################

    @Override
    protected void showList(List list ,int loadType) {
        // Uses the same list type 2 that initView passes to setupRefresh; loadType here is the
        // request code, 51 or 52.
        super.handleListResult(list, 2, loadType);
    }

    @Override
    public void initView() {
        // Both pull-to-refresh and load-more are switched off on refreshLayout, and the header is
        // attached to adapter before setupRefresh runs.
        refreshLayout.setCanRefresh(false);
        refreshLayout.setCanLoadMore(false);
        initCategoryHead();
        hideTopView();
        super.setupRefresh(2, 51, 52);
    }

    private void hideTopView() {
        searchText.setVisibility(View.GONE);
    }

    @Override
    public void refresh() {
        loadData(1, 51);
    }

    private void initCategoryHead() {
        // Inflated without a parent and set as the list adapter's header; the grid's adapter is
        // built on categories, and a category tap reads the same list by position.
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.online_music_head, null);
        categoryGrid = (GridView) headView.findViewById(R.id.online_music_head);
        adapter.setHeaderView(headView);
        categoryAdapter = new CommonAdapter<MusicCategory>(getActivity(), R.layout.item_music_tab, categories) {
            @Override protected void convert(ViewHolder helper, MusicCategory info) {
                helper.setBackgroundRes(R.id.music_tab_item, info.coverRsid);
                helper.setText(R.id.tv_music_kind_name, info.getName());
            }
        };
        categoryGrid.setAdapter(categoryAdapter);
        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callbacks != null) {
                    Bundle bundle = new Bundle();
                    // Passes the category name and id under categoryName and cid, with 99 as the
                    // request code for the opened activity.
                    bundle.putString("categoryName", categories.get(position).getName());
                    bundle.putLong("cid", categories.get(position).getId());
                    callbacks.openActivity(MusicCategoryActivity.class, bundle, 99);
                }
            }
        });
        categoryGrid.setLongClickable(false);
    }

    @Override
    public void loadMusicCategroys(final List<MusicCategory> musicCategroys) {
        final List<MusicCategory> musicKinds = new ArrayList<>();
        if (!musicCategroys.isEmpty()) {
            for (int i = 0; i < musicCategroys.size(); i++) {
                MusicCategory categroy = musicCategroys.get(i);
                MusicCategory info = new MusicCategory();
                int j = i % coverResIds.length;
                info.coverRsid = coverResIds[j];
                info.setId(categroy.getId());
                info.setName(categroy.getName());
                info.setId(categroy.getId());
                musicKinds.add(info);
            }
        }
        categories.clear();
        categories.addAll(musicKinds);
        // Before this tab's view exists there is no grid yet; initCategoryHead builds it from categories.
        if (categoryAdapter != null) {
            categoryAdapter.addAll(musicKinds);
        }
    }

    @Override
    public void onEventMusicDownloaded(String filePath) {
        // Finds the first row whose remote file path equals filePath, skipping rows with an empty
        // path, and redraws only that row shifted past the header; with no match nothing happens.
        int position = -1;
        for (int i = 0; i < adapter.getDataCount(); i++) {
            MediaEntity music = adapter.getDataList().get(i);
            if (!StrUtils.isEmpty(music.getFilePath()) && music.getFilePath().equals(filePath)) {
                position = i;
                break;
            }
        }
        if (position != -1) {
            adapter.notifyItemChanged(adapter.getHeadViewCount() + position);
        }
    }

    @Override
    public void onEventMusicFavChanged(String id, boolean fav) {
        // Every entity with the given id whose favourite flag differs is updated, not just the
        // first match; entities already matching are skipped so their rows are not updated again.
        int size = mediaList.size();
        for (int i = 0; i < size; i++) {
            MediaEntity mediaEntity = mediaList.get(i);
            if (mediaEntity.getId().equals(id)) {
                boolean beforeFav = mediaEntity.getFav();
                if (beforeFav == fav) continue;
                mediaEntity.setFav(fav);
                adapter.update(i, mediaEntity, 1);
            }
        }
    }



  }
