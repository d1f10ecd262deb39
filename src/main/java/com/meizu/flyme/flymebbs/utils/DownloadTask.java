/*
 * doInBackground either decodes the cached file or downloads into it and decodes the result, and
 * onPostExecute passes the bitmap, both URLs and the id to the callback. A null bitmap, from an
 * empty URL, a failed download or an undecodable file, is reported through onDownloadFailure.
 */
package com.meizu.flyme.flymebbs.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.meizu.flyme.flymebbs.interfaces.OnDownloadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Gets an image for the welcome screen. Id 1 (load) takes the copy cached on disk and downloads
 * only when there is none; any other id (download) always fetches it and refreshes the cached
 * copy. The callback runs on the main thread.
 */
public class DownloadTask extends AsyncTask<Void, Void, Bitmap> {

    private static final int REQUEST_CODE_LOAD = 1;
    /**
     * Ten seconds, applied to both connecting and reading.
     */
    private static final int TIMEOUT = 10 * 1000;

    private final String mImageUrl;
    private final String mLinkUrl;
    private final OnDownloadCallback mCallback;
    private final int mId;

    public DownloadTask(String imageUrl, String linkUrl, OnDownloadCallback callback, int id) {
        mImageUrl = imageUrl;
        mLinkUrl = linkUrl;
        mCallback = callback;
        mId = id;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        if (TextUtils.isEmpty(mImageUrl)) {
            return null;
        }
        // The path comes from the URL, so every task for the same image shares one file.
        File cacheFile = new File(Constants.getUrlCacheFilePath(mImageUrl));
        if (mId == REQUEST_CODE_LOAD && cacheFile.exists()) {
            Bitmap cached = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
            // A cached file that fails to decode falls through to a download, which replaces it.
            if (cached != null) {
                return cached;
            }
        }
        if (!download(cacheFile)) {
            return null;
        }
        // Decoding from the file just written means the bitmap matches what is now cached.
        return BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
    }

    private boolean download(File dest) {
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        // Writing to a side file and renaming keeps a broken download from ever sitting at the
        // cache path.
        File temp = new File(dest.getAbsolutePath() + ".temp");
        try {
            connection = (HttpURLConnection) new URL(mImageUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // A non-200 answer leaves the existing cache file untouched.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            File parent = dest.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            in = connection.getInputStream();
            out = new FileOutputStream(temp);
            Utils.copyStream(in, out);
            // Closed before the rename so the data is complete; out is set to null so the finally
            // block does not close it again.
            Utils.closeSilently(out);
            out = null;
            return temp.renameTo(dest);
        } catch (Exception e) {
            LogUtils.d("DownloadTask", "download failed: " + e);
            return false;
        } finally {
            Utils.closeSilently(in);
            Utils.closeSilently(out);
            // After a successful rename the temp file no longer exists; otherwise this removes the
            // leftover.
            temp.delete();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (mCallback == null) {
            return;
        }
        // The id goes back with the result so the caller can tell a load from a download.
        if (bitmap != null) {
            mCallback.onDownloadSuccess(bitmap, mImageUrl, mLinkUrl, mId);
        } else {
            mCallback.onDownloadFailure(mId);
        }
    }
}
