/*
 * Draws one short horizontal line per adapter page, centred in the view, and tracks the current
 * page through ViewPager's page-selected callback. setViewPager must be given a pager that already
 * has an adapter; it moves the listener from any earlier pager and copies the pager's current
 * item. onMeasure and onDraw both read the page count from the adapter, and the highlight jumps on
 * selection rather than following the scroll.
 */
package com.meizu.flyme.flymebbs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A centred row of short lines, one per page of a ViewPager; the current page's line is drawn in
 * the selected colour.
 */
public class LinePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * Both paints share the stroke width set in the constructor; the unselected one is a fainter
     * translucent black.
     */
    private final Paint mPaintUnselected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    /**
     * Kept in step by onPageSelected, and clamped in onDraw if the adapter has shrunk.
     */
    private int mCurrentPage;
    private float mLineWidth;
    private float mGapWidth;

    public LinePageIndicator(Context context) {
        this(context, null);
    }

    public LinePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Line and gap lengths are dp times the density; at density 3 a line is 36 px and a gap 12
        // px.
        float density = getResources().getDisplayMetrics().density;
        mLineWidth = 12 * density;
        mGapWidth = 4 * density;
        // The stroke width is also the desired height in onMeasure, so the line fills the view's
        // content height.
        float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        mPaintUnselected.setStrokeWidth(strokeWidth);
        mPaintUnselected.setColor(0x33000000);
        mPaintSelected.setStrokeWidth(strokeWidth);
        mPaintSelected.setColor(0x99000000);
    }

    /**
     * The colour of the current page's line, given as a colour resource id (as every caller does).
     */
    public void setSelectedColor(int selectedColorResId) {
        // The argument is looked up as a colour resource, so passing a raw colour value instead of
        // an id fails the lookup.
        mPaintSelected.setColor(getResources().getColor(selectedColorResId));
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // Re-attaching the same pager is a no-op, so the listener is never added twice.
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
        // No page-selected callback arrives for the page already showing, so the current item is
        // copied here.
        mCurrentPage = mViewPager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        final int count = mViewPager.getAdapter().getCount();
        // An empty adapter draws nothing, and leaves the clamp below from setting mCurrentPage to
        // -1.
        if (count == 0) {
            return;
        }
        if (mCurrentPage >= count) {
            mCurrentPage = count - 1;
        }
        final float lineWidthAndGap = mLineWidth + mGapWidth;
        // The last line has no trailing gap: 3 pages at 36 px lines and 12 px gaps give 3 * 48 -
        // 12 = 132 px.
        final float indicatorWidth = (count * lineWidthAndGap) - mGapWidth;
        final float verticalOffset = getPaddingTop() + ((getHeight() - getPaddingTop() - getPaddingBottom()) / 2.0f);
        // Centres the row in the content area: 300 px wide with no padding gives 150 - 66 = 84, so
        // lines span 84 to 120, 132 to 168 and 180 to 216.
        final float horizontalOffset = getPaddingLeft() + ((getWidth() - getPaddingLeft() - getPaddingRight()) / 2.0f) - (indicatorWidth / 2.0f);
        for (int i = 0; i < count; i++) {
            float dx1 = horizontalOffset + (i * lineWidthAndGap);
            float dx2 = dx1 + mLineWidth;
            canvas.drawLine(dx1, verticalOffset, dx2, verticalOffset, (i == mCurrentPage) ? mPaintSelected : mPaintUnselected);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = (mViewPager == null || mViewPager.getAdapter() == null) ? 0 : mViewPager.getAdapter().getCount();
        // Same width as the drawn row plus padding; Math.max keeps the gap count at 0 when there
        // are no pages.
        int desiredWidth = (int) (getPaddingLeft() + getPaddingRight() + count * mLineWidth + Math.max(0, count - 1) * mGapWidth);
        int desiredHeight = (int) (mPaintSelected.getStrokeWidth() + getPaddingTop() + getPaddingBottom());
        // resolveSize keeps the desired size unless the parent's spec limits or fixes it.
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only the selected page moves the highlight; scroll offsets and scroll states are
        // ignored.
        mCurrentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
