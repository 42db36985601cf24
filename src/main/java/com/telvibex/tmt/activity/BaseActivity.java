/*
 * Base activity that the app's screens extend, supplying a loading dialog, screen navigation
 * through a sliding-start helper, toast helpers, immersive layout, image-load pausing and
 * swipe-back setup. Network requests go out through doRequest, which tracks each call by URL and
 * cancels every tracked call in onDestroy. Each outcome becomes a string code for doItInUIThread,
 * which turns known codes into onStatusChange cases that show toasts, reset the token or open the
 * login screen. addTask runs one Callable on a single-thread TaskQueue and posts its result
 * through the shared handler to doTaskCallBackInUI.
 */
package com.telvibex.tmt.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.App;
import com.telvibex.tmt.AppTokenManager;
import com.telvibex.tmt.SwipeBack.SwipeBackActivity;
import com.telvibex.tmt.SwipeBack.SwipeBackLayout;
import com.telvibex.tmt.eventbus.DismissEvent;
import com.telvibex.tmt.firebase.FirebaseLogger;
import com.telvibex.tmt.http.HttpResponseHandler;
import com.telvibex.tmt.http.HttpUtils;
import com.telvibex.tmt.listener.StatusListener;
import com.telvibex.tmt.listener.TaskCallback;
import com.telvibex.tmt.umeng.UmengEvents;
import com.telvibex.tmt.umeng.UmengSetup;
import com.telvibex.tmt.utils.DeviceUtils;
import com.telvibex.tmt.utils.DialogUtils;
import com.telvibex.tmt.utils.ImmersiveUtils;
import com.telvibex.tmt.utils.KeyboardUtils;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.TaskQueue;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.wedget.crouton.Crouton;
import com.telvibex.tmt.wedget.crouton.Style;
import com.telvibex.tmt.wedget.slideingactivity.SlidingActivityUtils;
import com.bumptech.glide.Glide;
import com.bravetra.fine.utils.klog.KLog;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.technow.tmt.R;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import okhttp3.Call;
import okhttp3.Request;

