/*
 * Receives a loaded bitmap, or a failure that carries no details.
 */
package com.meizu.flyme.flymebbs.interfaces;

import android.graphics.Bitmap;

public interface OnImageLoadedListener {

    void onImageLoadSuccess(Bitmap bitmap);

    void onImageLoadFailure();
}
