/*
 * Abstract base for fragments that list works in a RecyclerView and open the detail screen when
 * one is tapped. The host activity must implement Callbacks, which onAttach enforces. The host
 * supplies the profile user, tag and music ids, and it receives load-complete, refresh and scroll
 * notices. Subclasses assign recyclerView, adapter and the loading views, and they issue requests
 * through doRequest. They read results by overriding handleResponseCode, whose base version maps
 * token, login and network codes to onStatusChange. The event handlers keep workList in step with
 * changes made on other screens.
 */
package com.telvibex.tmt.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.AppTokenManager;
import com.telvibex.tmt.activity.BBclipDetailsActivity;
import com.telvibex.tmt.activity.BaseActivity;
import com.telvibex.tmt.activity.LoginActivity;
import com.telvibex.tmt.bean.user.UserModel;
import com.telvibex.tmt.bean.work.WorkModel;
import com.telvibex.tmt.eventbus.AuthUserWorkEvent;
import com.telvibex.tmt.eventbus.UserUpdateEvent;
import com.telvibex.tmt.eventbus.WorkCommentCountEvent;
import com.telvibex.tmt.eventbus.WorkLikeEvent;
import com.telvibex.tmt.eventbus.WorkListEvent;
import com.telvibex.tmt.firebase.FirebaseLogger;
import com.telvibex.tmt.http.HttpResponseHandler;
import com.telvibex.tmt.http.HttpUtils;
import com.telvibex.tmt.indicator.AVLoadingIndicatorView;
import com.telvibex.tmt.listener.StatusListener;
import com.telvibex.tmt.umeng.UmengEvents;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.widget.ItemClickHelper;
import com.bumptech.glide.Glide;
import com.technow.tmt.R;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

/**
 * <p/>
 * This is a base class for UserWorkFragments.
 * <p/>
 */
public abstract class UserFragment extends Fragment implements StatusListener, com.scrollablelayout.ScrollableHelper.ScrollableContainer {
    /**
     * Assigned by the subclass while it builds its view. onViewCreated dereferences it, so it must
     * be set before that runs.
     */
    protected RecyclerView recyclerView;
    protected View loadingErrorView;
    protected AVLoadingIndicatorView loadingIndicator;
    protected ImageView errorImage;
    protected WorksAdapter2 adapter;

    /**
     * Host activity, cast in onAttach and cleared in onDetach. Several methods check it for null
     * so they do nothing after detach.
     */
    protected Callbacks callback;
    /**
     * Works loaded so far, in display order. Its size decides whether the error view shows, and
     * the whole list is handed to the detail screen.
     */
    protected List<WorkModel> workList = new ArrayList<WorkModel>();

    /**
     * -1 means no page has loaded yet. A refresh sets it to 0, and each appended page increments
     * it.
     */
    protected int currentPage = -1;
    /**
     * True while a first-page reload is pending. updateLoadState clears it and calls
     * refreshComplete exactly once per reload.
     */
    protected boolean isRefreshing = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast happens here so that every later use of callback can rely on the host type. A
        // host that does not implement Callbacks fails immediately.
        if (context instanceof UserFragment.Callbacks) {
            this.callback = (UserFragment.Callbacks) context;
        } else {
            throw new IllegalStateException("Fragment所在的Activity必须实现Callbacks接口");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Glide requests follow the fragment lifecycle: image loads pause in onPause and resume
        // here.
        Glide.with(this).resumeRequests();
    }

    @Override
    public void onPause() {
        super.onPause();
        Glide.with(this).pauseRequests();
    }

