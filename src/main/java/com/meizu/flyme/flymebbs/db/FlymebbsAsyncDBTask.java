/*
 * Clears the signed-in user's locally cached content off the main thread by deleting every row
 * from seven content-provider tables and then wiping the stored messages. Both overloads do the
 * same work in the same order and differ only in whether a caller-supplied Runnable runs once the
 * work is done. Nothing is returned to the caller, and the number of rows deleted is discarded.
 */
package com.meizu.flyme.flymebbs.db;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import com.meizu.flyme.flymebbs.core.AppMessageConfig;

public class FlymebbsAsyncDBTask {
    /**
     * Empties the per-user tables and the message prefs off the main thread, then runs UICallback on the main thread
     * only after every delete has finished. UICallback must not be null, or onPostExecute throws
     * after the rows are already gone.
     */
    public static void clearUserData(final Context context, final Runnable UICallback) {
        // Each call builds and starts a new task. doInBackground runs on a worker thread and
        // onPostExecute on the main thread, so a second call simply repeats the deletes on tables
        // that may already be empty.
        new android.os.AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                ContentResolver cr = context.getContentResolver();
                // Passing a null selection and null arguments asks the provider to delete without
                // a filter, which empties the whole table behind each URI.
                cr.delete(FlymebbsDataContract.MyCollectionTable.CONTENT_URI, null, null);// 我的收藏
                cr.delete(FlymebbsDataContract.MyPostTable.CONTENT_URI, null, null);
                cr.delete(FlymebbsDataContract.MyReplyTable.CONTENT_URI, null, null);
                cr.delete(FlymebbsDataContract.MyCorrelationTable.CONTENT_URI, null, null);
                cr.delete(FlymebbsDataContract.MyWhisperTable.CONTENT_URI, null, null);
                cr.delete(FlymebbsDataContract.MyPraiseTable.CONTENT_URI, null, null);
                cr.delete(FlymebbsDataContract.MyPhotoTable.CONTENT_URI, null, null);
                // The messages are cleared only after all seven table deletes have returned, and
                // still on the worker thread.
                AppMessageConfig.clearAllMyMessage(context);
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                UICallback.run();
            }
        }.execute();
    }

    /**
     * Fire-and-forget variant: the caller cannot learn when the deletes have finished, so it must
     * not read these tables expecting them to be empty yet.
     */
    public static void clearUserData(final Context context) {
        new android.os.AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                // This list duplicates the one in the callback overload, so a new per-user table
                // must be added to both or one path will leave its rows behind.
                ContentResolver cr = context.getContentResolver();
                cr.delete(FlymebbsDataContract.MyCollectionTable.CONTENT_URI, null, null);// 我的收藏
                cr.delete(FlymebbsDataContract.MyPostTable.CONTENT_URI, null, null);
                cr.delete(FlymebbsDataContract.MyReplyTable.CONTENT_URI, null, null);
                cr.delete(FlymebbsDataContract.MyCorrelationTable.CONTENT_URI, null, null);
                cr.delete(FlymebbsDataContract.MyWhisperTable.CONTENT_URI, null, null);
                cr.delete(FlymebbsDataContract.MyPraiseTable.CONTENT_URI, null, null);
                cr.delete(FlymebbsDataContract.MyPhotoTable.CONTENT_URI, null, null);
                AppMessageConfig.clearAllMyMessage(context);
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                // Only calls super, so nothing is signalled when the task finishes.
                super.onPostExecute(o);
            }
        }.execute();
    }
}
