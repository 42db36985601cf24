/*
 * Builds the app's dialogs and shows most of them: a full-screen AVLoadingIndicatorView spinner,
 * SweetAlertDialog and MySweetAlertDialog prompts, and the EditDialog and VideoCommentsDialog
 * input dialogs. Each helper creates a new dialog per call and keeps no state, so the caller owns
 * any returned instance and must dismiss it. Confirm callbacks are wrapped in anonymous listeners
 * that pass the clicked dialog on unchanged. createLoadingDialog and the seven-argument
 * showMessageDialog return without calling show. The other methods that return a dialog have
 * already shown it.
 */
package com.telvibex.tmt.utils;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvibex.tmt.indicator.AVLoadingIndicatorView;
import com.telvibex.tmt.sweetAlert.EditDialog;
import com.telvibex.tmt.sweetAlert.MySweetAlertDialog;
import com.telvibex.tmt.sweetAlert.SweetAlertDialog;
import com.telvibex.tmt.sweetAlert.VideoCommentsDialog;
import com.lu.jsn.util.StrUtils;
import com.technow.tmt.R;

public class DialogUtils {

    private final static String [] INDICATOR_NAMES = {
            "BallPulseIndicator",
            "BallGridPulseIndicator",
            "BallClipRotateIndicator",
            "BallClipRotatePulseIndicator",
            "SquareSpinIndicator",
            "BallClipRotateMultipleIndicator",
            "BallPulseRiseIndicator",
            "BallRotateIndicator",
            "CubeTransitionIndicator",
            "BallZigZagIndicator",
            "BallZigZagDeflectIndicator",
            "BallTrianglePathIndicator",
            "BallScaleIndicator",
            "LineScaleIndicator",
            "LineScalePartyIndicator",
            "BallScaleMultipleIndicator",
            "BallPulseSyncIndicator",
            "BallBeatIndicator",
            "LineScalePulseOutIndicator",
            "LineScalePulseOutRapidIndicator",
            "BallScaleRippleIndicator",
            "BallScaleRippleMultipleIndicator",
            "BallSpinFadeLoaderIndicator",
            "LineSpinFadeLoaderIndicator",
            "TriangleSkewSpinIndicator",
            "PacmanIndicator",
            "BallGridBeatIndicator",
            "SemiCircleSpinIndicator"
    };

    /**
     * 显示loading加载对话框
     */

    public static Dialog createLoadingDialog(Context context) {
        // The indicator view is the dialog's entire content, sized MATCH_PARENT below and tinted
        // with the white colour resource.
        AVLoadingIndicatorView wrapper=new AVLoadingIndicatorView(context);
        wrapper.setIndicatorColor(context.getResources().getColor(R.color.white));

        final Dialog loadingDialog = new Dialog(context,  R.style.loading_dialog_tran);

        // Outside touches do not dismiss it. setCancelable is left at the Dialog default, so the
        // back key can still cancel it.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(wrapper,new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        return loadingDialog;
    }


    /**
     * Unlike the overload below, this one shows the dialog itself and returns nothing, and it
     * passes callback through without a null check.
     */
    public static void showMessageDialog(Context context, String title, String message, SweetAlertDialog.OnSweetClickListener callback){
        SweetAlertDialog sd = new SweetAlertDialog(context);
        sd.setTitleText(title);
        sd.setContentText(message);
        sd.setCancelable(true);
        sd.setCanceledOnTouchOutside(true);
        sd.setConfirmClickListener(callback);
        sd.show();
    }

    public static SweetAlertDialog showMessageDialog(Context context, String title, String message, String confirmTest, String cancelTest, SweetAlertDialog.OnSweetClickListener callback, SweetAlertDialog.OnSweetClickListener cancel){
        SweetAlertDialog sd = new SweetAlertDialog(context);
        sd.setTitleText(title);
        sd.setContentText(message);
        sd.setConfirmText(confirmTest);
        // The cancel text is set only for a non-empty cancelTest, so null or "" leaves
        // SweetAlertDialog's own cancel setup untouched.
        if(!StrUtils.isEmpty(cancelTest))
            sd.setCancelText(cancelTest);
        sd.setCancelable(true);
        sd.setCanceledOnTouchOutside(true);

        // Null listeners are skipped rather than set, so the dialog keeps whatever listener it has
        // by default.
        if(callback != null)
            sd.setConfirmClickListener(callback);
        if(cancel != null)
            sd.setCancelClickListener(cancel);
        // Returned unshown, so the caller must call show().
        return sd;
    }


    public static void showEditDialog(Activity activity,String nickName,String headUrl,EditDialog.OnSendClickListener listener){
        EditDialog editDialog = new EditDialog(activity, nickName, headUrl, listener);
        editDialog.show();
    }


    /**
     * 视频评论dialog
     * @param activity
     * @param hint
     * @param listener
     */
    public static void showVideoCommentsDialog(Activity activity,String hint,VideoCommentsDialog.OnSendClickListener listener){
        VideoCommentsDialog videoCommentsDialog = new VideoCommentsDialog(activity, hint, listener);
        videoCommentsDialog.show();
    }

