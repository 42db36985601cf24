/*
 * A side-menu panel that inflates its own layout once and binds its views with Butter Knife. It
 * routes each menu click to a screen opened through the hosting BaseActivity, and most entries
 * check login first. Most handlers call isShow first, so an open sliding menu closes 400 ms later.
 * The header shows the stored nickname and head image. Login, logout, head and nickname changes
 * arrive through the public logIn/logOut and onEvent methods. The logout confirmation and
 * expired-login events are handed to a UserLogoutListener, which must be set for them to have any
 * effect beyond the progress dialog.
 */
package com.telvibex.tmt.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telvibex.tmt.activity.BaseActivity;
import com.telvibex.tmt.activity.LocalAlbumActivity;
import com.telvibex.tmt.activity.LoginActivity;
import com.telvibex.tmt.activity.MyFeedbackActivity;
import com.telvibex.tmt.activity.SearchActivity;
import com.telvibex.tmt.activity.SettingsActivity;
import com.telvibex.tmt.activity.UserActivity;
import com.telvibex.tmt.activity.WalletActivity;
import com.telvibex.tmt.bean.ExploreBanner.ExploreBannerInfo;
import com.telvibex.tmt.bean.user.UserModel;
import com.telvibex.tmt.db.DBUtils;
import com.telvibex.tmt.eventbus.DismissEvent;
import com.telvibex.tmt.eventbus.NickNameEvent;
import com.telvibex.tmt.eventbus.UserUpdateEvent;
import com.telvibex.tmt.eventbus.WebLinkEvent;
import com.telvibex.tmt.initview.SlidingMenuManager;
import com.telvibex.tmt.sweetAlert.SweetAlertDialog;
import com.telvibex.tmt.utils.DialogUtils;
import com.telvibex.tmt.utils.ScreenUtils;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.umeng.ShareHelper;
import com.telvibex.tmt.DeepLinkBuilder;
import com.telvibex.tmt.LoginChecker;
import com.bravetra.fine.utils.klog.KLog;
import com.technow.tmt.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class LeftView extends LinearLayout implements Inflatable {
    @Bind(R.id.left_logout)
    View left_logout;
    @Bind(R.id.left_status)
    View left_status;
    @Bind(R.id.left_navi)
    View left_navi;
    @Bind(R.id.user_head)
    ImageView user_head;
    @Bind(R.id.user_name)
    TextView user_name;
    @Bind(R.id.left_setting)
    TextView left_setting;
    @Bind(R.id.left_album)
    TextView left_album;

    private boolean inflated = false;
    /**
     * Lookups use UserUtils.getAuthUserId(); build replaces this with the caller's map itself, so
     * later changes the caller makes are seen here.
     */
    private HashMap<String, UserModel> cacheUser = new HashMap<>();
    private UserLogoutListener logoutListener;
    /**
     * Set by setNewVer and forwarded to the settings screen as "isUpdateVer".
     */
    private boolean newVersion;
    private final BaseActivity activity;

    private LeftView(Context context) {
        super(context);
        // The cast throws ClassCastException for any Context that is not a BaseActivity, which is
        // why construction is limited to build.
        activity = (BaseActivity) context;
    }

    public static LeftView build(Context context, HashMap<String, UserModel> userList) {
        LeftView leftView = new LeftView(context);
        leftView.cacheUser = userList;
        // Called by hand because no XML inflation of LeftView itself happens; the inflated flag
        // makes any later framework call a no-op for the layout.
        leftView.onFinishInflate();
        return leftView;
    }

    @OnClick(R.id.left_logout)
    public void left_logout(View view) {
        // Logged-out users only get a toast and never see the confirmation dialog.
        if (!UserUtils.isLogin()) {
            ToastUtils.showMessage(activity, R.string.no_login);
            return;
        }
        DialogUtils.showMessageDialog(activity, activity.getString(R.string.quit), activity.getString(R.string.quit_confirm),
                new SweetAlertDialog.OnSweetClickListenerAdapter() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        // Dismisses before starting logout; the actual clearing of auth data and
                        // header lives in logOut, which the listener side is left to trigger.
                        logout();
                    }
                });
    }

    @OnClick(R.id.left_setting)
    public void enterMore(View view) {
        isShow();
        Bundle bundle = new Bundle();
        bundle.putSerializable("isUpdateVer", newVersion);
        activity.openActivity(SettingsActivity.class, bundle, 0);
    }

    @OnClick(R.id.left_feedback)
    public void enterfeedback(View view){
        isShow();
        // Feedback and wallet send logged-out users to the login screen instead of the target.
        if (UserUtils.isLogin()) {
            activity.openActivity(MyFeedbackActivity.class);
        } else {
            activity.openActivity(LoginActivity.class);
        }
    }

    @OnClick(R.id.left_wallet)
    public void enterwallet(View view){
        isShow();
        if (UserUtils.isLogin()) {
            UserModel user = cacheUser.get(UserUtils.getAuthUserId());
            // Users whose cached model reports getBackList are refused the wallet with a toast.
            boolean isBack = user.getBackList();
            if (isBack) {
                ToastUtils.showMessage(getContext(), R.string.withdraw_invalid);
            } else {
                activity.openActivity(WalletActivity.class);
            }
        } else {
            activity.openActivity(LoginActivity.class);
        }
    }

    @OnClick(R.id.left_share)
    public void entershare(View view) {
        // Unlike the other entries, share does not call isShow, so the menu stays open.
        if (UserUtils.isLogin()) {
            String activityId = "";
            List<ExploreBannerInfo> bannerList = DBUtils.getManage().getExploreBannerModel();
            // The first banner of type "ACTIVITY" supplies the id; later matches are ignored.
            for (ExploreBannerInfo exploreBannerInfo : bannerList) {
                if ("ACTIVITY".equals(exploreBannerInfo.getType())) {
                    activityId = exploreBannerInfo.getRelativeId();
                    break;
                }
            }
            // With no such banner, including an empty list, the default link and text are shared
            // directly and no deep link is built.
            if ("".equals(activityId)) {
                String shareText = activity.getString(R.string.share_app_link_txt);
                String url = activity.getString(R.string.share_app_link_default);
                // Clears any earlier share callback before the plain share.
                ShareHelper.setShareCallbackListener(null);
                ShareHelper.shareTo(activity, url, shareText);
                return;
            }

            // The deep link is built asynchronously. Success hands it to the activity's
            // reward-share flow, and failure falls back to the same default share as the
            // no-activity case.
            DeepLinkBuilder.buildDeepLink(activity.getApplicationContext(), activityId, UserUtils.getAuthUserId(), new DeepLinkCallback() {
                @Override
                public void onDeepLinkScuccess(String deepLink) {
                    KLog.i("Dynamic link created success:" + deepLink);
                    String shareText = activity.getString(R.string.share_app_link_txt);
                    activity.getActiviyRewardShareInfo(deepLink);
                }

                @Override
                public void onDeepLinkFailed() {
                    KLog.e("Dynamic link created failed!!!");
                    String shareText = activity.getString(R.string.share_app_link_txt);
                    String url = activity.getString(R.string.share_app_link_default);
                    ShareHelper.setShareCallbackListener(null);
                    ShareHelper.shareTo(activity, url, shareText);
                }
            });
        } else {
            ToastUtils.showMessage(getContext(), R.string.bbclip_login_first);
            activity.openActivity(LoginActivity.class);
        }
    }

    @OnClick(R.id.left_album)
    public void enterAlbum(View view) {
        isShow();
        if (LoginChecker.checkLogin(activity)) {
            activity.openActivity(LocalAlbumActivity.class);
        }
    }

    @OnClick(R.id.left_search)
    public void left_search(View view) {
        isShow();
        if (LoginChecker.checkLogin(activity)) {
            activity.openActivity(SearchActivity.class);
        }
    }

    /**
     * Checks only at call time: if the menu is open, a close is posted 400 ms later on a Handler
     * of the calling thread's looper; a closed menu schedules nothing.
     */
    public void isShow() {
        if (SlidingMenuManager.instance().slidingMenu.isMenuShowing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SlidingMenuManager.instance().slidingMenu.showContent(false);
                }
            }, 400);
        }
    }

    @Override
    public void onFinishInflate() {
        // Guards against inflating the layout a second time into this view, which would duplicate
        // every child.
        if (!inflated) {
            inflated = true;
            // Passing this as root attaches the layout's views as children, so the bind in
            // onViewChanged can find them.
            inflate(getContext(), R.layout.activity_left, this);
            onViewChanged();
        }
        super.onFinishInflate();
    }

    public void onViewChanged() {
        // Must run before setupUserHead and any field access, since all @Bind fields are null
        // until then.
        ButterKnife.bind(this);
        setupUserHead();

        // Only hides the logout entry; when logged in, its visibility is left as the layout sets
        // it.
        if (!UserUtils.isLogin()) {
            left_logout.setVisibility(View.GONE);
        }

        // The casts require the parents of these spacer views to be LinearLayouts. The heights are
        // applied to the existing params, which takes effect because this runs before the first
        // layout pass.
        LayoutParams statusBarLayoutParams = (LayoutParams) left_status.getLayoutParams();
        statusBarLayoutParams.height = ScreenUtils.getStatusBarHeight(getContext());
        LayoutParams navigationBarLayoutParams = (LayoutParams) left_navi.getLayoutParams();
        navigationBarLayoutParams.height = ScreenUtils.getNavigationBarHeight(getContext());
    }

    private void setupUserHead() {
        user_head.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserUtils.isLogin()) {
                    isShow();
                    Bundle bundle = new Bundle();
                    UserModel userModel = cacheUser.get(UserUtils.getAuthUserId());
                    // Passes the cached model for the current user; a missing id puts null in the
                    // bundle.
                    bundle.putSerializable("userModel", (Serializable) userModel);
                    activity.openActivity(UserActivity.class, bundle, 0);
                } else {
                    isShow();
                    //打开登录界面
                    activity.openActivity(LoginActivity.class);
                }

            }
        });

        if (UserUtils.isLogin()) {
            refreshUserInfo();
        }
    }

    private void refreshUserInfo() {
        String nickName = UserUtils.getNickName();
        // A blank nickname falls back to the generic user_me string.
        if (StringUtils.isBlank(nickName)) {
            nickName = getContext().getString(R.string.user_me);
        }
        user_name.setText(nickName);
        UserUtils.setHeadImage(activity, UserUtils.getHeadUrl(), user_head);
    }

    private void logout() {
        KLog.i("logout");
        // Starts logout only: shows progress and notifies the listener, without touching auth data
        // or the header.
        activity.showProgressDialog();
        if (logoutListener != null) {
            logoutListener.onUserLogOut();
        }
    }

    public void logIn() {
        refreshUserInfo();
        // Shows the logout entry that onViewChanged or logOut may have hidden.
        left_logout.setVisibility(View.VISIBLE);
    }

    public void logOut() {
        user_head.setImageResource(R.drawable.default_round_head);
        user_name.setText(R.string.log_in);
        // Clears the stored auth, every cached user row and the analytics profile, then deletes
        // the two cached crop files if present.
        UserUtils.deleteAuthInfo();
        DBUtils.getManage().deleteAllUser();
        MobclickAgent.onProfileSignOff();
        //delete head_cropped
        File headCroppedFile = new File(activity.getCacheDir(), "head_cropped");
        if (headCroppedFile.exists()) {
            headCroppedFile.delete();
        }
        //delete cropped
        File croppedFile = new File(activity.getCacheDir(), "cropped");
        if (croppedFile.exists()) {
            croppedFile.delete();
        }
        left_logout.setVisibility(View.GONE);
    }

    public void onEventUserLoginEvent(UserUpdateEvent event) {
        // Only key 0 starts the logout path; other keys are ignored.
        if (event.key == 0) {
            logout();
        }
    }

    public void onEventHeadChanged(final WebLinkEvent event) {
        try {
            if (event.uri != null) {
                // Clearing first drops the current image so setImageURI loads the uri again even
                // when it equals the previous one. A uri takes precedence over a url, and errors
                // are only logged.
                user_head.setImageBitmap(null);
                user_head.setImageURI(event.uri);
            } else if (event.url != null) {
                UserUtils.setHeadImage(getContext(), event.url, user_head);
            }
        } catch (Exception e) {
            KLog.e(e);
        }
    }

    public void onEventNickNameChanged(final NickNameEvent event) {
        String nickName = event.nickName;
        if (StringUtils.isBlank(nickName)) {
            nickName = getContext().getString(R.string.user_me);
        }
        user_name.setText(nickName);
    }

    public void onEventLoginExpired(DismissEvent event) {
        KLog.i("logout");
        if (logoutListener != null) {
            // Expired logins skip the progress dialog and go straight to the listener's
            // onUserLogOutLogIn.
            logoutListener.onUserLogOutLogIn();
        }
    }

    public void setOnUserLogoutListener(UserLogoutListener callback) {
        this.logoutListener = callback;
    }

    public interface UserLogoutListener {
        void onUserLogOut();
        void onUserLogOutLogIn();
    }

    public void setNewVer(boolean isNewVer) {
        this.newVersion = isNewVer;
        if (newVersion) {
            // A new version adds the update badge as the right drawable of the settings entry.
            // left_setting must already be bound, so this needs to follow build.
            left_setting.setCompoundDrawablesWithIntrinsicBounds(R.drawable.left_setting, 0, R.drawable.update_newversion, 0);

        } else {
            left_setting.setCompoundDrawablesWithIntrinsicBounds(R.drawable.left_setting, 0, 0, 0);
        }
    }

    /**
     * Receives the result of DeepLinkBuilder.buildDeepLink in entershare; the success path gets
     * the created link.
     */
    public interface DeepLinkCallback {
        void onDeepLinkScuccess(String deepLink);
        void onDeepLinkFailed();
    }
}
