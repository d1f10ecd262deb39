package com.meizu.flyme.flymebbs.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.receiver.NetworkStatusManager;

public class BitmapUtil {

    /** Side of the WeChat share thumbnail; its data must stay below 32 KB. */
    private static final int WX_THUMB_SIZE = 120;

    /**
     * True when images may come only from the cache: the Wi-Fi-only image setting is on and the
     * phone is not on Wi-Fi.
     */
    public static boolean isOnlyFromCache() {
        return AppConfig.wifiImageMode
                && NetworkStatusManager.getInstance().getNetworkType() != NetworkStatusManager.NETWORK_WIFI;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** Decodes the file scaled down (by powers of two) to at most maxPixels pixels; null on failure. */
    public static Bitmap getBitmap(String path, int maxPixels) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, maxPixels);
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            LogUtils.e("getBitmap out of memory: " + path);
            return null;
        }
    }

    /** A small square-ish thumbnail of the image for a WeChat share; null when it cannot be read. */
    public static Bitmap getWxShareThumb(String path) {
        Bitmap source = getBitmap(path, WX_THUMB_SIZE * WX_THUMB_SIZE * 4);
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        float scale = Math.min((float) WX_THUMB_SIZE / width, (float) WX_THUMB_SIZE / height);
        if (scale >= 1f) {
            return source;
        }
        Bitmap thumb = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
        if (thumb != source) {
            source.recycle();
        }
        return thumb;
    }

    private static int computeSampleSize(int width, int height, int maxPixels) {
        int sample = 1;
        if (maxPixels <= 0) {
            return sample;
        }
        while ((long) (width / sample) * (height / sample) > maxPixels) {
            sample *= 2;
        }
        return sample;
    }
}
