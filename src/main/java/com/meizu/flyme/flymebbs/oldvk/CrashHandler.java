/*
 * install chains one process-wide handler in front of whatever default handler existed before. On
 * an uncaught exception it writes the thread name and stack trace to a timestamped text file, then
 * calls that earlier handler. A failure while writing is logged and does not stop the chain.
 */
package com.meizu.flyme.flymebbs.oldvk;

import android.app.Application;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes an uncaught exception to files/crash/ before handing it on to the previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static final String CRASH_DIR = "crash";
    /**
     * Guarded by install's class lock. It is set only after a handler is registered, so repeated
     * calls do not wrap the chain twice.
     */
    private static boolean sInstalled;

    private final Application mApplication;
    /**
     * May be null when no default handler was set; then nothing runs after the file is written.
     */
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler(Application application, Thread.UncaughtExceptionHandler defaultHandler) {
        mApplication = application;
        mDefaultHandler = defaultHandler;
    }

    public static synchronized void install(Application application) {
        if (sInstalled || application == null) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(
                new CrashHandler(application, Thread.getDefaultUncaughtExceptionHandler()));
        sInstalled = true;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Catching Throwable means any error while saving still lets the previous handler run.
        try {
            saveCrashInfo(thread, ex);
        } catch (Throwable t) {
            Log.e(TAG, "could not save crash info", t);
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Thread thread, Throwable ex) throws Exception {
        File dir = new File(mApplication.getFilesDir(), CRASH_DIR);
        // If the directory cannot be created, the report is skipped without an error.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // Locale.US keeps the digits ASCII whatever the device locale; the name resolves to the
        // second.
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
        File file = new File(dir, "crash-" + time + ".txt");
        PrintWriter writer = new PrintWriter(new FileWriter(file));
        try {
            writer.println("thread: " + thread.getName());
            ex.printStackTrace(writer);
        } finally {
            writer.close();
        }
    }
}
