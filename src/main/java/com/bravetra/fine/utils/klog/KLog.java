/*
 * Formats one log line per call and hands it to LogPrinter.printDefault with a level code. Each
 * public method funnels into print, which checks the shared showLog switch, finds the calling
 * frame through findCaller, fills in a missing tag from that frame's class and prefixes the
 * caller's position. simpleName shortens class names for both the tag and the prefix.
 */
package com.bravetra.fine.utils.klog;

/**
 * Log工具类
 * Every method is a no-op until init(true). A call without a tag is tagged with the calling class,
 * and every message starts with the caller's "[Class.method(File:line)]".
 */
public class KLog {

    public static boolean showLog = true;

    private static final String DEFAULT_TAG = "KLog";
    private static final String NULL = "null";

    private static final int V = 1;
    private static final int D = 2;
    private static final int I = 3;
    private static final int E = 5;

    /**
     * 是否输出日志
     */
    public static void init(boolean isShowLog) {
        showLog = isShowLog;
    }

    public static void v(String tag, String msg) {
        print(V, tag, msg);
    }

    public static void d(Object msg) {
        print(D, null, msg);
    }

    public static void d(String tag, String msg) {
        print(D, tag, msg);
    }

    /**
     * Logs only the caller's position.
     */
    public static void i() {
        print(I, null, "execute");
    }

    public static void i(Object msg) {
        print(I, null, msg);
    }

    public static void i(String tag, String msg) {
        print(I, tag, msg);
    }

    /**
     * A Throwable is printed with its stack trace.
     */
    public static void e(Object msg) {
        print(E, null, msg);
    }

    public static void e(String tag, Object msg) {
        print(E, tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        // Checked here as well, so the stack trace string is not built while logging is off.
        if (!showLog) {
            return;
        }
        print(E, tag, (msg == null ? NULL : msg) + "\n" + android.util.Log.getStackTraceString(tr));
    }

    private static void print(int type, String tag, Object msg) {
        if (!showLog) {
            return;
        }
        StackTraceElement caller = findCaller();
        // An empty tag is treated like null.
        if (tag == null || tag.length() == 0) {
            tag = caller != null ? simpleName(caller.getClassName()) : DEFAULT_TAG;
        }
        String text;
        if (msg == null) {
            text = NULL;
        } else if (msg instanceof Throwable) {
            text = android.util.Log.getStackTraceString((Throwable) msg);
        } else {
            text = msg.toString();
        }
        String head = caller == null ? "" : "[" + simpleName(caller.getClassName()) + "." + caller.getMethodName()
                + "(" + caller.getFileName() + ":" + caller.getLineNumber() + ")] ";
        LogPrinter.printDefault(type, tag, head + text);
    }

    /**
     * The first stack frame outside this class is the caller.
     */
    private static StackTraceElement findCaller() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        String self = KLog.class.getName();
        boolean inside = false;
        // Frames before the first KLog frame, such as Thread.getStackTrace itself, are skipped;
        // the first non-KLog frame after a KLog frame is the caller.
        for (StackTraceElement element : trace) {
            if (self.equals(element.getClassName())) {
                inside = true;
            } else if (inside) {
                return element;
            }
        }
        // With no caller found, print falls back to DEFAULT_TAG and an empty head.
        return null;
    }

    private static String simpleName(String className) {
        String name = className.substring(className.lastIndexOf('.') + 1);
        // "com.a.Outer$Inner" gives "Outer$Inner", then "Outer"; a name starting with '$' is kept
        // whole because inner must be above 0.
        int inner = name.indexOf('$');
        return inner > 0 ? name.substring(0, inner) : name;
    }
}