    /**
     * Checks preconditions locally, then calls HttpUtils.getRequestData. When url is non-null,
     * each outcome reaches handleResponseCode with the caller's requestCode. Local failures use
     * synthetic codes: "20001" for a missing app token, "4" for login required, "1" for a request
     * failure, "2" for an empty body or a missing code field, and "3" for no network. A null url
     * returns without any callback.
     */
    public void doRequest(String url, Map<String, String> param, final int requestCode, final boolean needLogin, boolean checkAppToken) {
        if (url != null) {
            if (HttpUtils.isNetworkAvailable(getActivity())) {
                // The token check runs first, so a request that lacks both the token and a login
                // reports "20001".
                if (checkAppToken && TextUtils.isEmpty(UserUtils.getAppToken())) {
                    handleResponseCode(null, requestCode, "20001");
                } else if (needLogin && !UserUtils.isLogin()) {
                    handleResponseCode(null, requestCode, "4");
                } else {
                    HttpUtils.getRequestData(true, url, getActivity(), param,
                            new HttpResponseHandler() {
                                @Override
                                public void onFailure(Request request, IOException e) {
                                    handleResponseCode(null, requestCode, "1");
                                }

                                @Override
                                public void onSuccess(int statusCode, String content) {
                                    if (!StringUtils.isEmpty(content)) {
                                        // The server's "code" field is passed on as a string, for
                                        // example "200", together with the parsed object. The
                                        // synthetic codes above always come with a null result.
                                        JSONObject js = JSONObject.parseObject(content);
                                        String code = js.getString("code");
                                        if (code != null) {
                                            handleResponseCode(js, requestCode, code);
                                        } else {
                                            handleResponseCode(null, requestCode, "2");
                                        }
                                    } else {
                                        handleResponseCode(null, requestCode, "2");
                                    }
                                }
                            });
                }
            } else {
                handleResponseCode(null, requestCode, "3");
            }
        }
    }

