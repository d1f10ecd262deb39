/*
 * Result of one image download, keyed by an int id on both outcomes.
 */
package com.meizu.flyme.flymebbs.interfaces;

import android.graphics.Bitmap;

public interface OnDownloadCallback {

    void onDownloadSuccess(Bitmap bitmap, String image_url, String link_url, int id);

    void onDownloadFailure(int id);
}
