/*
 * FrameLayout wrapping a TXVodPlayer with autoplay off. It stacks a cover ImageView, a
 * TXCloudVideoView and a controller view. An outside listener passes player events to onPlayEvent,
 * which maps them onto this class's STATE_ constants and forwards them to the controller.
 * setVideoView must run before start() so the player has a render view, and setController before
 * any event, because event branches call the controller without a null check. pausedByUser is
 * shared by pause(), resume() and the progress event, which keeps re-pausing the player while it
 * is set.
 */
package com.telvibex.tmt.player;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telvibex.tmt.activity.BBclipDetailsActivity;
import com.bravetra.fine.utils.klog.KLog;
import com.tencent.liteav.basic.log.TXCLog;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class NiceVideoPlayer extends FrameLayout implements PlayerControl  {

     public static final int STATE_ERROR = -1;
     public static final int STATE_IDLE = 0;
     public static final int STATE_PREPARING = 1;
     public static final int STATE_PREPARED = 2;
     public static final int STATE_BUFFERING = 3;
     public static final int STATE_PLAYING = 4;
     public static final int STATE_PAUSED = 5;
     public static final int STATE_COMPLETED = 6;

    private Context context;
    private TXVodPlayer vodPlayer;
    private TXCloudVideoView videoView;
    private NiceVideoPlayerController controller;
    /**
     * Assigned only inside onPlayEvent (completed, error, playing), so isCompleted stays true
     * until a later progress event sets PLAYING.
     */
    private int currentState = STATE_IDLE;

    private String videoPath;
    /**
     * While true, every progress event pauses the player again if it is playing; only resume()
     * clears it.
     */
    private boolean pausedByUser = false; // 记录是否是用户pause了视频

    public NiceVideoPlayer(Context context) {
        this(context, null);
    }

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPlayer();
    }

    private void initPlayer() {
        vodPlayer = new TXVodPlayer(context);
        // With autoplay off, startPlay only prepares; playback begins when the prepare-complete
        // event reaches onPlayEvent, which calls resume().
        vodPlayer.setAutoPlay(false);
    }

    public void setVideoView(Context cnx) {
        videoView = new TXCloudVideoView(cnx);
        removeView(videoView);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        coverImage = new ImageView(cnx);
        coverImage.setScaleType(ImageView.ScaleType.FIT_XY);

        // Children added later draw on top, so the video view sits above the cover, and the
        // controller added in setController sits above both.
        addView(coverImage, params);
        addView(videoView, params);
        vodPlayer.setPlayerView(videoView);
    }

    public void setController(NiceVideoPlayerController controller) {
        this.controller = controller;
        // removeView first lets the same controller be set again without being added twice.
        this.controller.onReset();
        removeView(this.controller);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(this.controller, params);
    }

    public void setVideoConfig(TXVodPlayConfig playConfig) {
        if (null != vodPlayer) {
            vodPlayer.setConfig(playConfig);
        }
    }

    @Override
    public void start(String videoPath) {

        this.videoPath = videoPath;
        if (null != vodPlayer) {
            vodPlayer.startPlay(videoPath); // 播放视频文件
        }
    }

    @Override
    public void restart(boolean resume) {
        // Does nothing before start() has stored a path; true resumes in place, false stops
        // (keeping the last frame) and replays the path from the start.
        if (null != vodPlayer && !TextUtils.isEmpty(videoPath)) {
            if (resume) {
                vodPlayer.resume();
            } else {
                vodPlayer.stopPlay(false);
                vodPlayer.startPlay(videoPath); // 播放视频文件
            }
        }
    }

    @Override
    public void pause() {
        if (null != vodPlayer) {
            vodPlayer.pause();
        }
        if (videoView != null) {
            videoView.onPause();
        }
        pausedByUser = true; // 用户pause
    }

    @Override
    public void seek(int position) {
        if (null != vodPlayer){
            vodPlayer.seek(position);
        }
    }

    @Override
    public boolean isPlaying() {
        if (null == vodPlayer) return false;
        return vodPlayer.isPlaying();
    }

    /**
     * True whenever a player exists and is not playing, including before start and after
     * completion.
     */
    @Override
    public boolean isPaused() {
        return null != vodPlayer && !vodPlayer.isPlaying();
    }

    @Override
    public boolean isError() {
        return currentState == STATE_ERROR;
    }

    @Override
    public boolean isCompleted() {
        return currentState == STATE_COMPLETED;
    }

    /**
     * stopPlay(true) also clears the last frame; nulling the player turns later calls on this view
     * into no-ops through their null checks.
     */
    public void onDestroy() {
        if (vodPlayer != null) {
            vodPlayer.stopPlay(true);
            vodPlayer = null;
        }
        if (videoView != null) {
            videoView.onDestroy();
            videoView = null;
        }
    }

    private ImageView coverImage;
    private BBclipDetailsActivity.PlayerInfo playerInfo;

    /**
     * The playerInfo parameter, not the field, is used here; branches that compare vodPlayer with
     * player act only on events from this view's own player.
     */
    public void onPlayEvent(TXVodPlayer player, int event, Bundle param, BBclipDetailsActivity.PlayerInfo playerInfo) {
        if (event == 2009) { // 分辨率改变
            player.setRenderRotation(0);
        } else if (event == 2006) { // 播放结束
            currentState = STATE_COMPLETED;
            // Requires setController to have run, as does the error branch below.
            controller.onPlayStateChanged(currentState, -1);
            KLog.d("stone", "STATE_COMPLETED");
        } else if (event == 2003) { // 收到首个I帧
            if (null != playerInfo) {
                playerInfo.isReady = true;
            }
            if (vodPlayer == player) {
                KLog.i("stone", "onPlayEvent, event I FRAME, player = " + player);
                coverImage.setVisibility(View.GONE);
            }
        } else if (event == 2013) { // 点播准备完成
            if (vodPlayer == player) {
                KLog.i("stone", "onPlayEvent, event prepared, player = " + player);
                vodPlayer.resume();
            }
        } else if (event == 2004) { // 开始播放
            if (null!=playerInfo && playerInfo.isReady) {
                coverImage.setVisibility(View.GONE);
                TXCLog.i("stone", "onPlayEvent, event begin, cover remove");
            }

        } else if (event == -2301) { // 网络断开
            currentState = STATE_ERROR;
            controller.onPlayStateChanged(currentState, -1);
            KLog.d("stone", "PLAY_ERR_NET_DISCONNECT");
        } else if (event == 2005) { // 播放进度
            // While paused by the user, this progress tick re-pauses the player if it is playing,
            // and no state or progress is sent.
            if (pausedByUser) {
                if (vodPlayer != null && vodPlayer.isPlaying()) {
                    vodPlayer.pause();
                }
            } else {
                if (vodPlayer == player) {
                    currentState = STATE_PLAYING;

                    param.getInt("EVT_PLAY_PROGRESS"); // 当前进度
                    int duration = param.getInt("EVT_PLAY_DURATION"); // 总的时间长度
                    int cache = param.getInt("EVT_PLAYABLE_DURATION_MS"); // 已加载进度
                    // Example: cache 30000 and duration 60 give 30000*0.1/60 = 50. A zero duration
                    // makes the float result infinity (cast to Integer.MAX_VALUE) or NaN (cast to
                    // 0).
                    int percent= (int) (cache * 0.1f / duration);
                    controller.onPlayStateChanged(currentState, percent);
                }
            }

        } else if (event < 0) {
            // Other negative events are only logged; codes not listed leave errStr null, which
            // prints as "null".
            if (vodPlayer == player) {
                KLog.i("stone", "onPlayEvent, event prepared, player = " + player);
                String errStr = null;
                switch (event) {
                    case -2306:
                        errStr = "获取点播文件信息失败";
                        break;
                    case -2302:
                        errStr = "获取加速拉流地址失败";
                        break;
                    case -2303:
                        errStr = "文件不存在";
                        break;
                    case -2305:
                        errStr = "HLS解密key获取失败";
                        break;
                    case -2304:
                        errStr = "h265解码失败";
                        break;

                }
                KLog.e("event:" + event + errStr);
            }
        }
    }

    /**
     * Edits the existing LayoutParams in place without requesting layout, so the height applies at
     * the next layout pass; setController must have run, since controller is read unchecked.
     */
    public void setVideoHeight(int height) {
        if (videoView != null) {
            LayoutParams _params = (LayoutParams) videoView.getLayoutParams();
            _params.height = height;
            LayoutParams paramsController = (LayoutParams) controller.getLayoutParams();
            paramsController.height = height;
        }
    }

    public void resume() {
        if (vodPlayer != null) {
            vodPlayer.resume();
        }
        // Clears the flag so progress events stop re-pausing the player.
        pausedByUser = false; // 用户手动resume后清除记录
    }

    @Override
    public void stopPlay(boolean clearLastFrame) {
        if (vodPlayer != null) {
            vodPlayer.stopPlay(clearLastFrame);
        }
    }

    public ImageView imageView() {
        return coverImage;
    }

    public void setMute(boolean mute) {
        if (vodPlayer != null) {
            vodPlayer.setMute(mute);
        }

    }

    public void setVodListener(ITXVodPlayListener listener) {
        if (vodPlayer != null) {
            vodPlayer.setVodListener(listener);
        }
    }

    public boolean isSamePlayer(TXVodPlayer player) {
        return vodPlayer == player;
    }

    /**
     * Returns 0 after onDestroy has released the player.
     */
    public float getDuration() {
        return vodPlayer != null? vodPlayer.getDuration() : 0;
    }

    public void setPlayerInfo(BBclipDetailsActivity.PlayerInfo playerInfo) {
        this.playerInfo = playerInfo;
    }
}
