/*
 * Builds and caches a Fresco ImagePipelineConfig with a heap-relative bitmap memory cache and two
 * size-limited disk caches, and holds the size constants that ImagePipelineConfigFactory also
 * reads. getImagePipelineConfig builds the config through configureCaches on its first call and
 * returns that same object afterwards. configureCaches puts a fixed MemoryCacheParams behind a
 * Supplier and attaches a main disk cache on external storage plus a small-image disk cache in the
 * app's internal cache directory.
 */
package com.meizu.flyme.flymebbs.utils.fresco;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.common.util.ByteConstants;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

public class ConfigConstants{
    public static Drawable sPlaceholderDrawable;
    public static Drawable sErrorDrawable;
    private static ImagePipelineConfig sImagePipelineConfig;

    /**
     * Heap ceiling in bytes as reported by the runtime; one eighth of it bounds the bitmap memory
     * cache, so a 256 MB heap gives a 32 MB cache.
     */
    private static final int MAX_HEAP_SIZE = (int) Runtime.getRuntime().maxMemory();
    public static final int MAX_MEMORY_CACHE_SIZE = MAX_HEAP_SIZE / 8;

    /**
     * Main disk cache limits in bytes: 50 MB normally, shrinking to 30 MB when the device reports
     * low disk space and to 10 MB when it reports very low disk space.
     */
    public static final int MAX_DISK_CACHE_SIZE = 50 * ByteConstants.MB;
    public static final int MAX_DISK_CACHE_LOW_SIZE = 30 * ByteConstants.MB;
    public static final int MAX_DISK_CACHE_VERYLOW_SIZE = 10 * ByteConstants.MB;

    /**
     * The same three-tier limits for the small-image disk cache: 20, 10 and 5 MB.
     */
    public static final int MAX_SMALL_DISK_CACHE_SIZE = 20 * ByteConstants.MB;
    public static final int MAX_SMALL_DISK_LOW_CACHE_SIZE = 10 * ByteConstants.MB;
    public static final int MAX_SMALL_DISK_VERYLOW_CACHE_SIZE = 5 * ByteConstants.MB;

    private static final String IMAGE_PIPELINE_SMALL_CACHE_DIR = "imagepipeline_cache";

    private static final String IMAGE_PIPELINE_CACHE_DIR = "imagepipeline_cache";

    private ConfigConstants() {}

    public static void init(Resources resources) {}

    /**
     * The config is built lazily on the first call and every later call returns that same config,
     * so the Context passed on later calls is ignored.
     */
    public static ImagePipelineConfig getImagePipelineConfig(Context context) {
        if (sImagePipelineConfig == null) {
            sImagePipelineConfig = configureCaches(context);
        }
        return sImagePipelineConfig;
    }


    private static ImagePipelineConfig configureCaches(Context context){

        // Only total byte size is bounded; entry count, eviction queue length and single-entry
        // size are left at Integer.MAX_VALUE, so eviction is driven purely by
        // MAX_MEMORY_CACHE_SIZE.
        final MemoryCacheParams bitmapCacheParams = new MemoryCacheParams(
                MAX_MEMORY_CACHE_SIZE,                // Max total size of elements in the cache
                Integer.MAX_VALUE,                     // Max entries in the cache
                MAX_MEMORY_CACHE_SIZE,                // Max total size of elements in eviction queue
                Integer.MAX_VALUE,                     // Max length of eviction queue
                Integer.MAX_VALUE);                    // Max cache entry size

        // Returns the same params instance on every call, so the limits stay fixed for the life of
        // the pipeline.
        Supplier<MemoryCacheParams> mSupplierMemoryCacheParams = new Supplier<MemoryCacheParams>() {
            @Override
            public MemoryCacheParams get() {
                return bitmapCacheParams;
            }
        };

        // Small images are cached under the application's internal cache directory.
        DiskCacheConfig smallDiskCacheConfig = DiskCacheConfig.newBuilder(context).setBaseDirectoryPath(context.getApplicationContext().getCacheDir())
                .setBaseDirectoryName(IMAGE_PIPELINE_SMALL_CACHE_DIR)
                .setMaxCacheSize(MAX_SMALL_DISK_CACHE_SIZE)
                .setMaxCacheSizeOnLowDiskSpace(MAX_SMALL_DISK_LOW_CACHE_SIZE)
                .setMaxCacheSizeOnVeryLowDiskSpace(MAX_SMALL_DISK_VERYLOW_CACHE_SIZE)
                .build();

        // The main cache sits at the root of external storage rather than in an app-specific
        // directory.
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(Environment.getExternalStorageDirectory().getAbsoluteFile())
                .setBaseDirectoryName(IMAGE_PIPELINE_CACHE_DIR)
                .setMaxCacheSize(MAX_DISK_CACHE_SIZE)
                .setMaxCacheSizeOnLowDiskSpace(MAX_DISK_CACHE_LOW_SIZE)
                .setMaxCacheSizeOnVeryLowDiskSpace(MAX_DISK_CACHE_VERYLOW_SIZE)
                .build();

        return ImagePipelineConfig.newBuilder(context)
                .setBitmapMemoryCacheParamsSupplier(mSupplierMemoryCacheParams)
                .setMainDiskCacheConfig(diskCacheConfig)
                .setSmallImageDiskCacheConfig(smallDiskCacheConfig)
                .build();
    }
}
