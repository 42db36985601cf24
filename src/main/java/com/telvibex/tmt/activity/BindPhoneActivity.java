/*
 * Screen where a signed-in user links a phone number and password to the account. The user enters
 * a phone number, a country code, two copies of the password and an SMS code. The code button
 * validates the phone number, may show a swipe captcha, then starts a countdown and sends request
 * 15; the confirm button validates every field and sends request 32. Replies reach doItInUIThread,
 * which maps server codes to local status codes that onStatusChange turns into toasts, and on
 * success it saves the entered values, posts a ReloadEvent and closes. Registering with EventBus
 * in onCreate is paired with unregistering in onDestroy.
 */
package com.telvibex.tmt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.eventbus.DismissEvent;
import com.telvibex.tmt.eventbus.ReloadEvent;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.sweetAlert.SwipeCaptchaDialog;
import com.telvibex.tmt.utils.KeyboardUtils;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.utils.VerifyCodeTimer;
import com.telvibex.tmt.view.MainRelativeLayout;
import com.technow.tmt.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * bbc注册
 * 
 */
public class BindPhoneActivity extends BaseActivity implements SwipeCaptchaDialog.ISwipeCaptchaDialogDismiss {
    /**
     * Local result codes that doItInUIThread hands to onStatusChange, which picks a toast for
     * each.
     */
    private static final int SMS_GET_FAIL = 1002;
    private static final int SMS_GET_SUCCESS = 1003;
    private static final int SMS_CODE_ERROR = 1007;
    private static final int SMS_TIME_NOT_ENOUGH = 1008;
    
