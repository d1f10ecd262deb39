package com.meizu.flyme.flymebbs.utils.fresco;

import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.BitmapMemoryCacheKey;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;

/**
 * Bitmap cache key that remembers a tag (the caller context when it is a String), so that
 * FrescoManager.clear(tag) can drop one screen's bitmaps.
 */
public class ReaderBitmapMemoryCacheKey extends BitmapMemoryCacheKey {

    private final String mTag;

    public ReaderBitmapMemoryCacheKey(String sourceString, ResizeOptions resizeOptions,
                                      RotationOptions rotationOptions, ImageDecodeOptions imageDecodeOptions,
                                      CacheKey postprocessorCacheKey, String postprocessorName,
                                      Object callerContext) {
        super(sourceString, resizeOptions, rotationOptions, imageDecodeOptions, postprocessorCacheKey,
                postprocessorName, callerContext);
        mTag = callerContext instanceof String ? (String) callerContext : null;
    }

    public String getTag() {
        return mTag;
    }
}
