/*
 * Draws one rectangle whose position follows the pager's scroll events and whose opacity
 * mFadeRunnable lowers step by step. onPageScrolled moves the bar and keeps it fully opaque while
 * the pages move. Once they settle and no drag is in progress, it schedules the fade again. The
 * scroll state stored by onPageScrollStateChanged decides both that and whether onPageSelected
 * moves the bar straight to a page.
 */
package com.meizu.flyme.flymebbs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar as wide as one page's share of the view, sliding under the pages of a ViewPager. With
 * fading on, it fades out a while after the pager stops.
 */
public class UnderlinePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private static final int FADE_DELAY = 300;
    private static final int FADE_LENGTH = 400;
    private static final int FADE_FRAME_MS = 30;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mFades = true;
    private ViewPager mViewPager;
    private int mScrollState;
    private int mCurrentPage;
    private float mPositionOffset;

    private final Runnable mFadeRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mFades) {
                return;
            }
            // Integer division gives 400 / 30 = 13 frames, so each frame removes 0xFF / 13 = 19
            // from the alpha, clamped at zero. From 255 that takes 14 frames, about 420 ms, and
            // rescheduling stops once the alpha reaches zero.
            int alpha = Math.max(mPaint.getAlpha() - 0xFF / (FADE_LENGTH / FADE_FRAME_MS), 0);
            mPaint.setAlpha(alpha);
            invalidate();
            if (alpha > 0) {
                postDelayed(this, FADE_FRAME_MS);
            }
        }
    };

    public UnderlinePageIndicator(Context context) {
        this(context, null);
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint.setColor(0xFFFFFFFF);
    }

    public void setFades(boolean fades) {
        // Passing the current value does nothing. Turning fading on starts a fade at once; turning
        // it off cancels pending frames and restores full opacity.
        if (fades != mFades) {
            mFades = fades;
            removeCallbacks(mFadeRunnable);
            if (fades) {
                post(mFadeRunnable);
            } else {
                mPaint.setAlpha(0xFF);
                invalidate();
            }
        }
    }

    public void setViewPager(ViewPager viewPager) {
        // Setting the same pager again changes nothing, and a different pager first has this
        // listener removed from the old one. The new pager must have an adapter, or this throws.
        if (mViewPager == viewPager) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = mViewPager.getCurrentItem();
        invalidate();
        // The fade is posted from inside a posted runnable, so it starts only after the messages
        // already waiting in the queue.
        post(new Runnable() {
            @Override
            public void run() {
                if (mFades) {
                    post(mFadeRunnable);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        final int count = mViewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        // Keeps the bar on the last page when the adapter has shrunk below the stored page.
        if (mCurrentPage >= count) {
            mCurrentPage = count - 1;
        }
        final int paddingLeft = getPaddingLeft();
        // The width inside the padding is split equally among the pages. Example: 1000 px with no
        // padding and 4 pages gives 250 px bars, and page 1 at offset 0.5 draws from 375 to 625.
        final float pageWidth = (getWidth() - paddingLeft - getPaddingRight()) / (1f * count);
        final float left = paddingLeft + pageWidth * (mCurrentPage + mPositionOffset);
        final float right = left + pageWidth;
        canvas.drawRect(left, getPaddingTop(), right, getHeight() - getPaddingBottom(), mPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPage = position;
        mPositionOffset = positionOffset;
        if (mFades) {
            // A positive pixel offset means the pages are between positions, so pending fade
            // frames are cancelled and the bar turns opaque again.
            if (positionOffsetPixels > 0) {
                removeCallbacks(mFadeRunnable);
                mPaint.setAlpha(0xFF);
            } else if (mScrollState != ViewPager.SCROLL_STATE_DRAGGING) {
                postDelayed(mFadeRunnable, FADE_DELAY);
            }
        }
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // Acts only when idle, as after a jump with no scroll; during a scroll, onPageScrolled
        // already places the bar. Running the fade directly takes the first step now and schedules
        // the rest.
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mCurrentPage = position;
            mPositionOffset = 0;
            invalidate();
            mFadeRunnable.run();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
    }
}
