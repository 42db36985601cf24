// Stand-in for the Tencent LiteAV SDK's com.tencent.liteav.basic.log.TXCLog (the SDK is not served by any
// registry). Written from this project's callers; not the SDK's source. Writes to android.util.Log.
package com.tencent.liteav.basic.log;

import android.util.Log;

/**
 * The SDK's internal log, as the project calls it.
 */
public class TXCLog {

    private TXCLog() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
