/*
 * Runs the password-reset screen: the user enters a phone number, picks a country code on a second
 * screen, requests an SMS code and submits a new password with that code. verificationCodeClick
 * checks the phone and then either shows a slider captcha, whose successful dismissal calls
 * requestSmsCode, or calls requestSmsCode directly. requestSmsCode starts a countdown on the code
 * button and sends request 15. findPwdClick validates every input and sends request 17. Responses
 * arrive in doItInUIThread, which maps server codes to local status ids. onStatusChange turns
 * those ids into toasts or, on success, into a result Intent carrying the credentials before it
 * finishes.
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
import com.telvibex.tmt.utils.KeyboardUtils;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.ToastUtils2;
import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.utils.VerifyCodeTimer;
import com.technow.tmt.R;

import java.util.Map;

public class FindPwdActivity extends BaseActivity implements SwipeCaptchaDialog.ISwipeCaptchaDialogDismiss {
    @Bind(R.id.login_user_phone)
    protected EditText login_user_phone;
    @Bind(R.id.login_user_pwd)
    protected EditText login_user_pwd;
    @Bind(R.id.sign_up_verification)
    protected EditText sign_up_verification;
    @Bind(R.id.login_user_pwd_img)
    protected CheckBox login_user_pwd_img;
    @Bind(R.id.sign_up_verification_code)
    protected TextView sign_up_verification_code;

    @Bind(R.id.main_rel_layout)
    protected RelativeLayout main_rel_layout;
    @Bind(R.id.statusbar_color_view)
    View mStatusbarColorView;
    @Bind(R.id.navbar_color_view) View mNavbarColorView;
    

    @Bind(R.id.country_code)
    protected TextView country_code;

    /**
     * Ties the CountryCodeActivity result back to its case in onActivityResult.
     */
    private static final int REQUEST_COUNTRY_CODE = 99;

    //上传数据
    private String phone;

    /**
     * Created on the first SMS request and reused afterwards; onDestroy cancels it.
     */
    private VerifyCodeTimer countDownTimer;
    /**
     * The button's plain label, read in initView and handed to each new timer.
     */
    private String smsCodeText;
    /**
     * Created on first need and reused, so its listener and puzzle are set again before each show.
     */
    private SwipeCaptchaDialog captchaDialog;

    //-------------------------消息提示-------------------------
    private static final int STATUS_SMSCODE_GET_FAIL = 1002;
    /**
     * These are local status ids passed from doItInUIThread to onStatusChange, not the server's
     * result codes, which are compared as strings.
     */
    private static final int STATUS_SMSCODE_GET_SUCCESS = 1003;
    //寻回密码失败
    private static final int STATUS_FINDPWD_FAIL = 1004;
    //寻回密码成功
    private static final int STATUS_FINDPWD_SUCCESS = 1006;
    //验证码错误
    private static final int STATUS_SMSCODE_ERROR = 1007;
    //验证码获取过于频繁
    private static final int STATUS_SMSCODE_TIME_NOT_ENOUGH = 1008;
    //寻回密码时手机号不存在
    private static final int STATUS_ACCOUNT_NOT_EXIST = 1009;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd);
        // initView runs after setContentView, whose override has already bound the fields; calling
        // it earlier would meet null views.
        initView();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChanged();
    }

    @Override
    public void onViewChanged() {
        // Binds through the generated ViewBinder, so every id it requires must be present in the
        // layout just set.
        ButterKnife.bind(this);
        applyImmersiveMode();
    }

    @Override
    public boolean initView() {
        super.initView();
        //设置输入框类型
        login_user_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        /**
         * 密码显示或隐藏功能
         */
        login_user_pwd_img
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // When checked, the code masks the password and shows the "display" label;
                        // when unchecked, it reveals the text through
                        // HideReturnsTransformationMethod.
                        if (isChecked) {
                            login_user_pwd_img.setText(R.string.login_password_display);
                            login_user_pwd_img.setTextColor(getResources().getColor(R.color.white));
                            login_user_pwd.setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                        } else {
                            login_user_pwd_img.setText(R.string.login_password_no_display);
                            login_user_pwd_img.setTextColor(getResources().getColor(R.color.input_hint_color));
                            login_user_pwd
                                    .setTransformationMethod(HideReturnsTransformationMethod
                                            .getInstance());
                        }
                        // Puts the cursor back at the end after switching the transformation, so
                        // typing continues after the last character.
                        login_user_pwd.setSelection(login_user_pwd.getText()
                                .toString().length());
                    }
                });

        // Starts with focus on the phone box, the first field every validation checks.
        login_user_phone.setFocusable(true);
        login_user_phone.setFocusableInTouchMode(true);
        login_user_phone.requestFocus();
        // Taps on the background layout go to mainLayoutClickListener, which is inherited rather
        // than declared here.
        if(null != main_rel_layout) {
            main_rel_layout.setOnClickListener(mainLayoutClickListener);
        }
        //获取发送按钮上的文字
        smsCodeText = getString(R.string.smscode_get);
        //设置按钮上的显示文字
        String smsCodeHtml = "<font color='#FFFFFF'>" + smsCodeText + "</font><font color='#FFFFFF'>(90s)</font>";
        // The label gets a fixed "(90s)" suffix in white; with smsCodeText "Get code", for
        // example, the button reads "Get code(90s)".
        sign_up_verification_code.setText(Html.fromHtml(smsCodeHtml));
        return true;
    }

    @OnClick(R.id.country_code)
    void country_code() {
        // The chosen code comes back in onActivityResult under REQUEST_COUNTRY_CODE.
        openActivityForResult(CountryCodeActivity.class, REQUEST_COUNTRY_CODE);
    }

    /**
     * 申请验证码
     */
    @OnClick(R.id.sign_up_verification_code)
    void verificationCodeClick() {
        // Kept in the field because requestSmsCode, which may run later from the captcha callback,
        // sends this saved number rather than re-reading the box.
        phone = login_user_phone.getText().toString();
        // Only lengths of 10 or 11 pass; a 9- or 12-character entry gets login_phone_count, and
        // the characters themselves are not checked.
        if (StringUtils.isBlank(phone)) {
            ToastUtils2.show(this, R.string.login_phone);
            login_user_phone.requestFocus();
        } else if (phone.length() != 10 && phone.length() != 11) {
            ToastUtils2.show(this, R.string.login_phone_count);
            login_user_phone.requestFocus();
        } else {
            // Without an app token, this reports code "20001" under request 15, which
            // doItInUIThread shows as a send failure unless the base class handled it.
            String token = UserUtils.getAppToken();
            if(TextUtils.isEmpty(token)) {
                //未登录时不能发送信息
                doItInUIThread(null, 15, "20001");
                return;
            }
            // With the slider switch on, the SMS is only requested from onSwipeCaptchaDismiss
            // after a successful slide.
            if(UserUtils.getSliderCaptchaSwitchStatus()) {
                //进行滑块验证码验证
                KeyboardUtils.hideSoftInput(getCurrentFocus(),this);
                if(captchaDialog == null) {
                    captchaDialog = new SwipeCaptchaDialog(this);
                }
                captchaDialog.setISwipeCaptchaDialogDismiss(this);
                captchaDialog.resetCaptcha();
                captchaDialog.show();
            } else {
                //直接发送短信，不进行滑块验证
                requestSmsCode();
            }
        }
    }

    /**
     * 校验输入的手机号和密码
     */
    @OnFocusChange(R.id.login_user_pwd)
    void verifOnFocusChange(View v, boolean hasFocus) {
        // Acts only when the password box gains focus; losing focus does nothing.
        if (hasFocus) {
            phone = login_user_phone.getText().toString();
            String password = login_user_pwd.getText().toString();

            // Uses the same phone checks, then a password length of 6 to 10 inclusive: 5 or 11
            // characters get login_pwd_length, while an empty box is left for findPwdClick.
            if (StringUtils.isBlank(phone)) {
                ToastUtils2.show(this, R.string.login_phone);
                login_user_phone.requestFocus();
            } else if (phone.length() != 10 && phone.length() != 11) {
                ToastUtils2.show(this, R.string.login_phone_count);
                login_user_phone.requestFocus();
            } else if (StringUtils.isBlank(password)) {
                // Nothing typed yet; an empty password is reported on submit.
            } else if (password.length() < 6 || password.length() > 10) {
                login_user_pwd.requestFocus();
                ToastUtils2.show(this, R.string.login_pwd_length);
            }
        }
    }

    /**
     * 重置密码
     */
    @OnClick(R.id.login_submit)
    void findPwdClick() {
        // Checks run in field order and stop at the first failure, each toasting and focusing the
        // failing box: phone, then password, then the SMS code.
        phone = login_user_phone.getText().toString();
        // The country code is sent as the label text, for example "+86" after a pick handled in
        // onActivityResult.
        String countryCode = country_code.getText().toString();
        String server = sign_up_verification.getText().toString();
        String password = login_user_pwd.getText().toString();
        if (StringUtils.isBlank(phone)) {
            ToastUtils2.show(this, R.string.login_phone);
            login_user_phone.requestFocus();
        } else if (phone.length() != 10 && phone.length() != 11) {
            ToastUtils2.show(this, R.string.login_phone_count);
            login_user_phone.requestFocus();
        } else if (StringUtils.isBlank(password)) {
            ToastUtils2.show(this, R.string.login_pwd);
            login_user_pwd.requestFocus();
        } else if (password.length() < 6 || password.length() > 10) {
            login_user_pwd.requestFocus();
            ToastUtils2.show(this, R.string.login_pwd_length);
        } else if (StringUtils.isBlank(server)) {
            ToastUtils2.show(this, R.string.verification_no_null);
            sign_up_verification.requestFocus();
        } else {
            // The token is not checked on this path and may be empty.
            String token = UserUtils.getAppToken();
            // The progress dialog stays up until doItInUIThread receives request 17, which
            // dismisses it first whatever the code.
            showProgressDialog();
            sendRequest(ApiParams.findPwdUrl, ApiParams.getBBCFindPwdParam(token, phone, countryCode, password, server), 17);
        }
    }

    @Override
    public boolean doItInUIThread(JSONObject object, int requestCode, String code) {
        // The base class runs first; its return value says whether it already dealt with the code,
        // and here that only suppresses the generic failure toast.
        boolean handled = super.doItInUIThread(object, requestCode, code);
        switch (requestCode) {
            case 15:
                // "200" means sent and "10008" means too frequent; "20001" from the missing-token
                // path falls to the failure branch unless handled is true.
                if("200".equals(code)) {
                    //发送短信成功
                    onStatusChange(STATUS_SMSCODE_GET_SUCCESS);
                } else if("10008".equals(code)) {
                    //验证码请求过于频繁
                    onStatusChange(STATUS_SMSCODE_TIME_NOT_ENOUGH);
                } else if(!handled) {
                    //短信发送失败
                    onStatusChange(STATUS_SMSCODE_GET_FAIL);
                }
                break;
            case 17:
                dismissProgressDialog();
                // "10009" means a wrong SMS code and "50001" means the phone number has no
                // account.
                if("200".equals(code)) {
                    //重置密码成功
                    onStatusChange(STATUS_FINDPWD_SUCCESS);
                } else if("10009".equals(code)) {
                    //验证码错误
                    onStatusChange(STATUS_SMSCODE_ERROR);
                } else if("50001".equals(code)) {
                    //手机号不存在
                    onStatusChange(STATUS_ACCOUNT_NOT_EXIST);
                } else if(!handled) {
                    //重置密码失败
                    onStatusChange(STATUS_FINDPWD_FAIL);
                }
            default:
                break;
        }
        // Returns true whatever the base class returned.
        return true;
    }

    private void sendRequest(String path, Map<String, String> params, int requestCode) {
        // Both request kinds go through this call with the same final flag; requestCode is the
        // value doItInUIThread switches on.
        doRequest(path, params, requestCode, false);
    }

    @Override
    public void onMainLayoutTouch() {
        KeyboardUtils.hideSoftInput(getCurrentFocus(),this);
    }

    @Override
    protected View getImmersiveTopView() {
        // Returns the bound status-bar view, which is null before binding or after unbind.
        return mStatusbarColorView;
    }

    @Override
    protected View getImmersiveBottomView() {
        return mNavbarColorView;
    }

    @Override
    public void onStatusChange(int status, Object object) {
        // The base class sees every status first; this switch only adds toasts and the success
        // result.
        super.onStatusChange(status, object);
        switch (status) {
            case STATUS_SMSCODE_GET_FAIL:
                ToastUtils2.show(this, R.string.smscode_get_fail);
                break;
            case STATUS_SMSCODE_GET_SUCCESS:
                ToastUtils2.show(this, R.string.smscode_get_success);
                break;
            case STATUS_SMSCODE_ERROR:
                ToastUtils2.show(this, R.string.smscode_error);
                break;
            case STATUS_SMSCODE_TIME_NOT_ENOUGH:
                ToastUtils2.show(this, R.string.smscode_time_not_enough);
                break;
            case STATUS_FINDPWD_FAIL:
                ToastUtils2.show(this, R.string.findpwd_fail);
                break;
            case STATUS_FINDPWD_SUCCESS:
                //重置密码成功，回传账号信息并关闭页面
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // On success, the caller receives the phone, new password and country code under
                // these keys, read from the boxes when the response arrives rather than when the
                // form was submitted.
                bundle.putString("key_username", login_user_phone.getText().toString());
                bundle.putString("key_password", login_user_pwd.getText().toString());
                bundle.putString("key_country_code", country_code.getText().toString());
                intent.putExtras(bundle);
                // setResult comes before finish so the caller receives RESULT_OK with these
                // extras.
                setResult(RESULT_OK, intent);
                ToastUtils2.show(this, R.string.findpwd_success);
                finish();
                break;
            case STATUS_ACCOUNT_NOT_EXIST:
                ToastUtils2.show(this, R.string.findpwd_account_not_exist);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_COUNTRY_CODE:
                if(resultCode == RESULT_OK) {
                    // Keeps the text from the first "+" onward, so "China +86" becomes "+86"; a
                    // string with no "+" leaves the label unchanged.
                    String country_code_str = data.getExtras().getString("country_code");
                    int index = country_code_str.indexOf("+");
                    if(index != -1) {
                        country_code_str = country_code_str.substring(index);
                        country_code.setText(country_code_str);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSwipeCaptchaDismiss(boolean success) {
        // A false result sends nothing; the user must tap the code button again.
        if(success) {
            //成功则发送短信
            requestSmsCode();
        }
    }

    @Override
    public void onDestroy() {
        // The timer exists only after a first SMS request, hence the null check; cancelling stops
        // its ticks once the screen is gone.
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void requestSmsCode() {
        // With no network, this reports code "3" under request 15, which becomes the send-failure
        // toast unless the base class handles it.
        if(hasNetWork()) {
            String token = UserUtils.getAppToken();
            // The token is checked again because this method also runs from the captcha callback.
            if(TextUtils.isEmpty(token)) {
                //未登录时不能发送信息
                doItInUIThread(null, 15, "20001");
            } else {
                //开始重新计时
                if(countDownTimer == null) {
                    // The timer is built once from the button, its plain label, the retry prefix
                    // and the timer's own total and interval constants.
                    String smsCodeRetryPrefix = getString(R.string.smscode_retry);
                    //不存在定时器的情况下创建定时器
                    countDownTimer = new VerifyCodeTimer(sign_up_verification_code, smsCodeText, smsCodeRetryPrefix, VerifyCodeTimer.TOTAL_MILLIS, VerifyCodeTimer.INTERVAL_MILLIS);
                } else {
                    //已存在定时器的情况下进行重置
                    countDownTimer.cancel();
                }
                // The countdown starts before the request goes out, and responses to request 15 do
                // not touch the timer.
                countDownTimer.start();

                //开启网络请求验证码
                sendRequest(ApiParams.findPwdCodeUrl, ApiParams.getBBCRegistecodeParam(token, phone, country_code.getText() + ""), 15);
            }
        } else {
            //无网络，发送短信失败
            doItInUIThread(null, 15, "3");
        }
    }
}
