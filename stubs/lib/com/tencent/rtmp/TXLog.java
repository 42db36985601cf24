// Stand-in for the Tencent LiteAV SDK's com.tencent.rtmp.TXLog (the SDK is not served by any registry).
// Written from this project's callers; not the SDK's source. Writes to android.util.Log.
package com.tencent.rtmp;

import android.util.Log;

/**
 * The SDK's public log, as the project calls it.
 */
public class TXLog {

    private TXLog() {
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
