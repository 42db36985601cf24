/*
 * Shows a comment entry dialog pinned to the bottom of the screen, with the user's nickname, head
 * image, a text box and a send button. The constructor inflates and binds the layout before
 * filling in the nickname and image, because initData writes to bound views. Send passes the text
 * to the listener. The dialog only closes when that text is non-empty. The soft keyboard opens
 * when the dialog is built and is hidden on dismiss, on a non-empty send, and on a touch outside
 * the window.
 */
package com.telvibex.tmt.sweetAlert;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.utils.KeyboardUtils;
import com.technow.tmt.R;

/**
 * The bound fields are not private so the view binder in this package can assign them.
 */
public class EditDialog extends Dialog {

    //评论框
    @Bind(R.id.content)
    protected EditText content;
    //头像
    @Bind(R.id.head)
    protected ImageView head;
    //用户名
    @Bind(R.id.name)
    protected TextView name_txt;
    //确定
    protected @Bind(R.id.send_button)
    Button send_button;


    private String mNickName;
    private String mHeadUrl;
    private OnSendClickListener mOnEditClickListener;
    private Activity mActivity;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hides the keyboard but leaves closing the dialog to the base class, which also handles
        // outside touches because canceled-on-touch-outside is on.
        if (isShowing() && shouldCloseOnTouch(getContext(), event)) {
            KeyboardUtils.hideSoftInput(content, mActivity);
        }
        return super.onTouchEvent(event);
    }

    /**
     * An outside tap only counts on the initial press and once the window's decor view exists.
     */
    private boolean shouldCloseOnTouch(Context context, MotionEvent event) {
        return event.getAction() == MotionEvent.ACTION_DOWN
                && isOutOfBounds(context, event) && getWindow().peekDecorView() != null;
    }

    // 点击其他地方是否消失的逻辑
    private boolean isOutOfBounds(Context context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();

        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }


    public interface OnSendClickListener {
        void onClick(String comment);
    }

    public EditDialog(Activity activity, String nickName, String headUrl, OnSendClickListener listener) {
        super(activity, R.style.alert_dialog);
        mActivity = activity;
        mNickName = nickName;
        mHeadUrl = headUrl;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        mOnEditClickListener = listener;
        // initView binds the views that initData then fills, so this order must stay.
        initView();
        initData();
    }

    private void initData() {
        name_txt.setText(mNickName);
        UserUtils.setHeadImage(mActivity, mHeadUrl, head);
    }

    private void initView() {
        LinearLayout root = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.edit_dialog, null);
        setContentView(root);
        // Binds the annotated fields through the view binder; the send button and content box are
        // null before this call.
        ButterKnife.bind(this);

        send_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendComments();
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideSoftInput(content, mActivity);
            }
        });



        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialogstyle); // 添加动画
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.x = 0; // 新位置X坐标
        lp.y = 5; // 新位置Y坐标
        // Stretches the dialog to the full screen width.
        lp.width = getContext().getResources().getDisplayMetrics().widthPixels; // 宽度
        // Measure specs of 0 are UNSPECIFIED, so the height becomes the layout's natural height.
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();

        lp.alpha = 0.9f; // 透明度
        dialogWindow.setAttributes(lp);
        content.requestFocus();
        content.setFocusable(true);
        content.setFocusableInTouchMode(true);
        KeyboardUtils.openKeybord(content, mActivity);
    }

    /**
     * The listener is called even for empty text, but the keyboard stays open and the dialog stays
     * shown in that case.
     */
    private void sendComments() {
        if (content.getText() != null) {
            mOnEditClickListener.onClick(content.getText().toString());
            if (!TextUtils.isEmpty(content.getText().toString())) {
                KeyboardUtils.hideSoftInput(content, mActivity);
                dismiss();
            }
        }
    }

}
