/*
 * Password login screen: onCreate reads an optional auto-fill flag from the intent, sets the
 * layout and runs initView, which prefills phone, country code and, if asked, the stored password.
 * loginClick validates input and sends a login request under code 19, whose answer doItInUIThread
 * sorts by response code. On success handleLoginResponse accepts the user only if the returned
 * user name equals the typed phone number, then saves user and auth data and posts user events.
 * The two-argument onStatusChange shows a toast per status and, on success, sets RESULT_OK and
 * finishes. onActivityResult applies a picked country code, or refills the fields from the
 * find-password screen and logs in again.
 */
package com.telvibex.tmt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.bean.user.AuthSession;
import com.telvibex.tmt.bean.user.UserModel;
import com.telvibex.tmt.db.DBUtils;
import com.telvibex.tmt.eventbus.UserEvent;
import com.telvibex.tmt.eventbus.UserUpdateEvent;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.http.json.ResponseJsonParser;
import com.telvibex.tmt.utils.KeyboardUtils;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.ToastUtils2;
import com.telvibex.tmt.utils.UserUtils;
import com.bravetra.fine.utils.klog.KLog;
import com.technow.tmt.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 密码登录
 */
public class PasswordLoginActivity extends BaseActivity {
    /**
     * Intent extra key read in onCreate; when its boolean is true, initView fills the password box
     * from the stored password.
     */
    private static final String KEY_AUTO_PWD = "key_auto_pwd";// 登录时是否自动填写密码

    @Bind(R.id.country_code)
    protected TextView country_code;
    @Bind(R.id.login_user_phone)
    protected EditText login_user_phone;
    @Bind(R.id.login_user_pwd)
    protected EditText login_user_pwd;
    @Bind(R.id.login_user_pwd_img)
    protected CheckBox login_user_pwd_img;

    @Bind(R.id.main_rel_layout)
    protected RelativeLayout main_rel_layout;

    /**
     * Stays false unless the launching intent carries KEY_AUTO_PWD set to true, so by default the
     * password box starts empty.
     */
    private boolean autoFillPassword = false; // 登录时自动填写密码

    /**
     * Status codes handled by the two-argument onStatusChange: 1001 follows response code 50004,
     * 1006 follows 50020, and 1002 follows a login whose returned user name matches the typed
     * phone number.
     */
    private static final int STATUS_LOGIN_FAIL_PASSWORD = 1001;
    private static final int STATUS_LOGIN_SUCCESS = 1002;
    public static final int STATUS_ACCOUNT_SUSPENDED = 1006;

    /**
     * Request codes passed to openActivityForResult and told apart again in onActivityResult.
     */
    private static final int REQUEST_FIND_PWD = 101;
    private static final int REQUEST_COUNTRY_CODE = 1;

    /**
     * Set by loginClick or by the find-password result, then read by handleLoginResponse, which
     * compares phoneNumber with the returned user name and hands password to saveAuthInfo.
     */
    private String phoneNumber, password;

