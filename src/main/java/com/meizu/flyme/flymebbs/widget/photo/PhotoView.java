/*
 * Shows a picture fitted into the view and lets the user pinch, double-tap and drag it.
 * mBaseMatrix fits the drawable into the padded view, and update() rebuilds it and resets the zoom
 * whenever the image or size changes. mSuppMatrix holds the user's zoom and pan in view
 * coordinates. Pinches, drags and animated zooms change mSuppMatrix and then call
 * checkAndDisplayMatrix, which pulls the picture back inside the view, records which side it
 * touches and sets base-then-supp as the image matrix. onScroll reads that side to decide whether
 * the parent may take over a drag.
 */
package com.meizu.flyme.flymebbs.widget.photo;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

/**
 * An ImageView whose picture fits the view and can be zoomed with two fingers or a double tap
 * (between the minimum, medium and maximum scales) and moved while zoomed. While the picture is
 * at a side, a drag towards it is left to the parent, so a pager can turn the page.
 */
public class PhotoView extends ImageView {

    /**
     * Zoom levels relative to the fitted picture; a double tap steps 1.0 to 1.75 to 3.0 and back
     * to 1.0.
     */
    private static final float DEFAULT_MIN_SCALE = 1.0f;
    private static final float DEFAULT_MID_SCALE = 1.75f;
    private static final float DEFAULT_MAX_SCALE = 3.0f;
    private static final int ZOOM_DURATION = 200;

    /**
     * Which horizontal side of the picture checkMatrixBounds found at the view's side: EDGE_BOTH
     * when the picture is no wider than the view, EDGE_NONE when it overhangs both sides.
     */
    private static final int EDGE_NONE = -1;
    private static final int EDGE_LEFT = 0;
    private static final int EDGE_RIGHT = 1;
    private static final int EDGE_BOTH = 2;

    /**
     * mDrawMatrix, mDisplayRect and mMatrixValues are reused on every call, so the next call
     * overwrites the RectF from getDisplayRect.
     */
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    private final float[] mMatrixValues = new float[9];
    private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();

