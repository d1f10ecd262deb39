/*
 * Produces the ImagePipelineConfig that FrescoManager.init hands to Fresco, building it once and
 * reusing it afterwards. getImagePipelineConfig creates a builder and lets configureCaches set it
 * up before building and storing the result. configureCaches installs the cache key factory, a
 * fixed bitmap memory limit taken from ConfigConstants and a 50 MB main disk cache.
 */
package com.meizu.flyme.flymebbs.utils.fresco;

import android.content.Context;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

public class ImagePipelineConfigFactory {
    private static ImagePipelineConfig sImagePipelineConfig;
    private static ImagePipelineConfig sOkHttpImagePipelineConfig;

    private static final String IMAGE_PIPELINE_CACHE_DIR = "imagepipeline_cache";

    /**
     * FrescoManager.init calls this under its own lock; once the config exists, later calls ignore
     * their Context.
     */
    public static ImagePipelineConfig getImagePipelineConfig(Context context) {
        if (sImagePipelineConfig == null) {
            ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(context);
            configureCaches(builder, context);
            sImagePipelineConfig = builder.build();
        }
        return sImagePipelineConfig;
    }

    private static void configureCaches(final ImagePipelineConfig.Builder builder, Context context) {
        // Uses the same limits as ConfigConstants: only total bytes are capped, at one eighth of
        // the heap.
        final MemoryCacheParams bitmapCacheParams = new MemoryCacheParams(
                ConfigConstants.MAX_MEMORY_CACHE_SIZE,                // Max total size of elements in the cache
                Integer.MAX_VALUE,                     // Max entries in the cache
                ConfigConstants.MAX_MEMORY_CACHE_SIZE,                // Max total size of elements in eviction queue
                Integer.MAX_VALUE,                     // Max length of eviction queue
                Integer.MAX_VALUE);                    // Max cache entry size

        // Installs ReaderCacheKeyFactory as the pipeline's cache key factory.
        builder.setCacheKeyFactory(new ReaderCacheKeyFactory());

        // The supplier hands back one shared params object. The main disk cache lives under the
        // app's external cache directory, with only the normal size limit set.
        builder.setBitmapMemoryCacheParamsSupplier(new Supplier<MemoryCacheParams>() {
            @Override
            public MemoryCacheParams get() {
                return bitmapCacheParams;
            }
        })
                .setMainDiskCacheConfig(
                        DiskCacheConfig.newBuilder(context)
                                .setBaseDirectoryPath(context.getApplicationContext().getExternalCacheDir())
                                .setBaseDirectoryName(IMAGE_PIPELINE_CACHE_DIR)
                                .setMaxCacheSize(ConfigConstants.MAX_DISK_CACHE_SIZE)
                                .build());

        // A Context that also implements MemoryTrimmableRegistry is registered so the pipeline can
        // be told to trim memory; otherwise the builder's default registry is kept.
        if (context instanceof MemoryTrimmableRegistry) {
            builder.setMemoryTrimmableRegistry((MemoryTrimmableRegistry) context);
        }
    }
}
