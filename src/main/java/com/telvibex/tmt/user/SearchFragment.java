/*
 * Base for search pages. It makes network requests, turns every local failure and several server
 * codes into a status, and reacts with a toast, a token reset or a login screen. The host must
 * implement SearchCallbacks, which onAttach enforces and which the class uses to open other
 * screens. Requests flow from the doRequest overloads into the six-argument one, where each
 * pre-check and HTTP outcome ends in handleResponse with a short code, and handleResponse maps the
 * codes it knows to statuses for onStatusChange. bindPreviewWorks fills up to three preview images
 * in a list row, each of which opens that work's details.
 */
package com.telvibex.tmt.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.activity.BBclipDetailsActivity;
import com.telvibex.tmt.activity.LoginActivity;
import com.telvibex.tmt.AppTokenManager;
import com.telvibex.tmt.baseAdapter.ViewHolder;
import com.telvibex.tmt.bean.user.UserModel;
import com.telvibex.tmt.bean.work.WorkModel;
import com.telvibex.tmt.eventbus.UserUpdateEvent;
import com.telvibex.tmt.http.HttpResponseHandler;
import com.telvibex.tmt.http.HttpUtils;
import com.telvibex.tmt.listener.StatusListener;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.wedget.swiptlistview.SwipeListView;
import com.technow.tmt.R;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public abstract class SearchFragment extends Fragment implements StatusListener {

    protected SwipeListView firstListView;
    /**
     * Host activity, set in onAttach and cleared in onDetach.
     */
    protected SearchFragment.SearchCallbacks callbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement SearchCallbacks fails at attach time with
        // IllegalStateException.
        if(context instanceof SearchFragment.SearchCallbacks) {
            callbacks = (SearchCallbacks) context;
        } else {
            throw new IllegalStateException("Fragment所在的Activity必须实现Callbacks接口");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    //请求网络
    public void doRequest(String url, Map<String, String> param, final int requestCode, final boolean checkLogin, final boolean checkAppToken) {

        // A null url returns without calling handleResponse, so no result of any kind is reported
        // to the caller.
        if(url != null) {
            doRequest(url, param, requestCode, false, checkLogin, checkAppToken);
        }
    }

    public void doRequest(String url, Map<String, String> param, final int requestCode, boolean checkLogin) {
        // The app token is checked by default.
        doRequest(url, param, requestCode, checkLogin, true);
    }

    public void doRequest(String url, Map<String, String> param, final int requestCode,  boolean isPost, final boolean checkLogin, final boolean checkAppToken) {
        // The checks run in order, and the first one that fails decides the code: no network gives
        // 3, an empty app token gives 20001 (only with checkAppToken), and not being logged in
        // gives 4 (only with checkLogin). Example: offline with checkLogin set reports 3 and never
        // reaches the login check.
        if(HttpUtils.isNetworkAvailable(getActivity())) {
            if(checkAppToken && TextUtils.isEmpty(UserUtils.getAppToken())) {
                handleResponse(null, requestCode, "20001");
            } else if(checkLogin && !UserUtils.isLogin()) {
                handleResponse(null, requestCode, "4");
            } else {
                // A transport failure reports 1. An empty body, a body without a code field, or a
                // body fastjson cannot parse reports 2. Otherwise the parsed object goes on with
                // the server's own code.
                HttpUtils.getRequestData(true, url, getActivity(), param, new HttpResponseHandler(){
                    @Override
                    public void onFailure(Request request, IOException e) {
                        handleResponse(null, requestCode, "1");
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        try {
                            if(!StringUtils.isEmpty(content)) {
                                JSONObject js = JSONObject.parseObject(content);
                                String code = js.getString("code");
                                if (code != null) {
                                    handleResponse(js, requestCode, code);
                                } else {
                                    handleResponse(null, requestCode, "2");
                                }
                            } else {
                                handleResponse(null, requestCode, "2");
                            }
                        } catch (JSONException e) {
                            handleResponse(null, requestCode, "2");
                        }
                    }
                });
            }
        } else {
            handleResponse(null, requestCode, "3");
        }
    }

    protected boolean handleResponse(JSONObject js, int requestCode, String responseCode) {
        // Returns true only for the codes it maps: 20001 to status 1, 20002 to 2, 4 to 4, 1 to 5,
        // 3 to 6 and 2 to 7. Any other code, such as 200, returns false with no side effect.
        // doRequest never produces 20002 itself, so that code can only come from a server
        // response.
        boolean need = true;
        if("20001".equals(responseCode)) {
            onStatusChange(1);
        } else if("20002".equals(responseCode)) {
            onStatusChange(2);
        } else if("4".equals(responseCode)) {
            onStatusChange(4);
        } else if("1".equals(responseCode)) {
            onStatusChange(5);
        } else if("3".equals(responseCode)) {
            onStatusChange(6);
        } else if("2".equals(responseCode)) {
            onStatusChange(7);
        } else {
            need = false;
        }
        return need;
    }

    @Override
    public void onStatusChange(int status) {
        onStatusChange(status, null);
    }

    @Override
    public void onStatusChange(int status, Object userObject) {
        // Nothing is shown or opened while callbacks is unset, before onAttach or after onDetach.
        if(callbacks != null) {

            // Status 1 also resets the stored app token. Status 2 posts a UserUpdateEvent and
            // starts LoginActivity directly, while status 4 opens it through the host. Any status
            // not listed does nothing.
            switch (status) {
                case 1:
                    ToastUtils.showMessage(getContext(), R.string.toast_network_error);
                    AppTokenManager.resetApptoken(getContext());

                    break;
                case 2:
                    ToastUtils.showMessage(getContext(), R.string.toast_login_expired);
                    EventBus.getDefault().post(new UserUpdateEvent(0, null));
                    Intent intent=new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    break;
                case 4:
                    ToastUtils.showMessage(getContext(), R.string.bbclip_login_first);
                    callbacks.openActivity(LoginActivity.class);
                    break;
                case 5:
                    ToastUtils.showMessage(getContext(), R.string.toast_network_error);
                    break;
                case 6:
                    ToastUtils.showMessage(getContext(), R.string.toast_not_network);
                    break;
                case 7:
                    ToastUtils.showMessage(getContext(), R.string.bbclip_data_error);
                    break;
            }
        }
    }

    public abstract void search(String text);

    public abstract void clear();

    public abstract void refreshComplete();

    public interface SearchCallbacks {
        void openActivity(Class<?> clz);
        void openActivity(Class<?> clz, Bundle bundle, int resquestCode);
        void hideSoftInput();
    }

    protected SwipeListView secondListView;
    protected View emptyView;

    /**
     * Index i picks slot 1, 2 or 3, each with its own placeholder. The loop returns at the fourth
     * work, so at most three are bound, and slots past the list's size are not touched here; an
     * empty list binds nothing.
     */
    protected void bindPreviewWorks(ViewHolder helper, List<WorkModel> previewWorks) {
        for (int i = 0; i < previewWorks.size(); i++) {
            // A final local for each iteration, so each click listener opens its own work.
            final WorkModel previewWork = previewWorks.get(i);
            switch (i) {
                case 0:
                    helper.setImageUrl(R.id.rec_tag_work_bg1, previewWork.getCover(), R.drawable.work_item_bg);
                    helper.setOnClickListener(R.id.rec_tag_work_bg1, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openWorkDetails(previewWork);
                        }
                    });
                    break;
                case 1:
                    helper.setImageUrl(R.id.rec_tag_work_bg2, previewWork.getCover(), R.drawable.work_item_bg2);
                    helper.setOnClickListener(R.id.rec_tag_work_bg2, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openWorkDetails(previewWork);
                        }
                    });
                    break;
                case 2:
                    helper.setImageUrl(R.id.rec_tag_work_bg3, previewWork.getCover(), R.drawable.work_item_bg3);
                    helper.setOnClickListener(R.id.rec_tag_work_bg3, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openWorkDetails(previewWork);
                        }
                    });
                    break;
                default:
                    return;
            }
        }
    }

    private void openWorkDetails(WorkModel previewWork) {
        // The work's author fields become a UserModel with status -1, the value that RecUserView's
        // adapter treats as not yet resolved.
        final UserModel userModel = new UserModel();
        userModel.setId(previewWork.getAuthId());
        userModel.setNickName(previewWork.getAuthNickName());
        userModel.setHeadUrl(previewWork.getAuthHeadUrl());
        userModel.setAttentionStatus(-1);
        Bundle bundle = new Bundle();
        // The key strings stand as written, including "workModle"; any reader must use the same
        // strings.
        bundle.putSerializable("workModle", previewWork);
        bundle.putSerializable("userModel", userModel);
        callbacks.openActivity(BBclipDetailsActivity.class, bundle, 0);
    }
}
