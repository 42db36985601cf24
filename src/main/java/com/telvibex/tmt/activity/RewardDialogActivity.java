/*
 * Shows a reward-sharing dialog for the ExploreBannerData passed in the intent, with a reward
 * panel and a rules panel that swap visibility. onCreate reads the banner through init before
 * anything else and finishes at once when it is missing. All taps are routed by
 * dispatchTouchEvent, which hit-tests raw screen coordinates instead of using click listeners. A
 * tap on share when logged in builds a deep link asynchronously, stores it in deepLink, and then
 * sends request 77. doItInUIThread handles the reply by picking the share text and optional banner
 * image and handing them to ShareHelper. Back presses and outside taps close the rules panel first
 * and only then finish the activity.
 */
package com.telvibex.tmt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.DeepLinkBuilder;
import com.telvibex.tmt.bean.ExploreBanner.ExploreBannerData;
import com.telvibex.tmt.firebase.FirebaseLogger;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.http.json.JsonFieldReader;
import com.telvibex.tmt.http.json.ResponseJsonParser;
import com.telvibex.tmt.umeng.ShareHelper;
import com.telvibex.tmt.umeng.UmengEvents;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.view.LeftView;
import com.bravetra.fine.utils.klog.KLog;
import com.technow.tmt.R;
import com.umeng.analytics.MobclickAgent;

public class RewardDialogActivity extends BaseActivity {

    @Bind(R.id.activity_bg)
    RelativeLayout mActivityBg;

    @Bind(R.id.bg_lay)
    RelativeLayout mLayRewardBg;

    @Bind(R.id.iv_close)
    ImageView mImageDetele;

    @Bind(R.id.share_button)
    Button mBtShare;

    @Bind(R.id.reward_info)
    TextView mRewardInfo;

    @Bind(R.id.layout_rules)
    LinearLayout mLLayoutRules;   // rules dialog layout

    @Bind(R.id.iv_close_rules)
    ImageView mImageCloseRules;

    @Bind(R.id.rule_text_view)
    TextView mRuleTextView;

    /**
     * Set only in the deep-link success callback just before request 77 is sent. doItInUIThread
     * then reads it as the share URL.
     */
    private String deepLink;
    /**
     * Copied from bannerData.getId(). When it is blank, sharing uses the default link and login is
     * opened without the reward flag.
     */
    private String bannerId;
    private ExploreBannerData bannerData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init runs before super.onCreate. If it fails, the activity finishes before any layout is
        // set, so initView, which dereferences bannerData, never runs with null data.
        boolean isOk = init();
        super.onCreate(savedInstanceState);

        if (!isOk) {
            finish();
            return;
        }
        UmengEvents.umeng(this, "onCreate", getClass().getSimpleName(), null, null);
        FirebaseLogger.firebaseActivity(this, "onCreate", getClass().getSimpleName(), null, null);

