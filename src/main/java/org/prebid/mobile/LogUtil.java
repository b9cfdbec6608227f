package org.prebid.mobile;

import android.util.Log;

/**
 * Logging over android.util.Log: b debug, i info, o warning, d and e error.
 */
public class LogUtil {

    public static void b(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void o(String tag, String message) {
        Log.w(tag, message);
    }

    public static void d(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