    /**
     * Maps status codes to onStatusChange numbers and returns true when it handled the code. For
     * example, "20001" becomes 1, "1" becomes 5 and "3" becomes 6. Codes such as "2" or "200"
     * return false. Subclasses call this first and then handle their own request codes.
     */
    protected boolean handleResponseCode(JSONObject result, final int requestCode, String returnCode) {
        boolean ret = true;
        if ("20001".equals(returnCode)) {
            this.onStatusChange(1);
        } else if ("20002".equals(returnCode)) {
            this.onStatusChange(2);
        } else if ("4".equals(returnCode)) {
            onStatusChange(4);
        } else if ("1".equals(returnCode)) {
            onStatusChange(5);
        } else if ("3".equals(returnCode)) {
            onStatusChange(6);
        } else {
            ret = false;
        }
        return ret;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ItemClickHelper itemClick = ItemClickHelper.addTo(recyclerView);
        itemClick.setOnItemClickListener(new ItemClickHelper.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                if (callback != null) {
                    Object tag = view.getTag();
                    // The adapter tags each item view with its WorkModel. Taps on a view without
                    // that tag are ignored.
                    if (!(tag instanceof WorkModel)) {
                        return;
                    }
                    WorkModel work = (WorkModel) tag;
                    String authUserId = work.getAuthId();
                    // Builds a minimal author model from the author fields stored on the work, so
                    // the detail screen can show the author without another request.
                    UserModel user = new UserModel();
                    user.setId(authUserId);
                    user.setNickName(work.getAuthNickName());
                    user.setHeadUrl(work.getAuthHeadUrl());
                    user.setAttentionStatus(-1);
                    enterDetailActivity(position, work, user, getType2());

                }
            }
        }, getType2());
        itemClick.setOnItemLongClickListener(new ItemClickHelper.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView parent, View child, int position, long id) {

                // Returning true consumes the long press, so no other handler sees it.
                return true;
            }
        });
        // Forwards the vertical scroll delta to the host. onLoadMore only delegates, so paging is
        // left to subclasses.
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(recyclerView) {

            @Override
            public void onLoadMore(View view) {
                super.onLoadMore(view);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (callback != null) {
                    callback.onScrolled(dy);
                }
            }
        });
    }

    /**
     * Records analytics for the tap, then bundles the tapped work, its author, the full workList,
     * the position and currentPage. With these the detail screen can page through the same list
     * and continue loading. callback must be attached and the host must be a BaseActivity, because
     * both are dereferenced without checks.
     */
    public void enterDetailActivity(int position, WorkModel workModel, UserModel userModel, String from) {
        UmengEvents.umeng(getActivity(), from, workModel);
        FirebaseLogger.firebase(getActivity(), from, workModel);
        Bundle bundle = new Bundle();
        bundle.putSerializable("workModle", workModel);
        bundle.putSerializable("userModel", userModel);

        // The detail screen receives the list as it stands at the moment of the tap.
        bundle.putSerializable("works", (Serializable) workList);
        bundle.putInt("position", position);
        bundle.putInt("currentPage", currentPage);
        bundle.putInt("requestScreenType", getRequestScreenType());
        bundle.putString("profileUserId", callback.getProfileUserId());
        bundle.putBoolean("fromSelf", isFromSelf());
        bundle.putString("fromSelf_work", from);
        // Falls back to the music id when the host has no tag id, so tagId carries whichever of
        // the two the host provides.
        if (TextUtils.isEmpty(callback.getTagId())) {
            bundle.putString("tagId", callback.getMusicId());
        } else {
            bundle.putString("tagId", callback.getTagId());

        }

        ((BaseActivity) getActivity()).openActivity(BBclipDetailsActivity.class, bundle, 0);
    }


    protected boolean isFromSelf() {
        return false;
    }

    @Override
    public void onStatusChange(int status) {
        onStatusChange(status, null);
    }

    @Override
    public void onStatusChange(int status, Object userObject) {
        // Does nothing while detached. Status 1 resets the app token. Status 2 shows a
        // login-expired toast, posts a user update carrying 0 and a null user, and opens the login
        // screen. Status 4 asks the user to log in through the host. Any other status, such as 5
        // or 6, has no effect here.
        if (callback != null) {
            switch (status) {
                case 1:
                    AppTokenManager.resetApptoken(getContext());
                    break;
                case 2:
                    ToastUtils.showMessage(getContext(), R.string.toast_login_expired);
                    EventBus.getDefault().post(new UserUpdateEvent(0, null));
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    break;

                case 4:
                    ToastUtils.showMessage(getContext(), R.string.bbclip_login_first);
                    callback.openActivity(LoginActivity.class);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Finishes a pending refresh, shows the error view only when workList is empty, and reports
     * hasMore and the list size to the host.
     */
    protected void updateLoadState(boolean hasMore) {
        if (isRefreshing) {
            isRefreshing = false;
            refreshComplete();
        }
        if (workList.size() == 0) {
            loadingErrorView.setVisibility(View.VISIBLE);
        } else {
            loadingErrorView.setVisibility(View.GONE);
        }
        if (callback != null) {
            callback.OnVideoLoadComplete(hasMore, workList.size());
        }
    }

    // Container Activity must implement this interface
    public interface Callbacks {

        String getProfileUserId();

        public WorkModel getSourceVideo();

        void openActivity(Class<?> cls);

        void OnVideoLoadComplete(boolean hasMore, int constCount);

        WorkModel getDemoVideo();

        String getType();

        String getTagId();

        String getMusicId();

        public boolean isComposite();

        public void refreshComplete();

        void onScrolled(int y);

    }

    public int getListSize() {
        return workList.size();
    }

    /****
     * 返回API请求属性
     */
    protected abstract int getRequestScreenType();

    public abstract void pullToRefresh();

    protected String getType2() {
        return "user_work";
    }

    public abstract void refreshComplete();

    public void onEventWorkDeleted(AuthUserWorkEvent event) {

    }

    public void onEventLikeChanged(WorkLikeEvent event) {

    }

    /**
     * Matches works by id and updates every matching entry, duplicates included. The event's work
     * must have a non-null id.
     */
    public void onEventWorkCommentCountChanged(WorkCommentCountEvent event) {
        WorkModel temp = event.work;
        for (WorkModel work : workList) {
            if (temp.getId().equals(work.getId())) {
                work.setComments(event.commentsCount);
            }
        }
    }

    /**
     * Only events whose requestScreenType is 0 or less are accepted. The works go to both the
     * adapter and workList, so the two stay aligned, and currentPage takes the event's page so
     * later load-more calls continue from it.
     */
    public void onEventDetailRefreshed(WorkListEvent event) {
        if (event.requestScreenType <= 0) {
            adapter.appendList(event.workModels);
            workList.addAll(event.workModels);
            currentPage = event.currentPage;
        }

    }

}
