/*
 * Lets the user add animated stickers over the clip and set each sticker's time range on a
 * thumbnail progress bar. The sticker list comes from the server when the network is up, and from
 * a local file through PasterLoadTask otherwise or when the request fails. Picking a sticker asks
 * the activity to add and select an operation view. The activity then drives addOperationView,
 * selectOperationView and the related methods, which create, highlight or remove the matching
 * RangeSliderViewContainer on the controller. Dragging a slider sends the new range back to the
 * activity. The play button and its icon follow the activity's play state, where states 1 and 2
 * count as playing.
 */
package com.telvibex.tmt.shortvideo.edit.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.AppTokenManager;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.http.HttpResponseHandler;
import com.telvibex.tmt.http.HttpUtils;
import com.telvibex.tmt.http.json.ResponseJsonParser;
import com.telvibex.tmt.shortvideo.edit.paster.PasterAdapter;
import com.telvibex.tmt.shortvideo.edit.paster.PasterManager;
import com.telvibex.tmt.shortvideo.edit.paster.bean.PasterInfo;
import com.telvibex.tmt.shortvideo.edit.paster.bean.PasterPage;
import com.telvibex.tmt.shortvideo.edit.thumbnail.RangeSliderViewContainer;
import com.telvibex.tmt.shortvideo.edit.thumbnail.ThumbnailManager;
import com.telvibex.tmt.shortvideo.edit.thumbnail.ThumbnailProgressView;
import com.telvibex.tmt.shortvideo.edit.thumbnail.VideoProgressController;
import com.telvibex.tmt.shortvideo.view.SpaceItemDecoration;
import com.telvibex.tmt.utils.ScreenUtils;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.technow.tmt.R;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class TSPasterFragment extends TSBaseEditFragment implements View.OnClickListener {
    private static final String TAG = "PasterFragment";
    private RecyclerView pasterRecyclerView;
    private PasterAdapter pasterAdapter;
    private List<PasterInfo> pasterList; //动图数据
    private ImageView playButton;//播放按钮
    /**
     * The latest local-load task, kept so it can be stopped before a new one starts.
     */
    private PasterLoadTask loadTask; //异步方式加载本地动图数据
    private static final String PASTER_LIST_FILE = "pasterList.json";
    /**
     * Size of the single page that is requested, page 0.
     */
    private static final int PAGE_SIZE = 100;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ts_fragment_paster, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // When online, a failed request falls back to the local list through handleResponse, so
        // both paths try to fill the adapter.
        if (HttpUtils.isNetworkAvailable(getContext())) {
            requestPasterList();//动图数据请求
        } else {
            loadLocalPasterList();//动图数据加载
        }
    }

    private void bindViews(View view) {
        playButton = (ImageView) view.findViewById(R.id.btn_edit_play);
        if (callbacks != null) {
            // States 1 and 2 count as playing, so the button shows the pause icon.
            if (callbacks.getPlayState() == 1 || callbacks.getPlayState() == 2) {
                playButton.setImageResource(R.mipmap.edit_paster_pause);
            } else {
                playButton.setImageResource(R.mipmap.edit_paster_play);
            }
        }
        pasterRecyclerView = (RecyclerView) view.findViewById(R.id.paster_recycler_view);
        pasterAdapter = new PasterAdapter(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);//动图列表水平滚动
        pasterRecyclerView.addItemDecoration(
                new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.ts_edit_paster_space)));
        pasterRecyclerView.setLayoutManager(linearLayoutManager);
        pasterRecyclerView.setAdapter(pasterAdapter);

        setupProgress(view);//设置缩略图进度条
    }

    private void setupProgress(View view) {
        thumbnailProgressView = (ThumbnailProgressView) view.findViewById(R.id.editer_video_progress_view);
        int playMarginHorizontal =
                getResources().getDimensionPixelSize(R.dimen.ts_edit_preview_play_margin_horizontal);
        int playSize = getResources().getDimensionPixelSize(R.dimen.ts_edit_preview_play_size);
        ThumbnailManager thumbnailHelper = ThumbnailManager.getInstance();
        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        // Leaves room for the play button and its margins on both sides: 1080 - 2*30 - 120 gives
        // 900 px. The controller below gets the same width so its time-to-pixel mapping matches
        // this view.
        thumbnailProgressView.setViewWidth(screenWidth - (playMarginHorizontal * 2) - playSize);
        //设置预览的缩略图数量和显示位置
        thumbnailProgressView.setThumbnailData(thumbnailHelper.getThumbnailCount(), thumbnailHelper.getThumbnailWidth(),
                thumbnailHelper.getThumbnailHeight());
        thumbnailController = new VideoProgressController(thumbnailHelper.getDuration()); // 视频文件时长
        thumbnailController.setVideoProgressView(thumbnailProgressView); // 设置进度条view， 同一个中便显示缩略图列表
        thumbnailController.setVideoProgressSeekListener(progressListener);
        thumbnailController.setVideoProgressDisplayWidth(
                screenWidth - (playMarginHorizontal * 2) - playSize);

        if (pasterAdapter != null) {
            // pasterAdapter is created in bindViews before setupProgress is called, so the
            // listener is attached here.
            pasterAdapter.setOnItemClickListener(itemClickListener);
        }
        playButton.setOnClickListener(this);

        if (currentTimeMs > 0) { // 时间不为空，设置进度条进度
            handler.post(new Runnable() {
                @Override
                public void run() {
                    thumbnailController.setCurrentTimeMs(currentTimeMs);
                }
            });
        }
    }

    @Override
    public float getHeight(Context context) {
        return context.getResources()
                .getDimension(R.dimen.ts_edit_paster_height);
    }

    /**
     * Ends editing on the slider at lastPos, skipping it when there is no slider at that index,
     * then tells the activity that editing has ended.
     */
    @Override
    public void unSelectOperationView(int lastPos) {//lastPos 上一次选中的位置
        RangeSliderViewContainer rangeSliderViewContainer =
                thumbnailController.getRangeSliderView(lastPos);
        if (rangeSliderViewContainer != null) {
            rangeSliderViewContainer.setEditComplete(); //动图滑竿view
        }
        if (callbacks != null) {
            callbacks.onExitOperationEditStatus(); //退出编辑状态，通知activity
        }
    }

    /**
     * The previous slider's edit state is ended before the new one is shown, so only one slider is
     * in edit mode at a time.
     */
    @Override
    public void selectOperationView(int lastPos, int pos) {
        RangeSliderViewContainer lastRangeSliderViewContainer =
                thumbnailController.getRangeSliderView(lastPos);
        if (lastRangeSliderViewContainer != null) {
            lastRangeSliderViewContainer.setEditComplete(); //上一次的动图滑竿view
        }
        RangeSliderViewContainer rangeSliderViewContainer =
                thumbnailController.getRangeSliderView(pos);
        if (rangeSliderViewContainer != null) {
            rangeSliderViewContainer.showEdit(); // 当前动图滑竿view显示
        }
        if (callbacks != null){
            callbacks.onEnterOperationEditStatus(); // 进入到编辑状态
        }
    }


    @Override
    public void removeOperationView(int lastPos) {
        thumbnailController.removeRangeSliderView(lastPos);//移除这个位置的动图滑竿view
    }

    /**
     * Creates a slider with start, length and total duration: 2000 to 5000 gives a length of 3000.
     * It is registered with the controller, which then seeks to the start.
     */
    @Override
    public void addOperationView(long startTime, long endTime) {
        RangeSliderViewContainer rangeSliderViewContainer = new RangeSliderViewContainer(getContext());
        rangeSliderViewContainer.init(thumbnailController, startTime, endTime - startTime,
                ThumbnailManager.getInstance()
                        .getDuration());
        rangeSliderViewContainer.setDurationChangeListener(durationListener);
        thumbnailController.addRangeSliderView(rangeSliderViewContainer);
        thumbnailController.setCurrentTimeMs(startTime);
    }

    PasterAdapter.OnItemClickListener itemClickListener = new PasterAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(PasterInfo tcPasterInfo, int position) {
            if (callbacks != null) {//选择动图数据
                // lastPos is read before the add, so it still holds the previous selection; after
                // the add, count minus 1 is the last index.
                int lastPos = callbacks.getSelectedPasterViewIndex();
                callbacks.onAddSelectOperationView(tcPasterInfo);//传递数据通知activity
                int pos = callbacks.getOperationViewCount() - 1; //取下标
                callbacks.onSelectOperationView(lastPos, pos);//下标传递通知activity
            }
        }
    };

    RangeSliderViewContainer.DurationChangeListener durationListener =
            new RangeSliderViewContainer.DurationChangeListener() {
                @Override
                public void onDurationChange(long fromMs, long toMs) {
                    // Passes the dragged range straight to the activity.
                    if (callbacks != null) {
                        callbacks.setPasterOperationViewDuration(fromMs, toMs);
                    }
                }
            };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_edit_play:
                if (callbacks != null) {
                    // While playing, the press pauses and enters editing; while paused, it resumes
                    // and commits the operation views.
                    if (callbacks.getPlayState() == 1 || callbacks.getPlayState() == 2) {
                        callbacks.onPlayPause();
                        callbacks.onEditOperationView();
                    } else {
                        callbacks.onPlayResume();
                        callbacks.onCommitOperationView();
                    }
                }
                break;
        }
    }

    @Override
    public void onVideoPause() {
        // The icon changes only when the state is no longer 1 or 2; playButton is null-checked
        // because it is set only once the view is bound.
        if (callbacks != null) {
            if (callbacks.getPlayState() != 1 && callbacks.getPlayState() != 2) { // 1 播放 2继续
                if (playButton != null) {
                    playButton.setImageResource(R.mipmap.edit_paster_play);
                }
            }
        }
    }

    @Override
    public void onVideoPlay() {
        if (callbacks != null) {
            if (callbacks.getPlayState() == 1 || callbacks.getPlayState() == 2) { // 1 播放 2继续
                if (playButton != null) {
                    playButton.setImageResource(R.mipmap.edit_paster_pause);
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // playButton is assigned only in bindViews, so on a first attach this does nothing; on a
        // later attach it syncs the icon with the play state.
        if (callbacks != null) {
            if (playButton != null) {
                if (callbacks.getPlayState() == 1 || callbacks.getPlayState() == 2) {
                    playButton.setImageResource(R.mipmap.edit_paster_pause);
                } else {
                    playButton.setImageResource(R.mipmap.edit_paster_play);
                }
            }
        }
    }

    private static final int REQ_PASTER_LIST = 62;

    private void requestPasterList() {//动图数据
        // Requests page 0 with up to PAGE_SIZE items, using the current app token.
        Map<String, String> param = ApiParams.getPasterParam(UserUtils.getAppToken(), 0, PAGE_SIZE);
        requestData(ApiParams.sdkFilterListUrl, param, REQ_PASTER_LIST);
    }


    private void loadLocalPasterList() {//本地动图数据
        // The previous task is both flagged by stop and cancelled. cancel(true) stops AsyncTask
        // from calling onPostExecute, and the flag covers a delivery already under way, so an
        // older result cannot overwrite a newer one.
        if (loadTask != null) {
            loadTask.stop();
            loadTask.cancel(true);
        }
        loadTask = new PasterLoadTask();
        loadTask.execute(new Void[0]);
    }

    private void requestData(final String url, final Map<String, String> params,final int requestCode) {
        // With no token, no request is sent; the code "20001" resets the token and, in the switch,
        // falls back to the local list.
        if (TextUtils.isEmpty(UserUtils.getAppToken()))
            handleResponse(null, requestCode, "20001");
        else
            HttpUtils.getRequestData(true, url, getContext(), params, new HttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    try {
                        // An empty body or a parse error gives "2", and a body with no code field
                        // passes the raw body as the code; none of these equal "200", so each
                        // loads the local list, as does a network failure with "1".
                        if (!StringUtils.isEmpty(content)) {
                            JSONObject jsonObject = JSONObject.parseObject(content);
                            String code = jsonObject.getString("code");
                            if (code != null)
                                handleResponse(jsonObject, requestCode, code);
                            else
                                handleResponse(null, requestCode, content);
                        } else {
                            handleResponse(null, requestCode, "2");
                        }
                    } catch (Exception e) {
                        handleResponse(null, requestCode, "2");
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    handleResponse(null, requestCode, "1");
                }
            });
    }


    private void handleResponse(JSONObject jsonObject, final int reqCode, String code) {  //code 状态码
        // Only "20001" triggers an action here; every code then reaches the switch below.
        if ("20001".equals(code)) {//token过期
            AppTokenManager.resetApptoken(getContext());

        } else if ("1".equals(code)) { //请求错误
        } else if ("3".equals(code)) { //参数验证
        }
        switch (reqCode) {
            case REQ_PASTER_LIST:
                // Only "200" is parsed as a sticker page; any other code loads the local list
                // instead.
                if ("200".equals(code)) { // 网络请求
                    PasterPage pasterPage = ResponseJsonParser.instance().readJsonPasterPage(jsonObject);
                    if (pasterAdapter != null) {
                        pasterAdapter.setPasterInfoList(pasterPage.getContent());
                    }
                } else {
                    loadLocalPasterList();//网络请求失败，加载本地动图
                }
                break;
            default:
                break;
        }
    }

    // 异步任务
    class PasterLoadTask extends AsyncTask {
        /**
         * Set by stop and checked in deliverPasterList, so a stopped task's result is not applied.
         */
        private boolean cancelled = false;

        @Override
        protected Object doInBackground(Object[] params) {
            // The Void[0] given to execute arrives here as params, so the cast holds; the list is
            // read through PasterManager on the background thread.
            return queryPasters((Void[]) params);  // 获取动图列表
        }

        @Override
        protected void onPostExecute(Object result) { //传递数据，设置动图列表
            // AsyncTask runs this on the main thread, where the adapter can be updated.
            deliverPasterList((List<PasterInfo>) result);
        }

        public void stop() {
            cancelled = true;
        }

        protected List<PasterInfo> queryPasters(Void... queries) {
            return PasterManager.getPasterList(getContext());
        }

        protected void deliverPasterList(List<PasterInfo> pasterList) {
            if (!cancelled) {
                if (pasterAdapter != null) {
                    pasterAdapter.setPasterInfoList(pasterList);
                }
            }
        }

    }
}
