/*
 * Thin wrappers over Android's Log that send debug lines and exception traces to logcat.
 */
package com.app.preferences;

import android.content.Context;
import android.util.Log;

/**
 * Logging of the whole app (logcat).
 */
public class AppLog {

    private static final String TAG = "AppLock";

    public static void log(String tag, String message) {
        // Concatenating turns a null message into the text "null".
        Log.d(tag, "" + message);
    }

    public static void logException(Exception e) {
        Log.e(TAG, "exception", e);
    }

    public static void logException(Context context, String tag, Exception e) {
        // A null context leaves an empty prefix.
        String where = context != null ? context.getClass().getSimpleName() : "";
        Log.e(tag, where + ": " + e, e);
    }
}
