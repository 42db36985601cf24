/*
 * Lets the user edit a single text value handed over by the calling screen and sends the new value
 * back as the activity result. onCreate reads the value, its type and two titles from intent
 * extras and closes at once if the value is blank; initView shows the value with the cursor at its
 * end. The confirm button returns RESULT_OK with the type and new text only when the text is
 * non-blank and changed, and both back paths ask for confirmation before discarding an edit.
 */
package com.telvibex.tmt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.telvibex.tmt.sweetAlert.SweetAlertDialog;
import com.telvibex.tmt.utils.DialogUtils;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.ToastUtils;
import com.technow.tmt.R;

/**
 * 修改支付信息的界面
 */
public class TempEditPayInfoActivity extends BaseActivity {

    @Bind(R.id.back)
    ImageView mBack;
    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.pty_tm_info_name)
    TextView mPtyTmInfoName;
    @Bind(R.id.edit_pty_tm_info)
    EditText mEditPtyTmInfo;
    @Bind(R.id.btn_sure)
    TextView mBtnSure;

    private int payInfoType; // 修改项的类型
    private SweetAlertDialog exitDialog;
    private String originalText; // 从上级页面传过来的本来的文字
    private String pageTitle; // 页面标题
    private String itemTitle; // 当前修改项目的标题

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp_pay_tm_info);
        Intent intent = getIntent();
        // Defaults to -1 when the caller passed no type; the value is only echoed back unchanged
        // in the result.
        payInfoType = intent.getIntExtra("user_edit_pay_tm_info_type", -1);
        pageTitle = intent.getStringExtra("page_title");
        itemTitle = intent.getStringExtra("user_edit_pay_tm_info_ITEM_TITLE");
        originalText = intent.getStringExtra("user_edit_pay_tm_info");
        // The return keeps initView from running, and initView calls originalText.length(), so it
        // needs the non-blank value checked here.
        if (StringUtils.isBlank(originalText)) {
            //原始文字为空则退出
            finish();
            return;
        }
        initView();
    }

    @Override
    public boolean initView() {
        mTitle.setText(pageTitle);
        mPtyTmInfoName.setText(itemTitle);
        mEditPtyTmInfo.setText(originalText);
        // Places the cursor after the last character, e.g. at index 3 for "abc", so typing
        // appends.
        mEditPtyTmInfo.setSelection(originalText.length());
        return true;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChanged();
    }

    @Override
    public void onBackPressed() {
        if (!StringUtils.isEquals(mEditPtyTmInfo.getText().toString(),originalText)){
            // 判断是否修改过内容,若修改过予以提示
            exitDialog = DialogUtils.showMessageDialog(this, getString(R.string.record_dialog_title), getString(R.string.edit_quit_tips),
                    getString(R.string.record_dialog_exit),
                    "", new SweetAlertDialog.OnSweetClickListenerAdapter() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // Calls finish directly instead of onBackPressed, which would compare
                            // the texts again and reopen this dialog.
                            TempEditPayInfoActivity.this.finish();
                        }
                    }, null);
            exitDialog.show();
        }else {
            super.onBackPressed();
        }
    }

    @OnClick({R.id.back, R.id.btn_sure})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                // Routes the on-screen back button through the same unsaved-change check as the
                // system back key.
                onBackPressed();
                break;
            case R.id.btn_sure:
                saveInfo();
                break;
        }
    }

    /**
     * 保存信息
     */
    private void saveInfo() {
        String editPtyInfo = mEditPtyTmInfo.getText().toString();
        // Three outcomes, e.g. with original "Ann": "Bob" returns a result, "Ann" finishes without
        // one so the caller sees RESULT_CANCELED, and a blank entry shows a toast and keeps the
        // screen open.
        if (!StringUtils.isBlank(editPtyInfo) && !StringUtils.isEquals(editPtyInfo,originalText)){
            Bundle bundle = new Bundle();
            bundle.putInt("user_edit_pay_tm_info_type", payInfoType);
            bundle.putString("user_edit_pay_tm_info", editPtyInfo);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }else {
            if (StringUtils.isEquals(editPtyInfo,originalText)){
                // 未修改过信息,正常退出
                finish();
            }else {
                ToastUtils.showMessage(this, getString(R.string.filed_empty_tips));
            }
        }
    }
}
