package com.meizu.flyme.flymebbs.widget.wallpaper;

import android.net.Uri;

/**
 * A picture from the media store as the wallpaper preview needs it: its content uri, size,
 * rotation in degrees and the operations it supports (0x40 means it can be decoded in regions).
 */
public class MediaItem {

    private final Uri mContentUri;
    private final int mWidth;
    private final int mHeight;
    private final int mRotation;
    private final int mSupportedOperations;

    public MediaItem(Uri contentUri, int width, int height, int rotation, int supportedOperations) {
        mContentUri = contentUri;
        mWidth = width;
        mHeight = height;
        mRotation = rotation;
        mSupportedOperations = supportedOperations;
    }

    public Uri getContentUri() {
        return mContentUri;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getRotation() {
        return mRotation;
    }

    public int getSupportedOperations() {
        return mSupportedOperations;
    }
}
