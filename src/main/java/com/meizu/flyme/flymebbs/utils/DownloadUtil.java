/*
 * Saves the body of a URL as a file in a given folder off the calling thread, then shows a toast
 * with the saved path or a failure message. downloadFile checks its input, shows a start toast and
 * runs download on a new thread named by TAG. download returns the File or null, and that one
 * value decides which toast is posted through AsyncHandler's UI handler. Only the application
 * context is kept, so the thread does not hold on to the context the caller passed in.
 */
package com.meizu.flyme.flymebbs.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.meizu.flyme.flymebbs.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an attachment into a directory on a background thread and tells the user the result.
 */
public class DownloadUtil {
    private static final String TAG = "DownloadUtil";

    public static void downloadFile(Context context, final String dir, final String name, final String url) {
        // A null context or an empty url returns before any toast, so the user sees nothing at
        // all.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        Toast.makeText(appContext, R.string.download_start, Toast.LENGTH_SHORT).show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network work blocks here, on the new thread, not on the caller's.
                final File file = download(dir, name, url);
                // The toast is posted through AsyncHandler.getUiHandler rather than shown from the
                // download thread.
                AsyncHandler.getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (file != null) {
                            Toast.makeText(appContext, appContext.getString(R.string.download_success, file.getAbsolutePath()),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(appContext, R.string.download_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }, TAG).start();
    }

    /**
     * Returns the saved file, or null when the download failed (a partial file is removed).
     */
    private static File download(String dir, String name, String url) {
        File folder = new File(dir);
        // mkdirs runs only when the folder is missing; if it fails, null comes back before any
        // connection is opened.
        if (!folder.exists() && !folder.mkdirs()) {
            LogUtils.d(TAG, "cannot create " + dir);
            return null;
        }
        // getName keeps only the last path segment, e.g. "a/b/c.jpg" becomes "c.jpg"; an empty
        // name uses the current millis, e.g. "1500000000000". An existing file with the same name
        // is overwritten by FileOutputStream.
        String fileName = TextUtils.isEmpty(name) ? String.valueOf(System.currentTimeMillis()) : new File(name).getName();
        File file = new File(folder, fileName);
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds to connect and thirty seconds between reads; when either runs out,
            // SocketTimeoutException is thrown, and as an IOException it reaches the catch below.
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(30 * 1000);
            // Any status other than 200 returns null before the file is created; the finally block
            // still disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // Copies 8 KB at a time until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
            return file;
        } catch (IOException e) {
            LogUtils.d(TAG, "download failed: " + e.getMessage());
            // Removes a partly written file so that a failure leaves nothing behind; if the
            // failure came before the file was opened, delete finds nothing.
            file.delete();
            return null;
        } finally {
            // Close errors are ignored because the result has already been decided.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
