/*
 * Extends ViewFlipper with preset slide animations and optional horizontal swipe paging.
 * initAnimation loads the enter and exit animations that showNext and showPrevious install before
 * switching children. While interception is enabled through setInterceptTouchEvent, a finger
 * lifted more than 10 px right of where it went down shows the previous child, and one lifted more
 * than 10 px left shows the next; either way the gesture is consumed.
 */
package com.telvibex.tmt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.bravetra.fine.utils.klog.KLog;
import com.technow.tmt.R;

public class MyViewFlipper extends ViewFlipper {

	public static final int TYPE_VERTICAL = 1;

	public static final int TYPE_HORIZONTAL = 2;

	private Animation nextInAnim, nextOutAnim;

	private Animation prevInAnim, prevOutAnim;

	private float downX = 0, downY = 0, upX = 0, upY = 0;

	private boolean interceptEnabled;

	public MyViewFlipper(Context context) {
		super(context);
	}

	public MyViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initAnimation(int type) {
		Context context = this.getContext();
		// The vertical type sets only the next pair, so showPrevious keeps whatever animations
		// were last set; any other type value sets all four horizontal animations.
		if (type == TYPE_VERTICAL) {
			Animation in = AnimationUtils.loadAnimation(context, R.anim.enter_bottom_to_top);
			Animation out = AnimationUtils.loadAnimation(context, R.anim.exit_top_to_bottom);

			nextInAnim = in;
			nextOutAnim = out;
		} else {
			nextInAnim = AnimationUtils.loadAnimation(context, R.anim.enter_right_to_left);
			nextOutAnim = AnimationUtils.loadAnimation(context, R.anim.exit_right_to_left);
			prevInAnim = AnimationUtils.loadAnimation(context, R.anim.enter_left_to_right);
			prevOutAnim = AnimationUtils.loadAnimation(context, R.anim.exit_left_to_right);
		}
	}

	@Override
	public void showNext() {
		// Without initAnimation the flipper's current animations stay in place.
		if (nextInAnim != null && nextOutAnim != null) {
			this.setInAnimation(nextInAnim);
			this.setOutAnimation(nextOutAnim);
		}
		super.showNext();
	}
	

	@Override
	protected boolean dispatchHoverEvent(MotionEvent event) {
		return super.dispatchHoverEvent(event);
	}

	@Override
	public void showPrevious() {
		if (prevInAnim != null && prevOutAnim != null) {
			this.setInAnimation(prevInAnim);
			this.setOutAnimation(prevOutAnim);
		}
		super.showPrevious();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		KLog.d("ViewFliper onTouchEvent ");
		// With interception off, touches are reported unhandled and go back to the parent.
		return interceptEnabled ? super.onTouchEvent(event) : false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Vertical distance takes no part in the decision; moves within 10 px fall through and
		// leave the gesture to the children.
		if (interceptEnabled) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				upX = event.getX();
				upY = event.getY();
				float offset = upX - downX;
				if (offset > 10) {
					showPrevious();
					return true;
				} else if (offset < -10) {
					showNext();
					return true;
				}
			}
		}
		return false;
	}

	public void setInterceptTouchEvent(boolean flag) {
		interceptEnabled = flag;
	}
}