public class BaseActivity extends SwipeBackActivity implements ActivityCallback, TaskCallback, StatusListener,
        FloatingActionMenu.MenuStateChangeListener {

    protected static final int DEFAULT_RETRY_COUNT = 3;

    public static final int DEFAULT_DELAY_MILLIS = 1 * 1000;

    public static final int STATE_IDLE = 0;

    public static final int STATE_LOADING = 1;

    public static final int STATE_LOADED = 2;

    public static final int STATE_EMPTY = 3;

    public static final int CODE_NONE = 0;

    public static final int CODE_ONE = 1;

    public static final int CODE_TWO = 2;

    public static final int CODE_THREE = 3;

    public static final int CODE_FOUR = 4;

    /**
     * Passed to doTaskCallBackInUI, with a null object, when the finished queue's result map has
     * nothing under the task's name.
     */
    protected static final String TASK_NAME_NULL = "task_name_null";

    /**
     * Replaced on every addTask call, so only the most recently started queue is referenced here.
     */
    protected TaskQueue taskManager;

    /**
     * Created lazily by the first showProgressDialog and then reused, so
     * setOnProgressCancelListener does nothing before that first call.
     */
    private Dialog progressDialog;

    private boolean needBackGesture = false;

    protected SwipeBackLayout swipeBackLayout;

    /**
     * In-flight calls keyed by URL; a second request to the same URL overwrites the entry, so
     * onDestroy can only cancel the newest call for each URL.
     */
    protected HashMap<String, Call> requestCalls = new HashMap<String, Call>();

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * runnables posted here run on that thread.
     */
    protected Handler handler = new Handler();

    /**
     * 滑动方向
     */
    public int getSupportSlideEdge() {
        // Passed unchanged to setEdgeTrackingEnabled in onCreate; subclasses override it to pick
        // the swipe-back edges.
        return 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UmengSetup.onAppStart(getApplicationContext());
        // Kept in a field so subclasses can adjust the swipe-back layout after onCreate.
        swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEdgeTrackingEnabled(getSupportSlideEdge());
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (needBackGesture) {

        }

        return super.dispatchTouchEvent(ev);
    }

    public void setNeedBackGesture(boolean mNeedBackGesture) {
        this.needBackGesture = mNeedBackGesture;
    }

    public void showProgressDialog() {
        // Any exception from creating or showing the dialog is printed and swallowed, so callers
        // never see a failure here.
        try {
            if (progressDialog == null) {
                progressDialog = DialogUtils.createLoadingDialog(this);
            }
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnProgressCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        if (progressDialog != null) {
            progressDialog.setOnCancelListener(onCancelListener);
        }
    }


    public void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShow() {
        try {
            // Yields true only when the dialog exists and is visible; an exception also ends in
            // false.
            if (progressDialog != null && progressDialog.isShowing()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public void openActivity(Class<?> pClass) {
        // Delegates with no extras and request code 0.
        openActivity(pClass, null, 0);
    }

    public void openActivityForResult(Class<?> pClass, int requestCode) {
        openActivity(pClass, null, requestCode);
    }

    public void openActivity(Class<?> pClass, Bundle pBundle,
                             int requestCode) {
        // Extras are copied in only when a bundle is given, and the start goes through
        // SlidingActivityUtils rather than startActivity.
        Intent intent = new Intent(this, pClass);
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        SlidingActivityUtils.startPreviewActivity(
                this, intent, requestCode);
    }

    public void openActivity(Class<?> pClass, Bundle pBundle,
                             int requestCode, boolean isDialog) {
        Intent intent = new Intent(this, pClass);
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }

        // Same as the three-argument form, with isDialog forwarded to the helper.
        SlidingActivityUtils.startPreviewActivity(
                this, intent, requestCode, isDialog);


    }

    public void getActiviyRewardShareInfo(String src) {


    }

    public boolean hasNetWork() {
        return HttpUtils.isNetworkAvailable(this);
    }


    public void showShortToast(String pMsg) {
        ToastUtils.showMessage(this, pMsg);
    }

    public void showCustomToast(String pMsg) {
        // The crouton is attached to the view with id toast_content in this activity's layout but
        // built with the application context.
        Crouton.makeText(App.getApp(), pMsg, Style.CUSTOM,
                (ViewGroup) findViewById(R.id.toast_content)).show();
    }


    public void showCustomToast(int rsId) {
        Crouton.makeText(App.getApp(), rsId, Style.CUSTOM,
                (ViewGroup) findViewById(R.id.toast_content)).show();
    }

    public void showCustomToast(int rsId, String text) {
        Crouton.makeText(App.getApp(), rsId, text, Style.CUSTOM,
                (ViewGroup) findViewById(R.id.toast_content)).show();
    }


    @Override
    public void finish() {
        // The transition override comes after super.finish: no enter animation and slide_right_out
        // as the exit.
        super.finish();
        actityAnim();

    }

    public void actityAnim() {
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    public void doBack(View v) {
        onBackPressed();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (Build.VERSION.SDK_INT < 5 && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Static helper that uses plain startActivity, with no extras and no sliding helper.
     */
    public static void goToIntent(Context activity, Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        activity.startActivity(intent);
    }

    @Override
    public void onViewChanged() {
        // ButterKnife looks up views in the current layout, so this callback only binds views once
        // a content view has been set; immersive mode is applied afterward.
        ButterKnife.bind(this);
        applyImmersiveMode();
    }

    protected void applyImmersiveMode() {
        // Immersive mode needs both device support and a non-null top view; otherwise disable
        // receives whatever the two getters return, which in this class is null for both.
        if (DeviceUtils.canImmersive() && getImmersiveTopView() != null) {
            ImmersiveUtils.immersive(this, getImmersiveTopView(), getImmersiveBottomView(), false);
        } else {
            ImmersiveUtils.disable(getImmersiveTopView(), getImmersiveBottomView());
        }
    }

    protected View getImmersiveTopView() {
        return null;
    }

    protected View getImmersiveBottomView() {
        return null;
    }

    protected float getBackgroundAlpha() {
        return 0;
    }

    protected int getTitleBarOffset() {
        return 0;
    }

    @Override
    public boolean initView() {
        return true;
    }

    @Override
    public boolean init() {
        return true;
    }


    public void doRequest(String url, Map<String, String> param,
                          final int requestCode, boolean addToken) {
        // A null URL is dropped without any callback; otherwise the request goes ahead without
        // requiring login.
        if (url != null) {
            doRequest(url, param, requestCode, addToken, false);
        }
    }

    protected void doRequest(final String url, Map<String, String> param,
                             final int requestCode, boolean addToken, boolean needLogin) {
        // Checks run in the order network, token, login. When offline, code "3" goes to
        // onStatusChange(6), the no-network toast. With addToken set and an empty token, "20001"
        // goes to onStatusChange(1, requestCode), which resets the token. If login is needed and
        // the user isn't logged in, "4" opens LoginActivity.
        if (hasNetWork()) {
            if (addToken && TextUtils.isEmpty(UserUtils.getAppToken())) {
                doItInUIThread(null, requestCode, "20001");
            } else if (needLogin && !UserUtils.isLogin()) {
                doItInUIThread(null, requestCode, "4");
            } else {
                // The one-element array lets the callbacks compare against the Call created after
                // them, so they remove the map entry only if it still holds this call and a newer
                // request to the same URL keeps its entry.
                final Call[] tracked = new Call[1];
                Call request = HttpUtils.getRequestData(true, url, this, param, new HttpResponseHandler() {
                    @Override
                    public void onFailure(Request request, IOException arg0) {
                        if (requestCalls.get(url) == tracked[0]) {
                            requestCalls.remove(url);
                        }
                        UmengEvents.umengNetError(BaseActivity.this, requestCode, "NETWORK_ERROR_CODE:" + arg0.getLocalizedMessage());
                        FirebaseLogger.firebaseNetError(BaseActivity.this, requestCode, "NETWORK_ERROR_CODE:" + arg0.getLocalizedMessage());
                        // A transport failure is logged to both analytics loggers and then
                        // reported as "1", which shows the network-error toast through
                        // onStatusChange(5).
                        doItInUIThread(null, requestCode, "1");
                    }

                    @Override
                    public void onSuccess(int statusCode, String result) {
                        if (requestCalls.get(url) == tracked[0]) {
                            requestCalls.remove(url);
                        }
                        try {
                            if (!StringUtils.isEmpty(result)) {
                                // A body with a "code" field passes the parsed object and that
                                // code on; for example, {"code":"20002"} reaches onStatusChange(2,
                                // requestCode), which shows the login-expired toast and posts a
                                // DismissEvent. Without the field, the raw body itself is passed
                                // as the code.
                                JSONObject js = JSONObject.parseObject(result);
                                String code = js.getString("code");
                                if (code != null) {
                                    doItInUIThread(js, requestCode, code);
                                } else {
                                    doItInUIThread(null, requestCode, result);
                                }
                            } else {
                                // Both an empty body and unparseable JSON are reported as "2",
                                // which the default doItInUIThread does not map, leaving them to
                                // subclass overrides.
                                doItInUIThread(null, requestCode, "2");
                            }
                        } catch (JSONException jsonException) {
                            UmengEvents.umengNetError(BaseActivity.this, requestCode, result);
                            FirebaseLogger.firebaseNetError(BaseActivity.this, requestCode, result);
                            doItInUIThread(null, requestCode, "2");
                        }
                    }
                });
                tracked[0] = request;
                // Registered under its URL so that onDestroy can cancel it.
                requestCalls.put(url, request);

            }
        } else {
            doItInUIThread(null, requestCode, "3");
        }
    }


    /**
     * 此方法如果该Activity没有重写的时候，可以使用默认实现
     *
     * @param result JSON数据
     * @param rs     请求的标记
     */
    @Override
    public boolean doItInUIThread(JSONObject result, int rs, String code) {
        // The result tells overrides whether the base handled the code; it is true only for
        // "20001", "20002", "4", "1" and "3", and false for anything else, including "2" and raw
        // bodies.
        boolean dealStatusChanged = true;
        if ("20001".equals(code)) {
            onStatusChange(1, rs);
        } else if ("20002".equals(code)) {
            onStatusChange(2, rs);
        } else if ("4".equals(code)) {
            onStatusChange(4);
        } else if ("1".equals(code)) {
            onStatusChange(5);
        } else if ("3".equals(code)) {
            onStatusChange(6);
        } else {
            dealStatusChanged = false;
        }
        return dealStatusChanged;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every tracked call is cancelled and the map cleared; removing callbacks with a null
        // token drops all pending posts, so queued task results never reach the destroyed
        // activity.
        Set<String> requestKeys = requestCalls.keySet();
        for (String requestKey : requestKeys) {
            Call request = requestCalls.get(requestKey);
            request.cancel();
        }
        requestCalls.clear();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public <T> void addTask(String taskName, Callable<T> task) {
        // Each call builds a fresh queue capped at one thread. When the queue finishes, the result
        // stored under taskName is posted to the handler, and a missing result is reported as
        // TASK_NAME_NULL. Exceptions from adding or starting are only logged.
        taskManager = new TaskQueue();
        try {
            taskManager.add(taskName, task);
            taskManager.setQueueFinishedCallback(new TaskQueue.QueueFinishedCallback() {
                @Override
                public void onFinished(final Map<String, Object> result) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Object obj = result.get(taskName);
                            if (obj != null) {
                                KLog.d(taskName + ":" + obj);
                                doTaskCallBackInUI(taskName, obj);
                            } else {
                                doTaskCallBackInUI(TASK_NAME_NULL, null);
                            }
                        }
                    });
                }
            });
            taskManager.setMaxConcurrentThreadCount(1);
            taskManager.start();
        } catch (Exception e) {
            KLog.e(e);
        }
    }

    @Override
    public void doTaskCallBackInUI(final String taskName, Object obj) {

    }

    /**
     * Meant for the main layout: a tap hides the soft keyboard from whichever view has focus.
     */
    protected View.OnClickListener mainLayoutClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onMainLayoutTouch();
        }
    };

    public void onMainLayoutTouch() {
        KeyboardUtils.hideSoftInput(getCurrentFocus(), this);
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onMenuOpened(FloatingActionMenu actionMenu) {

    }

    @Override
    public void onMenuClosed(FloatingActionMenu actionMenu) {

    }


    @Override
    public void onStatusChange(int changedStatus) {
        // Forwards with a null userObject.
        onStatusChange(changedStatus, null);
    }

    @Override
    public void onStatusChange(int changedStatus, Object userObject) {
        // Case 1 shows the network-error toast and resets the app token, case 2 shows the
        // login-expired toast and posts DismissEvent on the default EventBus, case 4 prompts and
        // opens LoginActivity, case 5 shows the network-error toast and case 6 the no-network one.
        // Every other value does nothing, and userObject is never read here.
        switch (changedStatus) {
            case 1:
                ToastUtils.showMessage(getApplicationContext(), R.string.toast_network_error);
                AppTokenManager.resetApptoken(getApplicationContext());
                break;

            case 2:
                ToastUtils.showMessage(getApplicationContext(), R.string.toast_login_expired);
                EventBus.getDefault().post(new DismissEvent());
                break;

            case 4:
                ToastUtils.showMessage(getApplicationContext(), R.string.bbclip_login_first);
                openActivity(LoginActivity.class);
                break;

            case 5:
                ToastUtils.showMessage(getApplicationContext(), R.string.toast_network_error);
                break;

            case 6:
                ToastUtils.showMessage(getApplicationContext(), R.string.toast_not_network);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Glide loads tied to this activity resume on return to the foreground.
        Glide.with(this).resumeRequests();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Glide loads tied to this activity are paused while it is not in the foreground.
        Glide.with(this).pauseRequests();
    }

}