    private static final int BIND_SUCCESS = 1009;
    private static final int BIND_FAIL = 1006;
    private static final int EXIST_USER = 1005;
	/**
	 * Request code for CountryCodeActivity, matched again in onActivityResult.
	 */
	private static final int REQUEST_COUNTRY_CODE = 99;
    
    
    @Bind(R.id.login_user_pwd) protected EditText login_user_pwd;
    @Bind(R.id.login_user_pwd2) protected EditText login_user_pwd2;
    @Bind(R.id.login_user_pwd_img1) protected CheckBox login_user_pwd_img1;
    @Bind(R.id.login_user_pwd_img2) protected CheckBox login_user_pwd_img2;
    @Bind(R.id.login_user_phone) protected EditText login_user_phone;
	@Bind(R.id.sign_up_verification) protected EditText sign_up_verification;
	@Bind(R.id.sign_up_verification_code) protected Button sign_up_verification_code;
	@Bind(R.id.main_rel_layout) protected MainRelativeLayout main_rel_layout;
	@Bind(R.id.statusbar_color_view) View mStatusbarColorView;
	@Bind(R.id.navbar_color_view) View mNavbarColorView;
	@Bind(R.id.country_code) protected TextView country_code;
	/**
	 * Button label read in initView and reused when the countdown timer is built in
	 * requestSmsCode, so initView must run before the first SMS request.
	 */
	private String smsCodeText;
	/**
	 * Set by each validation handler from the phone field; requestSmsCode sends this stored value
	 * rather than rereading the input.
	 */
	private String phone;
	//验证码发送倒计时
	private VerifyCodeTimer countDownTimer;
	//滑动验证码
    private SwipeCaptchaDialog captchaDialog;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate; here it does nothing and returns true.
        init();
        super.onCreate(savedInstanceState);
        // The override below binds the views at once, and initView reads those bound fields, so
        // initView must come after this call.
        setContentView(R.layout.activity_bind_phone);
        EventBus.getDefault().register(this); 
        initView();
    }
    
    /**
     * Every layout set through this method is rebound immediately through onViewChanged.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChanged();
    }
    @Override
    public void onViewChanged() {
        // Binding must come first because applyImmersiveMode uses getImmersiveTopView and
        // getImmersiveBottomView, which return two of the bound fields.
        ButterKnife.bind(this);
        applyImmersiveMode();
    }
 
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The timer exists only after a first SMS request has started it, hence the null check;
        // cancelling keeps the countdown from running past the activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
 
    @Override
    public boolean init() {
        
        return true;
    }
    @Override
    public boolean initView() {
        super.initView();
        
        login_user_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance()); //隐藏密码
        // Checked masks the text and unchecked shows it; the second checkbox below does the same
        // for the confirm field.
        login_user_pwd_img1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //设置EditText文本为隐藏的
                    login_user_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                else {
                    //设置EditText文本为可见的
                    login_user_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                //光标移到文本末尾
                login_user_pwd.setSelection(login_user_pwd.getText().toString().length());
            }
        });
        
        login_user_pwd_img2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //设置EditText文本为隐藏的
                    login_user_pwd2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                else {
                    //设置EditText文本为可见的
                    login_user_pwd2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                //光标移到文本末尾
                login_user_pwd2.setSelection(login_user_pwd2.getText().toString().length());
            }
        });
        // Focus starts on the phone field so typing can begin at once.
        login_user_phone.setFocusable(true);
        login_user_phone.setFocusableInTouchMode(true);
        login_user_phone.requestFocus();
        
        // The null check covers a layout without this container; taps on it go to the inherited
        // mainLayoutClickListener.
        if(main_rel_layout != null){
            main_rel_layout.setOnClickListener(mainLayoutClickListener);
        }
        
        //获取html后改变颜色
        smsCodeText = getString(R.string.smscode_get);
        // The button starts as the label in white followed by a red "(90s)"; for a label X it
        // reads "X(90s)".
        final String text = "<font color='#FFFFFF'>" + smsCodeText + "</font><font color='#FF0000'>(90s)</font>";
        sign_up_verification_code.setText(Html.fromHtml(text));
        
        return true;
    }
    
    /**
     * 获取短信验证码
     */
    @OnClick(R.id.sign_up_verification_code)
    void verificationCodeClick() {
        // The phone number must be non-blank and 10 or 11 characters long; with 9 or 12 characters
        // the flow stops here with a toast and focus returns to the phone field.
        phone = login_user_phone.getText().toString();
        if (StringUtils.isBlank(phone)) {
            ToastUtils.showMessage(this, R.string.login_phone);
            login_user_phone.requestFocus();
        }
        else if (phone.length() != 10&&phone.length() != 11) {
            ToastUtils.showMessage(this, R.string.login_phone_count);
            login_user_phone.requestFocus();
        }
        else {
            // With the slider captcha on, the SMS request waits for onSwipeCaptchaDismiss(true);
            // otherwise it goes out at once.
            if (UserUtils.getSliderCaptchaSwitchStatus()) {
                KeyboardUtils.hideSoftInput(getCurrentFocus(), BindPhoneActivity.this);
                
                // One dialog is created lazily and reused; the dismiss callback is set again and
                // the captcha reset before each show.
                if (captchaDialog == null) {
                    captchaDialog = new SwipeCaptchaDialog(BindPhoneActivity.this);
                }
                captchaDialog.setISwipeCaptchaDialogDismiss(this);
                captchaDialog.resetCaptcha();
                captchaDialog.show();
            }
            else {
                requestSmsCode();
            }
            
        }
    }

    /**
     * 选择国家码
     */
    @OnClick(R.id.country_code)
    void country_code() {
    	// The chosen code comes back in onActivityResult under REQUEST_COUNTRY_CODE.
    	openActivityForResult(CountryCodeActivity.class,REQUEST_COUNTRY_CODE);
    }
    /**
     * 获得焦点时校验输入
     */
    @OnFocusChange(R.id.sign_up_verification)
    void verifOnFocusChange(View view,boolean hasFocus) {
    	// When the code field gains focus, this runs the same checks as bindPhoneClick in the same
    	// order and stops at the first failure, moving focus to the bad field; losing focus does
    	// nothing. The password must be 6 to 10 characters inclusive, so 5 or 11 fails. It only
    	// warns and never sends a request.
    	if(hasFocus){
    		phone = login_user_phone.getText().toString();
    		String pwd = login_user_pwd.getText().toString();
    		String pwd2 = login_user_pwd2.getText().toString();
    		if (StringUtils.isBlank(phone)) {
                //手机号为空
                ToastUtils.showMessage(this, R.string.login_phone);
                login_user_phone.requestFocus();
            }
            else if (phone.length() != 10&&phone.length() != 11) {
                //手机号格式验证
                ToastUtils.showMessage(this, R.string.login_phone_count);
                login_user_phone.requestFocus();
            }
            else if (StringUtils.isBlank(pwd)) {
                //密码为空
                ToastUtils.showMessage(this, R.string.login_pwd);
                login_user_pwd.requestFocus();
            }
            else if(pwd.length() < 6 || pwd.length() > 10){
                //密码是否符合规范
                login_user_pwd.requestFocus();
                ToastUtils.showMessage(this, R.string.login_pwd_length);
            }
            else if (!pwd.equals(pwd2)) {
                //密码不一致
                login_user_pwd2.requestFocus();
                ToastUtils.showMessage(this, R.string.login_pwd_no_equal);
            }
    	}
    }
    /**
     * 绑定手机号
     */
    @OnClick(R.id.bind_phone_ok)
    void bindPhoneClick() {
        phone = login_user_phone.getText().toString();
        String verification = sign_up_verification.getText().toString();
        String pwd = login_user_pwd.getText().toString();
        String pwd2 = login_user_pwd2.getText().toString();
        // Appending to the empty string turns the CharSequence into a String; it holds whatever
        // onActivityResult last set, such as "+44".
        String countryCode = country_code.getText()+"";
        
        // Checks run in order and stop at the first failure, each showing a toast and focusing the
        // field at fault; the network and token checks come last, so a request goes out only when
        // all pass.
        if (StringUtils.isBlank(phone)) {
            //手机号为空
            ToastUtils.showMessage(this, R.string.login_phone);
            login_user_phone.requestFocus();
        }
        else if (phone.length() != 10&&phone.length() != 11) {
            //手机号格式验证
            ToastUtils.showMessage(this, R.string.login_phone_count);
            login_user_phone.requestFocus();
        }
        else if (StringUtils.isBlank(pwd)) {
            //密码为空
            ToastUtils.showMessage(this, R.string.login_pwd);
            login_user_pwd.requestFocus();
        }
        else if(pwd.length() < 6 || pwd.length() > 10){
            //密码是否符合规范
            login_user_pwd.requestFocus();
            ToastUtils.showMessage(this, R.string.login_pwd_length);
        }
        else if (!pwd.equals(pwd2)) {
            //密码不一致
            login_user_pwd2.requestFocus();
            ToastUtils.showMessage(this, R.string.login_pwd_no_equal);
        }
        else if (StringUtils.isBlank(verification)) {
            //验证码为空
            ToastUtils.showMessage(this, R.string.verification_no_null);
            sign_up_verification.requestFocus();
        }
        else if (!hasNetWork()) {
            //无网络
            ToastUtils.showMessage(this, R.string.toast_not_network);
        }
        else if(TextUtils.isEmpty(UserUtils.getAppToken())){
            //登录失效状态，跳转入口
            onStatusChange(1, 32);
        }
        else{
            //请求接口
            showProgressDialog();
            // Request code 32 routes the reply to the bind branch of doItInUIThread, and
            // onStatusChange dismisses the progress dialog shown just before. The empty-token
            // branch above passes code 1 to onStatusChange, which matches none of this class's
            // cases, so only the dialog dismissal and the base class act on it.
            doRequest(ApiParams.bindPhoneUrl, ApiParams.bindPhoneCodeParam(UserUtils.getAppToken(),UserUtils.getAuthToken(),UserUtils.getAuthUserId(), phone,countryCode, pwd, verification), 32,false);
        }
    }
    
    @Override
    public boolean doItInUIThread(JSONObject response, int requestCode, String responseCode) {
        // The base class sees every response first; its result matters only for unrecognised
        // codes, where false means nothing has handled the reply yet and the generic failure toast
        // is shown.
        boolean bCommonResult = super.doItInUIThread(response, requestCode, responseCode);
        switch (requestCode) {
            // Request 15 is the SMS code request. Besides server replies, requestSmsCode calls
            // here with a null response and the codes "3" or "20001", and both fall into the else
            // branch.
            case 15:
                //短信验证码接口处理
                if ("200".equals(responseCode)) {
                    onStatusChange(SMS_GET_SUCCESS, requestCode);
                }
                else if ("10008".equals(responseCode)) {
                    onStatusChange(SMS_TIME_NOT_ENOUGH, requestCode);
                }else{
                    if(!bCommonResult){ //如果基类没有处理
                        onStatusChange(SMS_GET_FAIL,requestCode);
                    }
                    
                }
                break;
            // Request 32 is the bind request sent by bindPhoneClick.
            case 32:
                //验证码提交接口处理
                if ("200".equals(responseCode)) {
                    onStatusChange(BIND_SUCCESS, requestCode);
                }
                else if ("50017".equals(responseCode)) {
                    onStatusChange(EXIST_USER, requestCode);
                }
                else if ("10009".equals(responseCode)) {
                    onStatusChange(SMS_CODE_ERROR, requestCode);
                }else{
                    if(!bCommonResult){//如果基类没有处理
                        onStatusChange(BIND_FAIL,requestCode);
                    }
                
                }
                break;
        }
        // Returns true whatever the request code or outcome.
        return true;
    }
    
    @Override
    public void onMainLayoutTouch() {
        // Hides the keyboard from whichever view currently holds focus.
        KeyboardUtils.hideSoftInput(getCurrentFocus(), BindPhoneActivity.this);
    }
    
    @Override
    protected View getImmersiveTopView() {
        return mStatusbarColorView;
    }
    
    @Override
    protected View getImmersiveBottomView() {
        return mNavbarColorView;
    }
    
    @Override
    public void onStatusChange(int resultCode, Object userObject) {
        // Every status, including codes not listed below, first closes the progress dialog.
        dismissProgressDialog();
        super.onStatusChange(resultCode, userObject);
        switch (resultCode) {
            case SMS_GET_FAIL:
                ToastUtils.showMessage(this, R.string.smscode_get_fail);
                break;
            case SMS_GET_SUCCESS:
                ToastUtils.showMessage(this, R.string.smscode_get_success);
                break;
            case EXIST_USER:
                ToastUtils.showMessage(this, R.string.bind_phone_error_exit_user);
                break;
            case BIND_FAIL:
                ToastUtils.showMessage(this, R.string.bind_phone_fail);
                break;
            case SMS_CODE_ERROR:
                ToastUtils.showMessage(this, R.string.smscode_error);
                break;
            case SMS_TIME_NOT_ENOUGH:
                ToastUtils.showMessage(this, R.string.smscode_time_not_enough);
                break;
            case BIND_SUCCESS:
                // Saves the values currently in the fields rather than the ones sent; they match
                // unless they were edited while the request was pending.
                UserUtils.updateUserName(login_user_phone.getText().toString()); //用户名不是用户的手机号，此处更新用手机号替换了用户名
                UserUtils.updatePassword(login_user_pwd.getText().toString());
                UserUtils.updateCountryCode(country_code.getText().toString());
                UserUtils.updateBind();
                // Posted before finish so that subscribers can reload the updated user data.
                EventBus.getDefault().post(new ReloadEvent());
                ToastUtils.showMessage(this, R.string.bind_phone_success);
                finish();
                break;
        }
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case REQUEST_COUNTRY_CODE:
			if(resultCode == RESULT_OK){
				//国家名 +拼音 + 国家码
				//把国家码取出来
				String intentData = data.getExtras().getString("country_code");
				int index = intentData.indexOf("+");
				if(index != -1){
					String tempCcode = intentData.substring(index);
					country_code.setText(tempCcode);
				}
			}
		}
	}
	/**
	 * Any DismissEvent on the default bus closes this screen, delivered on the main thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLoginExpiredEvent(DismissEvent event) {
		this.finish();
	}

    @Override
    public void onSwipeCaptchaDismiss(boolean result) {
        // A failed or cancelled captcha sends nothing, so the user must tap the code button again.
        if (result) {
            requestSmsCode();
        }
    }
    
    private void requestSmsCode() {
        // Both early exits reuse the request-15 branch of doItInUIThread instead of showing a
        // toast here.
        if (!hasNetWork()) {
            //无网络
            doItInUIThread(null,15, "3");
        }
        else {
            String appToken = UserUtils.getAppToken();
            if (TextUtils.isEmpty(appToken)) {
                //登录失效状态，会话过期
                doItInUIThread(null,15, "20001");
            }
            else{
                //第一次创建倒计时
                if(countDownTimer == null) {
                    //保存验证码button 和文案
                    String verifyCodeRetryPrefix = getString(R.string.smscode_retry);
                    // The timer is built once with the button, its label and the retry prefix;
                    // later requests cancel and restart the same instance, so the countdown starts
                    // over each time.
                    countDownTimer = new VerifyCodeTimer(sign_up_verification_code,smsCodeText,verifyCodeRetryPrefix,VerifyCodeTimer.TOTAL_MILLIS,VerifyCodeTimer.INTERVAL_MILLIS);
                }
                else{
                    countDownTimer.cancel();
                }
                // The countdown starts as soon as the request is sent, before any reply, and the
                // phone number sent is the one stored by the last validation.
                countDownTimer.start();
                //请求短信验证码
                doRequest(ApiParams.bindPhoneCodeUrl, ApiParams.getBBCRegistecodeParam(appToken, phone,country_code.getText()+""), 15,true);
                
            }
        }
        
    }
}
