package com.meizu.flyme.flymebbs.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * One background worker thread for parsing and database work, and a handler on the main thread
 * to hand results back to the UI.
 */
public class AsyncHandler {

    private static HandlerThread sWorkerThread;
    private static Handler sWorkerHandler;
    private static Handler sUiHandler;

    public static synchronized Handler getHandler() {
        if (sWorkerHandler == null) {
            sWorkerThread = new HandlerThread("flymebbs-async-worker");
            sWorkerThread.start();
            sWorkerHandler = new Handler(sWorkerThread.getLooper());
        }
        return sWorkerHandler;
    }

    public static synchronized Handler getUiHandler() {
        if (sUiHandler == null) {
            sUiHandler = new Handler(Looper.getMainLooper());
        }
        return sUiHandler;
    }
}
