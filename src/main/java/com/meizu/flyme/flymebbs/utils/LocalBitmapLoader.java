/*
 * Shared loader that turns a local image path and a target size into a Bitmap for a callback. load
 * builds a cache key from the path and size and, when the cache may be used and holds a live
 * bitmap, answers at once on the caller's own thread. Otherwise it decodes on AsyncHandler's
 * handler through BitmapUtil.getBitmap, stores a successful result and posts the callback through
 * the UI handler. Callers get a null bitmap on failure, as the callback interface states.
 */
package com.meizu.flyme.flymebbs.utils;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

/**
 * Decodes local image files on the worker thread, scaled to about the requested size, and hands
 * the result to the callback on the main thread. Results are kept in a memory cache.
 */
public class LocalBitmapLoader {

    public interface LocalImageLoaderCallback {
        /** bitmap is null when the file could not be decoded. */
        void onImageLoaded(Bitmap bitmap, String path);
    }

    private static LocalBitmapLoader sInstance;

    private final LruCache<String, Bitmap> mCache;

    /**
     * synchronized, so two first calls made at the same time still create only one instance.
     */
    public static synchronized LocalBitmapLoader instance() {
        if (sInstance == null) {
            sInstance = new LocalBitmapLoader();
        }
        return sInstance;
    }

    private LocalBitmapLoader() {
        // The cache budget is one sixteenth of the maximum heap, in KB; e.g. a 256 MB heap gives
        // 16384 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 16);
        mCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Counted in KB to match the budget; a bitmap under 1 KB counts as 0.
                return value.getByteCount() / 1024;
            }
        };
    }

    public void loadLocalImage(String path, Point size, LocalImageLoaderCallback callback) {
        load(path, size, callback, true);
    }

    /** As loadLocalImage, but decodes the file again instead of using the cache. */
    public void reloadLocalImage(String path, Point size, LocalImageLoaderCallback callback) {
        load(path, size, callback, false);
    }

    private void load(final String path, final Point size, final LocalImageLoaderCallback callback, boolean useCache) {
        // e.g. "/sdcard/a.jpg@480x800", or "/sdcard/a.jpg@0x0" for a null size, so one path at two
        // sizes gets two entries.
        final String key = path + "@" + (size == null ? "0x0" : size.x + "x" + size.y);
        if (useCache) {
            Bitmap cached = mCache.get(key);
            // A recycled bitmap is treated as a miss; the new decode then replaces it under the
            // same key.
            if (cached != null && !cached.isRecycled()) {
                if (callback != null) {
                    callback.onImageLoaded(cached, path);
                }
                return;
            }
        }
        AsyncHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                if (!TextUtils.isEmpty(path)) {
                    String filePath = path.startsWith("file://") ? path.substring("file://".length()) : path;
                    // 0 when the size is missing or not positive; 480x800 gives 384000.
                    int maxPixels = size == null || size.x <= 0 || size.y <= 0 ? 0 : size.x * size.y;
                    bitmap = BitmapUtil.getBitmap(filePath, maxPixels);
                }
                if (bitmap != null) {
                    // Failed decodes are not cached, so the next call tries the file again.
                    mCache.put(key, bitmap);
                }
                final Bitmap result = bitmap;
                AsyncHandler.getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onImageLoaded(result, path);
                        }
                    }
                });
            }
        });
    }
}
