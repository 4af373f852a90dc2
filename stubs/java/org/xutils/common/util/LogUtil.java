/* Stand-in for xUtils3 (org.xutils), written from this app's calls: error logging. */
package org.xutils.common.util;

import android.util.Log;

import org.xutils.x;

public final class LogUtil {

    private static final String TAG = "xUtils";

    private LogUtil() {
    }

    /** Logs an error with its stack trace when x.Ext.setDebug(true) is on. */
    public static void e(String msg, Throwable tr) {
        if (x.isDebug()) {
            Log.e(TAG, msg, tr);
        }
    }
}
