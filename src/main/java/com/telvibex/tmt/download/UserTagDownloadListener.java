package com.telvibex.tmt.download;

import java.lang.ref.SoftReference;

/**
 * Download callback that carries a user tag, usually the view holder or screen that shows the
 * download. The tag is held through a SoftReference, so a running download does not keep it
 * alive; onRefresh must check that getUserTag().get() is still set.
 */
public abstract class UserTagDownloadListener {

    private final SoftReference<Object> userTag;

    public UserTagDownloadListener(SoftReference<Object> userTag) {
        this.userTag = userTag;
    }

    public SoftReference<Object> getUserTag() {
        return userTag;
    }

    /**
     * Called on the main thread after every status or progress change of the download. The new
     * values are read from the DownloadInfo (getStatus, getProgress, getSize, getPath).
     */
    public abstract void onRefresh();
}
