/*
 * Runs the login screen, which offers Facebook login, guest login, and phone-and-password login
 * once sign-up returns credentials. Click handlers and onActivityResult send requests through
 * doRequest with request code 18, 61 or 19. doItInUIThread routes each reply by that code and its
 * response string, and a "200" reply goes to handleLoginResponse. That method stores the user and
 * auth data, posts EventBus events and reports status through onStatusChange, which finishes the
 * activity on success. Fields hold the Facebook token and id, and the signed-up username and
 * password, between a request and its reply.
 */
package com.telvibex.tmt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.bean.user.UserModel;
import com.telvibex.tmt.db.DBUtils;
import com.telvibex.tmt.eventbus.UserEvent;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.umeng.AuthListenerAdapter;
import com.telvibex.tmt.umeng.FacebookAuthManager;
import com.telvibex.tmt.umeng.FacebookLoginCallback;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.utils.KeyboardUtils;
import com.telvibex.tmt.utils.ToastUtils2;
import com.telvibex.tmt.eventbus.UserUpdateEvent;
import com.telvibex.tmt.bean.user.AuthSession;
import com.telvibex.tmt.http.json.ResponseJsonParser;
import com.telvibex.tmt.appsflyer.AppsFlyerTracker;
import com.bravetra.fine.utils.klog.KLog;
import com.technow.tmt.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

public class LoginActivity extends BaseActivity implements FacebookLoginCallback {
  public static final int LOGIN_FAILED = 1003;

  public static final int FACEBOOK_CANCELLED = 1004;

  public static final int FACEBOOK_LOGIN_SUCCESS = 1005;
  public static final int ACCOUNT_SUSPENDED = 1006;
  public static final String KEY_USERNAME = "key_username";
  public static final String KEY_PASSWORD = "key_password";
  public static final String KEY_COUNTRY_CODE = "key_country_code";

  private static final String TAG = "LoginActivity";
  private static final int PASSWORD_ERROR = 1001;
  private static final int LOGIN_SUCCESS = 1002;

  /**
   * onActivityResult compares these request codes to choose between sending a password login,
   * finishing, or forwarding to socialLoginManager.
   */
  private static final int SIGNUP_REQUEST_CODE = 100;

  private static final int PASSWORD_LOGIN_REQUEST_CODE = 102;

  private FacebookAuthManager socialLoginManager;

  /**
   * Set by onFacebookLogin and cleared on a "50018" reply; loginWithFacebook sends request 18 only
   * when both are non-blank.
   */
  private String accessToken;
  private String facebookId;

  @Bind(R.id.navbar_color_view)
  View mNavbarColorView;

  @Bind(R.id.statusbar_color_view)
  View mStatusbarColorView;

  @Bind(R.id.main_rel_layout)
  protected RelativeLayout main_rel_layout;

  /**
   * Set only from the sign-up result in onActivityResult; for request 19, handleLoginResponse
   * compares username with the returned account name and stores password in the auth info.
   */
  private String username;

  private String password;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The overridden setContentView calls onViewChanged, which binds the views, so main_rel_layout
    // is set before initView reads it.
    setContentView(R.layout.activity_login);

    initView();

    // Created only after the layout and views are set up, which is why onStatusChange checks it
    // for null.
    socialLoginManager = new FacebookAuthManager(this);
    socialLoginManager.create(this);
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
  protected void onDestroy() {
    super.onDestroy();
    socialLoginManager.destroy();
  }

  @Override
  public boolean initView() {
    super.initView();
    if (main_rel_layout != null) main_rel_layout.setOnClickListener(mainLayoutClickListener);
    return true;
  }

