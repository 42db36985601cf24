// Part of the stand-in for the Tencent LiteAV UGC SDK (com.tencent.ugc; the SDK is not served by any
// registry). Not an SDK class: the file work shared by the stand-in recorder, editor and joiner.
package com.tencent.ugc;

import com.tencent.liteav.videoediter.ffmpeg.jni.FFMediaInfo;
import com.tencent.liteav.videoediter.ffmpeg.jni.TXFFMediaInfoJNI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

final class UGCFiles {
    private static final int BUFFER_SIZE = 64 * 1024;

    interface Progress {
        /** fraction runs from 0 to 1 */
        void onProgress(float fraction);
    }

    private UGCFiles() {
    }

    /**
     * Writes the inputs' bytes one after another into out, through a temporary file that replaces out only
     * when everything was written (so out may also be one of the inputs). Progress is reported at most every
     * 5 %, and once with 1 at the end. Returns false, leaving out untouched, when cancelled is set during the
     * copy; cancelled may be null.
     */
    static boolean concat(List<File> inputs, File out, AtomicBoolean cancelled, Progress progress)
            throws IOException {
        long total = 0;
        for (File input : inputs) {
            total += input.length();
        }
        ensureParent(out);
        File tmp = new File(out.getPath() + ".tmp");
        long done = 0;
        float reported = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        boolean written = false;
        OutputStream os = new FileOutputStream(tmp);
        try {
            for (File input : inputs) {
                InputStream is = new FileInputStream(input);
                try {
                    int n;
                    while ((n = is.read(buffer)) != -1) {
                        if (cancelled != null && cancelled.get()) {
                            return false;
                        }
                        os.write(buffer, 0, n);
                        done += n;
                        float fraction = total > 0 ? (float) done / total : 1f;
                        if (progress != null && fraction < 1f && fraction - reported >= 0.05f) {
                            reported = fraction;
                            progress.onProgress(fraction);
                        }
                    }
                } finally {
                    is.close();
                }
            }
            written = true;
        } finally {
            os.close();
            if (!written) {
                tmp.delete();
            }
        }
        if (cancelled != null && cancelled.get()) {
            tmp.delete();
            return false;
        }
        if (out.exists() && !out.delete()) {
            tmp.delete();
            throw new IOException("can't replace " + out);
        }
        if (!tmp.renameTo(out)) {
            tmp.delete();
            throw new IOException("can't write " + out);
        }
        if (progress != null) {
            progress.onProgress(1f);
        }
        return true;
    }

    static void ensureParent(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("can't create " + parent);
        }
    }

    /** The longer of the video and audio durations in ms, or -1 when path can't be read as media. */
    static long durationMs(String path) {
        FFMediaInfo info = TXFFMediaInfoJNI.getMediaInfo(path);
        if (info == null) {
            return -1;
        }
        return Math.max(info.videoDuration, info.audioDuration);
    }
}
