/*
 * Builds and opens a share board for a link and optional text. Each click on the board goes to one
 * of these: a direct Android send intent, the Umeng ShareAction pipeline, the clipboard, or the
 * static shareCallback listener. The six-argument shareTo does the work, and the shorter overloads
 * only fill in defaults. ShareResultListener turns Umeng share outcomes into toasts.
 * onActivityResult separates the WhatsApp intent's request code 1 from Umeng's codes.
 * shareCallback is process-wide static state: setShareCallbackListener sets it, and every board
 * click reads it.
 */
package com.telvibex.tmt.umeng;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.telvibex.tmt.firebase.FirebaseLogger;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.utils.ClipboardUtils;
import com.telvibex.tmt.utils.ScreenUtils;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.bravetra.fine.utils.klog.KLog;
import com.technow.tmt.R;
import com.umeng.facebook.FacebookSdk;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.lang.ref.WeakReference;

public class ShareHelper {
    /**
     * Single static listener shared by every board opened from any activity. It stays set until
     * replaced, and each use checks it for null first.
     */
    public static ShareCallbackListener shareCallback;

    /**
     * Only initializes the Facebook SDK with the given context; none of the share paths here call
     * it themselves.
     */
    public static void init(Context context) {
        FacebookSdk.sdkInitialize(context);
    }


    /**
     * The chain of convenience overloads passes a null download url, then an empty authid, then
     * isVideo false. Boards opened through them never get the delete, report or download buttons.
     */
    public static void shareTo(final Activity activity, final String shareUrl, final String shareText) {
        shareTo(activity, shareUrl, shareText, null);
    }

    public static void shareTo(final Activity activity, final String shareUrl, final String shareText, String url) {
        shareTo(activity, shareUrl, shareText, url, "");
    }

    public static void shareTo(final Activity activity, final String shareUrl, final String shareText, String url, String authid) {
        shareTo(activity, shareUrl, shareText, url, "", false);
    }

