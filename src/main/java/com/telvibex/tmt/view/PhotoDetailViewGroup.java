/*
 * Watches single-finger gestures headed for its children, and on a long downward swipe posts a
 * ScrollTopEvent on the default EventBus and claims the gesture. Multi-touch events go straight to
 * the default LinearLayout handling.
 */
package com.telvibex.tmt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.telvibex.tmt.eventbus.ScrollTopEvent;
import com.telvibex.tmt.utils.ScreenUtils;
import com.bravetra.fine.utils.klog.KLog;

import org.greenrobot.eventbus.EventBus;

public class PhotoDetailViewGroup extends LinearLayout {


    public PhotoDetailViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PhotoDetailViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoDetailViewGroup(Context context) {
        this(context,null);
    }

    /**
     * The down position is saved on ACTION_DOWN and compared with the lift position on ACTION_UP.
     */
    private float downX, downY, upX, upY;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getPointerCount() > 1) {
            return super.onInterceptTouchEvent(ev);
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 当手指按下的时候
                    downX = ev.getX();
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 当手指移动的时候
                    break;
                case MotionEvent.ACTION_UP:
                    // 当手指离开的时候
                    upX = ev.getX();
                    upY = ev.getY();
                    float _dy = upY - downY;
                    float _dx = upX - downX;
                    KLog.i(_dy+"   "+_dx);
                    // Needs a downward drag larger than the horizontal change and than
                    // ScreenUtils.dip2px of 125: with a 250 px limit, dy 300 and dx 20 qualify,
                    // while an upward swipe never does.
                    if (_dy > _dx && _dy > ScreenUtils.dip2px(getContext(), 125)) {
                        EventBus.getDefault().post(new ScrollTopEvent());
                        // Intercepting at the lift means the children get ACTION_CANCEL instead of
                        // this release.
                        return true;
                    }
                    break;
                default:
                    break;
            }

            return super.onInterceptTouchEvent(ev);
        }
    }
}
