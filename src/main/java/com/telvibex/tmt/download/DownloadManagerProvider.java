package com.telvibex.tmt.download;

import android.content.Context;

/**
 * Hands out the one DownloadManager the app shares, so every screen sees the same downloads
 * (looked up by DownloadManager.getDownloadById).
 */
public class DownloadManagerProvider {

    private static volatile DownloadManager downloadManager;

    /**
     * The manager needs no context; the parameter is kept for the callers, which pass their screen.
     */
    public static DownloadManager getDownloadManager(Context context) {
        if (downloadManager == null) {
            synchronized (DownloadManagerProvider.class) {
                if (downloadManager == null) {
                    downloadManager = new DownloadManager();
                }
            }
        }
        return downloadManager;
    }
}
