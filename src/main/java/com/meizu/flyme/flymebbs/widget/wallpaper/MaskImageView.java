/*
 * Draws a thumbnail image inside a content rectangle that is inset by the mask padding. A blurred,
 * slightly enlarged copy can be drawn behind it, and a graph layer can be drawn over it. Callers
 * move and zoom the image through setImageTranslation and setImageScale, and checkTranslations
 * clamps the offsets to the image's overflow. When region decoding is on, each geometry change
 * asks the attached ZoomView for a sharper partial bitmap. The result arrives through
 * onBitmapDecoded and replaces the thumbnail until the next change clears it.
 */
package com.meizu.flyme.flymebbs.widget.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

public class MaskImageView extends View implements ZoomView.ZoomViewStateChangeListener {
    private float mImageTranslationX;
    private float mImageTranslationY;
    private float mImageScaleX = 1;
    private float mImageScaleY = 1;
    private Drawable mThumbDrawable;
    private Drawable mGraphLayerDrawable;
    private Drawable mReigonDecodedDrawable;
    private Rect mContentRect;
    private int mMaskHorizontalPadding = 0;
    private int mMaskVerticalPaddding = 0;
    private BitmapDrawable mBlurBorderDrawable;
    private static final int DEFAULT_BLUR_RADIUS = 40;
    public ZoomView mZoomView;
    private boolean mBlurBorderEnabled = true;
    private boolean mGraphLayerEnabled = false;
    private boolean mReigonDecodeEnable = false;
    private RectF mImageRect;
    /**
     * Extra scale added to the blur layer so that it also covers the mask padding around the
     * image.
     */
    private float mBackgroundDeltaScale;

