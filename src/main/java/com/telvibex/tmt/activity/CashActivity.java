/*
 * Runs a cash-out form. It reads the balance, page title, minimum amount and an optional stored
 * account and mobile from the launching Intent. On Next it validates the typed amount and payout
 * details, then starts CashDoneActivity with them. When that screen returns RESULT_OK, this one
 * also sets RESULT_OK and closes. With stored details, the account and mobile appear in clickable
 * text views that open TempEditPayInfoActivity, and its result is written back into payTmAccount,
 * payTmMobile and those views. Without stored details, the user types them into edit fields, and
 * Back asks for confirmation if anything was typed.
 */
package com.telvibex.tmt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.telvibex.tmt.sweetAlert.SweetAlertDialog;
import com.telvibex.tmt.utils.ScreenUtils;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.DialogUtils;
import com.technow.tmt.R;

public class CashActivity extends BaseActivity {
    /**
     * Request codes let onActivityResult tell the finish screen's result apart from the edit
     * screen's result.
     */
    private static final int REQUEST_CASH_DONE = 27;
    private static final int REQUEST_EDIT_PAY_INFO = 28;
    /**
     * The bound fields are filled by CashActivity$$ViewBinder and must stay non-private for it to
     * assign them.
     */
    @Bind(R.id.cash_back)
    ImageView mCashBack;
    @Bind(R.id.cash_title)
    TextView mCashTitle;
    @Bind(R.id.cash_balance)
    TextView mCashBalance;
    @Bind(R.id.cash_value)
    TextView mAvailableBalance;
    @Bind(R.id.cash_tips_text)
    TextView mCashBalanceTipsText;
    @Bind(R.id.input_cash_value_container)
    RelativeLayout mInputCashValueContainer;
    @Bind(R.id.input_edit_cash_value)
    EditText mInputEditCashValue;
    @Bind(R.id.pty_tm_name)
    TextView mPtyTmName;
    @Bind(R.id.input_pay_tm_container)
    RelativeLayout mInputPayTmContainer;
    @Bind(R.id.input_edit_pty_tm_value)
    EditText mInputEditPtyTmValue;
    @Bind(R.id.contacts_num_name)
    TextView mContactsNumName;
    @Bind(R.id.input_phone_num_container)
    RelativeLayout mInputPhoneNumContainer;
    @Bind(R.id.input_edit_mobile_number)
    EditText mInputEditMobileNumber;
    @Bind(R.id.show_pay_tm_account)
    TextView mShowPayTmAccount;
    @Bind(R.id.show_pay_tm_mobile)
    TextView mShowPayTMMobile;
    @Bind(R.id.btn_next)
    TextView mBtnNext;
    @Bind(R.id.cash_navi)
    View cash_navi;
    /**
     * The balance comes from the Intent and defaults to 0. With that default, every positive
     * amount fails the balance check in onClickNext.
     */
    private float userBalance;
    private String pageTitle;
    /**
     * This is the minimum amount allowed; it is 30 when the extra is absent.
     */
    private double cashValueLimit;
    /**
     * When true, the account and mobile are shown read-only; when false, they are typed in.
     */
    private boolean payTmAccountSupplied;
    /**
     * payTmAccount and payTmMobile are filled from the Intent, from an edit-screen result, or from
     * the form in onClickNext, whichever runs last.
     */
    private String payTmAccount;
    private String payTmMobile;
    private SweetAlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView is overridden below so that onViewChanged runs right after the layout is
        // set.
        setContentView(R.layout.activity_cash);

        Intent intent = getIntent();
        userBalance = intent.getFloatExtra("user_balance_value", 0);
        payTmAccountSupplied = intent.getBooleanExtra("user_supplied_pay_tm_account", false);
        pageTitle = intent.getStringExtra("page_title");
        cashValueLimit = intent.getDoubleExtra("user_input_cash_value_limit", 30d);

        if (payTmAccountSupplied) {
            payTmAccount = intent.getStringExtra("user_pay_tm_account");
            payTmMobile = intent.getStringExtra("user_pay_tm_mobile");

            // finish() only schedules the close, so initView still runs after this branch.
            if (StringUtils.isBlank(payTmAccount) || StringUtils.isBlank(payTmMobile)) {
                finish();
            }
        }

