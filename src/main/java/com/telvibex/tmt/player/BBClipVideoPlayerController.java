/*
 * Overlay controller that inflates an error view and a cache progress bar, then reacts to the
 * player state codes it is sent. An error state restarts playback from the stored path, and so
 * does a tap on the error view. A completed state resumes the same player, so the clip loops.
 * Playing-state updates drive the bar with the buffered percentage. setNiceVideoPlayer must supply
 * the inherited player before any state arrives or startVideo is called, since those paths use it
 * without a null check.
 */
package com.telvibex.tmt.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.technow.tmt.R;

/**
 * 系统视频播放器控制器
 */

public class BBClipVideoPlayerController extends NiceVideoPlayerController {

    private Context context;
    private ProgressBar cacheProgressBar;

    private LinearLayout errorView;

    /**
     * Set true once playback completes; only read in the preparing and prepared branches.
     */
    private boolean resumeRequested;

    public BBClipVideoPlayerController(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.system_video_palyer_controller, this, true);
        errorView = (LinearLayout) findViewById(R.id.error);
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) player.restart(false);
            }
        });
        cacheProgressBar = (ProgressBar) findViewById(R.id.video_cache_bar);
    }

    @Override
    protected void onPlayStateChanged(int playState, int progress) {
        switch (playState) {
            case NiceVideoPlayer.STATE_ERROR:
                // Stops and plays the stored path again from the start; does nothing if no path
                // was started.
                player.restart(false);
                break;
            case NiceVideoPlayer.STATE_PREPARING:
                if(resumeRequested){
                }
                break;
            case NiceVideoPlayer.STATE_PREPARED:
                if(resumeRequested) {
                }
                break;

            case NiceVideoPlayer.STATE_BUFFERING:
                errorView.setVisibility(GONE);
                break;
            case NiceVideoPlayer.STATE_PLAYING:
                cacheProgressBar.setVisibility(View.VISIBLE);
                // Once buffering reaches the bar's max (for example 100 of 100), the bar is
                // hidden; larger values, such as those from a zero duration, are clamped to max.
                if (progress >= cacheProgressBar.getMax()) {
                    cacheProgressBar.setVisibility(View.INVISIBLE);
                    progress = cacheProgressBar.getMax();
                }

                cacheProgressBar.setProgress(progress);
                break;
            case NiceVideoPlayer.STATE_COMPLETED:
                // Completion resumes the same player instead of reloading, which loops the clip.
                resumeRequested = true;
                player.restart(true);
                break;
        }
    }

    @Override
    protected void onReset() {
        // Called by NiceVideoPlayer.setController before the controller is attached.
        errorView.setVisibility(GONE);
    }


    public void startVideo(String videoPath) {
        player.start(videoPath);
    }
}
