// Stand-in for the Tencent LiteAV UGC SDK's com.tencent.ugc.TXVideoEditConstants (the SDK is not served by
// any registry). Written from this project's callers; not the SDK's source.
package com.tencent.ugc;

import android.graphics.Bitmap;
import android.widget.FrameLayout;

/**
 * Constants and value types of the editor ({@link TXVideoEditer}) and the joiner ({@link TXVideoJoiner}).
 * Times are in milliseconds.
 */
public class TXVideoEditConstants {
    public static final int GENERATE_RESULT_OK = 0;
    /** preview render mode: the whole frame is shown, with bars where the ratio differs */
    public static final int PREVIEW_RENDER_MODE_FILL_EDGE = 2;

    public static class TXGenerateResult {
        /** 0 ok, negative failed */
        public int retCode;
    }

    public static class TXJoinerResult {
        /** 0 ok, negative failed */
        public int retCode;
    }

    public static class TXPreviewParam {
        public FrameLayout videoView;
        public int renderMode;
    }

    public static class TXThumbnail {
        public int count;
        public int width;
        public int height;
    }

    public static class TXRepeat {
        public long startTime;
        public long endTime;
        public int repeatTimes;
    }

    public static class TXSpeed {
        public long startTime;
        public long endTime;
        public int speedLevel;
    }

    /** A paster's place, in preview view pixels. */
    public static class TXRect {
        public float x;
        public float y;
        public float width;
    }

    public static class TXAnimatedPaster {
        public String animatedPasterPathFolder;
        public long startTime;
        public long endTime;
        public TXRect frame;
        public float rotation;
    }

    public static class TXPaster {
        public Bitmap pasterImage;
        public long startTime;
        public long endTime;
        public TXRect frame;
    }

    public static class TXVideoInfo {
        public long duration;
        public int audioSampleRate;
        public int width;
        public int height;
    }

    /** A video's place on the canvas of a split-screen join, in output pixels. */
    public static class TXAbsoluteRect {
        public int x;
        public int y;
        public int width;
        public int height;
    }
}
