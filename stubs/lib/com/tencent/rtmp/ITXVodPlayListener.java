// Stand-in for the Tencent LiteAV SDK's com.tencent.rtmp.ITXVodPlayListener (the SDK is not served by any
// registry). Written from this project's callers; not the SDK's source.
package com.tencent.rtmp;

import android.os.Bundle;

/**
 * Receives a {@link TXVodPlayer}'s events on the main thread.
 */
public interface ITXVodPlayListener {

    /**
     * event is one of the play event codes (2003 first frame, 2004 begin, 2005 progress, 2006 end,
     * 2009 resolution, 2013 prepared, negative for errors); param holds the values of that event.
     */
    void onPlayEvent(TXVodPlayer player, int event, Bundle param);

    void onNetStatus(TXVodPlayer player, Bundle status);
}
