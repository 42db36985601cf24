/*
 * Lets the user edit a payment account name and phone number and save them to the server. onCreate
 * reads the starting values from the launching intent. initView fills the fields and keeps save
 * enabled only while the trimmed text differs from those values. btn_save validates the input and
 * sends an update request with task code 69, and doItInUIThread handles the reply by storing the
 * new values, posting a UserEvent and returning them as the activity result. Back or cancel with
 * unsaved changes shows a confirmation dialog instead of closing.
 */
package com.telvibex.tmt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.AppTokenManager;
import com.telvibex.tmt.bean.user.UserModel;
import com.telvibex.tmt.eventbus.UserEvent;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.http.json.ResponseJsonParser;
import com.telvibex.tmt.sweetAlert.SweetAlertDialog;
import com.telvibex.tmt.utils.DialogUtils;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.view.EditTextWithDel;
import com.telvibex.tmt.view.MainRelativeLayout;
import com.technow.tmt.R;

import org.greenrobot.eventbus.EventBus;

public class AccountManagementActivity extends BaseActivity {
    @Bind(R.id.statusbar_color_view)
    View mStatusBarColorView;
    @Bind(R.id.navbar_color_view)
    View mNavBarColorView;
    @Bind(R.id.account_management_phone_edit)
    EditTextWithDel account_management_phone_edit;
    @Bind(R.id.account_management_paytm_edit)
    EditTextWithDel account_management_paytm_edit;
    @Bind(R.id.main_rel_layout)
    protected MainRelativeLayout main_rel_layout;
    @Bind(R.id.bbclip_title)
    TextView bbclip_title;
    @Bind(R.id.btn_save)
    View btn_save;
    /**
     * These are the baseline for change detection. Both are non-null once onCreate ends, empty
     * when nothing was passed, and they are replaced after a successful save.
     */
    private String savedPhone, savedPayTmAccount;
    private SweetAlertDialog exitDialog;
    /**
     * Set from the intent flag; it decides whether initView pre-fills both fields or just focuses
     * the empty account field.
     */
    private boolean userSuppliedAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first because the setContentView override binds the views that
        // initView and the listeners use.
        setContentView(R.layout.activity_account_management);
        Intent intent=getIntent();
        userSuppliedAccount=intent.getBooleanExtra("user_supplied_pay_tm_account",false);
        if (userSuppliedAccount){
            savedPayTmAccount=intent.getStringExtra("user_pay_tm_account");
            savedPhone=intent.getStringExtra("user_pay_tm_mobile");
        }
        // Null defaults to empty so the equals checks never get null. With no extras, two blank
        // fields therefore count as unchanged and save stays disabled.
        if (savedPayTmAccount==null){
            savedPayTmAccount="";
        }
        if (savedPhone==null){
            savedPhone="";
        }
        initView();
    }

    @Override
    public boolean initView() {
        super.initView();
        bbclip_title.setText(R.string.account_management_title);
        if (userSuppliedAccount){
        account_management_paytm_edit.setText(savedPayTmAccount);
        account_management_phone_edit.setText(savedPhone);}
        else {
            account_management_paytm_edit.requestFocus();
        }
        if (main_rel_layout != null) {
            main_rel_layout.setOnClickListener(mainLayoutClickListener);
        }
        // Both fields run the same check, so an edit in either one updates the button. For
        // example, with saved phone 9876543210, typing "9876543210 " trims to an equal value and
        // save is disabled again.
        account_management_paytm_edit.setTextChangedListener(new EditTextWithDel.OnTextChangedListener() {
            @Override
            public void onTextChangedListener() {
                String paytm_account = account_management_paytm_edit.getText().toString().trim();
                String paytm_phone = account_management_phone_edit.getText().toString().trim();
                if (paytm_phone.equals(savedPhone)&&paytm_account.equals(savedPayTmAccount)) {
                    btn_save.setEnabled(false);
                } else {
                    btn_save.setEnabled(true);
                }
            }
        });
        account_management_phone_edit.setTextChangedListener(new EditTextWithDel.OnTextChangedListener() {
            @Override
            public void onTextChangedListener() {
                String paytm_account = account_management_paytm_edit.getText().toString().trim();
                String paytm_phone = account_management_phone_edit.getText().toString().trim();
                if (paytm_phone.equals(savedPhone)&&paytm_account.equals(savedPayTmAccount)) {
                    btn_save.setEnabled(false);
                } else {
                    btn_save.setEnabled(true);
                }
            }
        });
        // Releasing Enter in the account field moves focus to the phone field. Returning false
        // still lets the edit text handle the key itself.
        account_management_paytm_edit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        account_management_phone_edit.requestFocus();
                    }
                }
                return false;
            }
        });
        return true;
    }

    /**
     * Cancel goes through onBackPressed, so it gets the same unsaved-changes prompt as the back
     * key.
     */
    @OnClick(R.id.btn_cancel)
    void btn_cancel() {
        onBackPressed();
    }

    void doBack() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        String paytm_account = account_management_paytm_edit.getText().toString().trim();
        String paytm_phone = account_management_phone_edit.getText().toString().trim();
        // The activity closes straight away only when both trimmed fields match the baselines.
        // Otherwise the dialog's confirm handler calls finish directly, so this check does not run
        // a second time.
        if (paytm_account.equals(savedPayTmAccount)&&paytm_phone.equals(savedPhone)) {
            super.onBackPressed();
        } else {
            exitDialog = DialogUtils.showMessageDialog(AccountManagementActivity.this,
                    getString(R.string.record_dialog_title),
                    getString(R.string.edit_quit_tips),
                    getString(R.string.record_dialog_exit),
                    "",
                    new SweetAlertDialog.OnSweetClickListenerAdapter() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            AccountManagementActivity.this.finish();
                        }
                    },
                    null);
            exitDialog.show();
        }
    }

    @OnClick(R.id.btn_save)
    void btn_save() {
        String paytm_account = account_management_paytm_edit.getText().toString().trim();
        if (StringUtils.isBlank(paytm_account)) {
            ToastUtils.showMessage(this, R.string.filed_empty_tips);
            account_management_paytm_edit.requestFocus();
            return;
        }
        String paytm_phone = account_management_phone_edit.getText().toString().trim();
        if (StringUtils.isBlank(paytm_phone)) {
            ToastUtils.showMessage(this, R.string.filed_empty_tips);
            account_management_phone_edit.requestFocus();
            return;
        }
        // The trimmed phone must be 10 or 11 characters long. For example, 9876543210 passes,
        // while 98765 shows the count message.
        if (paytm_phone.length() != 10 && paytm_phone.length() != 11) {
            ToastUtils.showMessage(this, R.string.login_phone_count);
            account_management_phone_edit.requestFocus();
            return;
        }
        // A tap with unchanged values sends nothing. Task code 69 routes the reply to the matching
        // case in doItInUIThread.
        if (!paytm_phone.equals(savedPhone) || !paytm_account.equals(savedPayTmAccount)) {
            String apptoken = UserUtils.getAppToken();
            String authToken = UserUtils.getAuthToken();
            String authUserId = UserUtils.getAuthUserId();
            doRequest(ApiParams.updatePayInfoUrl, ApiParams.getUpdatePayInfoParam(apptoken, authToken, paytm_account,
                    paytm_phone, authUserId), 69, true, true);
        }
    }

    @Override
    public void setContentView(int layoutId) {
        super.setContentView(layoutId);
        onViewChanged();
    }

    @Override
    public boolean doItInUIThread(JSONObject result, int taskCode, String status) {
        // The app token has expired and must be renewed
        if ("20001".equals(status)) {
            // This reset sits before the switch, so it runs for any task code whose reply has this
            // status.
            AppTokenManager.resetApptoken(getApplicationContext());
        }
        switch (taskCode) {
            case 69: {
                if ("200".equals(status)) {
                    ToastUtils.showMessage(AccountManagementActivity.this, R.string.account_management_save_success);
                    // The baselines take the trimmed field text when the reply arrives. They are
                    // returned under the same extra keys onCreate reads, so the caller can pass
                    // them back in on a later launch.
                    savedPayTmAccount=account_management_paytm_edit.getText().toString().trim();
                    savedPhone=account_management_phone_edit.getText().toString().trim();
                    UserModel userModel=ResponseJsonParser.instance().readJsonUserModel(result);
                    // Posting the parsed user lets other EventBus subscribers refresh their copy
                    // after the save.
                    EventBus.getDefault().post(new UserEvent(userModel));
                    Bundle bundle=new Bundle();
                    bundle.putString("user_pay_tm_account",savedPayTmAccount);
                    bundle.putString("user_pay_tm_mobile",savedPhone);
                    Intent intent=new Intent();
                    intent.putExtras(bundle);
                    setResult(RESULT_OK,intent);
                    finish();
                } else {
                    // On failure the activity stays open with the edited text, so the user can
                    // retry; back still prompts because the baselines were not updated.
                    ToastUtils.showMessage(AccountManagementActivity.this, R.string.account_management_save_failed);
                }
                break;
            }
        }

        return true;
    }

    /**
     * The base class gets the status bar filler through this getter and the navigation bar filler
     * through the one below.
     */
    @Override
    protected View getImmersiveTopView() {
        return mStatusBarColorView;
    }

    @Override
    protected View getImmersiveBottomView() {
        return mNavBarColorView;
    }
}
