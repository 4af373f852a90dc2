/*
 * Writes errors reported anywhere in the app to the Android log at error level, through one shared
 * instance.
 */
package com.elnovia.fly.util;

import android.util.Log;

/**
 * Logs the errors the app reports.
 */
public class CrashReporter {
    private static final String TAG = "CrashReporter";

    private static final CrashReporter instance = new CrashReporter();

    private CrashReporter() {
    }

    public static CrashReporter getInstance() {
        return instance;
    }

    public void report(Throwable ex) {
        Log.e(TAG, String.valueOf(ex), ex);
    }

    public void report(String tag, String message) {
        // String.valueOf logs a null message as the text "null".
        Log.e(tag, String.valueOf(message));
    }
}
