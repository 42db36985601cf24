/*
 * Bottom action sheet offering report or delete for a work, plus cancel. isMyself shows delete and
 * hides report; otherwise it does the reverse. All three buttons share the caller's click
 * listener, which must tell them apart by view. onCreate sets the content before sizing the
 * window, and it finds the views before bindListeners uses them. Touching outside the dialog, or
 * releasing a touch above the popup panel, dismisses it.
 */
package com.telvibex.tmt.user;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.technow.tmt.R;

/**
 * Functionality : choose action dialog
 */

public class WorkActionDialog extends Dialog {

    private View rootView;
    private TextView reportButton;
    private TextView deleteButton;
    private TextView cancelButton;
    private View.OnClickListener itemClickListener;
    private DisplayMetrics displayMetrics;
    private boolean isMyself;

    public WorkActionDialog(Context context, android.view.View.OnClickListener itemsOnClick, boolean isMyself) {
        super(context, R.style.ActionSheetDialogStyle);
        this.itemClickListener = itemsOnClick;
        this.isMyself = isMyself;
        // Lets a tap outside the dialog window cancel it.
        this.setCanceledOnTouchOutside(true);
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alisdk_detail_select);
        setWindowLayout();
        findViews();
        bindListeners();
    }

    private void bindListeners() {
        reportButton.setOnClickListener(itemClickListener);
        deleteButton.setOnClickListener(itemClickListener);
        cancelButton.setOnClickListener(itemClickListener);
        // This listener returns true, so it consumes every touch on the root view. Only an
        // ACTION_UP above pop_layout's top edge dismisses the dialog; touches on the panel itself
        // do nothing here.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // dismiss when the touch is released above the popup layout
                int height = rootView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    private void findViews() {
        rootView = findViewById(R.id.root_dialog_view);
        reportButton = (TextView) findViewById(R.id.detail_report_work);
        deleteButton = (TextView) findViewById(R.id.detail_del_work);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        if (isMyself) {
            reportButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            reportButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
        }
    }


    private void setWindowLayout() {
        Window dialogWindow = getWindow();
        // Bottom-left gravity with zero x and y offsets, combined with full screen width, pins the
        // sheet along the bottom edge of the screen.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.width = displayMetrics.widthPixels; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        dialogWindow.setAttributes(lp);
    }


}
