package com.pelnenix.util;

import android.util.Log;

/**
 * Writes the app's errors to the Android log.
 */
public final class CCLogger {
    private CCLogger() {
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, String method, String message, Throwable throwable) {
        Log.e(tag, method + ": " + message, throwable);
    }
}