    /**
     * callback must be non-null, because the forwarding listener calls it directly when confirm is
     * pressed.
     */
    public static void showClearCacheDialog(Context context, String title,String msg, MySweetAlertDialog.MyOnSweetClickListener callback){
        // The setters are chained because each returns the dialog itself. The cancel button is
        // switched on here, unlike in showUpdateDialog.
        final MySweetAlertDialog dialog = new MySweetAlertDialog(context).
                setTitleText(title).setContentText(msg).setBackgroundResource(R.drawable.dialog_clear_top_bg).showCancelButton(true);
        dialog.setConfirmClickListener(new MySweetAlertDialog.MyOnSweetClickListener(){
            @Override
            public void onClick(MySweetAlertDialog sDialog) {
                callback.onClick(sDialog);
            }
        }).show();

    }

    public static MySweetAlertDialog showUpdateDialog(Context context, String title, String msg,int iconId,MySweetAlertDialog.MyOnSweetClickListener callback){
        // Delegates with a null dismiss listener.
        return showUpdateDialog(context,title,msg,iconId,callback,null);
    }
    public static MySweetAlertDialog showUpdateDialog(Context context, String title, String msg,int iconId,MySweetAlertDialog.MyOnSweetClickListener callback,DialogInterface.OnDismissListener dissListener){
        MySweetAlertDialog dialog = new MySweetAlertDialog(context);
        dialog.setDialogIconId(iconId); dialog.setTitleText(title); dialog.setContentText(msg);
        // There is no cancel button and outside touches are ignored, so the confirm button and any
        // dismissal through the dialog's own cancel behaviour are the only exits.
        dialog.setConfirmText(context.getString(R.string.update));dialog.showCancelButton(false); dialog.setCanceledOnTouchOutside(false);
        // The dismiss listener is attached only inside this branch, so a dissListener passed with
        // a null callback is dropped.
        if (callback != null){
            dialog.setConfirmClickListener(new MySweetAlertDialog.MyOnSweetClickListener() {
                @Override
                public void onClick(MySweetAlertDialog sDialog) {
                    callback.onClick(sDialog);
                }});
            if (dissListener != null) dialog.setOnDismissListener(dissListener); }
            // show runs whether or not callback was set, because it lies outside the if block
            // despite its indentation.
            dialog.show();
        return dialog;
    }


    /**
     * 绑定手机提示弹出框
     * @param context
     * @param title
     * @param msg
     * @param iconId
     * @param callback
     */
    public static MySweetAlertDialog showBindPhoneDialog(Context context, String title, String msg,int iconId,MySweetAlertDialog.MyOnSweetClickListener callback){
        MySweetAlertDialog dialog = new MySweetAlertDialog(context);
        // iconId sets the background here, and the icon slot gets a transparent drawable, so the
        // passed drawable appears as the background rather than as the icon.
        dialog.setBackgroundResource(iconId);
        dialog.setDialogIconId(R.drawable.transparent);
        dialog.setTitleText(title);dialog.setContentText(msg);
        dialog.setContentTextGravity(3);
        dialog.setConfirmText(context.getString(R.string.dialog_bind_phone_go));dialog.setCancelText(context.getString(R.string.dialog_bind_phone_later));
        dialog.setCanceledOnTouchOutside(false);
        // With a null callback the confirm button keeps MySweetAlertDialog's default behaviour.
        if (callback != null){
            dialog.setConfirmClickListener(new MySweetAlertDialog.MyOnSweetClickListener() {
                @Override
                public void onClick(MySweetAlertDialog sDialog) {
                    callback.onClick(sDialog);
                }});
        }
        dialog.show();
        return dialog;
    }

    /**
     * 显示等待对话框
     *
     * @param msg
     * @return
     */

    public static Dialog showDialogForLoading(Context context,String msg) {
        // The view is inflated with a null parent, so its layout params come from setContentView
        // below.
        View view = LayoutInflater.from(context).inflate(
                R.layout.layout_loading_dialog, null);
        AVLoadingIndicatorView avLoadingIndicatorView = (AVLoadingIndicatorView)view.findViewById(R.id.AVLoadingIndicatorView);

        TextView loadingText = (TextView) view
                .findViewById(R.id.id_tv_loading_dialog_text);
        // A null or empty msg hides the text view, leaving only the indicator visible.
        if (!TextUtils.isEmpty(msg)) {
            loadingText.setText(msg);
        } else {
            loadingText.setVisibility(View.GONE);
        }
        Dialog mLoadingDialog = new Dialog(context, R.style.loading_dialog_style);

        // The dialog is not cancelable, so the back key does not close it and the caller must
        // dismiss the returned dialog.
        mLoadingDialog.setCancelable(false);

        mLoadingDialog.setContentView(view, new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        mLoadingDialog.show();
        // The indicator is started after show, once the dialog is on screen.
        avLoadingIndicatorView.smoothToShow();
        return mLoadingDialog;
    }


}
