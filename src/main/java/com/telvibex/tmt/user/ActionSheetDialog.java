/*
 * Shows a full-width sheet pinned to the bottom of the screen, with take-photo, pick-photo and
 * cancel buttons. The constructor keeps the caller's click listener and the screen metrics.
 * onCreate inflates the layout, gives both photo buttons that one listener and makes cancel
 * dismiss. It then sizes the window and installs a touch handler that dismisses when a touch is
 * released above the sheet's content.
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
 * 点击对话框以外区域, 对话框消失
 */

public class ActionSheetDialog extends Dialog {
	/**
	 * One listener serves both photo buttons, so the caller tells them apart by the clicked view's
	 * id. The dialog does not dismiss itself after either photo click.
	 */
	private View.OnClickListener itemClickListener;
	private TextView takePhotoButton;
	private TextView pickPhotoButton;
	private TextView cancelButton;
	private View rootView;
	private DisplayMetrics displayMetrics;
	private boolean unusedFlag;

	public ActionSheetDialog(Context context,
							 View.OnClickListener itemsOnClick) {
		super(context, R.style.ActionSheetDialogStyle);
		this.itemClickListener = itemsOnClick;
		setCanceledOnTouchOutside(true);
		// Read at construction so that setupWindowLayout can stretch the window to the full screen
		// width in pixels.
		displayMetrics = context.getResources().getDisplayMetrics();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_bg_select);

		rootView           = findViewById(R.id.root_dialog_view);
		takePhotoButton           = (TextView) findViewById(R.id.btn_take_photo);
		pickPhotoButton          = (TextView) findViewById(R.id.btn_pick_photo);
		cancelButton           = (TextView) rootView.findViewById(R.id.btn_cancel);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		pickPhotoButton.setOnClickListener(itemClickListener);
		takePhotoButton.setOnClickListener(itemClickListener);

		// Both helpers run after the lookups above, because the touch handler needs rootView to be
		// non-null.
		setupWindowLayout();
		setupOutsideTouch();
	}

	private void setupOutsideTouch() {
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The event's Y is measured in rootView's coordinates. For example, with top at
				// 600, a release at y=420 dismisses and a release at y=700 does not.
				View popLayout = rootView.findViewById(R.id.pop_layout);
				int top = popLayout.getTop();

				//获取触摸事件触摸位置的Y坐标
				int y = (int) event.getY();

				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < top) {//触摸位置在窗口以外
						dismiss();
					}
				}
				// Returning true for every event keeps the touch sequence on rootView, so
				// ACTION_UP is delivered.
				return true;
			}
		});
	}

	private void setupWindowLayout() {
		Window dialogWindow = getWindow();
		// Bottom-left gravity with zero x/y offsets puts the sheet flush against the screen's
		// bottom edge.
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		lp.width = displayMetrics.widthPixels;

		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.x = 0;
		lp.y = 0;
		dialogWindow.setAttributes(lp);
	}


}