  @Override
  public boolean doItInUIThread(JSONObject content, int requestCode, String responseCode) {
    // The base result only decides whether each case's last branch shows the generic failure
    // toast; this method itself always returns false.
    boolean consume = super.doItInUIThread(content, requestCode, responseCode);

    switch (requestCode) {
      // Facebook login
      case 18:
        dismissProgressDialog();
        if ("200".equals(responseCode)) {
          handleLoginResponse(content, facebookId, 18);
        } else if ("50018".equals(responseCode)) {
          // Clearing both values makes the next loginWithFacebook go back through
          // verifyFaceBookLogin instead of resending the same token.
          accessToken = null;
          facebookId = null;
          ToastUtils2.show(LoginActivity.this, R.string.login_fail);
        } else if ("50020".equals(responseCode)){
          onStatusChange(LoginActivity.ACCOUNT_SUSPENDED);
        } else if (!consume) {
          ToastUtils2.show(LoginActivity.this, R.string.login_fail);
        }
        break;
      // Phone number and password login
      case 19:
        dismissProgressDialog();
        if ("200".equals(responseCode)) {
          handleLoginResponse(content, null, 19);
        } else if ("50004".equals(responseCode)) {
          onStatusChange(LoginActivity.PASSWORD_ERROR);
        }else if ("50020".equals(responseCode)){
          onStatusChange(LoginActivity.ACCOUNT_SUSPENDED);

        } else if (!consume) {
          ToastUtils2.show(LoginActivity.this, R.string.login_fail);
        }
        break;
      // Guest login
      case 61:
        dismissProgressDialog();
        if ("200".equals(responseCode)) {
          handleLoginResponse(content, null, 61);
        } else if ("50020".equals(responseCode)){
          onStatusChange(LoginActivity.ACCOUNT_SUSPENDED);
        }else if (!consume) {
          ToastUtils2.show(LoginActivity.this, R.string.login_fail);
        }
        break;
      default:
        break;
    }

    return false;
  }

  private void requestGuestLogin(String url, Map<String, String> params) {
    doRequest(url, params, 61, false);
  }

  @OnClick(R.id.sign_up) void signUpClick() {
    openActivityForResult(SignupActivity.class, SIGNUP_REQUEST_CODE);
  }

  @OnClick(R.id.login_password) void onLoginPasswordClick() {
    openActivityForResult(PasswordLoginActivity.class, PASSWORD_LOGIN_REQUEST_CODE);
  }

  @OnClick(R.id.login_facebook) void facebookClick() {
    // When neither the Facebook app nor Facebook Lite is installed, a toast is shown and the
    // detail page for Facebook Lite is opened, with the store package name passed along.
    if (!socialLoginManager.isFackbookInstalled(this)
        && !socialLoginManager.isFackbookLiteInstalled(this)) {
      ToastUtils2.show(this, R.string.umeng_socialize_share_uninstall);
      UserUtils.launchAppDetail(this, "com.facebook.lite", "com.android.vending");
    } else if (hasNetWork()) {
      if (socialLoginManager.isAuthFackbook(this)) {
        // An existing authorization is ended first, and loginWithFacebook runs only from the
        // completion callback of that exit.
        socialLoginManager.exitFackbook(this, new AuthListenerAdapter(this,null) {
          @Override public void onComplete(SHARE_MEDIA arg0, int arg1, Map<String, String> arg2) {
            LoginActivity.this.loginWithFacebook();
          }
        });
      } else {
        loginWithFacebook();
      }
    } else {
      ToastUtils2.show(LoginActivity.this, R.string.toast_not_network);
    }
  }

  @OnClick(R.id.login_guest) void guestLoginOnClick() {

    if (hasNetWork()) {
      String userName = UserUtils.getUniqueId();
      KLog.i("LOGIN userName :" , userName);
      // A blank device id feeds a made-up reply "3" into doItInUIThread under code 61. Because "3"
      // is neither "200" nor "50020", the failure toast appears unless the base class consumed it.
      if (StringUtils.isBlank(userName)) {
        doItInUIThread(null, 61, "3");
      }else{
        showProgressDialog();
        String appToken = UserUtils.getAppToken();
        requestGuestLogin(ApiParams.loginUrl, ApiParams.getBBCLoginParam(3,appToken,"",userName,"",""));
      }
    } else {
      // Without a network, the same made-up "3" reply is routed as in the blank-id case.
      doItInUIThread(null, 61, "3");
    }
  }

