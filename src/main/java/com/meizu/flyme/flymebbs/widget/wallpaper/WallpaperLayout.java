/*
 * Shows a wallpaper preview: a MaskImageView child holds the image and is sized during the first
 * layout to cover a screen-shaped content area, with a WallpaperMaskView stacked above it. One of
 * the two init overloads must run first, because it builds both children, the gesture handler and
 * the real screen size. Touches go through the inner GestureProcessor, which pans and pinch-scales
 * the thumbnail and, when a ZoomView exists, pauses partial decoding while a finger is down and
 * restarts it on release. getWallpaperBitmap turns the visible state into a screen-sized bitmap,
 * and recycle releases bitmaps and drops the children.
 */
package com.meizu.flyme.flymebbs.widget.wallpaper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.a.a.a;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.utils.Utils;

import java.lang.reflect.Field;

/**
 * 壁纸预览界面
 */
public class WallpaperLayout extends FrameLayout {

    /**
     * Full display size from getRealSize, measured once in init; it sets the aspect ratio of the
     * mask area and the size of the exported bitmap.
     */
    private Point mScreenSize;
    private MediaItem mItem = null;
    private Context mContext = null;
    private GestureProcessor mGestureProcessor = null;
    private MaskImageView mViewThumbnail = null;
    private ZoomView mZoomView = null;
    private WallpaperMaskView mMaskView = null;
    private BitmapDrawable mThumbDrawable = null;
    private boolean mUpdateZoomView = false;
    private boolean mShouldLayoutThumbView = true;// 是否重新调整预览壁纸
    /**
     * Only a positive value counts as a graph layer; the initial -1 keeps region zooming allowed.
     */
    private int mGraphType = -1;
    private static final int INIT_PROGRESS = -1;
    private boolean mEnableMaskView = false;//是否显示预览mask
    private int mMaskHorizontalPadding, mMaskVerticalPadding;//预览mask相对于屏幕两侧端的水平 垂直距离
    public boolean mEnableReigonDecode = true;//是否允许局部解码
    /**
     * Starts at -1, which passes the "<= 0" test in isZoomViewEnable.
     */
    private int mCurrentProgress = INIT_PROGRESS;
    private static float MAX_SCALE = 5f;//最大缩放级别
    private OnExitPreviewListener mOnExitPreviewListener;
    /**
     * Stays false until an init overload succeeds, so layouts before that skip layoutThumbView,
     * whose fields would still be null.
     */
    private boolean isFirtInit = false;

    public WallpaperLayout(Context context) {
        super(context);
    }

