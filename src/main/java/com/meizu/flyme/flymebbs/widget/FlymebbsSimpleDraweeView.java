/*
 * Wraps a Fresco image view so that a failed or unfinished image load can be retried by tapping
 * it. setImageURI records the URI and caller listener, builds a controller whose listener forwards
 * the Fresco callbacks to the caller and sets a success flag, and installs that controller. Every
 * click goes through onClick: after success it goes to the listener set with setOnClickListener;
 * otherwise it opens a network settings dialog when offline, or repeats the last request without
 * the disk-cache-only limit.
 */
package com.meizu.flyme.flymebbs.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.core.FlymebbsApplication;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;

public class FlymebbsSimpleDraweeView extends SimpleDraweeView implements View.OnClickListener {

    /**
     * Set to true only when a final image with non-null info arrives and reset to false by every
     * setImageURI call, so onClick treats a load still in progress the same as a failed one.
     */
    private boolean mIsLoadSucceeded;
    /**
     * The URI and caller listener are kept so that onClick can repeat the last request with the
     * same arguments.
     */
    private Uri mUri;
    private ControllerListener mControllerListener;
    private View.OnClickListener mOnClickListener;
    public static Drawable mFailureImageDrawable;

    static {
        // Loaded once at class initialization from the application context, so that context must
        // be available before the first instance is created.
        mFailureImageDrawable = null;
        mFailureImageDrawable = ContextCompat.getDrawable(FlymebbsApplication.getContext(), R.drawable.flymebbs_postdetail_default_clickload_image);
    }


    public FlymebbsSimpleDraweeView(Context context) {
        super(context);
        mIsLoadSucceeded = false;
        mOnClickListener = null;
        init();
    }

    public FlymebbsSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIsLoadSucceeded = false;
        mOnClickListener = null;
        init();
    }

    public FlymebbsSimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mIsLoadSucceeded = false;
        mOnClickListener = null;
        init();
    }

    public FlymebbsSimpleDraweeView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        mIsLoadSucceeded = false;
        mOnClickListener = null;
        init();
    }

    public FlymebbsSimpleDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        mIsLoadSucceeded = false;
        mOnClickListener = null;
        init();
    }

    private void init() {
        // Registers with the superclass directly because this class's own setOnClickListener only
        // stores the listener; routing it through that override would make onClick call itself
        // once the image had loaded.
        super.setOnClickListener(this);
    }

    /**
     * A retry passes false for isFromDiskCache, so it goes through the full pipeline including the
     * network even if the first request was limited to the disk cache.
     */
    public void onClick(View v) {
        if (mIsLoadSucceeded) {
            if (mOnClickListener != null)
                mOnClickListener.onClick(v);
        } else if (!NetWorkUtil.isNetworkConnected(getContext())) {
            NetworkSettingDialog networkSettingDialog = new NetworkSettingDialog(getContext());
            networkSettingDialog.show();
        } else {
            // Image not loaded yet: retry the load on click
            setImageURI(mUri, mControllerListener, false);
        }
    }


    /**
     * The listener is stored rather than registered, so the caller only gets clicks after the
     * image has loaded; earlier clicks go to the retry logic in onClick.
     */
    public void setOnClickListener(View.OnClickListener l) {
        mOnClickListener = l;
    }

    /**
     * Clearing the flag first means a click made before the new request finishes triggers a retry
     * instead of reaching the caller's listener.
     */
    public void setImageURI(Uri uri, ControllerListener controllerListener, boolean isFromDiskCache) {
        mUri = uri;
        mControllerListener = controllerListener;
        mIsLoadSucceeded = false;
        // With a null URI the fields are still updated but the current controller stays in place.
        if (mUri != null) {
            // Each callback checks the field mControllerListener, not the argument, and then
            // forwards to it if it is set.
            ControllerListener mImageControllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    // A final callback with null image info returns early and leaves the view
                    // counted as not loaded.
                    if (imageInfo == null)
                        return;
                    if (mControllerListener != null) {
                        mControllerListener.onFinalImageSet(id, imageInfo, animatable);
                    }
                    FlymebbsSimpleDraweeView.this.mIsLoadSucceeded = true;
                }

                @Override
                public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                    LogUtils.d("Intermediate image received");
                    if (mControllerListener != null) {
                        mControllerListener.onIntermediateImageSet(id, imageInfo);
                    }
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    // A failure leaves mIsLoadSucceeded false, so the next click runs onClick's
                    // retry or network-dialog branch.
                    LogUtils.e(getClass(), "Error loading :" + id, throwable);
                    if (mControllerListener != null) {
                        mControllerListener.onFailure(id, throwable);
                    }
                }
            };
            GenericDraweeHierarchy hierarchy = getHierarchy();
            AbstractDraweeController controller;
            // With DISK_CACHE as the lowest permitted level, Fresco does not fetch from the
            // network; a cache miss fails the request and shows the tap-to-load failure image,
            // stretched with FIT_XY.
            if (isFromDiskCache) {
                ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(mUri);
                imageRequestBuilder.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.DISK_CACHE);
                ImageRequest request = imageRequestBuilder.build();
                controller = Fresco.newDraweeControllerBuilder()
                        .setControllerListener(mImageControllerListener)
                        .setImageRequest(request)
                        .setAutoPlayAnimations(true)
                        .build();
                hierarchy.setFailureImage(ContextCompat.getDrawable(FlymebbsApplication.getContext(), R.drawable.flymebbs_postdetail_default_clickload_image), ScalingUtils.ScaleType.FIT_XY);
            } else {
                // Without a request level limit, setUri lets the pipeline fall back to the network
                // when the image is not cached.
                controller = Fresco.newDraweeControllerBuilder()
                        .setControllerListener(mImageControllerListener)
                        .setAutoPlayAnimations(true)
                        .setUri(mUri)
                        .build();
            }
            setController(controller);
        }
    }
}