  private void handleLoginResponse(final JSONObject content, String facebookId, int LOGIN_TYPE) {

    // A null parse result or a missing user ends with a failure toast, and nothing is saved or
    // posted.
    AuthSession userData = ResponseJsonParser.instance().readJsonUserData(content);
    if (userData == null || userData.getUser() == null) {
      ToastUtils2.show(this, R.string.login_fail);
      return;
    }
    KLog.i("LOGIN", userData.toString());
    UserModel um = userData.getUser();
    String accountID = null;
    String pwd = null;
    // isBindPhone stays true unless a Facebook or guest account reports its user name unchecked.
    // In that case the user name, password and phone code are blanked before both the database
    // save and saveAuthInfo, and false is stored with them.
    boolean isBindPhone = true;
    if (LOGIN_TYPE == 18) {
      um = attachThirdPartyId(um, facebookId);

      if (!um.isUserNameChecked()) {
        um.setUserName("");
        um.setPassword("");
        um.setPhoneCode("");
        isBindPhone = false;
      } else {
        // Facebook logins never keep a password, even when the user name is checked.
        um.setPassword("");
      }
      accountID = facebookId;
      MobclickAgent.onProfileSignIn("Facebook", um.getId());
      AppsFlyerTracker.appsFlyerLogin(getApplicationContext(), "Facebook");
      // onStatusChange calls finish here, but finish does not return from this method, so the
      // save, the auth update and the events below still run.
      onStatusChange(FACEBOOK_LOGIN_SUCCESS);
    } else if (LOGIN_TYPE == 61) {
      if (!um.isUserNameChecked()) {
        isBindPhone = false;
        um.setUserName("");
        um.setPassword("");
        um.setPhoneCode("");
      }
      // Guest accounts are keyed by the same device id that guestLoginOnClick sent as the user
      // name.
      accountID = UserUtils.getUniqueId();
      MobclickAgent.onProfileSignIn("GUEST", um.getId());
      AppsFlyerTracker.appsFlyerLogin(getApplicationContext(), "GUEST");
      onStatusChange(LOGIN_SUCCESS);
      KLog.i("LOGIN UM :", um.toString());
    } else if (LOGIN_TYPE == 19) {
      String phoneNO = this.username;
      // If the returned account does not match the entered number, a failure toast is shown and
      // this returns before any status change or save, so the screen stays open.
      if (phoneNO == null || !phoneNO.equals(um.getUserName())) {
        ToastUtils2.show(this, R.string.login_fail);
        return;
      }
      accountID = phoneNO;
      // Only the password path stores a password; the Facebook and guest paths pass null.
      pwd = this.password;
      MobclickAgent.onProfileSignIn("System", um.getId());
      AppsFlyerTracker.appsFlyerLogin(getApplicationContext(), "System");
      onStatusChange(LOGIN_SUCCESS);
    }
    DBUtils.getManage().saveUser(um);
    KLog.v("alexsample","登录成功:"+um.toString());

    // Old auth info is deleted first, and the new record carries LOGIN_TYPE (18, 61 or 19) and
    // isBindPhone.
    UserUtils.deleteAuthInfo();

    UserUtils.saveAuthInfo(accountID, userData.getExpirationDate(), um.getPhoneCode(),
        um.getUserName(), pwd, userData.getAuthToken(), um.getId(), um.getNickName(),
        um.getHeadUrl(),LOGIN_TYPE, isBindPhone);
    // Both events carry the same UserModel instance that was just saved, posted only after all
    // storage is done.
    EventBus.getDefault().post(new UserEvent(um));
    EventBus.getDefault().post(new UserUpdateEvent(1,um));
  }

  /**
   * Sets the Facebook id on the passed model and returns that same object, so the caller's um is
   * changed in place.
   */
  private UserModel attachThirdPartyId(UserModel um, String thirdPartyId) {
    KLog.d(um.getHeadUrl());
    um.setThirdPartId(thirdPartyId);
    return um;
  }

  @Override public void onMainLayoutTouch() {
    // Hides the soft keyboard from whichever view currently has focus.
    KeyboardUtils.hideSoftInput(getCurrentFocus(), this);
  }

