/*
 * Shows the user's feedback entries in a pull-to-refresh list, where each row has its text, time,
 * an image grid and a reply list, and lets the user delete an entry or open FeedbackActivity to
 * write a new one. Requests go out through doRequest with request codes 87 (refresh), 88 (next
 * page) and 89 (delete), and their responses are handled in doItInUIThread. That method updates
 * the feedbacks field and the adapter together, then calls hideLoading. A ResetEvent received over
 * EventBus, registered in onCreate and unregistered in onDestroy, triggers a full reload. The
 * nested grids and reply lists are sized to their full content height after each bind, so they do
 * not scroll inside the outer list.
 */
package com.telvibex.tmt.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.baseAdapter.CommonAdapter;
import com.telvibex.tmt.baseAdapter.ViewHolder;
import com.telvibex.tmt.bean.feedback.FeedbackModel;
import com.telvibex.tmt.bean.feedback.FeedbackReplyModel;
import com.telvibex.tmt.eventbus.ResetEvent;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.http.HttpUtils;
import com.telvibex.tmt.http.json.ResponseJsonParser;
import com.telvibex.tmt.initview.material.MaterialRefreshLayout;
import com.telvibex.tmt.initview.material.MaterialRefreshListener;
import com.telvibex.tmt.utils.DateUtils;
import com.telvibex.tmt.utils.ScreenUtils;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.wedget.swiptlistview.SwipeListView;
import com.bumptech.glide.Glide;
import com.bravetra.fine.utils.klog.KLog;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.loader.ImageLoader;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.technow.tmt.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFeedbackActivity extends BaseActivity{

    /**
     * Row adapter for the outer list; doItInUIThread adds to it and removes from it in the same
     * steps as the feedbacks list.
     */
    private CommonAdapter<FeedbackModel> feedbackAdapter;
    /**
     * Activity-side copy of the loaded entries. hideLoading checks it for emptiness, and a
     * successful delete searches it by id.
     */
    private List<FeedbackModel> feedbacks = new ArrayList<>();
    /**
     * Page sent with each load-more request. A refresh requests page 0 and sets it to 1 once
     * parsed; it advances only after a page is parsed, so a failed page is requested again next time.
     */
    private int pageIndex = 0;
    private static final int MAX_ITEMS =100;
    @Bind(R.id.feedback_list)
    protected SwipeListView mFeedbackList;
    @Bind(R.id.swipe_container)
    protected MaterialRefreshLayout mSwipeLayout;
    @Bind(R.id.user_progress)
    protected View user_progress;
    @Bind(R.id.loading_error)
    protected View loading_error;
    @Bind(R.id.statusbar_color_view)
    View mStatusbarColorView;
    @Bind(R.id.navbar_color_view)
    View mNavbarColorView;
    @Bind(R.id.bbclip_title)
    protected TextView bbclip_title;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView binds the @Bind fields, so it must run before initView and before
        // user_progress is touched below.
        setContentView(R.layout.activity_my_feedback);
        EventBus.getDefault().register(this);
        initImagePicker();
        initView();
        // The progress view stays visible until the first response or a missing network leads to
        // hideLoading.
        user_progress.setVisibility(View.VISIBLE);
        loadFeedbacks(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * isRefresh picks the request code: 87 replaces the list from page 0 and 88 appends to it
     * using the current pageIndex.
     */
    private void loadFeedbacks(boolean isRefresh) {
        // With no network no request is sent, but hideLoading still runs so a refresh or load-more
        // spinner does not stay on screen.
        if(HttpUtils.isNetworkAvailable(this)){
            if(isRefresh){
                doRequest(ApiParams.feedbackListUrl, ApiParams.getFeedbackListParam(UserUtils.getAppToken(), UserUtils.getAuthToken(),
                        UserUtils.getAuthUserId(),-1,0), 87,true,true);
            }else{
                doRequest(ApiParams.feedbackListUrl, ApiParams.getFeedbackListParam(UserUtils.getAppToken(), UserUtils.getAuthToken(),
                        UserUtils.getAuthUserId(),-1,pageIndex), 88,true,true);
            }
        }else {
            hideLoading();
            ToastUtils.showMessage(this,R.string.toast_not_network);
        }

    }

    /**
     * Runs after each load response, when there is no network, and after a successful delete. The
     * error view appears only when no entries are held, and both spinner kinds are stopped because
     * the caller does not track which gesture started the load.
     */
    private void hideLoading() {
        user_progress.setVisibility(View.GONE);
        if(feedbacks.isEmpty()) loading_error.setVisibility(View.VISIBLE);
        else loading_error.setVisibility(View.GONE);
        mSwipeLayout.finishRefresh();
        mSwipeLayout.finishRefreshLoadMore();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChanged();
    }

    @Override
    public void onViewChanged() {
        ButterKnife.bind(this);
        applyImmersiveMode();
    }

    @Override
    public boolean initView() {
        super.initView();
        bbclip_title.setText(R.string.feedback_title);
        // Each row's image grid and reply list are rebuilt with fresh adapters every time the row
        // is bound.
        feedbackAdapter = new CommonAdapter<FeedbackModel>(MyFeedbackActivity.this, R.layout.item_feedback) {
            @Override
            protected void convert(ViewHolder helper, final FeedbackModel feedback) {
                 if(feedback!=null){
                     helper.setText(R.id.feedback_description,feedback.getContent());
                     helper.setText(R.id.feedback_time, DateUtils.millis2String(feedback.getCreateDate()));
                     GridView feedback_img_grid = (GridView) helper.getView(R.id.feedback_img_grid);
                     setupImageGrid(feedback_img_grid,feedback.getImgPaths());
                     SwipeListView feedback_reply_list = (SwipeListView) helper.getView(R.id.feedback_reply_list);
                     setupReplyList(feedback_reply_list, feedback.getReplyList());
                     // Sends request 89 with this row's id; the row disappears only when the
                     // server answers 200, in doItInUIThread.
                     helper.setOnClickListener(R.id.feedback_delete, new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             doRequest(ApiParams.delFeedbackUrl, ApiParams.getDelFeedbackParam(UserUtils.getAppToken(),
                                     UserUtils.getAuthToken(),UserUtils.getAuthUserId(),feedback.getId()), 89,true,true);
                         }
                     });
                 }
            }
        };
        mFeedbackList.setAdapter(feedbackAdapter);

        // Both pull-down refresh and pull-up load-more are enabled; the listener below maps them
        // to loadFeedbacks(true) and loadFeedbacks(false).
        mSwipeLayout.setCanLoadMore(true);
        mSwipeLayout.setCanRefresh(true);

        mSwipeLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                // The request starts 500 ms after the gesture, and the spinner keeps running until
                // hideLoading ends it.
                materialRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadFeedbacks(true);
                    }
                }, 500);
            }

            @Override
            public void onRefreshLoadMore(final MaterialRefreshLayout materialRefreshLayout) {
                materialRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadFeedbacks(false);
                    }
                }, 500);
            }
        });
        mFeedbackList.setHasMore(false);

        return true;
    }

    @OnClick(R.id.feedback_edit)
    void feedback_submit(){
        openActivity(FeedbackActivity.class);
    }

    @Override
    public boolean doItInUIThread(JSONObject content, int requestCode, String responseCode) {
        // super runs first. Its result, consume, tells whether it already handled the response
        // code, and in that case the non-200 branches below skip their own toast.
        boolean consume = super.doItInUIThread(content, requestCode, responseCode);
        switch (requestCode) {
            case 87:
                if ("200".equals(responseCode)) {
                    // This local list shadows the field, which is why the field is written as
                    // this.feedbacks below.
                    List<FeedbackModel> feedbacks = ResponseJsonParser.instance().readJsonFeedbackModel(content);
                    // Any non-null list, an empty one included, replaces the current contents;
                    // only a null parse result shows the network toast.
                    if (feedbacks != null && feedbacks.size() >= 0) {
                        KLog.d(feedbacks.size());
                        this.feedbacks.clear();
                        feedbackAdapter.clearNonotify();
                        this.feedbacks.addAll(feedbacks);
                        feedbackAdapter.addAll(feedbacks);
                        pageIndex = 1;
                    } else {
                        ToastUtils.showMessage(this, R.string.toast_not_network);
                    }
                } else {
                    if (!consume) {
                        ToastUtils.showMessage(this,R.string.toast_not_network);
                    }
                }
                hideLoading();
                break;
            case 88:
                if ("200".equals(responseCode)) {
                    List<FeedbackModel> feedbacks = ResponseJsonParser.instance().readJsonFeedbackModel(content);
                    if (feedbacks != null && feedbacks.size() >= 0) {
                        KLog.d(feedbacks.size());
                        this.feedbacks.addAll(feedbacks);
                        feedbackAdapter.addAll(feedbacks);
                        // Example: after a refresh pageIndex is 1, so this first load-more asked
                        // for page 1 and now moves the index to 2.
                        pageIndex++;
                    } else {
                        ToastUtils.showMessage(this, R.string.toast_not_network);
                    }
                } else {
                    if (!consume) {
                        ToastUtils.showMessage(this,R.string.toast_not_network);
                    }
                }
                hideLoading();
                break;

            case 89:
                if ("200".equals(responseCode)) {
                    // The response carries the deleted entry, and it is matched by id rather than
                    // by row position.
                    FeedbackModel feedback = ResponseJsonParser.instance().readJsonFeedback(content);
                    for(FeedbackModel fb:feedbacks)
                    {
                        if(fb.getId().equals(feedback.getId()))
                        {
                            // Removing during the for-each is followed at once by break, so the
                            // iterator never advances over the changed list.
                            feedbacks.remove(fb);
                            feedbackAdapter.remove(fb);
                            KLog.i("REQUESTCODE_BBC_DELFEEDBACK:"+feedback.getId());
                            break;
                        }
                    }
                    // If the last entry was removed, hideLoading now shows the error view.
                    hideLoading();
                }else{
                    // Unlike the load cases, this failure toast is shown whatever super returned.
                    ToastUtils.showMessage(this,R.string.delete_feedback_failed);
                }
                break;
        }
        // Reports every request code as handled, including codes only super deals with.
        return true;
    }

    @Override
    protected View getImmersiveTopView() {
        // Tells the base class which view stands under the status bar for immersive mode; the
        // bottom view below does the same for the navigation bar.
        return mStatusbarColorView;
    }

    @Override
    protected View getImmersiveBottomView() {
        return mNavbarColorView;
    }



    /**
     * A null or empty list clears the grid's adapter. Columns are min(size, 3): 2 images give 2
     * columns, 5 give 3.
     */
    private void setupImageGrid(GridView feedbackImgGrid, final List<String> imgs) {
        if(imgs!=null && imgs.size()!=0) {
            // These ImageItem copies are built once per bind and shared by every cell's click
            // listener, so the preview receives the whole set of images.
            final ArrayList<ImageItem> imageItems = new ArrayList<>();
            for (String img : imgs){
                ImageItem ii = new ImageItem();
                ii.url = img;
                imageItems.add(ii);
            }
            if (imgs.size() > 3) {
                feedbackImgGrid.setNumColumns(3);
            } else {
                feedbackImgGrid.setNumColumns(imgs.size());
            }
            CommonAdapter<String> mFeedbackImgAdapter = new CommonAdapter<String>(MyFeedbackActivity.this, R.layout.item_feedback_img) {
                @Override
                protected void convert(ViewHolder helper, String img) {

                }

                @Override
                protected void convert(ViewHolder helper, String img, final int position) {
                    // An empty URL leaves the cell without an image and without a click handler.
                    if (!TextUtils.isEmpty(img)) {
                        helper.setImageUrl(R.id.feedback_img, img, R.drawable.work_item_bg3);
                        helper.setOnClickListener(R.id.feedback_img, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the image preview on the full list, starting at the tapped
                                // index.
                                Intent intentPreview = new Intent(MyFeedbackActivity.this, ImagePreviewDelActivity.class);
                                intentPreview.putExtra("extra_image_items", imageItems);
                                intentPreview.putExtra("selected_image_position", position);
                                intentPreview.putExtra("extra_from_items", true);
                                intentPreview.putExtra("extra_from_delete", true);
                                startActivity(intentPreview);

                            }
                        });

                    }
                }
            };
            mFeedbackImgAdapter.addAll(imgs);
            feedbackImgGrid.setAdapter(mFeedbackImgAdapter);
            // Runs only after the adapter is set, because the deferred height pass reads the
            // adapter from the grid.
            adjustListViewHeight(feedbackImgGrid);
        } else {
            // Clearing the adapter keeps this row from showing images from an earlier bind.
            feedbackImgGrid.setAdapter(null);
        }
    }
    /**
     * Binds the replies under one entry. When there are none, a single placeholder reply holding
     * the feedback_services text is shown instead, in the default feedback text color.
     */
    private void setupReplyList(SwipeListView feedbackReplyList, List<FeedbackReplyModel> replyModels) {
        boolean isEmpty = false;
        if(replyModels ==null || replyModels.size() ==0) {
            replyModels = new ArrayList<>(1);
            FeedbackReplyModel feedbackReply = new FeedbackReplyModel();
            feedbackReply.setContent(getString(R.string.feedback_services));
            replyModels.add(feedbackReply);
            isEmpty = true;
        }
        // This copy exists because isEmpty is reassigned above and so cannot be captured by the
        // anonymous adapter.
        boolean isEmpty2 = isEmpty;
        CommonAdapter<FeedbackReplyModel> replyAdapter = new CommonAdapter<FeedbackReplyModel>(MyFeedbackActivity.this, R.layout.item_feedback_reply) {
            @Override
            protected void convert(ViewHolder helper, FeedbackReplyModel reply) {
                if(reply!=null){
                    if(isEmpty2) helper.setTextColorRes(R.id.feedback_reply,R.color.default_feedback_txt_color);
                    helper.setText(R.id.feedback_reply, reply.getContent());
                    long time = reply.getCreateDate();
                    // A zero timestamp is displayed as the current time.
                    if(time==0){
                        helper.setText(R.id.feedback_reply_time, DateUtils.millis2String(System.currentTimeMillis()));
                    }else {
                        helper.setText(R.id.feedback_reply_time, DateUtils.millis2String(time));
                    }
                }
            }
        };
        replyAdapter.addAll(replyModels);
        feedbackReplyList.setAdapter(replyAdapter);
        // The height is recomputed on every bind, since the row may be recycled.
        adjustListViewHeight(feedbackReplyList);
    }

    /**
     * listview 去掉滚动效果，重新计算height
     */
    private void adjustListViewHeight(final AbsListView listView) {

        // Posting defers the measurement to a later pass on the UI thread, after the caller has
        // finished setting the adapter.
        listView.post(new Runnable() {
            @Override
            public void run() {

                ListAdapter adapter = (ListAdapter) listView.getAdapter();
                if (adapter != null) {
                    int totalHeight = 0;
                    ViewGroup.LayoutParams params = listView.getLayoutParams();
                    // Without layout params, new MATCH_PARENT by WRAP_CONTENT params are created,
                    // and only their height is set below.
                    if (params == null) {
                        params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    // Each item is measured at most as wide as the screen minus
                    // reply_list_padding, with no limit on height.
                    int widthSpec = View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(MyFeedbackActivity.this) - getResources().getDimensionPixelSize(R.dimen.reply_list_padding), View.MeasureSpec.AT_MOST);
                    int count = adapter.getCount();
                    if(listView instanceof GridView) {
                        // A grid is measured by rows of three: 5 images give ceil(5/3) = 2 rows,
                        // so only items 0 and 1 are measured, each standing in for its row's
                        // height. 2 images give 1 row.
                        count = (int) Math.ceil((double)count / 3);
                    }
                    for (int i = 0; i < count; i++) {
                        // Passing a null convertView inflates a fresh item view on every call
                        // instead of reusing one on screen.
                        View listItem = adapter.getView(i, null, listView);
                        listItem.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
                        int itemHeight = listItem.getMeasuredHeight();
                        totalHeight += itemHeight;
                    }
                    int historyHeight;
                    if(listView instanceof GridView){
                        // Example: 2 grid rows of 100 px with 10 px vertical spacing give 100 +
                        // 100 + 10 * 1 = 210 px.
                        historyHeight = totalHeight + (((GridView)listView).getVerticalSpacing()*(count -1));
                    }else {
                        // Both callers supply at least one item, so count - 1 is never negative
                        // here.
                        historyHeight = totalHeight + (((ListView)listView).getDividerHeight()*(count -1));
                    }
                    params.height = historyHeight ;
                    KLog.i("totalHeight:"+totalHeight);
                    // Fixing the height to the summed content height lets the whole list show
                    // inside the outer row without scrolling.
                    listView.setLayoutParams(params);
                    listView.requestLayout();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCleanCache(ResetEvent event) {
        loadFeedbacks(true);
    }

    private void initImagePicker() {
        // ImagePicker.getInstance() returns a shared instance, so this loader serves later picker
        // use in the app until another loader is set.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
                // This variant treats path as a local file and loads it through Uri.fromFile. The
                // width and height arguments are not used, and default_image appears while loading
                // and on error.
                Glide.with(activity)
                        .load(Uri.fromFile(new File(path)))
                        .error(R.mipmap.default_image)
                        .placeholder(R.mipmap.default_image)
                        .into(imageView);
            }
            @Override
            public void displayImage(Activity activity, String path, ImageView imageView) {
                // This variant hands the path string to Glide unchanged.
                Glide.with(activity)
                        .load(path)
                        .error(R.mipmap.default_image)
                        .placeholder(R.mipmap.default_image)
                        .into(imageView);
            }

            @Override
            public void clearMemoryCache() {

            }
        });
    }
}