    /**
     * Builds the blurred border off the UI thread; onPostExecute stores it and redraws on the UI
     * thread.
     */
    private class BlurLoaderTask extends AsyncTask<Bitmap, Void, Bitmap> {
        private static final int mColor = 0x80000000;

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            return params[0] != null ? WallpaperLayout.loadBlurBitmap(params[0], DEFAULT_BLUR_RADIUS) : null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                mBlurBorderDrawable = new BitmapDrawable(getResources(), bitmap);
                // SRC_ATOP paints mColor only over the blurred bitmap's existing pixels.
                mBlurBorderDrawable.setColorFilter(mColor, PorterDuff.Mode.SRC_ATOP);
                // If the image rect is not known yet, the bounds are set later by setImageRectF.
                if (mImageRect != null) {
                    mBlurBorderDrawable.setBounds(getRectFromRectF(mImageRect));
                    invalidate();
                }
            }
        }
    }

    public MaskImageView(Context context) {
        super(context);
    }

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        // The thumbnail registers this view as its callback, so its own redraw requests repaint
        // the view.
        if (drawable == mThumbDrawable) {
            invalidate();
        } else {
            super.invalidateDrawable(drawable);
        }
    }

    public void setMaskPadding(int horizontalPadding, int verticalPadding) {
        mMaskHorizontalPadding = horizontalPadding;
        mMaskVerticalPaddding = verticalPadding;
        updateBackgroundDeltaScale();
        updateContentRect();
    }

    private void updateContentRect() {
        updateContentRect(getWidth(), getHeight());
    }

    /**
     * The rect is inset by the padding only while the blur border is on; otherwise it fills the
     * view. The new rect is passed to the graph layer bounds and to the ZoomView, and then a new
     * region decode is requested.
     */
    private void updateContentRect(int width, int height) {
        mContentRect = mBlurBorderEnabled ? new Rect(mMaskHorizontalPadding, mMaskVerticalPaddding, width - mMaskHorizontalPadding,
                height - mMaskVerticalPaddding) : new Rect(0, 0, width, height);
        if (mGraphLayerDrawable != null) {
            mGraphLayerDrawable.setBounds(mContentRect);
        }
        if (mZoomView!=null) {
            mZoomView.updateDisplayRect(mContentRect);
        }
        onGeometryChanged();
    }

    public void setGraphLayerEnable(boolean enabled) {
        mGraphLayerEnabled = enabled;
        invalidate();
    }

    public void setBlurBorderEnable(boolean enabled) {
        mBlurBorderEnabled = enabled;
        updateContentRect();
    }

    /**
     * Both branches drop the current decoded drawable, so onDraw falls back to the thumbnail until
     * a new decode arrives.
     */
    private void updateRegionDecodeEnable(boolean enable) {
        if (mZoomView!=null) {
            if (enable) {
                RectF displayRect = new RectF(getDrawableRect());
                mZoomView.loadBitmap(displayRect);
            } else {
                mZoomView.cancelPartialDecodingTask();
            }
            mReigonDecodedDrawable = null;
            invalidate();
        }
    }

    public void setRegionDecodeEnable(boolean enable) {
        // Does nothing until a ZoomView is set or when the flag would not change, so enabling
        // before setZoomView has no effect.
        if (mZoomView!=null&& mReigonDecodeEnable != enable) {
            mReigonDecodeEnable = enable;
            updateRegionDecodeEnable(mReigonDecodeEnable);
        }
    }

    public void setImageTranslation(float x, float y) {
        mImageTranslationX = x;
        mImageTranslationY = y;
        // Clamps first, so the decode request and the redraw use the allowed offsets.
        checkTranslations();
        onGeometryChanged();
        invalidate();
    }

    private void checkTranslationX() {
        if (mImageRect != null) {
            // Half the amount the scaled image is wider than the view, plus the padding when the
            // border is on. Example: a 400 px image at scale 1.5 in a 500 px view with 20 px
            // padding gives delta 70, so x=100 becomes 70. If delta is 0 or less, the image is
            // centred.
            float extraSpaceX = (mImageRect.width() * mImageScaleX - getWidth()) / 2;
            int delta = (int) (extraSpaceX + (mBlurBorderEnabled ? mMaskHorizontalPadding : 0));
            if (delta > 0) {

                if (mImageTranslationX > delta) {
                    mImageTranslationX = delta;
                } else if (mImageTranslationX < -delta) {
                    mImageTranslationX = -delta;
                }
            } else {
                mImageTranslationX = 0;
            }
        }
    }

    private void checkTranslationY() {
        if (mImageRect != null) {
            // Same clamping as the X axis, using height, mImageScaleY and the vertical padding.
            float extraSpaceY = (mImageRect.height() * mImageScaleY - getHeight()) / 2;
            int delta = (int) (extraSpaceY + (mBlurBorderEnabled ? mMaskVerticalPaddding : 0));
            if (delta > 0) {
                if (mImageTranslationY > delta) {
                    mImageTranslationY = delta;
                } else if (mImageTranslationY < -delta) {
                    mImageTranslationY = -delta;
                }
            } else {
                mImageTranslationY = 0;
            }
        }
    }

    public float getImageTranslationX() {
        return mImageTranslationX;
    }

    public float getImageTranslationY() {
        return mImageTranslationY;
    }

    public void checkTranslations() {
        checkTranslationX();
        checkTranslationY();
    }

    public void setImageScale(float scale) {
        // Scaling is always uniform. Changing it shrinks or grows the allowed translation range,
        // so the offsets are clamped again.
        mImageScaleY = mImageScaleX = scale;
        checkTranslations();
        onGeometryChanged();
        invalidate();
    }

    public Rect getContentRect() {
        return mContentRect;
    }

    private void updateBackgroundDeltaScale() {
        if (mImageRect != null) {
            // Example: 20 px padding on a 400 px wide image gives 0.1, and 30 px on a 600 px tall
            // image also gives 0.1. At scale 1 the blur is then drawn 440 px wide, which covers
            // the padding on both sides.
            mBackgroundDeltaScale = Math.max(2f * mMaskHorizontalPadding / mImageRect.width(),
                    2f * mMaskVerticalPaddding / mImageRect.height());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The content rect is rebuilt only when the bounds change, using the new width and height.
        if (changed) {
            updateContentRect(right - left, bottom - top);
        }
    }

    public void setImageDrawable(Drawable drawable) {
        // Detaching the old drawable keeps it from invalidating this view after it is replaced.
        if (mThumbDrawable != null) {
            mThumbDrawable.setCallback(null);
        }
        mThumbDrawable = drawable;
        if (mThumbDrawable != null) {
            mThumbDrawable.setCallback(this);
            if (mImageRect != null) {
                mThumbDrawable.setBounds(getRectFromRectF(mImageRect));
            }
        }
        invalidate();
    }

    public void loadBlurBorder(Drawable drawable) {
        if (drawable != null && drawable instanceof BitmapDrawable) {
            new BlurLoaderTask().execute(((BitmapDrawable) drawable).getBitmap());
        }
    }

    /**
     * Delegates to the ZoomView, so setZoomView must have been called first.
     */
    public Bitmap getRegionDecodedBitmap(int sacleFactor, RectF displayRect) {
        return mZoomView.getDecodedBitmap(sacleFactor, displayRect);
    }

    public void setGraphLayer(Drawable layer) {
        mGraphLayerDrawable = layer;
        // The bounds can be set only once a layout has produced mContentRect; updateContentRect
        // sets them later otherwise.
        if (mContentRect != null && mGraphLayerDrawable != null) {
            mGraphLayerDrawable.setBounds(mContentRect);
        }
        invalidate();
    }

    private void onGeometryChanged() {
        if (mReigonDecodeEnable) {
            updateRegionDecodeEnable(true);
        }
    }

    private Rect getRectFromRectF(RectF rectF) {
        Rect rect = new Rect();
        rectF.round(rect);
        return rect;
    }

    public void setImageRectF(RectF rectF) {
        mImageRect = rectF;
        Rect rect = getRectFromRectF(mImageRect);
        if (mThumbDrawable != null) {
            mThumbDrawable.setBounds(rect);
        }
        if (mBlurBorderDrawable != null) {
            mBlurBorderDrawable.setBounds(rect);
        }
        updateBackgroundDeltaScale();
        checkTranslations();
        onGeometryChanged();
        invalidate();
    }

    public void setImageRectF(float left, float top, float right, float bottom) {
        setImageRectF(new RectF(left, top, right, bottom));
    }

    public void setZoomView(ZoomView zoomView) {
        this.mZoomView = zoomView;
        if (mImageRect != null) {
            // Uses mContentRect, which exists only after a layout or a call to setMaskPadding or
            // setBlurBorderEnable.
            mZoomView.updateDisplayRect(mContentRect);
        }
    }

    /**
     * Returns where the translated and scaled image lies, relative to the content rect's top-left
     * corner. Expects mContentRect to be set whenever an image rect is. Example: image
     * (0,0,400,300), content origin (20,20), translation (10,0), scale 2. The offset gives
     * (30,20,430,320), and growing it by half the extra size gives (-170,-130,630,470). Moving it
     * back gives (-190,-150,610,450).
     */
    public Rect getDrawableRect() {
        if (mImageRect == null) {
            return new Rect();
        }
        RectF decodeRectF = new RectF(mImageRect);
        decodeRectF.offset(mContentRect.left + (int) mImageTranslationX, mContentRect.top + (int) mImageTranslationY);
        decodeRectF.inset(-((decodeRectF.width() * (mImageScaleX - 1) / 2)), -((decodeRectF.height() * (mImageScaleY - 1) / 2)));
        Rect drawableRect = new Rect();
        decodeRectF.round(drawableRect);
        drawableRect.offset(-mContentRect.left, -mContentRect.top);
        return drawableRect;
    }

    public void setImageBitmap(Bitmap mBitmap) {
        setImageDrawable(mBitmap == null ? null : new BitmapDrawable(getContext().getResources(), mBitmap));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mThumbDrawable != null) {
            boolean needClip = false;
            // The blur is drawn under the same translation as the image and scaled about the image
            // centre by the image scale plus mBackgroundDeltaScale.
            if (mBlurBorderDrawable != null && mBlurBorderEnabled) {
                canvas.save();
                canvas.translate(mContentRect.left + (int) mImageTranslationX, mContentRect.top + (int) mImageTranslationY);
                //base on the image center
                canvas.scale(mImageScaleX + mBackgroundDeltaScale,
                        mImageScaleY + mBackgroundDeltaScale,
                        mImageRect.centerX(),
                        mImageRect.centerY());
                mBlurBorderDrawable.draw(canvas);
                canvas.restore();
                needClip = true;
            }
            // The thumbnail is used when the graph layer is shown, no decoded drawable exists yet,
            // or region decoding is off.
            if (mGraphLayerEnabled || mReigonDecodedDrawable == null || !mReigonDecodeEnable) {
                canvas.save();
                // Clipping is needed only when the enlarged blur was drawn; otherwise the
                // thumbnail may extend past the content rect.
                if (needClip) {
                    //keep the image from being drawn outside the content area
                    canvas.clipRect(mContentRect);
                }
                canvas.translate(mContentRect.left + (int) mImageTranslationX, mContentRect.top + (int) mImageTranslationY);
                canvas.scale(mImageScaleX, mImageScaleY, mImageRect.centerX(), mImageRect.centerY());
                mThumbDrawable.draw(canvas);
                canvas.restore();
                // The graph layer is drawn after restore, so it stays fixed in content-rect
                // coordinates and ignores translation and scale.
                if (mGraphLayerEnabled && mGraphLayerDrawable != null) {
                    mGraphLayerDrawable.draw(canvas);
                }
            } else {
                // Checks whether the scaled image is narrower or shorter than the content rect.
                boolean expandWidth = mContentRect.width() > mImageRect.width() * mImageScaleX;
                boolean expandHeight = mContentRect.height() > mImageRect.height() * mImageScaleY;
                // When the scaled image covers the content in both axes, the decoded region fills
                // the content rect.
                if (!expandWidth && !expandHeight) {
                    mReigonDecodedDrawable.setBounds(mContentRect);
                } else {
                    RectF inset = new RectF(mImageRect);
                    if (expandWidth) {
                        // On a narrow axis the bounds span the scaled image around the image
                        // rect's centre; on a covered axis they span the content rect. Example: a
                        // 400 px wide image at scale 1 in 500 px of content stays 400 px wide.
                        inset.inset((int) (-(inset.width() * (mImageScaleX - 1) / 2)), 0);
                    } else {
                        inset.left = mContentRect.left;
                        inset.right = mContentRect.right;
                    }
                    if (expandHeight) {
                        inset.inset(0, (int) (-(inset.height() * (mImageScaleY - 1) / 2)));
                    } else {
                        inset.top = mContentRect.top;
                        inset.bottom = mContentRect.bottom;
                    }
                    mReigonDecodedDrawable.setBounds(getRectFromRectF(inset));
                }
                mReigonDecodedDrawable.draw(canvas);
            }
        }
    }

    @Override
    public void onBitmapDecoded(Drawable drawable) {
        mReigonDecodedDrawable = drawable;
        invalidate();
    }

    /**
     * The blur bitmap is recycled and the field cleared only if the bitmap was not already
     * recycled. The other drawables are detached and dropped, so later draws paint nothing until a
     * new thumbnail is set.
     */
    public void recycle() {
        if (mBlurBorderDrawable != null) {
            Bitmap b = mBlurBorderDrawable.getBitmap();
            if (b != null && !b.isRecycled()) {
                b.recycle();
                mBlurBorderDrawable = null;
            }
        }
        if (mThumbDrawable != null) {
            mThumbDrawable.setCallback(null);
            mThumbDrawable = null;
        }
        if (mGraphLayerDrawable != null) {
            mGraphLayerDrawable.setCallback(null);
            mGraphLayerDrawable = null;
        }
        if (mReigonDecodedDrawable != null) {
            mReigonDecodedDrawable.setCallback(null);
            mReigonDecodedDrawable = null;
        }
    }
}
