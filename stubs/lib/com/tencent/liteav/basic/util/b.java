// Stand-in for the Tencent LiteAV SDK's com.tencent.liteav.basic.util.b, the obfuscated helper whose
// e() VideoUtils calls once for the SDK's static setup (the SDK is not served by any registry).
// Written from this project's caller; not the SDK's source. The stand-ins need no setup: e() does nothing.
package com.tencent.liteav.basic.util;

public class b {

    private b() {
    }

    public static void e() {
    }
}
