/*
 * Shows the user's wallet: earned, balance and withdrawn totals, a paged list of transaction
 * records and a withdraw entry point. onCreate binds views, configures the list and refresh layout
 * in initView, then sends the first records request under code 75. doItInUIThread receives each
 * response, replaces or appends records, takes account info from a first-page response, redraws
 * the totals and withdraw button and resets the loading state. accountInfo and the cached
 * payTmAccount/payTmMobile pair are shared by the withdraw check, the rules dialog and the account
 * screen, and onActivityResult writes account edits back into both. Withdrawal is allowed only
 * above a minimum balance and subject to a last cash-out timestamp read from UserUtils or, when
 * that gives 0, from a file on external storage.
 */
package com.telvibex.tmt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.adapter.WalletRecordAdapter;
import com.telvibex.tmt.bean.wallet.WalletBean;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.http.json.ResponseJsonParser;
import com.telvibex.tmt.indicator.AVLoadingIndicatorView;
import com.telvibex.tmt.initview.material.MaterialRefreshLayout;
import com.telvibex.tmt.initview.material.MaterialRefreshListener;
import com.telvibex.tmt.user.TimelineDecoration;
import com.telvibex.tmt.utils.DateUtils;
import com.telvibex.tmt.utils.FileUtils;
import com.telvibex.tmt.utils.StorageUtils;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.bravetra.fine.utils.klog.KLog;
import com.technow.tmt.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WalletActivity extends BaseActivity{
    /**
     * Only REQUEST_CODE_ACCOUNT is acted on in onActivityResult; a result coming back from the
     * cash screen is ignored.
     */
    private static final int REQUEST_CODE_ACCOUNT = 27;
    private static final int REQUEST_CODE_CASH = 26;
    /**
     * These ids must match the generated binder, which assigns the package-private fields
     * directly.
     */
    @Bind(R.id.tag_bar_name)
    TextView tvTitle;
    @Bind(R.id.image_right)
    ImageView tvTitleRight;
    @Bind(R.id.back)
    ImageView mImageBack;

    @Bind(R.id.wallet_rules)
    ImageView tvWalletRules;

    @Bind(R.id.earned)
    TextView tvEarned;
    @Bind(R.id.balance)
    TextView tvBalance;
    @Bind(R.id.withdraw)
    TextView tvWithdraw;

    @Bind(R.id.swipe_container)
    MaterialRefreshLayout swipeLayout;

    @Bind(R.id.recycle_list)
    RecyclerView mRecyclerView;

    @Bind(R.id.user_progress)
    AVLoadingIndicatorView user_progress;

    @Bind(R.id.data_error)
    LinearLayout mLoadingDataError;

    @Bind(R.id.activity_tips)
    LinearLayout mActivityTips;

    /**
     * The background swaps between enabled and disabled images, but clicks reach onClickWalletOut
     * in either state.
     */
    @Bind(R.id.bt_withdraw)
    TextView mWithdrawButon;

    /**
     * This list is handed to the adapter and then changed in place with clear and addAll, so the
     * adapter always sees the same instance.
     */
    private List<WalletBean.WalletRecords> records;
    private WalletRecordAdapter recordAdapter;
    /**
     * Stays null until a response carries first-page data; the balance, withdraw and rules paths
     * all check for null.
     */
    private WalletBean.WalletAccountInfo accountInfo;

    /**
     * Passed as the offset argument of the next load-more request. It becomes 1 after the initial
     * load or a refresh and grows by one for each further non-empty page, e.g. the initial load
     * gives 1 and two load-mores give 3.
     */
    private int pageIndex = 0;
    private int pageSize = 20;
    /**
     * Set by onRefresh and cleared by onRefreshLoadMore; doItInUIThread reads it to choose between
     * replacing and appending records.
     */
    private boolean isRefreshing = false;
    private boolean isLastPage = false;
    private Dialog rulesDialog;

    /**
     * Cached copies of the account fields, filled from accountInfo in updateBalanceViews and from
     * the account screen's result; onClickWalletOut reads these rather than accountInfo.
     */
    private String payTmAccount;
    private String payTmMobile;

    /**
     * Because the overridden setContentView has already bound the fields, initView can use them.
     * The first load uses pageIndex 0 with isRefreshing false, so its records are appended.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        initView();
        loadRecords(pageIndex, pageSize);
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
        tvTitle.setText(getString(R.string.wallet_title));
        tvTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The account screen receives the existing account only when both account and
                // mobile are non-blank; otherwise it is told none is supplied.
                if (accountInfo != null && !StringUtils.isBlank(accountInfo.getPayTM()) && !StringUtils.isBlank(
                        accountInfo.getPayTMMobile())) {
                    bundle.putBoolean("user_supplied_pay_tm_account", true);
                    bundle.putString("user_pay_tm_account", accountInfo.getPayTM());
                    bundle.putString("user_pay_tm_mobile", accountInfo.getPayTMMobile());
                } else {
                    bundle.putBoolean("user_supplied_pay_tm_account", false);
                }

                openActivity(AccountManagementActivity.class, bundle, REQUEST_CODE_ACCOUNT);
            }
        });
        mImageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // records must exist before the adapter is built, since the adapter is given this same
        // list.
        records = new ArrayList<WalletBean.WalletRecords>();
        recordAdapter = new WalletRecordAdapter(this, records);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);    // 创建布局管理
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);    // 设置为垂直布局,这也是默认的
        mRecyclerView.setLayoutManager(layoutManager);    // 设置布局管理器
        mRecyclerView.setHasFixedSize(true);    // 如果可以确定每个item的高度是固定的,设置这个选项可以提高性能
        mRecyclerView.addItemDecoration(new TimelineDecoration(this));  //时间点
        mRecyclerView.setAdapter(recordAdapter);    // 设置Adapter

        // Both gestures stay off until the first response; updateLoadState then enables load-more,
        // and enables refresh only when records exist.
        swipeLayout.setCanLoadMore(false);
        swipeLayout.setCanRefresh(false);
        swipeLayout.setProgressFooterViewSize(60);
        swipeLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Restart from the first page. The list is cleared and the page moved only once that
                // page actually returns records.
                isRefreshing = true;
                loadRecords(0, pageSize);
            }

            @Override
            public void onfinish() {
                swipeLayout.finishRefresh();
                swipeLayout.finishRefreshLoadMore();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                isRefreshing = false;
                loadRecords(pageIndex, pageSize);
            }
        });

        // The indicator stays visible until updateLoadState hides it after the response is
        // handled.
        user_progress.setVisibility(View.VISIBLE);
        updateBalanceViews();
        return true;
    }

    /**
     * Shows totals from accountInfo or "--" placeholders, refreshes the cached account pair, shows
     * or hides the activity tips, and then recomputes the withdraw button.
     */
    private void updateBalanceViews() {
        if (accountInfo != null) {
            payTmAccount  = accountInfo.getPayTM();
            payTmMobile = accountInfo.getPayTMMobile();

            tvEarned.setText(String.valueOf(accountInfo.getCashInTotal()));
            tvBalance.setText(String.valueOf(accountInfo.getBalance()));
            tvWithdraw.setText(String.valueOf(Math.abs(accountInfo.getCashOut())));  //取绝对值

            // A null list and an empty list both hide the tips.
            if (accountInfo.getActivityData() != null && accountInfo.getActivityData().size() > 0) {
                mActivityTips.setVisibility(View.VISIBLE);
            } else {
                mActivityTips.setVisibility(View.GONE);
            }

        } else {
            tvEarned.setText("--");
            tvBalance.setText("--");
            tvWithdraw.setText("--");
            mActivityTips.setVisibility(View.GONE);
        }

        // This runs in both branches, so a null accountInfo always ends with the disabled
        // background.
        boolean isEnable = canCashOut();
        updateWithdrawButton(isEnable);

    }

    @OnClick(R.id.wallet_rules)
    public void onClickWalletRules(View v) {
        showRulesDialog();

    }

    /**
     * Repeats the checks in canCashOut but reports each failure by toast, and opens the cash
     * screen only when all checks pass.
     */
    @OnClick(R.id.bt_withdraw)
    public void onClickWalletOut(View v) {
        // The balance is checked first; a balance below the minimum shows the tip with the minimum
        // amount appended.
        if ((accountInfo != null) && (accountInfo.getBalance() < accountInfo.getAllowCashOutNum())) {
            ToastUtils.showMessage(this,
                                   getString(R.string.balance_not_enough_tips) + accountInfo.getAllowCashOutNum());
        } else if (accountInfo == null) {
            ToastUtils.showMessage(this, R.string.toas_no_content_wallet);

        } else {
            //提现限制
            long lastCashOutSuccessTimeStamp = UserUtils.getLastCashOutSuccessTimeStamp();
            // A 0 from UserUtils counts as nothing recorded, so the file is read instead; blank
            // content leaves the timestamp at 0.
            if (lastCashOutSuccessTimeStamp == 0) {
                String content = FileUtils.readFile2String(StorageUtils.getNormalSDCardPath() + File.separator
                        + ".bbclip/.9a0723bd407eea014ef292468f4e8aa8.data", "UTF-8");
                // Content that cannot be parsed ends the click after a log entry and gives the
                // user no message.
                try {
                    if (!StringUtils.isBlank(content)) {
                        lastCashOutSuccessTimeStamp = Long.parseLong(content);
                    }
                } catch (NumberFormatException e) {
                    KLog.e(e);

                    return;
                }
            }

            // The request is blocked only when a positive timestamp exists and
            // DateUtils.isThandays(timestamp, 5) is false; 0 or a negative value lets it through.
            if (lastCashOutSuccessTimeStamp > 0 && !DateUtils.isThandays(lastCashOutSuccessTimeStamp, 5)) {
                ToastUtils.showMessage(this, R.string.cash_out_success_time_limits);
                return;
            }

            Bundle bundle = new Bundle();
            // The cash screen gets the balance and also the minimum, which it receives under the
            // key for its input limit.
            if (accountInfo != null) {
                bundle.putFloat("user_balance_value", accountInfo.getBalance());
                bundle.putDouble("user_input_cash_value_limit", accountInfo.getAllowCashOutNum());
            } else {
                bundle.putFloat("user_balance_value", 0);
            }

            // The account details come from the cached pair, so an edit returned from the account
            // screen is used before the next reload.
            if (StringUtils.isBlank(payTmAccount) || StringUtils.isBlank(payTmMobile)) {
                bundle.putBoolean("user_supplied_pay_tm_account", false);
            } else {
                bundle.putBoolean("user_supplied_pay_tm_account", true);
                bundle.putString("user_pay_tm_account", payTmAccount);
                bundle.putString("user_pay_tm_mobile", payTmMobile);
            }

            bundle.putString("page_title", getString(R.string.cash_title));

            openActivity(CashActivity.class, bundle, REQUEST_CODE_CASH);

        }

    }

    /**
     * Returns false when there is no accountInfo, when the balance is below the minimum, or when
     * the file can't be parsed. Otherwise it returns true when no last cash-out is known or
     * isThandays(timestamp, 5) holds.
     */
    private boolean canCashOut() {
        // Example: the balance meets the minimum, UserUtils gives 0 and the file is blank, so the
        // timestamp stays 0 and the method returns true.
        boolean isEnable = false;
        if (accountInfo != null && accountInfo.getBalance() < accountInfo.getAllowCashOutNum()) {  //是否支持提现
            isEnable = false;
        } else if (accountInfo != null) {
            long lastCashOutSuccessTimeStamp = UserUtils.getLastCashOutSuccessTimeStamp();
            // This is the same fallback as in onClickWalletOut. If only one copy is changed, the
            // button background and the click outcome can disagree.
            if (lastCashOutSuccessTimeStamp == 0) {
                String content = FileUtils.readFile2String(StorageUtils.getNormalSDCardPath() + File.separator
                        + ".bbclip/.9a0723bd407eea014ef292468f4e8aa8.data", "UTF-8");
                try {
                    if (!StringUtils.isBlank(content)) {
                        lastCashOutSuccessTimeStamp = Long.parseLong(content);
                    }
                } catch (NumberFormatException e) {
                    KLog.e(e);

                    return isEnable;
                }
            }

            if (lastCashOutSuccessTimeStamp <= 0 || DateUtils.isThandays(lastCashOutSuccessTimeStamp, 5)) {
                isEnable = true;
            }

            else {
                isEnable = false;
            }
        }
        return isEnable;
    }


    /**
     * Runs after every response, whether it succeeded or failed. It shows the error layout and
     * blocks pull-to-refresh while the list is empty, always re-enables load-more, hides the
     * progress indicator and stops both animations.
     */
    private void updateLoadState() {
        if (records.size() > 0) {
            swipeLayout.setCanRefresh(true);
            mLoadingDataError.setVisibility(View.GONE);
        } else {
            swipeLayout.setCanRefresh(false);
            mLoadingDataError.setVisibility(View.VISIBLE);

        }
        swipeLayout.setCanLoadMore(true);
        user_progress.setVisibility(View.GONE);
        swipeLayout.finishRefresh();
        swipeLayout.finishRefreshLoadMore();
    }

    /**
     * Sends the records request with the app token, user id and session token under request code
     * 75; the response is handled in doItInUIThread.
     */
    private void loadRecords(int offset, int limitSize) {
        String token = UserUtils.getAppToken();
        String sessionToken = UserUtils.getAuthToken();
        String userId = UserUtils.getAuthUserId();

        doRequest(ApiParams.transactionRecordsV2Url,
                  ApiParams.getTransactionRecords(token, userId, sessionToken, offset, limitSize),
                  75, true, true);
    }

    /**
     * Only request code 75 is handled, but updateLoadState runs afterwards for any code.
     */
    @Override
    public boolean doItInUIThread(JSONObject content, int requestCode, String retCode) {
        switch (requestCode) {
            case 75:
                if ("200".equals(retCode)) {
                    WalletBean walletBean = ResponseJsonParser.instance().readJsonWalletBean(content);
                    if (walletBean != null && walletBean.getContent() != null
                            && walletBean.getContent().size() > 0) {
                        if (isRefreshing) {
                            records.clear();
                        }
                        // After a refresh the next load-more starts at 1; otherwise pageIndex
                        // moves forward by one, e.g. 2 becomes 3.
                        pageIndex = isRefreshing ? 1 : pageIndex + 1;
                        isLastPage = walletBean.getLast();
                        records.addAll(walletBean.getContent());
                        recordAdapter.notifyDataSetChanged();
                    }

                    // Account info is taken only from a response flagged as first. When that data
                    // is absent, the previous accountInfo is kept.
                    if (walletBean != null && walletBean.getFirst() && walletBean.getFirstPageData() != null) {
                        accountInfo = walletBean.getFirstPageData();
                    }

                    // Runs on every 200 response, even when no records arrived, so the totals and
                    // the withdraw state are recomputed.
                    updateBalanceViews();

                } else if ("1".equals(retCode)) {
                    ToastUtils.showMessage(getApplicationContext(), R.string.toast_network_error);
                } else if ("2".equals(retCode)) {
                    ToastUtils.showMessage(getApplicationContext(), R.string.upload_get_awstoken_fail);
                } else if ("3".equals(retCode)) {
                    ToastUtils.showMessage(getApplicationContext(), R.string.toast_not_network);
                } else if ("4".equals(retCode)) {
                    ToastUtils.showMessage(getApplicationContext(), R.string.toast_login_expired);
                } else {
                    ToastUtils.showMessage(getApplicationContext(), R.string.toast_network_error);
                }
                break;
        }
        updateLoadState();
        return true;
    }

    /**
     * Only the background image changes; the view stays clickable in both states.
     */
    private void updateWithdrawButton(boolean isEnable) {
        if (isEnable) {
            mWithdrawButon.setBackgroundResource(R.mipmap.withdraw_enable);
        } else {
            mWithdrawButon.setBackgroundResource(R.mipmap.withdraw_disable);
        }
    }

    //rules dialog
    private void showRulesDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.rewarddialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.wallet_rules_dialog, null);
        rulesDialog = builder.create();
        rulesDialog.show();
        rulesDialog.getWindow().setContentView(view);
        rulesDialog.getWindow().setGravity(Gravity.CENTER);
        rulesDialog.setCanceledOnTouchOutside(true);
        rulesDialog.setCancelable(true);
        TextView text_view = (TextView) view.findViewById(R.id.rule_text_view);
        // Without accountInfo the text keeps whatever the layout defines.
        if (accountInfo != null) {
            text_view.setText(accountInfo.getWalletInstructions());
        }
        ImageView btn_cancel = (ImageView) view.findViewById(R.id.iv_close_rules);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rulesDialog.dismiss();
            }
        });
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK
                && requestCode == REQUEST_CODE_ACCOUNT) {
            Bundle extras = data.getExtras();
            // A result that carries no extras leaves everything unchanged.
            if (extras != null) {
                payTmAccount = extras.getString("user_pay_tm_account");
                payTmMobile = extras.getString("user_pay_tm_mobile");
                if (accountInfo != null) {
                    accountInfo.setPayTM(payTmAccount);
                    accountInfo.setPayTMMobile(payTmMobile);
                }
            }

        }
    }
}