  @Override
  protected View getImmersiveTopView() {
    // The bound status-bar and navigation-bar spacer views are handed to the base class's
    // immersive mode, which onViewChanged applies.
    return this.mStatusbarColorView;
  }

  @Override
  protected View getImmersiveBottomView() {
    return this.mNavbarColorView;
  }

  @Override
  public void onStatusChange(int status, Object object) {
    super.onStatusChange(status, object);
    // Any Facebook manager progress dialog is dismissed for every status, including those this
    // switch ignores.
    if (socialLoginManager != null) {
      socialLoginManager.dismissProgressDialog();
    }
    switch (status) {
      case PASSWORD_ERROR:
        ToastUtils2.show(getApplicationContext(), R.string.login_fail_password);
        break;
      case LOGIN_SUCCESS:
        ToastUtils2.show(LoginActivity.this, R.string.login_success);
        finish();
        break;
      // A cancelled Facebook login shows the cancel message and then the generic failure message
      // as well.
      case FACEBOOK_CANCELLED:
        ToastUtils2.show(LoginActivity.this, R.string.login_fail_cancel_facebook);
        // falls through
      case LOGIN_FAILED:
        ToastUtils2.show(LoginActivity.this, R.string.login_fail);
        break;
      case FACEBOOK_LOGIN_SUCCESS:
        ToastUtils2.show(LoginActivity.this, R.string.login_success);
        finish();
        break;
      // Suspension only shows a toast and leaves the screen open for another attempt.
      case ACCOUNT_SUSPENDED:
        ToastUtils2.show(getApplicationContext(),R.string.account_suspended);
        break;
      default:
        break;
    }
  }

  @Override public void onFacebookLogin(String accessToken, String id, String name, String headUrl,
      boolean cancelled) {
    this.accessToken = accessToken;
    this.facebookId = id;
    // A cancelled result still stores the token and id passed in, but no request is sent.
    if (!cancelled) {
      loginWithFacebook();
    }
  }

  private void requestPasswordLogin(String url, Map<String, String> params) {
    doRequest(url, params, 19, false);
  }

  private void loginWithFacebook() {
    // With either value blank, verification is started instead; onFacebookLogin stores the token
    // and id and calls back here, sending request 18 once both are non-blank.
    if (StringUtils.isBlank(accessToken) || StringUtils.isBlank(facebookId)) {
      socialLoginManager.verifyFaceBookLogin(this);
    } else {
      String appToken = UserUtils.getAppToken();
      doRequest(ApiParams.loginUrl, ApiParams.getBBCLoginParam(2,appToken,accessToken,"","",""), 18, false);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results other than RESULT_OK are ignored, including those meant for socialLoginManager.
    if (resultCode == RESULT_OK) {
      if (requestCode == SIGNUP_REQUEST_CODE) {
        Bundle extras = data.getExtras();
        if (extras != null) {
          username = extras.getString(KEY_USERNAME);
          password = extras.getString(KEY_PASSWORD);
          String countryCode = extras.getString(KEY_COUNTRY_CODE);

          // All three extras must be non-empty; otherwise nothing is sent and the screen stays as
          // it was.
          if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(
              countryCode)) {
            if (hasNetWork()) {
              showProgressDialog();
              String appToken = UserUtils.getAppToken();
              requestPasswordLogin(ApiParams.loginUrl, ApiParams.getBBCLoginParam(1,appToken,"",username,password,countryCode));
            } else {
              ToastUtils2.show(this, R.string.toast_not_network);
            }
          }
        }
      } else if (requestCode == PASSWORD_LOGIN_REQUEST_CODE || resultCode == SIGNUP_REQUEST_CODE) {
        // A password login screen returning OK closes this screen too.
        finish();
      } else {
        // Any other OK result is forwarded to socialLoginManager.
        socialLoginManager.onActivityResult(requestCode, resultCode, data);
      }
    }
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // socialLoginManager writes its own state into the same bundle after the base class has
    // written its state.
    socialLoginManager.onSaveInstanceState(outState);
  }
}
