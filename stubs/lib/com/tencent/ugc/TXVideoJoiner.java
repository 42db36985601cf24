// Stand-in for the Tencent LiteAV UGC SDK's com.tencent.ugc.TXVideoJoiner (the SDK is not served by any
// registry). Written from this project's callers; not the SDK's source. Nothing is decoded or encoded: a
// join writes the input files' bytes one after another into the output file.
package com.tencent.ugc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Joins videos. The SDK's split-screen join places each video in its rectangle of one canvas; the stand-in
 * ignores the layout and writes the inputs in order. Progress and completion come on the main looper.
 */
public class TXVideoJoiner {
    private static final String TAG = "TXVideoJoiner";
    private static final int JOIN_RESULT_FAILED = -1;

    public interface TXVideoJoinerListener {
        /** progress runs from 0 to 1 */
        void onJoinProgress(float progress);

        void onJoinComplete(TXVideoEditConstants.TXJoinerResult result);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TXVideoJoinerListener listener;
    private List<String> videoPaths = new ArrayList<>();

    public TXVideoJoiner(Context context) {
    }

    public void setVideoJoinerListener(TXVideoJoinerListener listener) {
        this.listener = listener;
    }

    /** Returns 0, or -1 (keeping the earlier list) when the list is empty or a path is not an existing file. */
    public int setVideoPathList(List<String> paths) {
        if (paths == null || paths.isEmpty()) {
            return -1;
        }
        for (String path : paths) {
            if (path == null || !new File(path).isFile()) {
                Log.e(TAG, "setVideoPathList: no such file " + path);
                return -1;
            }
        }
        videoPaths = new ArrayList<>(paths);
        return 0;
    }

    /** rects: one per video, in list order, on a canvasWidth x canvasHeight output. */
    public void setSplitScreenList(List<TXVideoEditConstants.TXAbsoluteRect> rects, int canvasWidth, int canvasHeight) {
    }

    /**
     * Writes the joined file to outPath on a worker thread, reporting progress, then completes with 0, or -1
     * when there is nothing to join or the file can't be written.
     */
    public void splitJoinVideo(int videoCompressed, final String outPath) {
        final List<String> inputs = new ArrayList<>(videoPaths);
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                int retCode = 0;
                try {
                    if (inputs.isEmpty() || outPath == null) {
                        throw new IOException("nothing to join into " + outPath);
                    }
                    List<File> files = new ArrayList<>();
                    for (String input : inputs) {
                        files.add(new File(input));
                    }
                    UGCFiles.concat(files, new File(outPath), null, new UGCFiles.Progress() {
                        @Override
                        public void onProgress(final float fraction) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onJoinProgress(fraction);
                                    }
                                }
                            });
                        }
                    });
                } catch (IOException e) {
                    Log.e(TAG, "splitJoinVideo: " + e);
                    retCode = JOIN_RESULT_FAILED;
                }
                final TXVideoEditConstants.TXJoinerResult result = new TXVideoEditConstants.TXJoinerResult();
                result.retCode = retCode;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onJoinComplete(result);
                        }
                    }
                });
            }
        }, "TXVideoJoiner-join");
        worker.setDaemon(true);
        worker.start();
    }
}
