/*
 * Shows the confirmation screen for a cash withdrawal, using the amount, account and mobile passed
 * in the launching Intent. The confirm tap sends a cash-out request under id 67. doItInUIThread
 * receives the reply and hands a "200" to onStatusChange. That method broadcasts a WalletInfo
 * event, records the success time and finishes with RESULT_OK.
 */
package com.telvibex.tmt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.eventbus.WalletInfo;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.utils.StorageUtils;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.utils.FileUtils;
import com.bravetra.fine.utils.klog.KLog;
import com.technow.tmt.R;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class CashDoneActivity extends BaseActivity {
    /**
     * Status value that doItInUIThread hands to onStatusChange when the cash-out reply code is
     * "200".
     */
    private static final int CASH_OUT_SUCCESS_STATUS = 10002;
    private static final int CLICK_INTERVAL_MS = 1000;

    @Bind(R.id.cash_value)
    TextView mTopShowCashValue;

    @Bind(R.id.cash_tips_text)
    TextView mCashTipsText;

    @Bind(R.id.show_cash_value)
    TextView mShowCashBalance;

    @Bind(R.id.show_pay_tm_account)
    TextView mShowPayTmAccount;

    @Bind(R.id.show_pay_tm_mobile)
    TextView mShowPayTmMobile;

    @Bind(R.id.cash_title)
    TextView mCashDoneTitle;

    /**
     * Copied from the launching Intent in onCreate and shown by initView; cashValue, payTmAccount
     * and payTmMobile are also sent with the request and placed in the WalletInfo event.
     */
    private String pageTitle;
    private String cashValue;
    private String payTmAccount;
    private String payTmMobile;

    private long lastClickTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_done);
        Intent intent = getIntent();
        pageTitle = intent.getStringExtra("page_title");
        cashValue = intent.getStringExtra("user_input_cash_value");
        payTmAccount = intent.getStringExtra("user_pay_tm_account");
        payTmMobile = intent.getStringExtra("user_pay_tm_mobile");
        // Any blank amount, account or mobile closes the screen, but finish() does not return from
        // onCreate, so initView below still runs and fills the views.
        if (StringUtils.isBlank(cashValue)
                || StringUtils.isBlank(payTmAccount)
                || StringUtils.isBlank(payTmMobile)) {
            finish();
        }
        initView();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public boolean initView() {
        mCashDoneTitle.setText(pageTitle);
        mTopShowCashValue.setText(cashValue);
        mCashTipsText.setText(getString(R.string.with_draw_cash_tips_text));
        mShowCashBalance.setText(cashValue);
        mShowPayTmAccount.setText(payTmAccount);
        mShowPayTmMobile.setText(payTmMobile);
        return true;
    }

    @OnClick(R.id.cash_back)
    void onBackClicked() {
        onBackPressed();
    }

    @OnClick(R.id.btn_sure)
    void onBtnSureCLick() {
        // When the base class's isShow() is true, the tap is ignored before the debounce timestamp
        // is touched.
        if (isShow()) {
            return;
        }
        long click = System.currentTimeMillis();
        // Example: with lastClickTime 5000, a tap at 5400 gives a gap of 400, which is under 1000,
        // so it is dropped; a tap at 6200 is accepted and becomes the new lastClickTime.
        if ((click - lastClickTime) < CLICK_INTERVAL_MS) {
            // A negative gap means the wall clock moved backwards; resetting lastClickTime to the
            // earlier time keeps later taps from being blocked until the clock catches up with the
            // old value.
            if (click < lastClickTime) {
                lastClickTime = click;
            }
            return;
        } else {
            lastClickTime = click;
        }
        // Both local failures reuse request id 67 with a made-up code, "20001" for a missing app
        // token and "3" for no network, so doItInUIThread and its base class handle them like a
        // server reply.
        if (hasNetWork()) {
            String token = UserUtils.getAppToken();
            if (TextUtils.isEmpty(token)) {
                doItInUIThread(null, 67, "20001");
            } else {
                // The progress dialog opened here is dismissed in case 67 of doItInUIThread,
                // whatever the outcome.
                showProgressDialog();
                doRequest(ApiParams.cashOutUrl,
                        ApiParams.cashOutParam(token, UserUtils.getAuthToken(), UserUtils.getAuthUserId(),
                                cashValue, payTmAccount, payTmMobile),
                        67, false);
            }
        } else {
            doItInUIThread(null, 67, "3");
            return;
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChanged();
    }

    /**
     * @param content      请求回来的内容
     * @param requestId    请求的 requestID
     * @param responseCode 请求的returnCode
     */
    @Override
    public boolean doItInUIThread(JSONObject content, int requestId, String responseCode) {
        // result tells whether the base class already dealt with the code; only when it did not
        // does a non-200 reply show the generic failure toast here.
        boolean result = super.doItInUIThread(content, requestId, responseCode);
        switch (requestId) {
            case 67:
                dismissProgressDialog();
                if ("200".equals(responseCode)) {
                    onStatusChange(CASH_OUT_SUCCESS_STATUS, content);
                } else {
                    if (!result) {
                        // 如果未能处理， 则表示需要自己处理
                        ToastUtils.showMessage(this, R.string.cash_out_fail_tips);
                    }
                }
                break;
        }
        // Returns true for every request id, including ids this switch does not handle.
        return true;
    }

    @Override
    public void onStatusChange(int status, Object userObject) {
        super.onStatusChange(status, userObject);
        switch (status) {
            case CASH_OUT_SUCCESS_STATUS:
                // A missing "data" object makes getJSONObject return null so that the next call
                // throws; that and any other exception is caught below and shown as a failure
                // toast without closing the screen. A missing cashOut or balance reads as 0.
                JSONObject retBufferJSONObject = (JSONObject) userObject;
                try {
                    JSONObject dataObject = retBufferJSONObject.getJSONObject("data");
                    int cashOut = dataObject.getIntValue("cashOut");
                    int balance = dataObject.getIntValue("balance");
                    // 发出广播
                    WalletInfo eventBusData = new WalletInfo(balance,
                            cashOut,
                            payTmAccount,
                            payTmMobile);
                    EventBus.getDefault().post(eventBusData);
                    ToastUtils.showMessage(this, getString(R.string.cash_out_success_tips));
                    long cashCurrentTimeInMillis = System.currentTimeMillis();
                    // The same millisecond timestamp is kept through UserUtils and, when external
                    // storage exists, written as text to a fixed hidden file; a failed write is
                    // only logged and does not stop the success flow.
                    UserUtils.setLastCashOutSuccessTimeStamp(cashCurrentTimeInMillis);
                    // 同时写入到SD卡
                    if (StorageUtils.isExistSdcard(this)) {
                        String savePath = StorageUtils.getNormalSDCardPath()
                                + File.separator
                                + ".bbclip/.9a0723bd407eea014ef292468f4e8aa8.data";
                        // 写到SD卡
                        boolean writed = FileUtils.writeFileFromString(savePath,
                                "" + cashCurrentTimeInMillis,
                                false);
                        if (!writed) {
                            KLog.e("Save UniqueId To SDCard ERROR");
                        }
                    }
                    // OK RETURN 关闭
                    setResult(RESULT_OK);
                    finish();
                } catch (Exception e) {
                    KLog.e(e);
                    ToastUtils.showMessage(this, R.string.cash_out_fail_tips);
                }
                break;
            default:
                // 提现失败
                ToastUtils.showMessage(this, R.string.cash_out_fail_tips);
                break;
        }
    }
}