    /**
     * Opens the board only when shareUrl is non-empty; otherwise it shows the failure toast and
     * returns. A non-empty url together with isVideo adds the extra video buttons. A non-empty url
     * on its own turns the WhatsApp choice into onShareDownload instead of a text share.
     */
    public static void shareTo(final Activity activity, final String shareUrl, final String shareText, String url, String authid, boolean isVideo) {
        if (TextUtils.isEmpty(shareUrl)) {
            ToastUtils.showMessage(activity, R.string.umeng_socialize_share_failed);
            return;
        }
        // One listener instance serves every Umeng share started from this board.
        final UMShareListener mShareListener = new ShareResultListener(activity);
        ShareAction shareAction = new ShareAction(activity).setDisplayList(
                SHARE_MEDIA.TWITTER,
                SHARE_MEDIA.WHATSAPP,
                SHARE_MEDIA.MORE)
                .addButton(activity.getString(R.string.detail_copy_link), "key_copy_link", "umeng_socialize_copyurl", "umeng_socialize_copyurl")
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // The listed platforms and custom keywords go ahead without an install
                        // check. Any other platform, such as Twitter or Facebook, goes ahead only
                        // if isShareAvailable finds it installed; that check also shows the
                        // uninstalled toast. A click that fails the check does nothing more.
                        if (share_media == SHARE_MEDIA.WHATSAPP || share_media == SHARE_MEDIA.MORE || share_media == SHARE_MEDIA.INSTAGRAM ||
                                "umeng_sharebutton_copyurl".equals(snsPlatform.mKeyword) ||
                                "key_download".equals(snsPlatform.mKeyword) ||
                                "key_delete".equals(snsPlatform.mKeyword) ||
                                "key_copy_link".equals(snsPlatform.mKeyword) ||
                                "key_report".equals(snsPlatform.mKeyword) ||
                                isShareAvailable(activity, share_media)) {
                            // Example: shareUrl "u" with shareText "t" gives "u\n\nt", and an
                            // empty shareText leaves the bare url. Copy link uses only shareUrl,
                            // never this combined text.
                            String shareUrldata = shareUrl;
                            if (!TextUtils.isEmpty(shareText)) {
                                shareUrldata = shareUrl + "\n\n" + shareText;
                            }
                            UMWeb web = new UMWeb(shareUrldata);
                            web.setTitle("Share");
                            web.setDescription(shareText);
                            web.setThumb(new UMImage(activity, R.mipmap.icon_new));
                            // Instagram gets only the app icon image, not the web link built
                            // above.
                            if (share_media == SHARE_MEDIA.INSTAGRAM) {
                                UMImage imageurl = new UMImage(activity, R.mipmap.icon_new);
                                new ShareAction(activity).withMedia(imageurl).setPlatform(share_media).setCallback(mShareListener).share();
                            } else if (snsPlatform.mKeyword.equals("key_copy_link")) {
                                ClipboardUtils.copyText(activity, shareUrl);
                                ToastUtils.showMessage(activity, activity.getString(R.string.umeng_copy_success));
                            } else if (snsPlatform.mKeyword.equals("key_download")) {
                                if (shareCallback != null) {
                                    shareCallback.onDownloadClick();
                                }
                            } else if (snsPlatform.mKeyword.equals("key_report")) {
                                if (shareCallback != null) {
                                    shareCallback.onReportClick();
                                }
                            } else if (snsPlatform.mKeyword.equals("key_delete")) {
                                if (shareCallback != null) {
                                    shareCallback.onDeleteClick();
                                }
                            } else if (share_media == SHARE_MEDIA.TWITTER) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setPackage("com.twitter.android");
                                    intent.putExtra(Intent.EXTRA_TEXT, shareUrldata);
                                    intent.setType("text/plain");
                                    activity.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    ToastUtils.showMessage(activity, R.string.umeng_socialize_share_uninstall);
                                }
                            } else if (share_media == SHARE_MEDIA.WHATSAPP) {
                                // With a download url the host handles WhatsApp itself through
                                // onShareDownload. Without one, the combined text goes through
                                // shareToWhatsapp.
                                if (!TextUtils.isEmpty(url)) {
                                    if (shareCallback != null) {
                                        shareCallback.onShareDownload();
                                    }
                                } else {
                                    shareToWhatsapp(activity, shareUrldata, null);
                                }
                            } else if (share_media == SHARE_MEDIA.MORE) {
                                // Generic system chooser with plain text, so no install check
                                // applies.
                                Intent sharePhotoIntent = new Intent(Intent.ACTION_SEND);
                                sharePhotoIntent.putExtra(Intent.EXTRA_TEXT, shareUrldata);
                                sharePhotoIntent.setType("text/plain");
                                activity.startActivity(Intent.createChooser(sharePhotoIntent, activity.getString(R.string.share_to)));
                            } else if (share_media == SHARE_MEDIA.FACEBOOK) {
                                // If neither Facebook nor Facebook Lite is installed, this branch
                                // does nothing; the earlier isShareAvailable check has already
                                // shown the toast in that case.
                                if (UMShareAPI.get(activity).isInstall(activity, share_media)) {
                                    new ShareAction(activity).withMedia(web).setPlatform(share_media).setCallback(mShareListener).share();
                                } else {
                                    // fall back to Facebook Lite when the main app is missing
                                    if (UserUtils.isInstallFaceBookLite(activity)) {
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_SEND);
                                            intent.setPackage("com.facebook.lite");
                                            intent.putExtra(Intent.EXTRA_TEXT, shareUrldata);
                                            intent.setType("text/plain");
                                            activity.startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            ToastUtils.showMessage(activity, R.string.umeng_socialize_share_uninstall);
                                        }
                                    }
                                }
                            } else {
                                // Any other platform goes through Umeng with the web media, and
                                // its outcome reaches ShareResultListener.
                                new ShareAction(activity).withMedia(web).setPlatform(share_media).setCallback(mShareListener).share();
                            }

                            // Only real share targets are reported, by the enum's string name, and
                            // the four action keywords are left out. The report fires as soon as
                            // the share is launched, not after a result, and it also fires when
                            // WhatsApp was diverted to onShareDownload.
                            if (!"key_download".equals(snsPlatform.mKeyword) && !"key_delete".equals(snsPlatform.mKeyword) && !"key_copy_link".equals(snsPlatform.mKeyword)
                                    && !"key_report".equals(snsPlatform.mKeyword)) {
                                if (shareCallback != null) {
                                    shareCallback.onShareCallback(share_media.toString());
                                }
                            }
                        }
                    }
                });
        if (isVideo && !TextUtils.isEmpty(url)) {
            // Owner check: if authid equals the signed-in user id, the board offers delete;
            // otherwise it offers report. Download is added in both cases.
            if (!TextUtils.isEmpty(authid) && authid.equals(UserUtils.getAuthUserId())) {
                shareAction.addButton(activity.getString(R.string.detail_del_work), "key_delete", "umeng_socialize_delete", "umeng_socialize_delete");
            } else {
                shareAction.addButton(activity.getString(R.string.detail_report_work), "key_report", "umeng_socialize_report", "umeng_socialize_report");
            }
            shareAction.addButton(activity.getString(R.string.umeng_sharebutton_download), "key_download", "umeng_socialize_download", "umeng_socialize_download");
        }
        ShareBoardConfig config = new ShareBoardConfig();
        config.setTitleVisibility(false);
        config.setIndicatorVisibility(false);
        // With a navigation bar, the cancel button stays but its text and background both use
        // 0xffe9eff2, the board colour, so it shows as a blank strip. Without a navigation bar it
        // is hidden.
        if (ScreenUtils.hasNavBar(activity)) {
            config.setCancelButtonText("1");
            config.setCancelButtonTextColor(0xffe9eff2);
            config.setCancelButtonBackground(0xffe9eff2);
        } else {
            config.setCancelButtonVisibility(false);
        }
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR);
        config.setShareboardBackgroundColor(0xffe9eff2);

        // Only shows the board. Everything in onclick above runs later, when the user picks an
        // item.
        shareAction.open(config);
    }

    /**
     * Sends text straight to WhatsApp; when img is given, it sends the image stream plus text
     * under a wildcard type. Request code 1 is the one onActivityResult filters out and only logs.
     */
    public static void shareToWhatsapp(Activity activity, String shareUrldata, Uri img) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.whatsapp");

        if (img != null) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_STREAM, img);
            intent.putExtra(Intent.EXTRA_TEXT, shareUrldata);
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, shareUrldata);
            intent.setType("text/plain");
        }
        try {
            activity.startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showMessage(activity, R.string.umeng_socialize_share_uninstall);
        }
    }

    /**
     * Returns true when Umeng sees the platform installed, or for Facebook when only Facebook Lite
     * is present. Otherwise it shows the uninstalled toast and returns false. Example: Twitter not
     * installed gives false plus a toast.
     */
    private static boolean isShareAvailable(Activity activity, SHARE_MEDIA shareMedia) {
        boolean isAvailable = true;
        if (!UMShareAPI.get(activity).isInstall(activity, shareMedia)) {
            if (SHARE_MEDIA.FACEBOOK != shareMedia || !UserUtils.isInstallFaceBookLite(activity)) {
                isAvailable = false;
                ToastUtils.showMessage(activity, R.string.umeng_socialize_share_uninstall);
            }
        }
        return isAvailable;
    }

    /**
     * Code 1 comes from shareToWhatsapp and is only logged with its result code. Every other
     * request code is handed to UMShareAPI.
     */
    public static void onActivityResult(Context context, final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 1) {
            KLog.i("onActivityResult:" + resultCode);
        } else {
            UMShareAPI.get(context).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds the link from the three ids through ApiParams. The share is logged to Umeng and
     * Firebase before launching, so the event is recorded even when WhatsApp is missing.
     */
    public static void shareToWhatsapp(Activity context, String userId, String workId, String tagId) {
        String shareUrl = ApiParams.getShareUrl(userId, workId, tagId);
        if (TextUtils.isEmpty(shareUrl)) {
            ToastUtils.showMessage(context, R.string.umeng_socialize_share_failed);
            return;
        }
        UmengEvents.umeng(context, "share work", "whatsapp", shareUrl);
        FirebaseLogger.firebase(context, "share work", "whatsapp", shareUrl);
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage("com.whatsapp");
            intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
            intent.setType("text/plain");
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showMessage(context, R.string.umeng_socialize_share_uninstall);
        }
    }

    /**
     * Unlike the WhatsApp variant, this checks installation first and returns after the toast.
     * Logging happens only when a link exists, and the share runs through Umeng so
     * ShareResultListener reports the outcome.
     */
    public static void shareToTwitter(Activity context, String userId, String workId, String tagId) {
        if (!isShareAvailable(context, SHARE_MEDIA.TWITTER)) {
            return;
        }
        String shareUrl = ApiParams.getShareUrl(userId, workId, tagId);
        if (!TextUtils.isEmpty(shareUrl)) {
            UmengEvents.umeng(context, "share work", "twitter", shareUrl);
            FirebaseLogger.firebase(context, "share work", "twitter", shareUrl);
            UMWeb web = new UMWeb(shareUrl);
            web.setTitle("Share");
            web.setThumb(new UMImage(context, R.mipmap.icon_new));
            new ShareAction(context).withMedia(web).setPlatform(SHARE_MEDIA.TWITTER).setCallback(new ShareResultListener(context)).share();
        } else {
            ToastUtils.showMessage(context, R.string.umeng_socialize_share_failed);
        }
    }

    protected static class ShareResultListener implements UMShareListener {
        /**
         * A weak reference does not keep the activity alive, so get() can return null once the
         * activity is gone.
         */
        private WeakReference<Activity> activityRef;

        ShareResultListener(final Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onStart(final SHARE_MEDIA share_media) {
            KLog.i();
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Instagram and WhatsApp get no success toast; every other platform does.
            if (platform != SHARE_MEDIA.INSTAGRAM && platform != SHARE_MEDIA.WHATSAPP) {
                ToastUtils.showMessage(activityRef.get(), R.string.umeng_socialize_share_success);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // WhatsApp errors tell a missing app apart from a failed share. Instagram errors are
            // silent, and other platforms show the generic failure toast. The throwable's message
            // is logged whenever one is present, except for Instagram.
            if (platform == SHARE_MEDIA.WHATSAPP) {
                if (!UMShareAPI.get(activityRef.get()).isInstall(activityRef.get(), platform)) {
                    ToastUtils.showMessage(activityRef.get(), R.string.umeng_socialize_share_uninstall);
                } else {
                    ToastUtils.showMessage(activityRef.get(), R.string.umeng_socialize_share_failed);
                }
                if (t != null) {
                    KLog.e("throw", "throw:" + t.getMessage());
                }
            } else {
                if (platform != SHARE_MEDIA.INSTAGRAM) {
                    ToastUtils.showMessage(activityRef.get(), R.string.umeng_socialize_share_failed);
                    if (t != null) {
                        KLog.e("throw", "throw:" + t.getMessage());
                    }
                }
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // Every platform, Instagram and WhatsApp included, shows the cancel toast.
            ToastUtils.showMessage(activityRef.get(), R.string.umeng_socialize_share_canceled);
        }
    }

    /**
     * Host screens subclass this. The four hooks default to no-ops, while onShareDownload from
     * ShareDownloadListener stays abstract and must be implemented.
     */
    public abstract static class ShareCallbackListener implements ShareDownloadListener {

        public void onDownloadClick() {
        }

        public void onReportClick() {
        }

        public void onDeleteClick() {
        }

        public void onShareCallback(String platform) {
        }
    }

    public interface ShareDownloadListener {
        void onShareDownload();
    }

    /**
     * Replaces the one static listener. Passing null turns off all board callbacks, because each
     * call site checks for null.
     */
    public static void setShareCallbackListener(ShareCallbackListener listener) {
        shareCallback = listener;
    }
}
