/*
 * Writes to the Android log under the AdSdk tag only while the static debug flag is set; otherwise
 * every call does nothing.
 */
package app.ad.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * The SDK's log; silent unless debug is on.
 */
public class Logger {

    public static final String TAG = "AdSdk";

    public static volatile boolean debug;

    public static void setDebug(boolean debug) {
        Logger.debug = debug;
    }

    /**
     * Joins the parts with single spaces, e.g. error("load", "failed") logs "load failed".
     */
    public static void error(String... messages) {
        if (debug) {
            Log.e(TAG, TextUtils.join(" ", messages));
        }
    }

    public static void warn(String message) {
        if (debug) {
            Log.w(TAG, message);
        }
    }

    public static void info(String message) {
        if (debug) {
            Log.i(TAG, message);
        }
    }

    public static void d(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }
}
