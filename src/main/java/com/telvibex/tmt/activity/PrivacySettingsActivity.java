/*
 * Privacy settings screen with two toggles: one controls whether others may see the user's fans,
 * the other whether they may see whom the user follows. onCreate binds the views and shows the
 * locally stored flags. It then asks the server for the current flags under request code 22, and
 * doItInUIThread stores them and updates the toggles. Each toggle change saves its flag locally
 * and sends both flags under request code 21, whose answer is posted as a UserEvent.
 */
package com.telvibex.tmt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.bean.user.UserModel;
import com.telvibex.tmt.eventbus.UserEvent;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.http.json.ResponseJsonParser;
import com.telvibex.tmt.utils.UserUtils;
import com.technow.tmt.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 隐私设置页面
 */
public class PrivacySettingsActivity extends BaseActivity {

    @Bind(R.id.bbclip_title)
    TextView title;
    @Bind(R.id.togglebutton_fans)
    protected ToggleButton togglebutton_fans;
    @Bind(R.id.togglebutton_attention)
    ToggleButton togglebutton_attention;

    @Bind(R.id.statusbar_color_view) View mStatusBarColorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView binds the views through onViewChanged, so it must come before initView
        // touches title and the toggles.
        setContentView(R.layout.activity_privacy_settings);
        initView();

        // 获取隐私设置
        requestPrivacySettings();
    }

    /**
     * 获取隐私设置
     */
    private void requestPrivacySettings() {
        if (!hasNetWork()) {
            // Offline, the callback is called directly with a null body and code '3'; since that
            // is not '200', case 22 changes nothing and the toggles keep their locally stored
            // values.
            this.doItInUIThread(null, 22, "3");
        } else {
            // 获取个人信息
            String token = UserUtils.getAppToken();
            // The answer arrives in doItInUIThread as request code 22.
            doRequest(
                    ApiParams.personalPageUrl,
                    ApiParams.getPersonalPageParam(token, UserUtils.getAuthUserId(), -1, ""),
                    22,
                    true
            );
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChanged();
    }

    @Override
    public void onViewChanged() {
        // Binding happens here, after the layout is set, so applyImmersiveMode runs only once the
        // views are bound.
        ButterKnife.bind(this);

        applyImmersiveMode();
    }

    @Override
    public boolean initView() {
        super.initView();
        title.setText(R.string.privacy);
        // Each toggle is set from its stored flag before its listener is attached, so this first
        // setChecked sends no update.
        togglebutton_fans.setChecked(UserUtils.getAllowFansStatus());
        togglebutton_fans.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserUtils.setAllowFansStatus(isChecked);
                // Every update carries both flags: the changed one from isChecked and the other
                // one from storage.
                updatePrivacySettings(isChecked, UserUtils.getAllowFollowStatus());
            }
        });

        togglebutton_attention.setChecked(UserUtils.getAllowFollowStatus());
        togglebutton_attention.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserUtils.setAllowFollowStatus(isChecked);
                updatePrivacySettings(UserUtils.getAllowFansStatus(), isChecked);
            }
        });
        return true;
    }

    @Override
    protected View getImmersiveTopView() {
        return mStatusBarColorView;
    }

    /**
     * 更改隐私设置
     *
     * @param fans   允许其它人看我的粉丝
     * @param follow 允许其它人看我关注的人
     */
    private void updatePrivacySettings(boolean fans, boolean follow) {
        // Only the two boolean flags change from call to call; every other argument is the same
        // fixed value each time.
        final String token = UserUtils.getAuthToken();
        final String authUserId = UserUtils.getAuthUserId();
        final String appToken = UserUtils.getAppToken();

        doRequest(
                ApiParams.updateUserInfoUrl,
                ApiParams.updateUserInfoParam(
                        appToken,
                        token,
                        authUserId,
                        "",
                        -1,
                        -1L,
                        "",
                        "",
                        "",
                        "",
                        "",
                        fans,
                        follow,
                        false
                ),
                21,
                true);
    }

    /**
     * 数据获取回调处理
     */
    @Override
    public boolean doItInUIThread(JSONObject content, int requestCode, String responseCode) {
        super.doItInUIThread(content, requestCode, responseCode);
        switch (requestCode) {
            case 21:// 更新用户个人信息
                if ("200".equals(responseCode)) {
                    UserModel newUserModel = ResponseJsonParser.instance().readJsonUserModel(content);
                    if (newUserModel != null && newUserModel.getSettings() != null) {
                        // The toggle already stored its own value, which a late answer to an
                        // earlier update must not undo; the updated user is posted every time.
                        EventBus.getDefault().post(new UserEvent(newUserModel));
                    }
                }
                break;
            case 22:// 获取用户隐私设置
                if ("200".equals(responseCode)) {
                    UserModel newUserModel = ResponseJsonParser.instance().readJsonUserModel(content);
                    if (newUserModel != null && newUserModel.getSettings() != null) {
                        // Server values are stored first and the toggles then read them back.
                        // setChecked calls the listeners when the state changes, so a server value
                        // that differs from the local one sends an update under code 21.
                        UserUtils.setAllowFansStatus(newUserModel.getSettings().isAnyoneCanViewFans());
                        UserUtils.setAllowFollowStatus(newUserModel.getSettings().isAnyoneCanViewFollow());

                        togglebutton_fans.setChecked(UserUtils.getAllowFansStatus());
                        togglebutton_attention.setChecked(UserUtils.getAllowFollowStatus());
                    }
                }
                break;
        }
        // true is returned for every request code.
        return true;
    }

}
