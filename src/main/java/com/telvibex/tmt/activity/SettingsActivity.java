/*
 * Builds the settings screen: it masks the bound phone number, shows the app version with an
 * update marker, reports cache size, and opens follow-up screens or dialogs when rows are tapped.
 * onCreate sets the layout, registers with EventBus and then calls onViewChanged, which runs
 * initView to fill the views. Cache sizing and clearing run as named background tasks whose string
 * results come back through doTaskCallBackInUI. EventBus messages close the screen or refresh the
 * phone row, and onDestroy unregisters from EventBus.
 */
package com.telvibex.tmt.activity;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.telvibex.tmt.eventbus.DismissEvent;
import com.telvibex.tmt.eventbus.ReloadEvent;
import com.telvibex.tmt.sweetAlert.MySweetAlertDialog;
import com.telvibex.tmt.utils.AppUtils;
import com.telvibex.tmt.utils.CacheCleaner;
import com.telvibex.tmt.utils.DialogUtils;
import com.telvibex.tmt.utils.StoragePaths;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.bravetra.fine.utils.klog.KLog;
import com.lu.jsn.util.FileUtils;
import com.technow.tmt.R;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsActivity  extends BaseActivity {

    /**
     * Set from the intent's "isUpdateVer" extra; both the version icon and the dialog picked by
     * checkUpdate depend on it.
     */
    private boolean updateAvailable;
    /**
     * These two task names are matched again in doTaskCallBackInUI to tell the results of the two
     * cache tasks apart.
     */
    private static final String cacheSizeTask = "CacheSize";
    private static final String cacheClearTask = "CacheClear";

    @Bind(R.id.navbar_color_view)
    View mNavBarColorView;
    @Bind(R.id.statusbar_color_view)
    View mStatusBarColorView;

    @Bind(R.id.bbclip_title)
    TextView title;
    @Bind(R.id.newest)
    public TextView mTextViewNewest;
    @Bind(R.id.cache_size)
    public TextView cache_size;
    @Bind(R.id.setting_bind_phone)
    public TextView setting_bind_phone;
    @Bind(R.id.setting_bind_phone_layout)
    public View setting_bind_phone_layout;

    /**
     * Returns true after filling every view; onViewChanged ignores the return value.
     */
    @Override
    public boolean initView() {
        super.initView();
        title.setText(R.string.settings_title);
        updateBindPhoneView();
        // This must be read before showVersionName below, which uses it to choose the version
        // icon.
        updateAvailable = getIntent().getBooleanExtra("isUpdateVer", false);
        loadCacheSize();
        showVersionName();
        return true;
    }

    /**
     * For two of the login types it shows the bound number with the middle digits masked; for
     * login type 19 it hides the whole row; for any other type the row is left unchanged.
     */
    private void updateBindPhoneView(){
        int loginType = UserUtils.getLoginType();
        if(loginType==18||loginType==61){
            String phone = UserUtils.getUserName();
            boolean isBind = UserUtils.isBind();
            // A blank number, or one that is not bound, leaves the row text and icon unchanged.
            if(!StringUtils.isBlank(phone)&&isBind){
                int length = phone.length();
                String first = phone.substring(0,3);
                String last = phone.substring(length-3);
                StringBuilder sb = new StringBuilder();
                // Keeps the first three and last three characters, so for example "12345678901"
                // (length 11) becomes "123" plus 5 stars plus "901".
                for(int i=0; i<length-6; i++){
                    sb.append("*");
                }
                setting_bind_phone.setText(first + sb.toString() + last);
                // Passing 0 for every side removes the compound drawables, which drops the row's
                // icon once a number is shown.
                setting_bind_phone.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }else if(loginType==19){
            setting_bind_phone_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Always shows the installed version name; the update icon appears only when the intent
     * flagged a newer version.
     */
    private void showVersionName() {
        String verName = AppUtils.getVersionName(this);
        mTextViewNewest.setText(verName);
        if(updateAvailable){
            mTextViewNewest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.update_newversion, 0, 0, 0);
        }else{
            mTextViewNewest.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Computes the formatted cache size off the UI thread and hands the result back under
     * cacheSizeTask.
     */
    private void loadCacheSize(){
        addTask(cacheSizeTask, new Callable<String>() {
            @Override
            public String call() throws Exception {
                return FileUtils.getTotalCacheSizeFormat(SettingsActivity.this);
            }
        });
    }

    /**
     * Deletes the caches and then measures the size again, so the text shown afterwards is the
     * size that is actually left rather than an assumed zero.
     */
    private void clearCacheInBackground(){
        addTask(cacheClearTask, new Callable<String>() {
            @Override
            public String call() throws Exception {
                CacheCleaner.cleanAll(SettingsActivity.this);
                return FileUtils.getTotalCacheSizeFormat(SettingsActivity.this);
            }
        });
    }

    /**
     * Both branches write the same text, so the label shows the latest size whichever task
     * finished; a result under any other name is ignored.
     */
    @Override
    public void doTaskCallBackInUI(String taskName, Object obj) {
        if(cacheSizeTask.equals(taskName)){
            cache_size.setText("cache:" + obj.toString());
        }else if(cacheClearTask.equals(taskName)){
            cache_size.setText("cache:" + obj.toString());
        }

    }

    @OnClick(R.id.checkUpdate) void checkUpdate() {
        if(updateAvailable){
            showUpdateAvailableDialog();
        }else{
            showUpToDateDialog();
        }
    }

    /**
     * The confirm button sends the user to the app market and shows a thank-you toast; the cancel
     * button is restyled gray with dark text, and the rating bar is started after the buttons are
     * set up.
     */
    @OnClick(R.id.rate_us) void rate_us() {
        MySweetAlertDialog dialog = DialogUtils.showUpdateDialog(this, getString(com.technow.tmt.R.string.rate_up_5), null,
                com.technow.tmt.R.mipmap.setting_rate_us, new MySweetAlertDialog.MyOnSweetClickListener() {
                    @Override
                    public void onClick(MySweetAlertDialog sweetAlertDialog) {
                        UserUtils.goMarket(SettingsActivity.this);
                        ToastUtils.showMessage(SettingsActivity.this, R.string.rate_up_5_toast);
                        sweetAlertDialog.dismiss();
                    }
                });

        dialog.setConfirmText(getString(com.technow.tmt.R.string.rate_up_5_ok)).setCancelText(getString(com.technow.tmt.R.string.rate_up_5_cancel), com.technow.tmt.R.drawable.dialog_gray_button_background, Color.parseColor("#555555"));
        dialog.startRatingBar();

    }

    @OnClick(R.id.nodify) void gotoNodifySettings() {
        openActivity(NotifySettingsActivity.class);
    }

    /**
     * Privacy settings need a logged-in user; otherwise it shows a toast and opens the login
     * screen instead.
     */
    @OnClick(R.id.privacy) void gotoPrivacySettings() {
        if(UserUtils.isLogin()){
            openActivity(PrivacySettingsActivity.class);
        }else{
            ToastUtils.showMessage(this, R.string.bbclip_login_first);
            openActivity(LoginActivity.class);
        }

    }

    @OnClick(R.id.about)void gotoAbout(){
        openActivity(AboutActivity.class);
    }

    /**
     * Each long press flips the log flag, then copies the shared_prefs folder and the database
     * folder into the backup path.
     */
    @OnLongClick(R.id.about)boolean saveDB(){
        KLog.init(!KLog.showLog);
        Log.d("devuser","show log is:" + KLog.showLog);
        ToastUtils.showMessage(this,"log is:"+ (KLog.showLog?"opened!":"closed"));
        String fromPathDB = getDatabasePath("TechNow.db").getParent();
        // The shared_prefs folder sits beside the databases folder, so it is found from the
        // database file's grandparent directory.
        String fromPathConfig = getDatabasePath("TechNow.db").getParentFile().getParent() +"/shared_prefs";
        String toPath = StoragePaths.getBackupAllPath(this);
        try {
            // The config copy runs first, and because && short-circuits, the database folder is
            // copied only if that copy succeeded; true is returned only when both copies succeed.
            if(FileUtils.copyDirectiory(fromPathConfig, toPath, false)&&FileUtils.copyDirectiory(fromPathDB, toPath, false)){
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An IOException or a failed copy ends here, and returning false leaves the long press
        // unconsumed.
        return false;
    }

    protected void showUpdateAvailableDialog() {
        DialogUtils.showUpdateDialog(this, getString(R.string.update_check_latest_title), null, R.mipmap.setting_upate, new MySweetAlertDialog.MyOnSweetClickListener() {
            @Override
            public void onClick(MySweetAlertDialog sweetAlertDialog) {
                UserUtils.goMarket(SettingsActivity.this);
                sweetAlertDialog.dismiss();
            }
        });

    }

    /**
     * Reuses the update dialog with no click listener, then sets a single "OK" button and hides
     * the cancel button.
     */
    protected void showUpToDateDialog(){
        MySweetAlertDialog dialog = DialogUtils.showUpdateDialog(this, getString(R.string.update_check_latest), null, R.mipmap.setting_upate, null);
        dialog.setTitleText(getString(R.string.update_check_latest))
                .setConfirmText("OK")
                .showCancelButton(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, but the method body is empty.
        initSavedState(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Registering here lets the two @Subscribe methods below receive events; onDestroy pairs
        // it with unregister.
        EventBus.getDefault().register(this);
        // Views are filled only after setContentView, because onViewChanged reaches initView,
        // which writes to the bound views.
        onViewChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Hands the base class the spacer views for the status bar and navigation bar.
     */
    @Override
    protected View getImmersiveTopView() {
        return mStatusBarColorView;
    }

    @Override
    protected View getImmersiveBottomView() {
        return mNavBarColorView;
    }

    @Override
    public void onViewChanged() {
        super.onViewChanged();
        initView();
        // An intent flagged with "login" shows a sign-in toast each time the views are refreshed.
        boolean isMustLoin = getIntent().getBooleanExtra("login", false);
        if(isMustLoin){
            ToastUtils.showMessage(this, R.string.sign_in);
        }
    }

    private void initSavedState(Bundle savedState){
    }

    @OnClick(R.id.setting_bind_phone_layout)
    protected void setting_bind_phone_layout(){
        // A logged-out user is passed to onStatusChange with code 4; a logged-in user whose number
        // is already bound gets no action.
        if (!UserUtils.isLogin()) {
            onStatusChange(4);
        }else {
            boolean isBind = UserUtils.isBind();
            if (!isBind) {
                openActivity(BindPhoneActivity.class);
            }
        }
    }

    @OnClick(R.id.clear_cache)
    protected void clearCache(){
        DialogUtils.showClearCacheDialog(SettingsActivity.this, getString(R.string.clear_cache_title), getString(R.string.clear_cache_confirm),new MySweetAlertDialog.MyOnSweetClickListener() {
            @Override
            public void onClick(MySweetAlertDialog sweetAlertDialog) {
                // The background clear starts before the dialog is dismissed, and the new size
                // arrives later through doTaskCallBackInUI.
                clearCacheInBackground();
                sweetAlertDialog.dismiss();
            }
        });

    }

    /**
     * 收到自动登录失效的消息，退出
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLoginExpiredEvent(DismissEvent event) {
        finish();
    }

    /**
     * 收到绑定手機的消息，更新
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPhoneBound(ReloadEvent event) {
        updateBindPhoneView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The analytics onResume and onPause calls are paired so that the time spent on this screen is
     * recorded.
     */
    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