        // initView reads the fields set above, so it must come after the Intent is read.
        initView();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public boolean initView() {
        super.initView();

        // Concatenation formats the float, for example 120.5 becomes "120.5" and the default
        // becomes "0.0".
        mAvailableBalance.setText("" + userBalance);
        mCashBalanceTipsText.setText(getString(R.string.cash_balance_tips_text));
        mInputEditCashValue.setFocusable(true);
        mInputEditCashValue.setFocusableInTouchMode(true);
        mInputEditCashValue.requestFocus();
        mCashTitle.setText(pageTitle);

        // Only one pair is visible at a time: the edit fields when nothing is stored, the display
        // views when the details are supplied.
        if (payTmAccountSupplied) {
            mInputEditPtyTmValue.setVisibility(View.GONE);
            mInputEditMobileNumber.setVisibility(View.GONE);
            mShowPayTmAccount.setVisibility(View.VISIBLE);
            mShowPayTmAccount.setText(payTmAccount);
            mShowPayTMMobile.setVisibility(View.VISIBLE);
            mShowPayTMMobile.setText(payTmMobile);
        } else {
            mInputEditPtyTmValue.setVisibility(View.VISIBLE);
            mInputEditMobileNumber.setVisibility(View.VISIBLE);
            mShowPayTmAccount.setVisibility(View.GONE);
            mShowPayTMMobile.setVisibility(View.GONE);
        }

        // The cast requires cash_navi's parent to be a LinearLayout. The height is changed on the
        // existing params object, which sets it to the navigation bar height.
        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) cash_navi.getLayoutParams();
        params3.height = ScreenUtils.getNavigationBarHeight(this);