        setContentView(R.layout.share_reward_dialog);
        // Binding must follow setContentView and precede initView, because initView uses the bound
        // fields.
        ButterKnife.bind(this);
        initView();
    }

    /**
     * The request code 77 routes the reply to doItInUIThread. The key passed here is the same key
     * read from the response there.
     */
    public void getActiviyRewardShareInfo() {
        String appToken = UserUtils.getAppToken();
        this.doRequest(ApiParams.sysConfigUrl, ApiParams.getActivityRewardShareInfo(appToken, "activity_reward_share_info"), 77, true);
    }

    @Override
    public boolean doItInUIThread(JSONObject content, int requestCode, String status) {

        switch (requestCode) {
            case 77:

                KLog.i("Dynamic link created success:" + deepLink);
                String shareTips = getString(R.string.share_app_link_txt);
                String shareUrl = deepLink;
                String urlbanner = "";
                // Any status other than "200" skips parsing and shares with the default text and
                // deepLink.
                if ("200".equals(status)) {
                    content = ResponseJsonParser.instance().readJsonData(content);
                    try {
                        if (content.containsKey("activity_reward_share_info")) {
                            // The field holds a JSON string, so it is parsed a second time into an
                            // object.
                            String message = JsonFieldReader.getString("activity_reward_share_info", content);
                            JSONObject jsonObject = JSONObject.parseObject(message);
                            if (jsonObject != null && jsonObject.containsKey("desc")) {
                                String tips = jsonObject.getString("desc");
                                // A blank desc keeps the default share text.
                                if (!StringUtils.isBlank(tips)) {
                                    shareTips = tips;
                                }
                            }
                            if (jsonObject != null && jsonObject.containsKey("banner")) {
                                String banner = jsonObject.getString("banner");
                                urlbanner = banner;
                                // A non-blank banner shares with an image; a blank one shares
                                // plain. urlbanner keeps the raw value either way for the download
                                // callback.
                                if (!StringUtils.isBlank(banner)) {
                                    ShareHelper.shareTo(this, shareUrl, shareTips, banner);
                                } else {
                                    ShareHelper.shareTo(this, shareUrl, shareTips);
                                }
                            } else {
                                ShareHelper.shareTo(this, shareUrl, shareTips);
                            }
                        } else {
                            ShareHelper.shareTo(this, shareUrl, shareTips);
                        }

                    } catch (Exception e) {
                        // Any exception while reading, including invalid JSON in the nested
                        // string, falls back to a plain share. It uses whatever shareTips held
                        // when the exception was thrown.
                        ShareHelper.shareTo(this, shareUrl, shareTips);
                    }
                } else {
                    ShareHelper.shareTo(this, shareUrl, shareTips);
                }

                // shareTips and urlbanner are reassigned above, so final copies are needed for the
                // anonymous listener to capture them. shareUrl is never reassigned and is captured
                // directly.
                final String downloadTips = shareTips;
                final String downloadBanner = urlbanner;
                ShareHelper.setShareCallbackListener(new ShareHelper.ShareCallbackListener() {
                    @Override
                    public void onShareCallback(String targetSn) {
                        UmengEvents.umeng(RewardDialogActivity.this, RewardDialogActivity.this.getClass().getSimpleName(), targetSn, shareUrl);
                        FirebaseLogger.firebaseActivity(RewardDialogActivity.this, "Go to invite" , RewardDialogActivity.this.getClass().getSimpleName(), targetSn, shareUrl);
                        DeepLinkBuilder.statisticRecommendShare(getApplicationContext(), targetSn, shareUrl);
                    }

                    @Override
                    public void onShareDownload() {
                        // The download text is the share text, a blank line, then the link.
                        String urlShare = downloadTips + "\n\n" + shareUrl;
                        UserUtils.download4Share(RewardDialogActivity.this, urlShare, downloadBanner);
                    }
                });

                break;
            default:
                break;
        }
        return true;

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    public boolean init() {
        boolean dataLoaded = false;
        if (getIntent() != null && getIntent().getExtras() != null) {
            try {
                Bundle bundle = getIntent().getExtras();
                if (bundle.containsKey("ExploreBannerData")) {
                    bannerData = (ExploreBannerData) bundle.getSerializable("ExploreBannerData");
                    bannerId = bannerData.getId();
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            // The result depends on bannerData alone; bannerId may still be null if getId returns
            // null.
            dataLoaded = (bannerData != null);
        }
        return dataLoaded;
    }

    @Override
    public boolean initView() {
        // The rules text comes from the banner description. The activity starts with the reward
        // panel shown and the rules panel hidden.
        mRuleTextView.setText(bannerData.getDescription());
        mLLayoutRules.setVisibility(View.GONE);
        mLayRewardBg.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int touchX = (int) ev.getRawX();
        int touchY = (int) ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                if (isPointInView(mBtShare, touchX, touchY)) {   //go to share
                    // The share button does nothing while the rules panel is shown, but the tap is
                    // still consumed.
                    if (mLLayoutRules.getVisibility() == View.GONE) {
                        if (UserUtils.isLogin()) {
                            if (StringUtils.isBlank(bannerId)) {
                                String shareTips = getString(R.string.share_app_link_txt);
                                String shareUrl = getString(R.string.share_app_link_default);
                                ShareHelper.shareTo(this, shareUrl, shareTips);
                            } else {
                                // This is asynchronous. On success the link is stored and request
                                // 77 is sent; on failure the default link and text are shared
                                // directly.
                                DeepLinkBuilder.buildDeepLink(getApplicationContext(), bannerId, UserUtils.getAuthUserId(), new LeftView.DeepLinkCallback() {
                                    @Override
                                    public void onDeepLinkScuccess(String deepLink) {
                                        RewardDialogActivity.this.deepLink = deepLink;
                                        RewardDialogActivity.this.getActiviyRewardShareInfo();
                                    }

                                    @Override
                                    public void onDeepLinkFailed() {
                                        KLog.e("Dynamic link created failed!!!");
                                        String shareTips = getString(R.string.share_app_link_txt);
                                        String shareUrl = getString(R.string.share_app_link_default);
                                        ShareHelper.shareTo(RewardDialogActivity.this, shareUrl, shareTips);
                                    }
                                });
                            }
                        } else {
                            ToastUtils.showMessage(this, getString(R.string.bbclip_login_first));
                            // With a banner, login opens with request code 0 and the
                            // "activity_reward" flag. Without one, it opens plainly.
                            if(!StringUtils.isBlank(bannerId)){
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("activity_reward", true);
                                openActivity(LoginActivity.class, bundle, 0);
                            }else {
                                openActivity(LoginActivity.class);
                            }
                        }
                    }
                    return true;
                } else if (isPointInView(mImageDetele, touchX, touchY)) {
                    // With the reward panel shown, the close icon finishes the activity. Otherwise
                    // it only restores the reward panel if the point also lies in the rules close
                    // icon.
                    if (mLayRewardBg.getVisibility() == View.VISIBLE) {
                        finish();
                    } else if (isPointInView(mImageCloseRules, touchX, touchY)) {
                        mLayRewardBg.setVisibility(View.VISIBLE);
                        mLLayoutRules.setVisibility(View.GONE);
                    }
                    return true;
                } else if (isPointInView(mRewardInfo, touchX, touchY)) {
                    // Tapping the reward info swaps to the rules panel.
                    mLayRewardBg.setVisibility(View.GONE);
                    mLLayoutRules.setVisibility(View.VISIBLE);
                    return true;
                } else if (isPointInView(mImageCloseRules, touchX, touchY)) {
                    mLayRewardBg.setVisibility(View.VISIBLE);
                    mLLayoutRules.setVisibility(View.GONE);
                    return true;
                } else if (isPointInView(mLayRewardBg, touchX, touchY) || isPointInView(mLLayoutRules, touchX, touchY) ) {
                    return true;
                } else if (isPointInView(mActivityBg, touchX, touchY)) {
                    // A background tap closes the rules panel if it is open, and otherwise
                    // finishes the activity.
                    if (mLLayoutRules.getVisibility() == View.VISIBLE) {
                        mLayRewardBg.setVisibility(View.VISIBLE);
                        mLLayoutRules.setVisibility(View.GONE);
                    } else {
                        finish();
                    }
                    return true;
                }

                break;
            default:
                break;
        }
        // Other actions, and UP events that miss every view, go through normal dispatch.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UmengEvents.umeng(this, "onDestroy", getClass().getSimpleName(), null, null);
        FirebaseLogger.firebaseActivity(this, "onDestroy", getClass().getSimpleName(), null, null);
    }

    /**
     * Compares raw screen coordinates with the view's on-screen origin plus its measured size,
     * edges included. For example, origin (100, 200) with size 50×40 hits x 100–150 and y 200–240.
     * A null view never hits, and visibility is not checked.
     */
    private boolean isPointInView(View view, int x, int y) {
        boolean isHit = false;
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);

            int left = location[0];
            int top = location[1];

            int right = left + view.getMeasuredWidth();
            int bottom = top + view.getMeasuredHeight();
            if (y >= top && y <= bottom && x >= left && x <= right) {
                isHit = true;
            }
        }
        return isHit;
    }

    @Override
    public void onBackPressed() {
        // Back closes the rules panel first and leaves the activity only when the rules panel is
        // already hidden.
        if (mLLayoutRules.getVisibility() == View.VISIBLE) {
            mLayRewardBg.setVisibility(View.VISIBLE);
            mLLayoutRules.setVisibility(View.GONE);
        } else
            super.onBackPressed();
    }

    @Override
    public void finish() {
        // Every exit path uses this override, so the center animation is applied to each of them,
        // including touch dismissal and the dialog buttons.
        super.finish();
        overridePendingTransition(R.anim.activity_center_int, R.anim.activity_center_out);
    }

    /**
     * 显示提示对话框
     */
    public void showDialog() {

        // The reward panel is hidden so only the alert shows. The inflated layout must contain
        // title_text, content_text, cancel_button and confirm_button.
        mLayRewardBg.setVisibility(View.GONE);
        View layout = LayoutInflater.from(this).inflate(R.layout.alert_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);

        // The dialog is created before the listeners so the confirm handler can capture and
        // dismiss it.
        final AlertDialog dialog = builder.create();

        //Title
        TextView tvTitle = (TextView) layout.findViewById(R.id.title_text);
        tvTitle.setText(getString(R.string.reward_dialog_title));

        //Content
        TextView tvMessage = (TextView) layout.findViewById(R.id.content_text);
        tvMessage.setText(R.string.reward_dialog_message);

        //Button
        Button cancel = (Button) layout.findViewById(R.id.cancel_button);
        cancel.setText(R.string.reward_dialog_cancle);
        cancel.setBackgroundResource(R.drawable.dialog_eeeeee_button_bg);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg) {
                finish();
            }
        });

        Button confirm = (Button) layout.findViewById(R.id.confirm_button);
        confirm.setText(R.string.reward_dialog_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg) {
                // The result is set before finish so the caller receives RESULT_OK. Cancel
                // finishes without setting a result.
                setResult(Activity.RESULT_OK);
                finish();
                dialog.dismiss();
            }
        });

        // Only the buttons close the dialog; a tap outside it does nothing.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
