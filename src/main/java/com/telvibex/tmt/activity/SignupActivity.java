/*
 * Sign-up screen that collects a phone number, country code, SMS verification code and password,
 * then registers the user. After the layout is set, the views are bound, and then initView
 * configures them. Tapping the code button validates the phone number and either shows a slider
 * captcha dialog or asks the server for an SMS code. While that request runs, a countdown timer
 * drives the button. Server replies come back through doItInUIThread, which maps request id and
 * response code to one of the private status constants. onStatusChange turns that status into a
 * toast or, on success, returns the credentials to the caller and finishes.
 */
package com.telvibex.tmt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.sweetAlert.SwipeCaptchaDialog;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.utils.AppUtils;
import com.telvibex.tmt.utils.VerifyCodeTimer;
import com.telvibex.tmt.utils.KeyboardUtils;
import com.telvibex.tmt.utils.EncryptUtils;
import com.technow.tmt.R;

import java.util.Map;

public class SignupActivity extends BaseActivity implements
        SwipeCaptchaDialog.ISwipeCaptchaDialogDismiss {

    @Bind(R.id.navbar_color_view)
    View mNavBarColorView;

    @Bind(R.id.statusbar_color_view)
    View mStatusBarColorView;
    /**
     * Private status codes used only between doItInUIThread and onStatusChange.
     */
    private static final int SMS_GET_FAIL = 1002;
    private static final int SMS_GET_SUCCESS = 1003;
    private static final int SIGNUP_FAIL = 1004;
    private static final int SIGNUP_SUCCESS = 1006;
    private static final int SMS_ERROR = 1007;
    private static final int SMS_TIME_NOT_ENOUGH = 1008;
    private static final int SIGNUP_USER_EXIST = 1009;

    /**
     * Request code for the country picker; onActivityResult only acts on results carrying this
     * value.
     */
    private static final int REQUEST_COUNTRY_CODE = 99;

    @Bind(R.id.login_user_phone)
    protected EditText login_user_phone;

    @Bind(R.id.login_user_pwd)
    protected EditText login_user_pwd;

    @Bind(R.id.login_user_pwd_img)
    protected CheckBox login_user_pwd_img;

    @Bind(R.id.sign_up_verification)
    protected EditText sign_up_verification;

    @Bind(R.id.sign_up_verification_code)
    protected TextView sign_up_verification_code;

    @Bind(R.id.main_rel_layout)
    protected RelativeLayout main_rel_layout;

    @Bind(R.id.country_code)
    protected TextView country_code;
    // 用户输入的phone
    private String mobilePhone;
    /**
     * Created on the first SMS request and reused afterwards; null until then.
     */
    private VerifyCodeTimer mTimer ;
    private String mVerifyCode_get_hint;
    private SwipeCaptchaDialog swipeCaptchaDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        initView();
    }
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChanged();
    }

    /**
     * Called from setContentView; binding here ensures every layout change rebinds the fields
     * before immersive mode reads the status and navigation bar views.
     */
    @Override
    public void onViewChanged() {
        ButterKnife.bind(this);
        applyImmersiveMode();
    }

    @Override
    public boolean initView() {
        super.initView();
        //密码显示控制
        login_user_pwd.setTransformationMethod(PasswordTransformationMethod
                .getInstance());
        // When the box is checked, the field uses the password mask and the label shows
        // login_password_display in white. When unchecked, the field shows plain text and the
        // label shows login_password_no_display in the hint color.
        login_user_pwd_img.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    login_user_pwd_img
                            .setText(R.string.login_password_display);
                    login_user_pwd_img.setTextColor(getResources()
                            .getColor(R.color.white));
                    login_user_pwd.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                } else {
                    login_user_pwd_img
                            .setText(R.string.login_password_no_display);
                    login_user_pwd_img.setTextColor(getResources()
                            .getColor(R.color.input_hint_color));
                    login_user_pwd.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                }

                // Changing the transformation method can move the cursor, so it is placed back at
                // the end of the text.
                login_user_pwd.setSelection(login_user_pwd.getText().toString()
                        .length());
            }
        });

        login_user_phone.setFocusable(true);
        login_user_phone.setFocusableInTouchMode(true);
        login_user_phone.requestFocus();

        if (main_rel_layout != null) {
            main_rel_layout.setOnClickListener(mainLayoutClickListener);
        }

        mVerifyCode_get_hint = getString(R.string.smscode_get);
        // Builds the button label as the localized hint followed by "(90s)" in font tags, rendered
        // through Html.fromHtml.
        String num = "<font color='#FFFFFF'>"+mVerifyCode_get_hint+"</font>"+"<font color='#FFFFFF'>"+"(90s)"+"</font>";
        sign_up_verification_code.setText(Html.fromHtml(num));

        return true;
    }

    // 获取验证码
    @OnClick(R.id.sign_up_verification_code)
    void verificationCodeClick() {

        // Validation order: a blank phone is rejected first, then any length other than 10 or 11.
        // For example, a 9-digit number shows login_phone_count and moves focus back to the phone
        // field.
        mobilePhone = login_user_phone.getText().toString();
        if (StringUtils.isBlank(mobilePhone)) {

            ToastUtils.showMessage(this, R.string.login_phone);
            login_user_phone.requestFocus();

        } else if (mobilePhone.length() != 10 && mobilePhone.length() != 11) {

            ToastUtils.showMessage(this, R.string.login_phone_count);
            login_user_phone.requestFocus();

        }else if(UserUtils.getSliderCaptchaSwitchStatus()) {
            KeyboardUtils.hideSoftInput(getCurrentFocus(), this);
            if (swipeCaptchaDialog == null) {
                swipeCaptchaDialog = new SwipeCaptchaDialog(this);
            }
            swipeCaptchaDialog.setISwipeCaptchaDialogDismiss(this);
            swipeCaptchaDialog.resetCaptcha();
            swipeCaptchaDialog.show();
        }
        else {
            requestSmsCode();

        }
    }

    @Override
    public boolean doItInUIThread(JSONObject json, int from, String code) {
        // The superclass handles the reply first. Its result only suppresses the generic failure
        // statuses; the specific codes below are always reported.
        boolean done = super.doItInUIThread(json, from, code); // true done,
        // false not
        // done
        switch (from) {
            // For the SMS request, 200 maps to SMS_GET_SUCCESS and 10008 to SMS_TIME_NOT_ENOUGH.
            // Any other code maps to SMS_GET_FAIL unless the superclass already handled it.
            case 15: { // get sms code
                if ("200".equals(code)) {
                    onStatusChange(SMS_GET_SUCCESS);
                } else if ("10008".equals(code)) {
                    onStatusChange(SMS_TIME_NOT_ENOUGH);

                } else {

                    if (!done)
                        onStatusChange(SMS_GET_FAIL);
                }
            }
            break;
            case 16: { // sign up
                // The progress dialog is dismissed for every sign-up reply, including the local
                // no-token and no-network paths that never showed it.
                dismissProgressDialog();
                if ("200".equals(code)) {
                    onStatusChange(SIGNUP_SUCCESS);
                } else if ("50002".equals(code)) {

                    onStatusChange(SIGNUP_USER_EXIST);
                } else if ("10009".equals(code)) {

                    onStatusChange(SMS_ERROR);
                } else {

                    if (!done)
                        onStatusChange(SIGNUP_FAIL);
                }
            }
            break;

            default:
                break;
        }
        // Always reports the reply as handled, whatever the request id or code.
        return true;
    }

    /**
     * Wraps doRequest with its final argument fixed to false; the from value (15 or 16) is what
     * doItInUIThread later switches on.
     */
    private void sendRequest(String url, Map<String, String> params, int from) {
        doRequest(url, params, from, false);
    }

    // 密码框获取焦点时校验手机号和密码
    @OnFocusChange(R.id.login_user_pwd)
    void nickNameOnFocusChange(View v, boolean hasFocus) {
        // Runs only when the password field gains focus. It reuses the submit checks for phone and
        // password length but allows a blank password without a message.
        if (hasFocus) {

            mobilePhone = login_user_phone.getText().toString();
            String usePwd = login_user_pwd.getText().toString();
            if (StringUtils.isBlank(mobilePhone)) {
                ToastUtils.showMessage(this, R.string.login_phone);
                login_user_phone.requestFocus();
            } else if (mobilePhone.length() != 10 && mobilePhone.length() != 11) {
                ToastUtils.showMessage(this, R.string.login_phone_count);
                login_user_phone.requestFocus();
            } else if (StringUtils.isBlank(usePwd)) {
                // Nothing typed yet; an empty password is reported on submit.
            } else if (usePwd.length() < 6 || usePwd.length() > 10) {
                // A non-blank password shorter than 6 or longer than 10 characters keeps focus in
                // the password field; for example, a 5-character password triggers
                // login_pwd_length.
                login_user_pwd.requestFocus();
                ToastUtils.showMessage(this, R.string.login_pwd_length);
            }

        }
    }

    //注册
    @OnClick(R.id.login_submit)
    void signUpClick() {

        mobilePhone = login_user_phone.getText().toString();
        String use_sms_code = sign_up_verification.getText().toString();
        String usePwd = login_user_pwd.getText().toString();

        // Checks run in field order: phone present, phone length 10 or 11, SMS code present,
        // password present, password 6 to 10 characters. Only the first failing check shows a
        // message.
        if (StringUtils.isBlank(mobilePhone)) {
            ToastUtils.showMessage(this, R.string.login_phone);
            login_user_phone.requestFocus();
        } else if (mobilePhone.length() != 10 && mobilePhone.length() != 11) {
            ToastUtils.showMessage(this, R.string.login_phone_count);
            login_user_phone.requestFocus();
        } else if (StringUtils.isBlank(use_sms_code)) {

            ToastUtils.showMessage(this, R.string.verification_no_null);
            sign_up_verification.requestFocus();

        } else if (StringUtils.isBlank(usePwd)) {

            ToastUtils.showMessage(this, R.string.login_pwd);
            login_user_pwd.requestFocus();

        } else if (usePwd.length() < 6 || usePwd.length() > 10) {
            login_user_pwd.requestFocus();
            ToastUtils.showMessage(this, R.string.login_pwd_length);
        } else {

            if (hasNetWork()) {

                String token = UserUtils.getAppToken();

                // Without an app token, no request is sent. Code 20001 is fed straight into
                // doItInUIThread; since it matches none of the sign-up codes there, it ends in
                // SIGNUP_FAIL unless the superclass handles it.
                if (TextUtils.isEmpty(token)) {

                    doItInUIThread(null, 16,
                            "20001");
                } else {
                    showProgressDialog();
                    String version = AppUtils.getVersionName(this);
                    String shareCode = UserUtils.getDynamiclink();
                    // The nickname is the localized prefix plus the last 8 characters of the phone
                    // number's MD5 hash; for a 32-character hash, substring takes characters 24 to
                    // 31.
                    String hash32 = EncryptUtils.get32MD5(mobilePhone);
                    hash32 = hash32.substring(hash32.length() - 8);
                    String preName = getResources().getString(R.string.register_nickname_prefix);

                    String nickName = preName + hash32;
                    sendRequest(ApiParams.registeUrl, ApiParams.getBBCRegisteParam(token, mobilePhone,
                           country_code.getText().toString(), usePwd, nickName, use_sms_code, -1, "", "",
                           "", "android", version, shareCode), 16);

                }
            } else {
                // Without a network, code 3 follows the same local path as a missing token.
                doItInUIThread(null, 16, "3");
            }
        }

    }

    @OnClick(R.id.country_code)
    void country_code() {
        openActivityForResult(CountryCodeActivity.class, REQUEST_COUNTRY_CODE);
    }

    @Override
    public void onMainLayoutTouch() {
        KeyboardUtils.hideSoftInput(getCurrentFocus(), this);
    }

    @Override
    protected View getImmersiveTopView() {
        return mStatusBarColorView;
    }

    @Override
    protected View getImmersiveBottomView() {
        return mNavBarColorView;
    }

    /**
     * Each status shows one localized toast. SIGNUP_SUCCESS also returns the entered phone,
     * password and country code to the caller under the key_username, key_password and
     * key_country_code extras with RESULT_OK, then closes the screen.
     */
    @Override
    public void onStatusChange(int status, Object data) {
        super.onStatusChange(status, data);
        switch (status) {
            case SMS_GET_SUCCESS: {
                ToastUtils.showMessage(this, R.string.smscode_get_success);
                break;
            }
            case SMS_GET_FAIL: {
                ToastUtils.showMessage(this, R.string.smscode_get_fail);
                break;
            }
            case SIGNUP_USER_EXIST: {
                ToastUtils.showMessage(this, R.string.signup_user_exist);
                break;
            }
            case SIGNUP_SUCCESS: {
                Intent it = new Intent();
                Bundle mBundle = new Bundle();
                mBundle.putString("key_username", login_user_phone.getText().toString());
                mBundle.putString("key_password", login_user_pwd.getText()
                        .toString());
                mBundle.putString("key_country_code", country_code.getText()
                        .toString());
                it.putExtras(mBundle);
                setResult(RESULT_OK, it);
                ToastUtils.showMessage(this, R.string.signup_success);
                finish();
                break;
            }
            case SMS_ERROR: {
                ToastUtils.showMessage(this, R.string.smscode_error);
                break;
            }
            case SMS_TIME_NOT_ENOUGH: {
                ToastUtils.showMessage(this, R.string.smscode_time_not_enough);
                break;
            }
            case SIGNUP_FAIL: {
                ToastUtils.showMessage(this, R.string.signup_fail);
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_COUNTRY_CODE && resultCode == RESULT_OK) {
            Bundle b = data.getExtras();
            String codeWithPlus = b.getString("country_code");
            // The picker's value is cut from the first '+' onward, so "Name +86" becomes "+86". A
            // value with no '+' leaves the label unchanged.
            int index = codeWithPlus.indexOf("+");
            if(index != -1){
                String code = codeWithPlus.substring(index);
                country_code.setText(code);
            }
        }
    }

    @Override
    public void onSwipeCaptchaDismiss(boolean stateOk) {
        // Dismissing the captcha without solving it sends no SMS request.
        if (stateOk) {
            requestSmsCode();
        }
    }

    private void requestSmsCode()
    {
        if (hasNetWork()) {

            String token = UserUtils.getAppToken();

            if (TextUtils.isEmpty(token)) {

                doItInUIThread(null, 15,
                        "20001");
            } else {

                // The first call builds the timer around the code button with the get and retry
                // labels. Later calls cancel the running countdown so that start restarts it from
                // the full duration.
                if ( mTimer == null ) {
                    String verify_code_get_second = getString(R.string.smscode_retry);
                    mTimer = new VerifyCodeTimer(sign_up_verification_code,mVerifyCode_get_hint,verify_code_get_second,VerifyCodeTimer.TOTAL_MILLIS, VerifyCodeTimer.INTERVAL_MILLIS);
                }else {
                    mTimer.cancel();
                }
                // The countdown starts before the request is sent and does not wait for the
                // server's reply.
                mTimer.start();
                // The country code is read from the label text, which onActivityResult keeps in
                // the "+NN" form.
                sendRequest(ApiParams.registeCodeUrl, ApiParams.getBBCRegistecodeParam(token, mobilePhone,""+country_code.getText()),
                        15);
            }
        } else {

            doItInUIThread(null, 15, "3");
        }
    }

    @Override
    public void onDestroy() {
        // Stops any running countdown before the activity is destroyed, so the timer no longer
        // updates the button afterwards.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }
}
