/*
 * Binds a list of WorkModel into a staggered grid, on top of HeaderFooterAdapter's header and
 * footer handling. Each cell is sized from the screen width, the span count and the spacing. The
 * cover URL gets a size suffix and is loaded only when it differs from the URL last loaded into
 * that ImageView. The author head URL is reconciled with cached user data, and changes are posted
 * on EventBus. The header is sized from the banner ratio or the recommended-users height and spans
 * every column. Cover clicks go through onClick to the item listener with a data index.
 */
package com.telvibex.tmt.user;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvibex.tmt.App;
import com.telvibex.tmt.bean.ExploreBanner.ExploreBannerInfo;
import com.telvibex.tmt.bean.user.RecUserModel;
import com.telvibex.tmt.bean.user.UserModel;
import com.telvibex.tmt.bean.work.WorkModel;
import com.telvibex.tmt.eventbus.WebLinkEvent;
import com.telvibex.tmt.eventbus.UserEvent;
import com.telvibex.tmt.fragment.BaseFragment;
import com.telvibex.tmt.utils.SimpleGlideModule;
import com.telvibex.tmt.utils.ScreenUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.technow.tmt.R;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class WorksAdapter2 extends HeaderFooterAdapter<WorkModel> implements View.OnClickListener {

    protected Fragment fragment;
    private WorkViewHolder.OnItemClickListener itemClickListener;
    /**
     * Set only by the first constructor; when it is null, bindWorkHead skips reconciliation and
     * just loads the work's head URL.
     */
    private BaseFragment.Callbacks userCallback;
    private boolean isMyself;
    /**
     * Half of item_work_head_height, added to the cover height to give the cell height.
     */
    private int halfHeadHeight;
    private List<ExploreBannerInfo> bannerInfos;

    /**
     * Stays 2 unless the third constructor supplies another value.
     */
    private int spanCount = 2;
    protected int spacing = 0;
    /**
     * Set only by the third constructor; it enables the per-cover scale type and the explicit
     * cover width in binding.
     */
    private boolean useSpanCount = false;
    private List<RecUserModel> recUsers;

    protected WorksAdapter2(Fragment fragment, BaseFragment.Callbacks callback, int devide) {
        this.fragment = fragment;
        this.userCallback = callback;
        // The fragment must be attached here, because its context is read at construction.
        halfHeadHeight = fragment.getContext().getResources().getDimensionPixelSize(R.dimen.item_work_head_height) / 2;
        spacing = devide;
    }

    protected WorksAdapter2(Fragment fragment, boolean isMyselfWork, int devide) {
        this.fragment = fragment;
        this.isMyself = isMyselfWork;
        halfHeadHeight = fragment.getContext().getResources().getDimensionPixelSize(R.dimen.item_work_head_height) / 2;
        spacing = devide;
    }

    protected WorksAdapter2(Fragment fragment, boolean isMyselfWork, int spanCount, int devide) {
        this.fragment = fragment;
        this.isMyself = isMyselfWork;
        this.spanCount = spanCount;
        this.spacing = devide;
        halfHeadHeight = fragment.getContext().getResources().getDimensionPixelSize(R.dimen.item_work_head_height) / 2;
        useSpanCount = true;
    }

    public static WorksAdapter2 makeWorksAdapter(Fragment fragement, BaseFragment.Callbacks callback, int devide) {
        return new WorksAdapter2(fragement, callback, devide);
    }

    public static WorksAdapter2 makeWorksAdapter(Fragment fragement, boolean isMyselfWork, int devide) {
        return new WorksAdapter2(fragement, isMyselfWork, devide);
    }

    public static WorksAdapter2 makeWorksAdapter(Fragment fragement, boolean isMyselfWork, int spanCount, int devide) {
        return new WorksAdapter2(fragement, isMyselfWork, spanCount, devide);
    }

    @Override
    public WorkViewHolder onCreateViewHolderSuper(ViewGroup parent, int viewType) {
        WorkViewHolder pvh = new WorkViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_work, parent, false));
        // The adapter itself handles cover clicks and reads the position from the tag_item tag set
        // during binding.
        pvh.getImage().setOnClickListener(this);
        return pvh;
    }

    @Override
    public void onBindViewHolderSuper(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof WorkViewHolder) {
            View staggeredGrid = holder.itemView;


            ImageView cover = ((WorkViewHolder) holder).workImage;
            // Converts the adapter position to a data index by removing the header offset.
            int i = position - getHeadViewCount();
            cover.setTag(R.id.tag_item, i);
            TextView clickViews = ((WorkViewHolder) holder).workViews;
            WorkModel workModel = items.get(i);
            clickViews.setText(UserUtils.formatLikeCount(workModel.getViews()));
            staggeredGrid.setTag(workModel);
            float whRatio = workModel.getScale();
            String coverUrl = workModel.getCover();
            // Column width after the gaps: for example, screen 1080, 2 spans and spacing 10 give
            // (1080 - 30) / 2 = 525.
            int width = (ScreenUtils.getScreenWidth(App.getApp()) - (spanCount + 1) * spacing) / spanCount;

            ViewGroup.LayoutParams staggeredGridParams = staggeredGrid.getLayoutParams();
            ViewGroup.LayoutParams coverParams = cover.getLayoutParams();

            // Three columns give square covers. Two columns take the height from the ratio; for
            // example, width 525 and scale 0.75 give a height of 700 and a cell of 700 plus
            // halfHeadHeight. Other span counts leave the heights as inflated.
            if (spanCount == 3) {
                coverParams.height = width;
                staggeredGridParams.height = halfHeadHeight + width;
                coverParams.width = width;
            } else if (spanCount == 2) {
                int height = (int) (width / whRatio);
                staggeredGridParams.height = halfHeadHeight + height;
                coverParams.height = height;
            }

            String loadCoverUrl = "";

            // The last URL loaded is stored on the view, so that a recycled holder showing the
            // same cover skips the reload.
            if (cover != null && cover.getTag(R.id.image_url) != null) {
                loadCoverUrl = (String) cover.getTag(R.id.image_url);
            }
            if (coverUrl == null) coverUrl = "";

            // The requested width is capped at 720: width 525 with ratio 0.75 requests 525x700,
            // and width 800 requests 720x960.
            int w = width > 720? 720 : width;
            int h = (int) (w / whRatio);
            if (useSpanCount) {
                // Landscape covers and non-.jpg covers use CENTER_CROP; the others use MATRIX.
                if (whRatio > 1.0f || !coverUrl.endsWith(".jpg")) {
                    cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    cover.setScaleType(ImageView.ScaleType.MATRIX);
                }
                coverParams.width = width;
            }

            // String.replace rewrites every ".jpg"; for example, "a/b.jpg" becomes
            // "a/b_525x700.jpg", and a URL without ".jpg" is left unchanged.
            coverUrl = coverUrl.replace(".jpg", "_" + w + "x" + h + ".jpg");
            if (!coverUrl.equals(loadCoverUrl)) {
                cover.setTag(R.id.image_url, coverUrl);
                SimpleGlideModule.setImage(fragment, coverUrl, cover, SimpleGlideModule.IMAGETYPE.WHITEBG, 300);
            }

            // Lists of the user's own works hide the author head.
            if (!isMyself)
                bindWorkHead(workModel, ((WorkViewHolder) holder).workHead);
            else
                ((WorkViewHolder) holder).setWorkHeadHidden();
        }
    }

    @Override
    public void onBindHeaderViewHolderSuper(RecyclerView.ViewHolder holder, int position) {
        View staggeredGrid = holder.itemView;
        ViewGroup.LayoutParams staggeredGridParams = staggeredGrid.getLayoutParams();
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The banner height starts from main_banner_height and is replaced by screenWidth / ratio
        // when the ratio is positive; for example, 1080 / 2.0 gives 540.
        if (bannerInfos != null && !bannerInfos.isEmpty()) {
            float whRatio = bannerInfos.get(0).getBannerScale();
            int screenWidth = ScreenUtils.getScreenWidth(App.getApp());
            height = this.fragment.getResources().getDimensionPixelSize(R.dimen.main_banner_height);
            if (whRatio > 0) {
                height = (int) (screenWidth / whRatio);
            }
        }

        // When recommended users are present, their fixed height takes precedence over the banner
        // height.
        if (recUsers != null && !recUsers.isEmpty()) {
            height = this.fragment.getResources().getDimensionPixelSize(R.dimen.main_rec_user_height);
        }

        // The cast below requires StaggeredGridLayoutManager params; setFullSpan makes the header
        // cover all columns.
        if (staggeredGridParams == null) {
            staggeredGridParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            staggeredGridParams.height = height;
        }
        ((StaggeredGridLayoutManager.LayoutParams) staggeredGridParams).setFullSpan(true);
        staggeredGrid.setLayoutParams(staggeredGridParams);
    }

    private void bindWorkHead(WorkModel workModel, ImageView workHead) {
        //Set head image
        String headUrl = workModel.getAuthHeadUrl();
        if (userCallback != null) {
            UserModel userModel = userCallback.getUserModel(workModel.getAuthId());
            if (userModel != null) {
                // For the signed-in author, a reconciled URL that differs from the stored one is
                // saved and then announced through a WebLinkEvent and a UserEvent.
                if (workModel.getAuthId().equals(UserUtils.getAuthUserId())) {
                    String userHeadUrl = UserUtils.getHeadUrl();
                    headUrl = UserUtils.checkHeadUrl(headUrl, userHeadUrl);

                    if (!headUrl.equals(userHeadUrl)) {
                        UserUtils.updateHeadUrl(headUrl);
                        EventBus.getDefault().post(new WebLinkEvent(null, headUrl));
                        // The event carries a new UserModel built from the cached one, with the
                        // reconciled URL set on it.
                        UserModel newUserModel = new UserModel(userModel);
                        newUserModel.setHeadUrl(headUrl);
                        EventBus.getDefault().post(new UserEvent(newUserModel));
                    }
                } else {
                    String userHeadUrl = userModel.getHeadUrl();
                    headUrl = UserUtils.checkHeadUrl(headUrl, userHeadUrl);

                    // For other authors, only a UserEvent is posted when the reconciled URL
                    // differs from the cached user's URL.
                    if (!headUrl.equals(userHeadUrl)) {
                        UserModel newUserModel = new UserModel(userModel);
                        newUserModel.setHeadUrl(headUrl);
                        EventBus.getDefault().post(new UserEvent(newUserModel));
                    }
                }
            }
        }

        String loadHeadUrl = "";
        if (workHead != null && workHead.getTag(R.id.image_url) != null)
            loadHeadUrl = (String) workHead.getTag(R.id.image_url);

        // null becomes "", so the comparison and the tag below always deal with a String.
        if (headUrl == null) headUrl = "";

        if (!headUrl.equals(loadHeadUrl)) {
            workHead.setTag(R.id.image_url, headUrl);
            UserUtils.setHeadImage(fragment, headUrl, workHead);
        }
    }

    @Override
    public long getItemId(int i) {
        // Returns the data index, or -1 for header or footer rows; for example, with a header, i=3
        // gives 2.
        return items != null && i - getHeadViewCount() >= 0 && i - getHeadViewCount() < items.size() ? i - getHeadViewCount() : -1;
    }

    public WorkModel getItem(int i) {
        return items != null && i - getHeadViewCount() >= 0 && i - getHeadViewCount() < items.size() ? items.get(i - getHeadViewCount()) : null;
    }

    public void setOnItemClickListener(WorkViewHolder.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // tag_item holds the data index set in onBindViewHolderSuper.
            itemClickListener.onItemClick(v, Integer.parseInt(v.getTag(R.id.tag_item).toString()));
        }
    }

    /**
     * The base setter sends no notification, so one is sent here. recUsers keeps its previous
     * value.
     */
    public void setHeaderView(View view, List<ExploreBannerInfo> tags) {
        super.setHeaderView(view);
        this.bannerInfos = tags;
        notifyDataSetChanged();
    }

    /**
     * bannerInfos keeps its previous value; a non-empty recUsers wins when the header height is
     * computed.
     */
    public void setHeaderUserView(View view, List<RecUserModel> recUserModels) {
        super.setHeaderView(view);
        this.recUsers = recUserModels;
        notifyDataSetChanged();
    }

    /**
     * Linear search by id, removing only the first match.
     */
    public void removeWork(String workId) {
        if (!TextUtils.isEmpty(workId)) {
            int pos = -1;
            for (int i = 0; i < getDataCount(); i++) {
                WorkModel work = items.get(i);
                if (workId.equals(work.getId())) {
                    pos = i;
                    break;
                }
            }

            if (pos != -1) {
                remove(pos);
                // Following rows are rebound so that their tag_item indexes shift down. For
                // example, with a header, removing data index 2 of 5 calls notifyItemRemoved(3)
                // and then notifyItemRangeChanged(3, 2). When the last item is removed, no range
                // is rebound.
                notifyItemRemoved(pos + getHeadViewCount());
                if (pos != getDataCount()) {
                    notifyItemRangeChanged(pos + getHeadViewCount(), getDataCount() - pos);
                }
            }
        }
    }
}
