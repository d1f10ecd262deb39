/*
 * Owns Fresco's process-wide initialisation and teardown and lets callers evict in-memory images
 * by tag. init builds the config through ImagePipelineConfigFactory and initialises Fresco once,
 * guarded by mConfig. shutDown resets that state, and clear checks it, so clear does nothing
 * before init or after shutDown.
 */
package com.meizu.flyme.flymebbs.utils.fresco;

import android.content.Context;
import android.text.TextUtils;

import com.android.internal.util.Predicate;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

import java.util.Locale;

public class FrescoManager {

    private static ImagePipelineConfig mConfig;
    private static final int SHARDING_BUCKET_COUNT = 100;

    private static final String DEFAULT_DISK_STORAGE_VERSION_PREFIX = "v2";

    private static String diskCacheDir;
    private static String diskCachePath;

    /**
     * Synchronized and guarded by mConfig, so repeated calls initialise Fresco only once.
     */
    public static synchronized void init(Context context) {
        if (mConfig == null) {
            mConfig = ImagePipelineConfigFactory.getImagePipelineConfig(context);
            Fresco.initialize(context, mConfig);
        }
    }

    public static String getDiskCacheDir() {
        return diskCacheDir;
    }

    /**
     * Resetting mConfig lets a later init call initialise Fresco again.
     */
    public static void shutDown() {
        mConfig = null;
        diskCacheDir = null;
        diskCachePath = null;
        Fresco.shutDown();
    }

    /**
     * Removes from the bitmap and encoded memory caches every entry whose key is a
     * ReaderBitmapMemoryCacheKey with an equal tag; disk caches are left untouched.
     * TextUtils.equals treats two nulls as equal, so a null tag matches keys whose tag is null.
     */
    public static synchronized void clear(final String tag) {
        if (mConfig == null || ImagePipelineFactory.getInstance() == null) {
            return;
        }

        Predicate<CacheKey> strategy = new Predicate<CacheKey>() {
            @Override
            public boolean apply(CacheKey cacheKey) {
                if (cacheKey instanceof ReaderBitmapMemoryCacheKey) {
                    return TextUtils.equals(tag, ((ReaderBitmapMemoryCacheKey) cacheKey).getTag());
                }

                return false;
            }
        };

        ImagePipelineFactory.getInstance().getBitmapMemoryCache().removeAll(strategy);
        ImagePipelineFactory.getInstance().getEncodedMemoryCache().removeAll(strategy);
    }

    /**
     * Joins the prefix, the bucket count and the version, so version 1 gives "v2.ols100.1"; the
     * null Locale means no localisation is applied to the digits.
     */
    static String getVersionSubdirectoryName(int version) {
        return String.format((Locale)null, "%s.ols%d.%d", new Object[]{DEFAULT_DISK_STORAGE_VERSION_PREFIX, Integer.valueOf(SHARDING_BUCKET_COUNT), Integer.valueOf(version)});
    }
}
