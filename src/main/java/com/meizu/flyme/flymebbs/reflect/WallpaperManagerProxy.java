package com.meizu.flyme.flymebbs.reflect;

import android.app.WallpaperManager;
import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;

/**
 * Sets the lock-screen wallpaper. Systems before Android 7 have no separate lock wallpaper, so
 * the stream becomes the wallpaper there.
 */
public class WallpaperManagerProxy {

    public static void setStreamToLockWallpaper(WallpaperManager wallpaperManager, InputStream stream, Context context)
            throws IOException {
        if (wallpaperManager == null || stream == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 24) {
            wallpaperManager.setStream(stream, null, true, WallpaperManager.FLAG_LOCK);
        } else {
            wallpaperManager.setStream(stream);
        }
    }
}