    @Bind(R.id.statusbar_color_view) View mStatusbarColorView;
    @Bind(R.id.navbar_color_view) View mNavbarColorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_password_login);
        // Both the intent and its extras are checked, since the screen can be started without any
        // extras.
        if (getIntent() != null && getIntent().getExtras() != null) {
            final Bundle bundle = getIntent().getExtras();
            if (bundle.containsKey(KEY_AUTO_PWD)) {
                autoFillPassword = bundle.getBoolean(KEY_AUTO_PWD);
            }
        }
        // initView works on the views of the layout, so it has to follow setContentView.
        initView();
    }

    @Override
    public boolean initView() {
        // 默认隐藏密码
        login_user_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // The first masking is set directly above because this listener only runs when the
        // checkbox state changes; each change swaps the masking, the label text and its colour,
        // then moves the cursor to the end of the text.
        login_user_pwd_img.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // 隐藏密码
                    login_user_pwd_img.setText(R.string.login_password_display);
                    login_user_pwd_img.setTextColor(getResources().getColor(R.color.white));
                    login_user_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    // 显示密码
                    login_user_pwd_img.setText(R.string.login_password_no_display);
                    login_user_pwd_img.setTextColor(getResources().getColor(R.color.input_hint_color));
                    login_user_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // 切换后将光标移到密码末尾
                login_user_pwd.setSelection(login_user_pwd.getText().toString().length());
            }
        });

        String phone = UserUtils.getUserName();
        String countryCode = UserUtils.getCountryCode();
        // Phone and country code are prefilled only when the stored login type is 19, the same
        // value handleLoginResponse passes as the type to saveAuthInfo; empty stored values leave
        // the boxes unchanged.
        if (UserUtils.getLoginType() == 19) {
            if (!StringUtils.isEmpty(phone)) {
                login_user_phone.setText(phone);
            }
            if (!StringUtils.isEmpty(countryCode)) {
                country_code.setText(countryCode);
            }
        }

        String pwd = UserUtils.getPassword();
        // The stored password is used only if the intent asked for auto-fill and the stored value
        // is not blank.
        if (autoFillPassword && !StringUtils.isBlank(pwd)) {
            // 密码不为空，自动填写密码
            login_user_pwd.setText(pwd);
        }

        if (main_rel_layout != null) {
            main_rel_layout.setOnClickListener(mainLayoutClickListener);
        }

        // 设置光标到输入框
        login_user_phone.setFocusable(true);
        // Focus is placed on the phone box last, after any prefilling.
        login_user_phone.setFocusableInTouchMode(true);
        login_user_phone.requestFocus();
        return true;
    }


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // onViewChanged runs right after the layout is set, so whatever it does can see the
        // inflated views.
        onViewChanged();
    }

    @Override
    public void onViewChanged() {
        super.onViewChanged();
    }

    @Override
    protected View getImmersiveTopView() {
        return mStatusbarColorView;
    }

    @Override
    protected View getImmersiveBottomView() {
        return mNavbarColorView;
    }


    // 登录
    @OnClick(R.id.login_btn)
    void loginClick() {
        // Checks run in order, phone first and then password; only the first failure is toasted,
        // and focus moves to the box that failed.
        phoneNumber = login_user_phone.getText().toString();
        password = login_user_pwd.getText().toString();

        if (StringUtils.isBlank(phoneNumber)) {
            ToastUtils2.show(this, R.string.login_phone);
            login_user_phone.requestFocus();
        } else if (phoneNumber.length() < 6 || phoneNumber.length() > 11) {
            ToastUtils2.show(this, R.string.login_phone_count);
            login_user_phone.requestFocus();
        } else {
            if (StringUtils.isBlank(password)) {
                ToastUtils2.show(this, R.string.login_pwd);
                login_user_pwd.requestFocus();
            } else if (password.length() < 6 || password.length() > 10) {
                login_user_pwd.requestFocus();
                ToastUtils2.show(this, R.string.login_pwd_length);
            } else {
                // Without a network only a toast is shown, and neither the progress dialog nor a
                // request is started.
                if (hasNetWork()) {
                    // 有网络
                    showProgressDialog();
                    final String appToken = UserUtils.getAppToken();
                    // The country code comes from the label text, so it holds whatever initView or
                    // onActivityResult last put there; the answer comes back to doItInUIThread
                    // under request code 19.
                    sendLoginRequest(ApiParams.loginUrl, ApiParams.getBBCLoginParam(1, appToken, "", phoneNumber, password, country_code.getText() + ""));
                } else {
                    ToastUtils2.show(this, R.string.toast_not_network);
                }
            }
        }
    }

    /**
     * 登录请求
     */
    private void sendLoginRequest(String url, Map<String, String> map) {
        // Every login, whether from loginClick or from the find-password result, goes through here
        // with request code 19, the case that doItInUIThread matches.
        doRequest(url, map, 19, false);
    }

    // 选择区号
    @OnClick(R.id.country_code)
    void country_code() {
        openActivityForResult(CountryCodeActivity.class, REQUEST_COUNTRY_CODE);
    }

    // 忘记密码
    @OnClick(R.id.forget_pwd)
    void forget_pwd() {
        openActivityForResult(FindPwdActivity.class, REQUEST_FIND_PWD);
    }

    /**
     * 登录完成后处理数据
     */
    @Override
    public boolean doItInUIThread(JSONObject content, int requestCode, String responseCode) {
        // The base handler runs first; its result only decides whether the generic login_fail
        // toast is still needed for a response code not listed below.
        final boolean isSolved = super.doItInUIThread(content, requestCode, responseCode);
        switch (requestCode) {
            case 19://登录
                // The progress dialog opened before the request is closed for every login answer,
                // whatever the response code.
                dismissProgressDialog();
                if ("200".equals(responseCode)) {
                    //登录成功
                    handleLoginResponse(content, 19);
                } else if ("50004".equals(responseCode)) {
                    //密码错误
                    onStatusChange(STATUS_LOGIN_FAIL_PASSWORD);
                } else if ("50020".equals(responseCode)) {
                    onStatusChange(STATUS_ACCOUNT_SUSPENDED);
                } else {
                    //其它错误
                    if (!isSolved) {
                        ToastUtils2.show(this, R.string.login_fail);
                    }
                }
                break;
        }
        // false is returned for every request code, whatever the base handler reported.
        return false;
    }

    @Override
    public void onStatusChange(int status, Object userObject) {
        super.onStatusChange(status, userObject);
        switch (status) {
            case STATUS_LOGIN_FAIL_PASSWORD: {
                // The failure toasts use the application context, while the success toast uses the
                // activity, which finishes right after.
                ToastUtils2.show(this.getApplicationContext(), R.string.login_fail_password);
                break;
            }
            case STATUS_LOGIN_SUCCESS:
                ToastUtils2.show(this, R.string.login_success);
                // RESULT_OK tells the opening screen that login succeeded. finish only schedules
                // the close, so handleLoginResponse keeps running after this and still saves the
                // data.
                setResult(RESULT_OK);
                finish();
                break;
            case STATUS_ACCOUNT_SUSPENDED:
                ToastUtils2.show(this.getApplicationContext(), R.string.account_suspended);
                break;
        }
    }

    /**
     * 处理登录结果
     */
    private void handleLoginResponse(JSONObject content, int type) {
        // A null session, or a session without a user, counts as a failed login.
        final AuthSession userData = ResponseJsonParser.instance().readJsonUserData(content);
        KLog.i("LOGIN", String.valueOf(userData));
        if (userData == null || userData.getUser() == null) {
            ToastUtils.showMessage(this, R.string.login_fail);
            return;
        }

        final UserModel um = userData.getUser();
        // Always true here, and passed to saveAuthInfo as it is.
        final boolean isBindPhone = true;

        String phoneNO = this.phoneNumber;
        // Success needs the server's user name to equal the typed phone number, e.g. '13800000000'
        // against '13800000000'. Any difference, or a null phoneNumber, ends in the login_fail
        // toast and nothing is saved.
        if (phoneNO != null && phoneNO.equals(um.getUserName())) {
            // 返回的用户名与输入的手机号一致
            final String accountID = phoneNO;
            final String pwd = this.password;
            MobclickAgent.onProfileSignIn("System", um.getId());
            // The success status, including setResult and finish, is raised before the saves below
            // run.
            onStatusChange(STATUS_LOGIN_SUCCESS);
            // 登录成功保存数据
            DBUtils.getManage().saveUser(um);
            KLog.v("login_dev", "登录成功:" + um.toString());
            // 删除原来的数据
            UserUtils.deleteAuthInfo();
            // 保存新的用户数据
            UserUtils.saveAuthInfo(
                    accountID,
                    userData.getExpirationDate(),
                    um.getPhoneCode(),
                    um.getUserName(),
                    pwd,
                    userData.getAuthToken(),
                    um.getId(), um.getNickName(), um.getHeadUrl(), type, isBindPhone);

            // Both events carry the same UserModel and are posted only after the save calls above
            // have returned.
            EventBus.getDefault().post(new UserEvent(um));
            EventBus.getDefault().post(new UserUpdateEvent(1, um));
        } else {
            ToastUtils.showMessage(this, R.string.login_fail);
        }
    }

    /**
     * 页面回调数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result other than RESULT_OK is ignored for both request codes.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_FIND_PWD) {
                Bundle data = intent.getExtras();
                if (data != null) {
                    // phoneNumber and password are taken from the extras before the emptiness
                    // check below; handleLoginResponse later compares against this phoneNumber.
                    phoneNumber = data.getString("key_username");
                    password = data.getString("key_password");

                    String countryCode = data.getString("key_country_code");
                    // Only when all three extras are non-empty are the boxes filled and a login
                    // sent right away; this path skips the length checks that loginClick applies.
                    if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(countryCode)) {
                        country_code.setText(countryCode);
                        login_user_phone.setText(phoneNumber);
                        login_user_pwd.setText(password);

                        if (hasNetWork()) {
                            // 有网络
                            showProgressDialog();
                            String appToken = UserUtils.getAppToken();
                            sendLoginRequest(ApiParams.loginUrl, ApiParams.getBBCLoginParam(1, appToken, "", phoneNumber, password, countryCode));
                        } else {
                            ToastUtils2.show(PasswordLoginActivity.this, R.string.toast_not_network);
                        }

                        // The keyboard is hidden whether or not a request was sent.
                        KeyboardUtils.hideSoftInput(getCurrentFocus(), this);
                    }
                }
            } else if (requestCode == REQUEST_COUNTRY_CODE) {
                Bundle data = intent.getExtras();
                String countryCode = data.getString("country_code");
                // Everything before the first '+' is cut off, so 'China +86' becomes '+86'; a
                // value with no '+' leaves the label unchanged.
                int indexOf = countryCode.indexOf("+");
                if (indexOf != -1) {
                    countryCode = countryCode.substring(indexOf);
                    country_code.setText(countryCode);
                }
            }
        }
    }
}
