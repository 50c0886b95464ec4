/*
 * Static logger over android.util.Log. String.valueOf keeps a null message from reaching Log and
 * prints "null" instead. p uses debug level but needs both switches.
 */
package com.dorvofen.core;

import android.util.Log;

/**
 * Logging of the modules. Errors and warnings are always logged; d, i and v only when logs are
 * shown (setShowLog); p (private detail such as URLs and bodies) only when logs are shown in a DEBUG build.
 */
public final class PwLog {

    /**
     * Volatile, so a change made on one thread is seen by logging threads. It is false by default,
     * so only e and w print until setShowLog(true).
     */
    private static volatile boolean sShowLog;

    private PwLog() {
    }

    public static void setShowLog(boolean showLog) {
        sShowLog = showLog;
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (sShowLog) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (sShowLog) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg) {
        if (sShowLog) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void p(String tag, String msg) {
        // Example: DEBUG true with sShowLog false prints nothing.
        if (sShowLog && Config.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
