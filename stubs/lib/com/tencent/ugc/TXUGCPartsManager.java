// Stand-in for the Tencent LiteAV UGC SDK's com.tencent.ugc.TXUGCPartsManager (the SDK is not served by any
// registry). Written from this project's callers; not the SDK's source.
package com.tencent.ugc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The closed parts (segments) of a {@link TXUGCRecord} recording, oldest first. Files are deleted on the
 * recorder's file thread, after any write still queued for them.
 */
public class TXUGCPartsManager {
    private final Executor fileExecutor;
    private final List<String> paths = new ArrayList<>();
    private final List<Long> durations = new ArrayList<>();

    TXUGCPartsManager(Executor fileExecutor) {
        this.fileExecutor = fileExecutor;
    }

    /** A copy of the part file paths, oldest first. */
    public List<String> getPartsPathList() {
        return new ArrayList<>(paths);
    }

    /** Sum of the parts' lengths in ms. */
    public int getDuration() {
        long sum = 0;
        for (Long duration : durations) {
            sum += duration;
        }
        return (int) sum;
    }

    public void deleteLastPart() {
        if (!paths.isEmpty()) {
            int last = paths.size() - 1;
            deleteFile(paths.remove(last));
            durations.remove(last);
        }
    }

    public void deleteAllParts() {
        for (String path : paths) {
            deleteFile(path);
        }
        paths.clear();
        durations.clear();
    }

    void addPart(String path, long durationMs) {
        paths.add(path);
        durations.add(durationMs);
    }

    private void deleteFile(final String path) {
        fileExecutor.execute(new Runnable() {
            @Override
            public void run() {
                new File(path).delete();
            }
        });
    }
}
