// Stand-in for the Tencent LiteAV SDK's com.tencent.rtmp.TXVodPlayer (the SDK is not served by any registry).
// Written from this project's callers; not the SDK's source. It decodes and renders nothing: it keeps a
// play position on a clock and reports it through the same events the SDK sends.
package com.tencent.rtmp;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.liteav.videoediter.ffmpeg.jni.TXFFMediaInfoJNI;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.util.HashMap;

/**
 * Video-on-demand player. startPlay reads the duration (and size) of the file or URL with
 * MediaMetadataRetriever, on a worker thread for a network URL, and falls back to 15 s when it can't be read.
 * Then, on the main looper: 2009 (resolution, when the size is known), then either 2013 (prepared, with
 * autoplay off: playback waits for resume()) or straight 2003 (first frame) and 2004 (begin); then 2005
 * (progress) every 500 ms while playing, and 2006 (end) at the end. A local file that does not exist gives
 * -2303 instead.
 */
public class TXVodPlayer {
    private static final String TAG = "TXVodPlayer";

    // event codes the project's listener compares against
    private static final int PLAY_EVT_RCV_FIRST_I_FRAME = 2003;
    private static final int PLAY_EVT_PLAY_BEGIN = 2004;
    private static final int PLAY_EVT_PLAY_PROGRESS = 2005;
    private static final int PLAY_EVT_PLAY_END = 2006;
    private static final int PLAY_EVT_CHANGE_RESOLUTION = 2009;
    private static final int PLAY_EVT_VOD_PLAY_PREPARED = 2013;
    private static final int PLAY_ERR_FILE_NOT_FOUND = -2303;

    // Bundle keys of those events
    private static final String EVT_PLAY_PROGRESS = "EVT_PLAY_PROGRESS";         // s
    private static final String EVT_PLAY_DURATION = "EVT_PLAY_DURATION";         // s
    private static final String EVT_PLAYABLE_DURATION_MS = "EVT_PLAYABLE_DURATION_MS";
    private static final String EVT_PARAM1 = "EVT_PARAM1";
    private static final String EVT_PARAM2 = "EVT_PARAM2";
    private static final String EVT_MSG = "EVT_MSG";

    private static final long DEFAULT_DURATION_MS = 15000;
    private static final long PROGRESS_INTERVAL_MS = 500;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ITXVodPlayListener listener;
    private boolean autoPlay = true;

