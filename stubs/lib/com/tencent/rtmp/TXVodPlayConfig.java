// Stand-in for the Tencent LiteAV SDK's com.tencent.rtmp.TXVodPlayConfig (the SDK is not served by any
// registry). Written from this project's callers; not the SDK's source.
package com.tencent.rtmp;

/**
 * Player settings. The stand-in player streams nothing, so the cache settings have nothing to act on.
 */
public class TXVodPlayConfig {

    public void setCacheFolderPath(String path) {
    }

    public void setMaxCacheItems(int maxCacheItems) {
    }
}
