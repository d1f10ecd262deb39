/*
 * Builds Fresco's bitmap cache keys as ReaderBitmapMemoryCacheKeys, so each carries the request's
 * caller context as its tag; encoded-image keys are inherited unchanged.
 */
package com.meizu.flyme.flymebbs.utils.fresco;

import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.Postprocessor;

/**
 * Makes the bitmap cache keys ReaderBitmapMemoryCacheKeys; encoded keys stay Fresco's own.
 */
public class ReaderCacheKeyFactory extends DefaultCacheKeyFactory {

    /**
     * The plain key leaves both postprocessor fields null, so it matches only undecorated decodes
     * with the same source, size, rotation and decode options.
     */
    @Override
    public CacheKey getBitmapCacheKey(ImageRequest request, Object callerContext) {
        return new ReaderBitmapMemoryCacheKey(
                getCacheKeySourceUri(request.getSourceUri()).toString(),
                request.getResizeOptions(),
                request.getRotationOptions(),
                request.getImageDecodeOptions(),
                null,
                null,
                callerContext);
    }

    /**
     * The postprocessor's cache key and class name become part of the key, so one image run
     * through different postprocessors is cached separately; with no postprocessor this equals the
     * plain key.
     */
    @Override
    public CacheKey getPostprocessedBitmapCacheKey(ImageRequest request, Object callerContext) {
        final Postprocessor postprocessor = request.getPostprocessor();
        CacheKey postprocessorCacheKey = null;
        String postprocessorName = null;
        if (postprocessor != null) {
            postprocessorCacheKey = postprocessor.getPostprocessorCacheKey();
            postprocessorName = postprocessor.getClass().getName();
        }
        return new ReaderBitmapMemoryCacheKey(
                getCacheKeySourceUri(request.getSourceUri()).toString(),
                request.getResizeOptions(),
                request.getRotationOptions(),
                request.getImageDecodeOptions(),
                postprocessorCacheKey,
                postprocessorName,
                callerContext);
    }
}
