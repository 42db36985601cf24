/*
 * Settings screen with two toggles, one for official and one for system push notifications, each
 * showing the value stored through UserUtils and writing it back whenever the user flips it. Views
 * are bound in onViewChanged, which setContentView calls, so they are ready before onCreate calls
 * initView.
 */
package com.telvibex.tmt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telvibex.tmt.utils.UserUtils;
import com.technow.tmt.R;

public class NotifySettingsActivity extends BaseActivity{

    @Bind(R.id.bbclip_title)
    TextView title;
    @Bind(R.id.togglebutton_official)
    protected ToggleButton togglebutton_official;
    @Bind(R.id.togglebutton_system)
    ToggleButton togglebutton_system;
    @Bind(R.id.statusbar_color_view)
    View mStatusBarColorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_settings);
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
    public boolean initView() {
        super.initView();
        title.setText(R.string.push_notification);
        // The stored value is applied before the listener is attached, so restoring it does not
        // write it back.
        togglebutton_official.setChecked(UserUtils.getOfficialNotifyStatus());
        togglebutton_official.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved on every change, with no separate save step or confirmation.
                UserUtils.setOfficialNotifyStatus(isChecked);
            }
        });
        togglebutton_system.setChecked(UserUtils.getSystemNotifyStatus());
        togglebutton_system.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserUtils.setSystemNotifyStatus(isChecked);
            }
        });
        return true;
    }

    @Override
    protected View getImmersiveTopView() {
        // Tells the base class which view stands under the status bar for immersive mode.
        return mStatusBarColorView;
    }
}
