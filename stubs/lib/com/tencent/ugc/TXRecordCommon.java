// Stand-in for the Tencent LiteAV UGC SDK's com.tencent.ugc.TXRecordCommon (the SDK is not served by any
// registry). Written from this project's callers; not the SDK's source.
package com.tencent.ugc;

import android.os.Bundle;

/**
 * The recorder's listener, result and settings types.
 */
public class TXRecordCommon {

    /** Receives a {@link TXUGCRecord}'s callbacks on the main thread. */
    public interface ITXVideoRecordListener {
        /** event: 1 a part was closed, 2 a part was started by resumeRecord, 3 camera denied, 4 mic denied */
        void onRecordEvent(int event, Bundle param);

        /** milliSecond: recorded length so far, all parts included */
        void onRecordProgress(long milliSecond);

        void onRecordComplete(TXRecordResult result);
    }

    public static class TXRecordResult {
        /** 0 ok, 1 ok but shorter than minDuration, 2 ok and maxDuration reached, negative failed */
        public int retCode;
        public String descMsg;
        public String videoPath;
        public String coverPath;
    }

    public static class TXUGCCustomConfig {
        /** 0 360x640, 1 540x960, 2 720x1280 */
        public int videoResolution = 1;
        /** ms */
        public int minDuration = 5000;
        /** ms */
        public int maxDuration = 60000;
        /** kbps */
        public int videoBitrate = 1800;
        /** s */
        public int videoGop = 3;
        public int videoFps = 20;
        public boolean isFront = true;
        /** Hz */
        public int audioSampleRate = 48000;
        public boolean needEdit = true;
    }
}
