/*
 * Forwards debug and error messages to android.util.Log under the shared tag "flymebbs", a
 * caller's tag, or a class's simple name. String.valueOf turns a null message into "null" first.
 */
package com.meizu.flyme.flymebbs.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log with the app's tag.
 */
public class LogUtils {

    public static final String TAG = "flymebbs";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(Class<?> cls, String msg, Throwable throwable) {
        // A null class falls back to TAG.
        Log.e(cls == null ? TAG : cls.getSimpleName(), String.valueOf(msg), throwable);
    }
}
