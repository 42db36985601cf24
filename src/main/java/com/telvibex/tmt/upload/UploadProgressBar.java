/*
 * Shows simulated upload progress on a 0 to 10000 scale, driven by a timer rather than by bytes
 * sent. startProgress starts a ProgressThread, which computes progress values and sends them as
 * Message.what to progressHandler. The handler sets the progress, fades the bar and hides it at
 * 10000. The thread and the handler share currentProgress, fadeThreshold and finished, and
 * finishProgress sets finished so the thread runs on to completion. setTime only affects a run if
 * it is called before startProgress, because PPROGRESS is computed from the phase times when the
 * thread starts.
 */
package com.telvibex.tmt.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;

import com.bravetra.fine.utils.klog.KLog;

public class UploadProgressBar extends ProgressBar {

    /**
     * Milliseconds at which the first phase reaches 3000 and at which the second phase ends; both
     * can be changed through setTime.
     */
    public int firstPhaseTime = 5000;
    public int secondPhaseTime = 15000;
    public static final int PROGRESS_START = 3000;
    public static final int PROGRESS_NEAR_END = 9900;
    public static final int TIME_STEP = 10;
    private ProgressThread progressThread;
    private int currentProgress = 0;
    /**
     * Progress values above this start a fade. 100000 is above any value sent, so no fade happens
     * until animateToComplete lowers it to the current progress.
     */
    private int fadeThreshold = 100000;
    private boolean finished = false;

    public UploadProgressBar(Context context) {
        super(context);
    }

    public UploadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UploadProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //启动Thread非UI线程并执行
    public void startProgress() {

        this.setVisibility(VISIBLE);
        this.setMax(10000);
        this.setProgress(0);
        finished = false;

        // Interrupting makes the old thread's next sleep throw InterruptedException, which ends
        // its run, so only the new thread keeps driving the bar.
        if (progressThread != null) {
            progressThread.interrupt();
        }

        fadeThreshold = 100000;
        progressThread = new ProgressThread();
        progressThread.start();
    }

    public void setTime(int[] times) {
        // Ignores a null array or zero values and needs at least two elements. The gap
        // secondPhaseTime minus firstPhaseTime is not checked; a gap of 10 to 19 ms makes the
        // divisor of PPROGRESS zero.
        if (times != null && times[0] != 0 && times[1] != 0) {
            firstPhaseTime = times[0];
            secondPhaseTime = times[1];

            KLog.i("TIME_FIRST:" + firstPhaseTime + ";TIME_SECOND:" + secondPhaseTime);
        }
    }

    public void finishProgress() {
        finished = true;
    }

    public class ProgressThread extends Thread {
        @Override
        public void run() {
            try {

                int N;
                int PPROGRESS;
                int timeCounter = 0;

                // Per-step increment for the second phase. With the defaults, (15000 - 5000) / 10
                // - 1 = 999 steps and 6900 / 999 = 6 after integer division, so the second phase
                // climbs from 3000 to 999 * 6 + 3000 = 8994, not 9900.
                PPROGRESS = 6900 / ((secondPhaseTime - firstPhaseTime) / TIME_STEP - 1);

                while (true) {

                    if (finished) {
                        break;
                    }

                    //0-0.3
                    Message message = new Message();
                    if (timeCounter <= firstPhaseTime) {
                        Thread.sleep(TIME_STEP);
                        timeCounter += TIME_STEP;
                        // Maps elapsed time linearly onto 0 to 3000. With firstPhaseTime 5000,
                        // timeCounter 2500 gives 250 * 30000 / 5000 = 1500, and multiplying before
                        // dividing keeps the precision.
                        N = timeCounter / TIME_STEP * 30000 / firstPhaseTime;
                        message.what = N;
                        progressHandler.sendMessage(message);
                    }
                    //0.3-0.99
                    else if (timeCounter > firstPhaseTime && timeCounter <= secondPhaseTime) {
                        Thread.sleep(TIME_STEP);
                        timeCounter += TIME_STEP;
                        int thisN = (timeCounter - firstPhaseTime) / TIME_STEP;
                        N = (thisN - 1) * PPROGRESS + PROGRESS_START;
                        message.what = N;

                        progressHandler.sendMessage(message);
                    }
                    //最后0.99-1
                    else if (timeCounter > secondPhaseTime) {
                        // The third phase sends no progress. It polls finished every 60 ms and
                        // forces completion after 1000 polls, about 60 seconds.
                        for (int count = 1; count <= 1000; count++) {
                            Thread.sleep(60);
                            if (count == 1000) {
                                //最后一次仍未结束则强制结束
                                finishProgress();
                            }
                            if (finished) {
                                animateToComplete();
                                return;
                            }
                        }
                    }
                }
                // Reached when finished was set during the first two phases.
                animateToComplete();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    //从当前进度快速走到完成
    private void animateToComplete() throws InterruptedException {

        // Lowering the threshold to the current value makes each following message start the fade
        // animation.
        fadeThreshold = currentProgress;
        Message message;
        int count = currentProgress;

        while (true) {
            message = new Message();
            Thread.sleep(TIME_STEP);
            // Steps by 100 every 10 ms. From 8994 it sends 9094 up to 10094; that last value
            // exceeds 10000, so the handler hides the bar.
            count += 100;

            message.what = count;

            progressHandler.sendMessage(message);

            if (count > 10000) {
                break;
            }

        }
    }

    /**
     * Created with the no-argument Handler constructor when the view is built, so messages are
     * handled on that thread's Looper, where setProgress and the animation run.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //更新进度
            currentProgress = msg.what;
            setProgress(msg.what);

            //透明化处理
            if (msg.what > fadeThreshold) {
                Animation animation = new AlphaAnimation(1, 0.3f);
                animation.setDuration(400);
                startAnimation(animation);
            }

            //设置GONE
            if (msg.what >= 10000) {
                setVisibility(View.GONE);
            }
        }
    };
}