    private float mMinScale = DEFAULT_MIN_SCALE;
    private float mMidScale = DEFAULT_MID_SCALE;
    private float mMaxScale = DEFAULT_MAX_SCALE;
    private int mScrollEdge = EDGE_BOTH;

    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;
    private boolean mReady;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Goes to super because this class's own setScaleType ignores calls; ImageView only
        // applies the image matrix in MATRIX mode.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                float scale = getScale();
                // Zooming in is allowed only below the maximum and zooming out only above the
                // minimum, and the factor is clamped so the result stays in range: at scale 2.8, a
                // factor of 1.2 becomes min(1.2, 3 / 2.8 ≈ 1.071), which lands exactly on 3.0.
                if ((scale < mMaxScale || factor < 1f) && (scale > mMinScale || factor > 1f)) {
                    factor = Math.max(mMinScale / scale, Math.min(factor, mMaxScale / scale));
                    // Scaling about the pinch focus keeps the point between the fingers still,
                    // because mSuppMatrix works in view coordinates.
                    mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    checkAndDisplayMatrix();
                }
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mScaleDetector.isInProgress()) {
                    return false;
                }
                // GestureDetector reports distance as the previous position minus the current one,
                // so it is negated to move the picture with the finger.
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                checkAndDisplayMatrix();
                ViewParent parent = getParent();
                if (parent != null) {
                    // At a side, dragging on towards it goes to the parent.
                    boolean atEdge = mScrollEdge == EDGE_BOTH
                            || (mScrollEdge == EDGE_LEFT && distanceX < -1f)
                            || (mScrollEdge == EDGE_RIGHT && distanceX > 1f);
                    // distanceX is negative when the finger moves right: with the left edge
                    // showing, a 5 px move right (distanceX -5) lets the parent intercept, while
                    // moves under 1 px count as jitter and keep the gesture here.
                    parent.requestDisallowInterceptTouchEvent(!atEdge);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // onTouchEvent consumes every event while a picture is set, so long clicks are
                // raised here for ordinary OnLongClickListeners.
                performLongClick();
            }
        });
        mGestureDetector.setOnDoubleTapListener(new DefaultOnDoubleTapListener());
    }

    /**
     * Replaces the default taps: a single tap clicks, a double tap toggles the zoom.
     */
    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        mGestureDetector.setOnDoubleTapListener(listener != null ? listener : new DefaultOnDoubleTapListener());
    }

    public float getMinimumScale() {
        return mMinScale;
    }

    public float getMediumScale() {
        return mMidScale;
    }

    public float getMaximumScale() {
        return mMaxScale;
    }

    /**
     * The user's zoom on top of the fitted picture; 1 is the fitted size.
     */
    public float getScale() {
        // Only mSuppMatrix is read, so the fit into the view is left out; the square root of
        // scale-x squared plus skew-y squared is the x scale, e.g. 2 after postScale(2, 2).
        mSuppMatrix.getValues(mMatrixValues);
        return (float) Math.sqrt(mMatrixValues[Matrix.MSCALE_X] * mMatrixValues[Matrix.MSCALE_X]
                + mMatrixValues[Matrix.MSKEW_Y] * mMatrixValues[Matrix.MSKEW_Y]);
    }

    public void setScale(float scale) {
        setScale(scale, getWidth() / 2f, getHeight() / 2f, false);
    }

    /**
     * Zooms to scale around the point (focalX, focalY), at once or over 200 ms.
     */
    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        if (scale < mMinScale || scale > mMaxScale) {
            throw new IllegalArgumentException("Scale must be within the minimum and maximum scale values");
        }
        if (animate) {
            post(new AnimatedZoomRunnable(getScale(), scale, focalX, focalY));
        } else {
            // Replaces the whole supplementary matrix, so any pan is dropped before the bounds
            // check places the picture again.
            mSuppMatrix.setScale(scale, scale, focalX, focalY);
            checkAndDisplayMatrix();
        }
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // The matrix is this view's own; other scale types are not taken.
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        update();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        update();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        update();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        update();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getDrawable() == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops a parent such as a pager from taking the gesture at once; onScroll
                    // hands it back later, when the picture is at a side.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A pinch that ended below the minimum springs back.
                if (getScale() < mMinScale) {
                    RectF rect = getDisplayRect();
                    if (rect != null) {
                        post(new AnimatedZoomRunnable(getScale(), mMinScale, rect.centerX(), rect.centerY()));
                    }
                }
                break;
        }
        // The scale detector goes first, so its isInProgress already reflects this event when
        // onScroll checks it.
        mScaleDetector.onTouchEvent(ev);
        mGestureDetector.onTouchEvent(ev);
        return true;
    }

    private void update() {
        if (mSuppMatrix == null) {
            // Called from the super constructor, before the fields are set.
            return;
        }
        Drawable d = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        mBaseMatrix.reset();
        // Both matrices are reset, so a new picture or a new size starts at the fitted view with
        // no zoom or pan.
        mSuppMatrix.reset();
        if (d != null && viewWidth > 0 && viewHeight > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            // CENTER scales evenly so the whole picture fits, and centres it: a 2000 by 1000
            // picture in a 1000 by 1500 view is halved to 1000 by 500, with its top at 500.
            mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        mReady = true;
        checkAndDisplayMatrix();
    }

    private Matrix getDrawMatrix() {
        // postConcat applies mBaseMatrix first and mSuppMatrix after it, so zoom and pan act in
        // view coordinates on the already fitted picture.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(mDisplayRect);
        return mDisplayRect;
    }

    private void checkAndDisplayMatrix() {
        if (!mReady) {
            return;
        }
        checkMatrixBounds();
        setImageMatrix(getDrawMatrix());
    }

    /**
     * Keeps the picture on screen: centred where it is smaller than the view, edge to edge where
     * it is larger; and notes which side it touches.
     */
    private void checkMatrixBounds() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        float height = rect.height();
        float width = rect.width();
        float deltaX = 0;
        float deltaY = 0;
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();

        // A picture no taller than the view is centred vertically; a taller one has any gap at the
        // top or bottom closed. With view height 1500 and a picture 500 high at top 300, deltaY =
        // (1500 - 500) / 2 - 300 = 200.
        if (height <= viewHeight) {
            deltaY = (viewHeight - height) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }

        // The same rule applies horizontally, and the side is noted too: a 1750 wide picture in a
        // 1000 wide view with its left at 50 gets deltaX -50 and EDGE_LEFT.
        if (width <= viewWidth) {
            deltaX = (viewWidth - width) / 2 - rect.left;
            mScrollEdge = EDGE_BOTH;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
            mScrollEdge = EDGE_LEFT;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
            mScrollEdge = EDGE_RIGHT;
        } else {
            mScrollEdge = EDGE_NONE;
        }
        // The correction goes into mSuppMatrix itself, so the stored pan never stays past a side.
        mSuppMatrix.postTranslate(deltaX, deltaY);
    }

    private class DefaultOnDoubleTapListener implements GestureDetector.OnDoubleTapListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return performClick();
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Cycles by the current scale and zooms about the tapped point: 1.0 goes to 1.75, 2.0
            // to 3.0, and 3.0 back to 1.0.
            float scale = getScale();
            if (scale < mMidScale) {
                setScale(mMidScale, e.getX(), e.getY(), true);
            } else if (scale < mMaxScale) {
                setScale(mMaxScale, e.getX(), e.getY(), true);
            } else {
                setScale(mMinScale, e.getX(), e.getY(), true);
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }
    }

    /**
     * Each frame works out the scale due at the elapsed time and applies its ratio to the actual
     * current scale, so every step lands on the due scale whatever the previous frame reached.
     */
    private class AnimatedZoomRunnable implements Runnable {
        private final float mFocalX;
        private final float mFocalY;
        private final long mStartTime;
        private final float mZoomStart;
        private final float mZoomEnd;

        AnimatedZoomRunnable(float currentZoom, float targetZoom, float focalX, float focalY) {
            mFocalX = focalX;
            mFocalY = focalY;
            mStartTime = System.currentTimeMillis();
            mZoomStart = currentZoom;
            mZoomEnd = targetZoom;
        }

        @Override
        public void run() {
            float t = Math.min(1f, (System.currentTimeMillis() - mStartTime) / (float) ZOOM_DURATION);
            t = mInterpolator.getInterpolation(t);
            float scale = mZoomStart + t * (mZoomEnd - mZoomStart);
            // Halfway from 1.0 to 1.75 the eased t is 0.5, so the scale is 1.375; if the current
            // scale is 1.2, the frame scales by 1.375 / 1.2 ≈ 1.146.
            float deltaScale = scale / getScale();
            mSuppMatrix.postScale(deltaScale, deltaScale, mFocalX, mFocalY);
            checkAndDisplayMatrix();
            if (t < 1f) {
                postOnAnimation(this);
            }
        }
    }
}