        return true;
    }


    @OnClick(R.id.show_pay_tm_account)
    void onPayTmAccountClicked() {
        Bundle bundle = new Bundle();
        bundle.putString("page_title", getString(R.string.cash_edit_pay_tm_account_title));
        // Type 0 marks the account. The edit screen echoes this type back, and onActivityResult
        // uses it to decide which value to replace.
        bundle.putInt("user_edit_pay_tm_info_type", 0);
        bundle.putString("user_edit_pay_tm_info_ITEM_TITLE", getString(R.string.cash_edit_pay_tm_account_item_title));
        bundle.putString("user_edit_pay_tm_info", payTmAccount);
        openActivity(TempEditPayInfoActivity.class, bundle, REQUEST_EDIT_PAY_INFO);
    }

    @OnClick(R.id.show_pay_tm_mobile)
    void onPayTmMobileClicked() {
        Bundle bundle = new Bundle();
        bundle.putString("page_title", getString(R.string.cash_edit_pay_tm_mobile_title));
        bundle.putString("user_edit_pay_tm_info_ITEM_TITLE", getString(R.string.cash_edit_pay_tm_mobile_item_title));
        // Type 1 marks the mobile number.
        bundle.putInt("user_edit_pay_tm_info_type", 1);
        bundle.putString("user_edit_pay_tm_info", payTmMobile);
        openActivity(TempEditPayInfoActivity.class, bundle, REQUEST_EDIT_PAY_INFO);
    }

    @OnClick(R.id.cash_back)
    void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // With stored details, nothing typed here can be lost, so Back leaves immediately.
        if (!payTmAccountSupplied) {
            // In input mode, the screen closes without asking only when the account, amount and
            // mobile fields are all blank.
            if (StringUtils.isBlank(mInputEditPtyTmValue.getText().toString()) && StringUtils.isBlank(mInputEditCashValue.getText().toString()) && StringUtils.isBlank(mInputEditMobileNumber.getText().toString())) {
                super.onBackPressed();
            } else {
                // Only the confirm button has a listener, and it finishes the activity. The cancel
                // text is empty and its listener is null.
                dialog = DialogUtils.showMessageDialog(this, getString(R.string.record_dialog_title), getString(R.string.cash_out_quit_tips_text), getString(R.string.record_dialog_exit), "", new SweetAlertDialog.OnSweetClickListenerAdapter() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        CashActivity.this.finish();
                    }
                }, null);
                dialog.show();
            }
        } else {
            super.onBackPressed();
        }
    }

    @OnClick(R.id.btn_next)
    void onClickNext() {
        // Checks run in a fixed order and stop at the first failure. With limit 30 and balance
        // 100, "12.5" fails parsing, "0" fails the minimum, "25" fails the limit with "30.0"
        // appended, "150" exceeds the balance, and "50" passes.
        String cashValue = mInputEditCashValue.getText().toString();
        if (StringUtils.isBlank(cashValue)) {
            ToastUtils.showMessage(this, getString(R.string.cash_out_edit_amount_empty_tips));
            mInputEditCashValue.requestFocus();
            return;
        }

        int cashValue2Int;
        try {
            // parseInt accepts only whole numbers, so decimals and values beyond int range land in
            // the catch.
            cashValue2Int = Integer.parseInt(cashValue);
        } catch (NumberFormatException e) {
            ToastUtils.showMessage(this, getString(R.string.cash_out_amount_value_input_error_tips));
            return;
        }

        if (cashValue2Int < 1) {
            ToastUtils.showMessage(this, getString(R.string.cash_out_amount_value_min_tips));
            mInputEditCashValue.requestFocus();
            return;
        }

        // The int is compared with a double, so a limit of 30.5 also rejects 30.
        if (cashValue2Int < cashValueLimit) {
            ToastUtils.showMessage(this, getString(R.string.cash_out_amount_value_limit) + cashValueLimit);
            mInputEditCashValue.requestFocus();
            return;
        }

        if (cashValue2Int > userBalance) {
            ToastUtils.showMessage(this, getString(R.string.cash_out_balance_exceed));
            mInputEditCashValue.requestFocus();
            return;
        }

        if (!payTmAccountSupplied) {
            payTmAccount = mInputEditPtyTmValue.getText().toString();
            if (StringUtils.isBlank(payTmAccount)) {
                ToastUtils.showMessage(this, getString(R.string.cash_out_pay_tm_account_empty_tips));
                mInputEditPtyTmValue.requestFocus();
                return;
            }

            payTmMobile = mInputEditMobileNumber.getText().toString();
            if (StringUtils.isBlank(payTmMobile)) {
                ToastUtils.showMessage(this, getString(R.string.cash_out_pay_tm_mobile_empty_tips));
                mInputEditMobileNumber.requestFocus();
                return;
            }

            // Only the character count is checked here: 10 or 11 characters pass.
            if (payTmMobile.length() != 10 && payTmMobile.length() != 11) {
                ToastUtils.showMessage(this, getString(R.string.login_phone_count));
                mInputEditMobileNumber.requestFocus();
                return;
            }
        } else {
            // The display views stay in sync with the fields through onActivityResult, so reading
            // them gives the latest edited values.
            payTmAccount = mShowPayTmAccount.getText().toString();
            payTmMobile = mShowPayTMMobile.getText().toString();
        }

        Bundle bundle = new Bundle();
        bundle.putString("page_title", getString(R.string.cash_done_title));
        // The raw text is passed on, not the parsed int, so "050" reaches the next screen as
        // "050".
        bundle.putString("user_input_cash_value", cashValue);
        bundle.putString("user_pay_tm_account", payTmAccount);
        bundle.putString("user_pay_tm_mobile", payTmMobile);
        openActivity(CashDoneActivity.class, bundle, REQUEST_CASH_DONE);
    }


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from either screen are ignored.
        if (RESULT_OK == resultCode) {
            if (requestCode == REQUEST_CASH_DONE) {
                // Success is passed back to this activity's caller before closing.
                setResult(RESULT_OK);
                finish();
            } else if (requestCode == REQUEST_EDIT_PAY_INFO) {
                Bundle extras = data.getExtras();
                if (null != extras) {
                    int type = extras.getInt("user_edit_pay_tm_info_type");
                    String payTmInfo = extras.getString("user_edit_pay_tm_info");
                    // A blank returned value leaves the current account or mobile unchanged.
                    if (!StringUtils.isBlank(payTmInfo)) {
                        // getInt returns 0 when the key is missing, so a result without a type is
                        // treated as an account edit.
                        if (type == 0) {
                            payTmAccount = payTmInfo;
                            mShowPayTmAccount.setText(payTmInfo);
                        } else if (type == 1) {
                            mShowPayTMMobile.setText(payTmInfo);
                            payTmMobile = payTmInfo;
                        }
                    }
                }
            }
        }


    }
}
