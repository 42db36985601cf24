/*
 * Abstract base for overlays that drive a PlayerControl and receive reset and play-state calls
 * from the player view. setNiceVideoPlayer supplies the player. Subclasses implement onReset and
 * onPlayStateChanged. The nested DoubleClickListener counts ACTION_DOWN touches and fires its
 * callback when two fall less than 500 ms apart.
 */
package com.telvibex.tmt.player;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bravetra.fine.utils.klog.KLog;

public abstract class NiceVideoPlayerController extends FrameLayout{
    /**
     * Null until setNiceVideoPlayer is called.
     */
    protected PlayerControl player;

    public NiceVideoPlayerController(Context context) {
        super(context);
    }

    public void setNiceVideoPlayer(PlayerControl niceVideoPlayer){
        player = niceVideoPlayer;
    }

    protected abstract void onReset();
    protected abstract void onPlayStateChanged(int playState, int progress);
    public static class DoubleClickListener implements View.OnTouchListener {
        private final String tag = this.getClass().getSimpleName();
        private int clickCount = 0;
        private long firstClickTime = 0;
        private long secondClickTime = 0;
        private OnDoubleClickListener callback;
        /**
         * Fixed at 500 ms; two downs must be strictly closer than this.
         */
        private final int doubleClickInterval;

        public DoubleClickListener(OnDoubleClickListener callback) {
            doubleClickInterval = 500;
            this.callback = callback;

        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Example: downs at 0 and 300 ms fire the callback and reset; downs at 0 and 700 ms
            // make the second the new first, with the count back at 1.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                clickCount++;
                if (1 == clickCount) {
                    firstClickTime = System.currentTimeMillis();

                } else if (2 == clickCount) {
                    secondClickTime = System.currentTimeMillis();
                    if (secondClickTime - firstClickTime < doubleClickInterval) {
                        if (null != this.callback) {
                            this.callback.onDoubleClick();
                        } else {
                            KLog.e(tag, "请在构造方法中传入一个双击回调");
                        }
                        clickCount = 0;
                        firstClickTime = 0;
                    } else {
                        firstClickTime = secondClickTime;
                        clickCount = 1;
                    }
                    secondClickTime = 0;
                }
            }
            // Returns true for every event, so the view consumes all touches and its own click
            // handling does not run.
            return true;
        }

        /**
         * 双击回调接口
         */
        public interface OnDoubleClickListener {
            void onDoubleClick();
        }


    }
}
