/*
 * Changes the signed-in user's password. onCreate sets the layout, whose override binds the views
 * and applies immersive mode, registers for EventBus events and then runs initView, which wires
 * mask toggles on the three inputs and focuses the old-password field. findPwdClick validates the
 * inputs and sends a request tagged 20; its outcome comes back through doItInUIThread as an error
 * code, which becomes PWD_EDIT_SUCCESS or PWD_EDIT_FAILED and is handled by the two-argument
 * onStatusChange. Missing network or token feeds a local code into the same handler instead of a
 * request.
 */
package com.telvibex.tmt.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.eventbus.DismissEvent;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.utils.KeyboardUtils;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.view.MainRelativeLayout;
import com.technow.tmt.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 修改密码
 */
public class UpdatePwdActivity extends BaseActivity {
    @Bind(R.id.login_user_pwd)
    protected EditText login_user_pwd;
    @Bind(R.id.login_user_pwd2)
    protected EditText login_user_pwd2;
    @Bind(R.id.login_user_old_pwd)
    protected EditText login_user_old_pwd;//原始密码
    @Bind(R.id.login_user_pwd_img1)
    protected CheckBox login_user_pwd_img1;
    @Bind(R.id.login_user_pwd_img2)
    protected CheckBox login_user_pwd_img2;
    @Bind(R.id.login_user_pwd_img3)
    protected CheckBox login_user_pwd_img3;

    @Bind(R.id.main_rel_layout)
    protected MainRelativeLayout main_rel_layout;
    @Bind(R.id.statusbar_color_view)
    View mStatusbarColorView;
    @Bind(R.id.navbar_color_view)
    View mNavbarColorView;
    /**
     * Private status codes passed from doItInUIThread to onStatusChange; the two-argument override
     * below acts on exactly these two values.
     */
    private static final int PWD_EDIT_SUCCESS = 1003;
    private static final int PWD_EDIT_FAILED = 1004;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd);
        EventBus.getDefault().register(this);
        // initView runs after setContentView because it uses the fields bound during that call.
        initView();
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

        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean initView() {
        super.initView();
        // The new-password field starts masked; in each toggle below a checked box means masked
        // and an unchecked box shows the text.
        login_user_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        login_user_pwd_img1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    login_user_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    login_user_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Changing the transformation moves the cursor, so it is put back after the last
                // character.
                login_user_pwd.setSelection(login_user_pwd.getText().toString().length());
            }
        });
        login_user_pwd_img2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    login_user_pwd2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    login_user_pwd2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                login_user_pwd2.setSelection(login_user_pwd2.getText().toString().length());
            }
        });
        login_user_pwd_img3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    login_user_old_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    login_user_old_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                login_user_old_pwd.setSelection(login_user_old_pwd.getText().toString().length());
            }
        });
        // The old password is validated first, so it gets the initial focus.
        login_user_old_pwd.setFocusable(true);
        login_user_old_pwd.setFocusableInTouchMode(true);
        login_user_old_pwd.requestFocus();
        if (main_rel_layout != null) {
            main_rel_layout.setOnClickListener(mainLayoutClickListener);
        }
        return true;
    }



    /**
     * 提交修改密码
     */
    @OnClick(R.id.update_pwd_btn)
    void findPwdClick() {
        String oldPwd = login_user_old_pwd.getText().toString();
        String pwd = login_user_pwd.getText().toString();
        String pwd2 = login_user_pwd2.getText().toString();
        // Rules are checked in order and the first failure shows a toast and focuses the offending
        // field, so only one message appears per tap. A blank old or new password shows the same
        // message.
        if (StringUtils.isBlank(oldPwd)) {
            ToastUtils.showMessage(this, R.string.login_pwd);
            login_user_old_pwd.requestFocus();
        } else if (StringUtils.isBlank(pwd)) {
            ToastUtils.showMessage(this, R.string.login_pwd);
            login_user_pwd.requestFocus();
        } else if (pwd.length() < 6 || pwd.length() > 10) {//密码限制6-10位
            login_user_pwd.requestFocus();
            ToastUtils.showMessage(this, R.string.login_pwd_length);
        } else if (!pwd.equals(pwd2)) {
            login_user_pwd2.requestFocus();
            ToastUtils.showMessage(this, R.string.login_pwd_no_equal);
        } else if (oldPwd.equals(pwd)) {
            login_user_pwd.requestFocus();
            ToastUtils.showMessage(this, R.string.login_oldpwd_equal);
        } else {
            if (hasNetWork()) {
                if (!TextUtils.isEmpty(UserUtils.getAppToken())) {
                    showProgressDialog();
                    String user_id = UserUtils.getAppToken();
                    String token = UserUtils.getAuthToken();
                    String id = UserUtils.getAuthUserId();
                    // Sends app token, auth token, auth user id, old and new password; tag 20 is
                    // the case doItInUIThread handles for this request.
                    doRequest(ApiParams.updatePwdUrl,
                            ApiParams.getBBCUpdatePwdParam(user_id, token, id, oldPwd, pwd),
                            20, true, true);
                } else {
                    // Without a token no request is sent; the code "20001" goes through the same
                    // handler as a server reply, as does "3" below for no network.
                    doItInUIThread(null, 20, "20001");
                }
            } else {
                doItInUIThread(null, 20, "3");
            }
        }
    }

    @Override
    public boolean doItInUIThread(final JSONObject content, final int RequestTag, final String errcode) {
        // The base class sees the code first; if that call returns true, the failure status is not
        // raised, while "200" always counts as success. "200".equals also tolerates a null code.
        boolean isIntercept = super.doItInUIThread(content, RequestTag, errcode);
        switch (RequestTag) {
            case 20:
                // Dismissed for every outcome, including the local codes, where no progress dialog
                // was shown here.
                dismissProgressDialog();
                if ("200".equals(errcode)) {
                    onStatusChange(PWD_EDIT_SUCCESS);
                } else {
                    if (!isIntercept) {
                        onStatusChange(PWD_EDIT_FAILED);
                    }
                }
                break;
        }
        // Returns true for every tag, whatever the base class returned.
        return true;
    }

    @Override
    public void onMainLayoutTouch() {
        // Hides the soft keyboard for whichever view currently has focus.
        KeyboardUtils.hideSoftInput(getCurrentFocus(), this);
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
    public void onStatusChange(int msgWhat, Object resultObj) {
        super.onStatusChange(msgWhat, resultObj);
        switch (msgWhat) {
            case PWD_EDIT_SUCCESS:
                ToastUtils.showMessage(this, R.string.password_edit_success);
                // Success closes the screen; failure leaves it open so the user can retry.
                finish();
                break;
            case PWD_EDIT_FAILED:
                ToastUtils.showMessage(this, R.string.password_edit_failed);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLoginExpiredEvent(DismissEvent event) {
        finish();
    }
}