    private String playUrl;
    // Bumped by every startPlay and stopPlay, so a load that finishes for an older play is dropped.
    private int session;
    private boolean loaded;
    private boolean resumeRequested;
    private boolean started;
    private boolean playing;
    private boolean ended;
    private long durationMs;
    private long positionMs;
    private long lastTickAt;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            onProgressTick();
        }
    };

    public TXVodPlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
    }

    public void setConfig(TXVodPlayConfig config) {
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.listener = listener;
    }

    /** With autoplay off, a started play stops at "prepared" (2013) until resume(). */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setMute(boolean mute) {
    }

    public void setRenderRotation(int rotation) {
    }

    /**
     * Stops what is playing and loads url. Returns 0, or -1 for an empty url. The events follow on the main
     * looper (see the class comment).
     */
    public int startPlay(String url) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        stopPlay(false);
        playUrl = url;
        final int mySession = session;
        if (isNetworkUrl(url)) {
            Thread loader = new Thread(new Runnable() {
                @Override
                public void run() {
                    final Probe probe = probe(url);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onLoaded(mySession, probe);
                        }
                    });
                }
            }, "TXVodPlayer-load");
            loader.setDaemon(true);
            loader.start();
        } else {
            final Probe probe = probe(url);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onLoaded(mySession, probe);
                }
            });
        }
        return 0;
    }

    /** Stops playback and forgets the url; no more events come for it. Returns 0. */
    public int stopPlay(boolean clearLastFrame) {
        session++;
        mainHandler.removeCallbacks(progressTick);
        playUrl = null;
        loaded = false;
        resumeRequested = false;
        started = false;
        playing = false;
        ended = false;
        durationMs = 0;
        positionMs = 0;
        return 0;
    }

    public void pause() {
        if (playing) {
            advance();
            playing = false;
            mainHandler.removeCallbacks(progressTick);
        }
    }

    /**
     * Starts a prepared play, or continues a paused one. Called while the url is still loading, playback
     * starts as soon as it is loaded. Does nothing after the end (2006) until seek() or startPlay().
     */
    public void resume() {
        if (playUrl == null) {
            return;
        }
        if (!loaded) {
            resumeRequested = true;
        } else if (!started) {
            begin();
        } else if (!playing && !ended) {
            playing = true;
            lastTickAt = SystemClock.uptimeMillis();
            mainHandler.postDelayed(progressTick, PROGRESS_INTERVAL_MS);
        }
    }

    /** Moves the play position to the given second, within the duration. */
    public void seek(int seconds) {
        if (!loaded) {
            return;
        }
        advance();
        positionMs = Math.max(0, Math.min(durationMs, seconds * 1000L));
        if (positionMs < durationMs) {
            ended = false;
        }
        lastTickAt = SystemClock.uptimeMillis();
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Seconds; 0 until the url has been loaded. */
    public float getDuration() {
        return loaded ? durationMs / 1000f : 0;
    }

    private void onLoaded(int forSession, Probe probe) {
        if (forSession != session) {
            return;
        }
        if (probe.missing) {
            Bundle param = new Bundle();
            param.putString(EVT_MSG, "file not found: " + playUrl);
            playUrl = null;
            fire(PLAY_ERR_FILE_NOT_FOUND, param);
            return;
        }
        durationMs = probe.durationMs > 0 ? probe.durationMs : DEFAULT_DURATION_MS;
        loaded = true;
        if (probe.width > 0 && probe.height > 0) {
            Bundle param = new Bundle();
            param.putInt(EVT_PARAM1, probe.width);
            param.putInt(EVT_PARAM2, probe.height);
            fire(PLAY_EVT_CHANGE_RESOLUTION, param);
            if (forSession != session) {
                return;
            }
        }
        if (autoPlay || resumeRequested) {
            begin();
        } else {
            fire(PLAY_EVT_VOD_PLAY_PREPARED, new Bundle());
        }
    }

    private void begin() {
        int mySession = session;
        started = true;
        playing = true;
        ended = false;
        lastTickAt = SystemClock.uptimeMillis();
        mainHandler.removeCallbacks(progressTick);
        mainHandler.postDelayed(progressTick, PROGRESS_INTERVAL_MS);
        fire(PLAY_EVT_RCV_FIRST_I_FRAME, new Bundle());
        if (mySession == session) {
            fire(PLAY_EVT_PLAY_BEGIN, new Bundle());
        }
    }

    private void onProgressTick() {
        if (!playing) {
            return;
        }
        int mySession = session;
        advance();
        boolean atEnd = positionMs >= durationMs;
        if (atEnd) {
            playing = false;
            ended = true;
        } else {
            mainHandler.postDelayed(progressTick, PROGRESS_INTERVAL_MS);
        }
        Bundle param = new Bundle();
        param.putInt(EVT_PLAY_PROGRESS, (int) (positionMs / 1000));
        param.putInt(EVT_PLAY_DURATION, (int) (durationMs / 1000));
        // nothing is streamed: the whole file counts as loaded
        param.putInt(EVT_PLAYABLE_DURATION_MS, (int) durationMs);
        fire(PLAY_EVT_PLAY_PROGRESS, param);
        if (atEnd && mySession == session) {
            fire(PLAY_EVT_PLAY_END, new Bundle());
        }
    }

    private void advance() {
        long now = SystemClock.uptimeMillis();
        if (playing) {
            positionMs = Math.min(durationMs, positionMs + (now - lastTickAt));
        }
        lastTickAt = now;
    }

    private void fire(int event, Bundle param) {
        if (listener != null) {
            listener.onPlayEvent(this, event, param);
        }
    }

    private static boolean isNetworkUrl(String url) {
        String lower = url.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    private static String localPath(String url) {
        return url.startsWith("file://") ? url.substring("file://".length()) : url;
    }

    /** Duration and size of url; 0 where it can't be read. */
    private static Probe probe(String url) {
        Probe probe = new Probe();
        String path = null;
        if (!isNetworkUrl(url)) {
            path = localPath(url);
            if (!new File(path).isFile()) {
                probe.missing = true;
                return probe;
            }
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (path != null) {
                retriever.setDataSource(path);
            } else {
                retriever.setDataSource(url, new HashMap<String, String>());
            }
            probe.durationMs = TXFFMediaInfoJNI.parseLong(
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            probe.width = (int) TXFFMediaInfoJNI.parseLong(
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            probe.height = (int) TXFFMediaInfoJNI.parseLong(
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            Log.e(TAG, "can't read " + url + ", using the default duration: " + e);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // release() declares IOException from API 29 on; nothing is left to clean up
            }
        }
        return probe;
    }

    private static final class Probe {
        boolean missing;
        long durationMs;
        int width;
        int height;
    }
}
