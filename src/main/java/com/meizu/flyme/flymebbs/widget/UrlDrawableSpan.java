/*
 * An image span whose picture is loaded from a URL through Volley's ImageLoader, showing a
 * resource image until a bitmap arrives. setDrawableUrl cancels any pending request and clears the
 * current drawable before it issues a new request. The request's listener stores a BitmapDrawable
 * scaled to the fixed drawable_span_height. getDrawable returns that drawable once it is loaded,
 * and otherwise the default resource at its intrinsic size.
 */
package com.meizu.flyme.flymebbs.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.meizu.flyme.flymebbs.R;

public class UrlDrawableSpan extends DynamicDrawableSpan {
    private final Context mContext;
    /**
     * Target height in pixels; every loaded bitmap is scaled to exactly this height.
     */
    private final int mHeight;
    private final int mDefaultImageId;
    private Drawable mDrawable;
    private ImageLoader.ImageContainer mImageContainer;

    public UrlDrawableSpan(Context context, int defaultImageResId) {
        super();
        mContext = context;
        mDefaultImageId = defaultImageResId;
        mHeight =  mContext.getResources().getDimensionPixelSize(R.dimen.drawable_span_height);
    }

    /**
     * Keeps the aspect ratio: a 400x200 image with mHeight 50 gets width 400*50/200 = 100.
     * Multiplying before dividing limits truncation, and the drawable needs a positive intrinsic
     * height.
     */
    private void setBoundsAlignHeight(Drawable drawable) {
        int origHeight = drawable.getIntrinsicHeight();
        int origWidth = drawable.getIntrinsicWidth();

        // Scale the width to match the set height
        int scaledWidth = origWidth * mHeight / origHeight;
        drawable.setBounds(0, 0, scaledWidth, mHeight);
    }

    @Override
    public Drawable getDrawable() {
        Drawable drawable;
        if (mDrawable != null) {
            drawable = mDrawable;
        }else {
            // If the resource lookup throws, the stack trace is printed and null is returned.
            drawable = null;
            try {
                drawable = mContext.getResources().getDrawable(mDefaultImageId);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return drawable;
    }

    public void setDrawableUrl(String url, ImageLoader loader) {
        // A null or empty url cancels any pending load and clears the drawable, so getDrawable
        // falls back to the default image.
        if (TextUtils.isEmpty(url)) {
            if (mImageContainer != null) {
                mImageContainer.cancelRequest();
                mImageContainer = null;
            }
            mDrawable = null;
            return;
        }

        // A single pass cancels the current request, if any, and issues one for url.
        if (mImageContainer != null) {
            mImageContainer.cancelRequest();
        }
        // Cleared so the previous URL's image is not shown while the new one loads.
        mDrawable = null;

        mImageContainer = loader.get(url, new ImageLoader.ImageListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                            mDrawable = null;
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley can call onResponse first with a null bitmap on a cache miss and again
                // once the image arrives; a null bitmap keeps the default image in place.
                if (response.getBitmap() != null) {
                    mDrawable = new BitmapDrawable(mContext.getResources(), response.getBitmap());
                    setBoundsAlignHeight(mDrawable);
                } else {
                    mDrawable = null;
                }
            }
        });
    }
}