    public WallpaperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WallpaperLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void init(Activity activity, MediaItem mMediaItem) {
        if (activity == null || mMediaItem == null) return;
        this.mItem = mMediaItem;
        this.mContext = activity;
        initResource();
        mGestureProcessor = new GestureProcessor(mContext);
        if (mScreenSize == null) {
            mScreenSize = new Point();
            activity.getWindowManager().getDefaultDisplay().getRealSize(mScreenSize);
        }
        mMaskHorizontalPadding = (int) getResources().getDimension(R.dimen.wallpaper_fragment_wallpaper_layout_content_horizontal_padding);
        mMaskVerticalPadding = (int) getResources().getDimension(R.dimen.wallpaper_fragment_wallpaper_layout_content_vertical_padding);
        isFirtInit = true;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void init(Activity activity, BitmapDrawable drawable) {
        if (drawable == null || activity == null) return;
        this.mThumbDrawable = drawable;
        this.mContext = activity;
        initResource();
        mGestureProcessor = new GestureProcessor(mContext);
        if (mScreenSize == null) {
            mScreenSize = new Point();
            activity.getWindowManager().getDefaultDisplay().getRealSize(mScreenSize);
        }
        mMaskHorizontalPadding = (int) getResources().getDimension(R.dimen.wallpaper_fragment_wallpaper_layout_content_horizontal_padding);
        mMaskVerticalPadding = (int) getResources().getDimension(R.dimen.wallpaper_fragment_wallpaper_layout_content_vertical_padding);
        isFirtInit = true;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        return super.getChildDrawingOrder(childCount, i);
    }


    /**
     * Returns true for every event so the whole gesture stream keeps coming here.
     */
    public boolean onTouchEvent(MotionEvent event) {
        mGestureProcessor.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (isFirtInit) {
            layoutThumbView(left, top, right, bottom, changed);
        }
    }

    /**
     * 重新布局壁纸
     */
    private void layoutThumbView(int left, int top, int right, int bottom, boolean changed) {
        int imageWidth = 0;
        int imageHeight = 0;
        if (mItem != null) {
            // A rotation of 90 or 270 gives an odd quotient and swaps width and height; for
            // example 270/90 = 3 and 3 & 1 = 1.
            final boolean transpose = ((mItem.getRotation() / 90) & 1) == 1;
            imageWidth = transpose ? mItem.getHeight() : mItem.getWidth();
            imageHeight = transpose ? mItem.getWidth() : mItem.getHeight();
        } else if (mThumbDrawable != null) {
            imageWidth = mThumbDrawable.getIntrinsicWidth();
            imageHeight = mThumbDrawable.getIntrinsicHeight();
        }
        // Runs on the first layout after init and afterwards only when the bounds change, so later
        // layouts keep the user's pan and zoom.
        if (mShouldLayoutThumbView || changed) {
            // Gives the mask area the screen's aspect ratio: content height = height - 2*vertical
            // padding, and the side padding is half of what remains of the width. For example a
            // 1080x1920 view with vertical padding 100 on a 1080x1920 screen: (1920-200)/1920*1080
            // = 967.5, so (1080-967.5)/2 = 56.
            mMaskHorizontalPadding = (int) ((right - left - (float) (bottom - top - mMaskVerticalPadding * 2) / mScreenSize.y * mScreenSize.x) / 2);
            mViewThumbnail.setMaskPadding(mMaskHorizontalPadding, mMaskVerticalPadding);
            // Takes the larger ratio so the image covers the content rect on both axes and
            // overflows on one (center-crop). For example a 2000x1000 image in a 968x1720 rect:
            // max(0.484, 1.72) = 1.72, giving 3440x1720 placed 1236 px left of the rect.
            float scale = Math.max((float) mViewThumbnail.getContentRect().width() / imageWidth,
                    (float) mViewThumbnail.getContentRect().height() / imageHeight);
            int scaledWidth = Math.round(imageWidth * scale);
            int scaledHeight = Math.round(imageHeight * scale);
            int bmpLeft = (mViewThumbnail.getContentRect().width() - scaledWidth) / 2 + left;
            int bmpTop = (mViewThumbnail.getContentRect().height() - scaledHeight) / 2 + top;
            mViewThumbnail.setImageRectF(bmpLeft, bmpTop,
                    bmpLeft + scaledWidth, bmpTop + scaledHeight);
            mShouldLayoutThumbView = false;
        }
        // The zoom decode waits until here because toggleZoomView reads the thumbnail's drawable
        // rect, which only exists once setImageRectF has run.
        if (mUpdateZoomView) {
            toggleZoomView(mEnableReigonDecode);
            mUpdateZoomView = false;
        }
    }

    /**
     * 初始化控件
     */
    private void initResource() {

        mViewThumbnail = new MaskImageView(mContext);
        mViewThumbnail.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Pivot at the top-left corner, so scaling the view anchors at its origin.
        mViewThumbnail.setPivotX(0);
        mViewThumbnail.setPivotY(0);
        if (supportRegionDecoder() && mItem != null) {//支持局部
            mZoomView = new ZoomView(mContext, mItem, Utils.getFileUriFromMediaUri(getContext(), mItem.getContentUri()), mViewThumbnail);
            mEnableReigonDecode = true;
            // Region decoding starts off and is switched on through toggleZoomView once layout has
            // placed the image.
            mViewThumbnail.setRegionDecodeEnable(false);
            mViewThumbnail.setZoomView(mZoomView);
        }
        mViewThumbnail.setGraphLayerEnable(false);
        mViewThumbnail.loadBlurBorder(mThumbDrawable);
        mViewThumbnail.setImageDrawable(mThumbDrawable);
        addView(mViewThumbnail);
        // Holds the decode request until the first layout instead of starting it now.
        if (isZoomViewEnable()) {
            mUpdateZoomView = true;
        }

        // Added after the thumbnail, so FrameLayout draws it on top; it stays hidden until
        // setEnableMaskView(true).
        mMaskView = new WallpaperMaskView(mContext);
        mMaskView.setVisibility(View.GONE);
        this.addView(mMaskView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }


    private boolean supportRegionDecoder() {
        if (mItem == null)
            return false;
        int operation = mItem.getSupportedOperations();
        // Region decoding needs bit 0x40 in the item's supported operations; without an item it is
        // never used.
        return (operation & 0x40) != 0;
    }


    /**
     * 是否允许局部放大
     *
     * @param enable
     */
    public void setEnableScaleMode(boolean enable) {
        // Only stores the flag; it is read by the next isZoomViewEnable check and by the first
        // layout.
        this.mEnableReigonDecode = enable;
    }

    /**
     * 展示壁纸的预览
     *
     * @param enable
     */
    public void setEnableMaskView(boolean enable) {
        // Needs init to have run, since it uses the mask view, thumbnail and gesture processor.
        // Entering mask mode resets the mask offset and reapplies the current pinch scale (never
        // below 1); the blur border is shown only outside mask mode.
        this.mEnableMaskView = enable;
        if (enable) {
            mMaskView.resetOffset();
            mViewThumbnail.setImageScale(Math.max(mGestureProcessor.mScale, 1f));
        }
        mViewThumbnail.setBlurBorderEnable(!enable);
        mMaskView.toggleVisibility(enable);
    }


    /**
     * 生成模糊后的bitmap
     */
    public static Bitmap loadBlurBitmap(Bitmap srcBitmap, int radius) {

        return loadBlurBitmap(srcBitmap, radius, false);
    }


    public static Bitmap loadBlurBitmap(Bitmap srcBitmap, int radius, boolean isScale) {
        Bitmap bmpClone = null;
        // Bitmaps under 100 px on either side, or any bitmap when isScale is true, are copied at
        // full size.
        if (srcBitmap.getWidth() < 100 || srcBitmap.getHeight() < 100 || isScale) {
            bmpClone = Bitmap.createBitmap(srcBitmap);
        } else {
            // 将短边缩放到100再模糊
            int scaledWidth = 0;
            int scaledHeight = 0;
            if (srcBitmap.getWidth() < srcBitmap.getHeight()) {
                scaledWidth = 100;
                // The long side keeps the ratio with integer division; for example 1080x1920
                // becomes 100 x (1920*100/1080) = 100x177.
                scaledHeight = srcBitmap.getHeight() * scaledWidth / srcBitmap.getWidth();
            } else {
                scaledHeight = 100;
                scaledWidth = srcBitmap.getWidth() * scaledHeight / srcBitmap.getHeight();
            }
            bmpClone = Bitmap.createScaledBitmap(srcBitmap, scaledWidth, scaledHeight, false);
        }
        // The reduced copy and the radius go to a.a, and its result is returned unchanged.
        return a.a(bmpClone, radius);
    }

    /**
     * 是否处于缩放模式
     *
     * @return
     */
    private boolean isZoomViewEnable() {
        // Zooming is allowed only while the region-decode flag is set, progress is at most 0, and
        // no graph layer is active.
        return mEnableReigonDecode && mCurrentProgress <= 0 && !isGraphLayerEnabled();
    }

    public boolean isGraphLayerEnabled() {
        return mGraphType > 0;
    }

    /**
     * 是否允许局部缩放
     *
     * @param enable
     */
    private void toggleZoomView(boolean enable) {
        // Does nothing without a ZoomView, which includes every view set up from a BitmapDrawable.
        if (!supportRegionDecoder() || mZoomView == null) {
            return;
        }
        if (enable) {
            // Copies the thumbnail's current drawable rect so the ZoomView decodes for the pan and
            // zoom shown right now.
            RectF rect = new RectF(mViewThumbnail.getDrawableRect());
            mViewThumbnail.setRegionDecodeEnable(true);
            mZoomView.loadBitmap(rect);
        } else {
            mViewThumbnail.setRegionDecodeEnable(false);
            mZoomView.cancelPartialDecodingTask();
        }
    }

    /**
     * 获取壁纸
     *
     * @return
     */
    public Bitmap getWallpaperBitmap() {
        return getRegionBitmap();
    }

    /**
     * 获取显示部分的bitmap
     *
     * @return
     */
    private Bitmap getRegionBitmap() {
        Bitmap regionBitmap = null;
        if (mViewThumbnail == null) {
            return null;
        }
        Rect drawableRect = mViewThumbnail.getDrawableRect();
        RectF screenRegionRect = new RectF(drawableRect);
        Bitmap partialDecodedBitmap = null;
        // Without region decoding, the thumbnail drawable's own bitmap is drawn into a
        // screen-sized canvas below.
        if (!supportRegionDecoder()) { //如果不支持单独图片处理
            partialDecodedBitmap = mThumbDrawable.getBitmap();//获取原来的bitmap
        } else {
            // Asks the ZoomView for a decoded bitmap of the visible rect, with the item's
            // rotation; when it has none, the code falls back to the thumbnail bitmap, or returns
            // null if there is none either.
            partialDecodedBitmap = mZoomView.getDecodedBitmap(mItem.getRotation(),
                    screenRegionRect);
            if (partialDecodedBitmap == null) {
                if (mThumbDrawable == null) {
                    return null;
                }
                partialDecodedBitmap = mThumbDrawable.getBitmap();
            } else {
                // Fits the decoded bitmap inside the screen without cropping: the scale is the
                // smaller of the two ratios, and the rect is centered. For example a 1000x1000
                // bitmap on a 1080x1920 screen: min(1.08, 1.92) = 1.08, so the rect is 1080x1080
                // centered vertically.
                float fitToScreenScale = Math.min((float) mScreenSize.x / partialDecodedBitmap.getWidth(), (float) mScreenSize.y / partialDecodedBitmap.getHeight());
                RectF realScreen = new RectF((mScreenSize.x - partialDecodedBitmap.getWidth() * fitToScreenScale) / 2.0f,
                        (mScreenSize.y - partialDecodedBitmap.getHeight() * fitToScreenScale) / 2.0f,
                        (mScreenSize.x + partialDecodedBitmap.getWidth() * fitToScreenScale) / 2.0f,
                        (mScreenSize.y + partialDecodedBitmap.getHeight() * fitToScreenScale) / 2.0f);
                Matrix m = new Matrix();
                m.setRectToRect(new RectF(0, 0, partialDecodedBitmap.getWidth(),
                        partialDecodedBitmap.getHeight()), realScreen, Matrix.ScaleToFit.FILL);
                // Returns a filtered, scaled copy whose size is the mapped rect's size, not a
                // full-screen canvas.
                partialDecodedBitmap = Bitmap.createBitmap(partialDecodedBitmap, 0, 0, partialDecodedBitmap.getWidth(), partialDecodedBitmap.getHeight(), m, true);
                return partialDecodedBitmap;
            }
        }
        // A fresh bitmap the size of the screen; the thumbnail is redrawn into it at screen scale.
        regionBitmap = Bitmap.createBitmap(mScreenSize.x, mScreenSize.y, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(regionBitmap);
        canvas.save();
        // Maps content-rect coordinates onto the full screen width; for example 1080/968 ≈ 1.116,
        // so the visible canvas area is 968 x ≈1720.9 in those units.
        float wallpaperScale = (float) mScreenSize.x / mViewThumbnail.getContentRect().width();
        canvas.scale(wallpaperScale, wallpaperScale);
        float wallpaperWidth = regionBitmap.getWidth() / wallpaperScale;
        float wallpaperHeight = regionBitmap.getHeight() / wallpaperScale;
        RectF screenRect = new RectF(0f, 0f, wallpaperWidth, wallpaperHeight);
        // A new ARGB_8888 bitmap is transparent, so any area the image rect leaves uncovered is
        // painted black first.
        if (!screenRegionRect.contains(screenRect))//如果没有充满屏幕 则填充颜色为黑色
        {
            regionBitmap.eraseColor(Color.BLACK);
        }
        // Turns on anti-aliasing and bitmap filtering only when the source is drawn more than
        // twice its width.
        if (screenRegionRect.width() / partialDecodedBitmap.getWidth() > 2.f) {
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                    | Paint.FILTER_BITMAP_FLAG));
        }
        canvas.drawBitmap(partialDecodedBitmap, null, screenRegionRect, null);
        canvas.restore();
        return regionBitmap;
    }

    /**
     * 预览完成
     *
     * @param onExitPreviewListener
     */
    public void setOnExitPreviewListener(OnExitPreviewListener onExitPreviewListener) {
        this.mOnExitPreviewListener = onExitPreviewListener;
    }

    /**
     * 释放所有的bitmap
     */
    public void recycle() {
        // Recycles the drawable's bitmap, then drops the children; afterwards getWallpaperBitmap
        // returns null because the thumbnail reference is gone.
        if (mThumbDrawable != null && !mThumbDrawable.getBitmap().isRecycled()) {
            mThumbDrawable.getBitmap().recycle();
            mThumbDrawable = null;
        }
        if (mViewThumbnail != null) {
            mViewThumbnail.recycle();
            mViewThumbnail = null;
        }
        if (mMaskView != null) {
            mMaskView.recycle();
            mMaskView = null;
        }
    }

    /**
     * Fired on a single tap, only while the mask view is shown.
     */
    public interface OnExitPreviewListener {
        /**
         * 退出预览
         */
        void onExitPreview();
    }

    /**
     * 手势
     */
    private class GestureProcessor extends
            GestureDetector.SimpleOnGestureListener implements
            ScaleGestureDetector.OnScaleGestureListener {
        private GestureDetector mGestureDetector = null;
        private ScaleGestureDetector mScaleDetector = null;
        /**
         * Pinch scale kept across gestures and clamped to [1, MAX_SCALE].
         */
        private float mScale = 1f;
        /**
         * Number of further scroll events still cut to one pixel after a small first move.
         */
        private int mSmallScroll = 0;
        /**
         * Private GestureDetector flag read by reflection in onScroll; it stays null if either
         * reflective lookup fails.
         */
        private Field mAlwaysInTapRegion;

        public GestureProcessor(Context context) {
            mGestureDetector = new GestureDetector(context, this);
            try {
                Field touchSlopSquare = GestureDetector.class
                        .getDeclaredField("mTouchSlopSquare");
                touchSlopSquare.setAccessible(true);
                // Lowers the detector's squared touch slop to 1, so a move of more than one pixel
                // starts a scroll. If either field is missing, the exception skips the rest of the
                // try block, leaving long press enabled and mAlwaysInTapRegion null.
                touchSlopSquare.setInt(mGestureDetector, 1);
                mGestureDetector.setIsLongpressEnabled(false);
                mAlwaysInTapRegion = GestureDetector.class.getDeclaredField("mAlwaysInTapRegion");
                mAlwaysInTapRegion.setAccessible(true);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            mScaleDetector = new ScaleGestureDetector(context, this);
        }

        public boolean isGraphLayerEnabled() {
            return mGraphType > 0;
        }

        private boolean isZoomViewEnable() {
            return mEnableReigonDecode && mCurrentProgress <= 0 && !isGraphLayerEnabled();
        }


        private void toggleZoomView(boolean enable) {
            if (!supportRegionDecoder() || mZoomView == null) {
                return;
            }
            if (enable) {
                RectF rect = new RectF(mViewThumbnail.getDrawableRect());
                mViewThumbnail.setRegionDecodeEnable(true);
                mZoomView.loadBitmap(rect);
            } else {
                mViewThumbnail.setRegionDecodeEnable(false);
                mZoomView.cancelPartialDecodingTask();

            }
        }

        /**
         * Both detectors see every event before onUp runs, so a restarted region decode uses the
         * final pan and scale. In mask mode each event is also forwarded to the mask view.
         */
        public boolean onTouchEvent(MotionEvent event) {
            mGestureDetector.onTouchEvent(event);
            mScaleDetector.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                onUp();
            }
            if (mEnableMaskView) {
                mMaskView.onDispatchedTouchEvent(event);
            }
            return true;
        }

        public void onUp() {
            if (isZoomViewEnable()) {
                toggleZoomView(true);
            }
        }

        @Override
        public boolean onDown(MotionEvent e) {
            if (isZoomViewEnable()) {
                toggleZoomView(false);
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mEnableMaskView && mOnExitPreviewListener != null) {
                mOnExitPreviewListener.onExitPreview();
            }
            if (isZoomViewEnable()) {
                toggleZoomView(true);
            }
            return true;
        }


        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            if (isZoomViewEnable()) {
                toggleZoomView(false);
            }
            return true;

        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Multiplies the stored scale by the step factor and clamps it; for example 4 * 1.5 =
            // 6 becomes 5.
            mScale = Utils.clamp(mScale * detector.getScaleFactor(), 1.0f,
                    MAX_SCALE);
            mViewThumbnail.setImageScale(mScale);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (isZoomViewEnable()) {
                toggleZoomView(true);
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // In mask mode the image is never panned; returning false leaves the scroll unhandled.
            if (mEnableMaskView) return false;
            try {
                // 刚离开点击区域时的小幅滑动只移动1像素，避免图片跳动
                final boolean alwaysInTapRegion = mAlwaysInTapRegion != null && mAlwaysInTapRegion.getBoolean(mGestureDetector);
                if (alwaysInTapRegion) {
                    final ViewConfiguration config = ViewConfiguration.get(getContext());
                    final int touchSlop = config.getScaledTouchSlop();
                    // A move shorter than the system touch slop is cut to one pixel per axis, and
                    // the next three scrolls are cut the same way.
                    if (distanceX * distanceX + distanceY * distanceY < touchSlop * touchSlop) {
                        distanceX = Math.signum(distanceX);
                        distanceY = Math.signum(distanceY);
                        mSmallScroll = 3;
                    }
                } else if (mSmallScroll > 0) {
                    mSmallScroll--;
                    distanceX = Math.signum(distanceX);
                    distanceY = Math.signum(distanceY);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // The detector reports distance as previous minus current position, so subtracting it
            // moves the image with the finger.
            float offsetX = mViewThumbnail.getImageTranslationX() - distanceX;
            float offsetY = mViewThumbnail.getImageTranslationY() - distanceY;
            mViewThumbnail.setImageTranslation(offsetX, offsetY);
            return true;
        }
    }
}
