/*
 * Keeps a horizontal LinearLayout of TextView tabs inside a scroll view; notifyDataSetChanged
 * rebuilds it from the pager adapter's titles. Page events, either registered by setViewPager or
 * forwarded by a caller, update two positions. The scrolling page and its offset drive the
 * indicator drawn in onDraw and the strip's own scroll, while the selected page picks the
 * highlighted text colour in updateTabStyles. After the strip has handled an event it passes it to
 * the optional delegate listener. setViewPager must run before any rebuild, because
 * notifyDataSetChanged and the tab clicks read mPager.
 */
package com.meizu.flyme.flymebbs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of text tabs for a ViewPager, one per page title, with an indicator line under the
 * current tab that follows the pager while it scrolls.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private LinearLayout mTabsContainer;
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegatePageListener;

    private int mTabCount;
    /**
     * Page at the left of the current scroll, as reported by onPageScrolled. The indicator and
     * scrolling use it, while mSelectedPosition only chooses the text colour.
     */
    private int mCurrentPosition = 0;
    private int mSelectedPosition = 0;
    /**
     * Fraction from 0 to 1 of the way from mCurrentPosition to the next page.
     */
    private float mCurrentPositionOffset = 0f;

    private Paint mRectPaint;
    private Paint mDividerPaint;

    private int mIndicatorColor = 0xFF666666;
    private int mUnderlineColor = 0x1A000000;
    private int mDividerColor = 0x1A000000;
    private int mTextColor = 0xFF666666;
    private int mSelectedTextColor = 0xFF666666;

    private boolean mShouldExpand = false;
    private boolean mTextAllCaps = true;

    /**
     * Space in pixels left in front of the target tab when scrolling, so part of the tab before it
     * stays visible.
     */
    private int mScrollOffset;
    private int mIndicatorHeight;
    private int mUnderlineHeight;
    private int mDividerPadding;
    private int mTabPadding;
    private int mDividerWidth;
    private int mTextSize;
    /**
     * Last value passed to scrollTo by scrollToChild, used to skip repeated calls with the same
     * target.
     */
    private int mLastScrollX = 0;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stretches the tab container to the strip's width when the tabs are narrower, which lets
        // weighted tabs share that width in expand mode.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; without this the indicator, underline and dividers
        // would not be painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        mTabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mTabsContainer);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Sizes are given in dp, and text in sp, then converted to pixels for this display. On a
        // display with a density of 3, the 52 dp scroll offset becomes 156 px.
        mScrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, dm);
        mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, dm);
        mUnderlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm);
        mDividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
        mTabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, dm);
        mDividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
        mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, dm);

        mRectPaint = new Paint();
        mRectPaint.setAntiAlias(true);
        mRectPaint.setStyle(Paint.Style.FILL);

        mDividerPaint = new Paint();
        mDividerPaint.setAntiAlias(true);
        mDividerPaint.setStrokeWidth(mDividerWidth);
    }

    /**
     * Links the strip to the pager. With listenToPager false the strip does not register itself;
     * the caller forwards the pager's page events to it (TabsFragmentPagerAdapter does).
     */
    public void setViewPager(ViewPager pager, boolean listenToPager) {
        mPager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        if (listenToPager) {
            pager.addOnPageChangeListener(this);
        }
        // Rebuilds the tabs at once, so the adapter's titles must be ready when the pager is
        // linked.
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    /**
     * Rebuilds the tabs from the adapter's page titles.
     */
    public void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        mTabCount = mPager.getAdapter().getCount();
        for (int i = 0; i < mTabCount; i++) {
            CharSequence title = mPager.getAdapter().getPageTitle(i);
            addTextTab(i, title == null ? "" : title.toString());
        }
        // Both positions start at the pager's current item, so the indicator and the text colours
        // agree before any page event arrives.
        mCurrentPosition = mSelectedPosition = mPager.getCurrentItem();
        updateTabStyles();
        // Posted because new tabs have no left positions until they are laid out, and scrolling
        // right away would use zeroes.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToChild(mCurrentPosition, 0);
            }
        });
    }

    private void addTextTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap only changes the pager. The strip itself updates from the page events
                // that follow, so those events must reach it.
                mPager.setCurrentItem(position);
            }
        });
        tab.setPadding(mTabPadding, 0, mTabPadding, 0);
        // In expand mode each tab gets zero width and weight 1, so all tabs share the strip's
        // width equally. Otherwise each tab is as wide as its text plus mTabPadding on both sides.
        LinearLayout.LayoutParams params = mShouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        mTabsContainer.addView(tab, position, params);
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabCount; i++) {
            View v = mTabsContainer.getChildAt(i);
            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                // mTextSize is already in pixels, so COMPLEX_UNIT_PX avoids scaling it a second
                // time.
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
                tab.setTextColor(i == mSelectedPosition ? mSelectedTextColor : mTextColor);
                tab.setAllCaps(mTextAllCaps);
            }
        }
    }

    private void scrollToChild(int position, int offset) {
        // Does nothing with no tabs or a position that has no tab, for example a scroll event that
        // arrives before the tabs are rebuilt.
        if (mTabCount == 0 || mTabsContainer.getChildAt(position) == null) {
            return;
        }
        int newScrollX = mTabsContainer.getChildAt(position).getLeft() + offset;
        // Only position 0 with no offset scrolls to exactly the first tab's left edge; every other
        // target is pulled back by mScrollOffset. Example: tab 2 with its left at 400 px and a 156
        // px offset scrolls to 244.
        if (position > 0 || offset > 0) {
            newScrollX -= mScrollOffset;
        }
        if (newScrollX != mLastScrollX) {
            mLastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || mTabCount == 0) {
            return;
        }
        final int height = getHeight();

        // Indicator under the current tab, moving towards the next one while the pager scrolls.
        mRectPaint.setColor(mIndicatorColor);
        View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
        if (currentTab != null) {
            float lineLeft = currentTab.getLeft();
            float lineRight = currentTab.getRight();
            View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
            // The line's edges blend the current and next tab's edges linearly by the offset.
            // Example: current tab from 0 to 100, next from 100 to 220 and offset 0.25 give a line
            // from 25 to 130.
            if (mCurrentPositionOffset > 0f && nextTab != null) {
                lineLeft = mCurrentPositionOffset * nextTab.getLeft() + (1f - mCurrentPositionOffset) * lineLeft;
                lineRight = mCurrentPositionOffset * nextTab.getRight() + (1f - mCurrentPositionOffset) * lineRight;
            }
            canvas.drawRect(lineLeft, height - mIndicatorHeight, lineRight, height, mRectPaint);
        }

        mRectPaint.setColor(mUnderlineColor);
        // The underline spans the whole tab container, which can be wider than the visible strip.
        canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mRectPaint);

        mDividerPaint.setColor(mDividerColor);
        // Draws one divider at the right edge of every tab except the last, inset by
        // mDividerPadding at top and bottom.
        for (int i = 0; i < mTabCount - 1; i++) {
            View tab = mTabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), mDividerPadding, tab.getRight(), height - mDividerPadding, mDividerPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPosition = position;
        mCurrentPositionOffset = positionOffset;
        if (mTabsContainer.getChildAt(position) != null) {
            // The offset becomes pixels of the current tab's width, so the strip scrolls in step
            // with the pager. Half way past a 200 px tab adds 100 px.
            scrollToChild(position, (int) (positionOffset * mTabsContainer.getChildAt(position).getWidth()));
        }
        invalidate();
        if (mDelegatePageListener != null) {
            mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE && mPager != null) {
            // When the pager settles, the scroll snaps to the current item's tab with no offset,
            // dropping any partial offset from the last scroll event.
            scrollToChild(mPager.getCurrentItem(), 0);
        }
        if (mDelegatePageListener != null) {
            mDelegatePageListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mSelectedPosition = position;
        // Only the text colours change here; the indicator follows onPageScrolled.
        updateTabStyles();
        if (mDelegatePageListener != null) {
            mDelegatePageListener.onPageSelected(position);
        }
    }

    public void setIndicatorColorResource(int resId) {
        mIndicatorColor = getResources().getColor(resId);
        invalidate();
    }

    public void setIndicatorHeight(int indicatorLineHeightPx) {
        mIndicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    public void setUnderlineColorResource(int resId) {
        mUnderlineColor = getResources().getColor(resId);
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        mUnderlineHeight = underlineHeightPx;
        invalidate();
    }

    public void setDividerColorResource(int resId) {
        mDividerColor = getResources().getColor(resId);
        invalidate();
    }

    public void setShouldExpand(boolean shouldExpand) {
        mShouldExpand = shouldExpand;
        // Layout params are chosen when tabs are created, so the tabs have to be rebuilt. That
        // happens only once a pager with an adapter is set; otherwise the flag waits for
        // setViewPager.
        if (mPager != null && mPager.getAdapter() != null) {
            notifyDataSetChanged();
        }
    }

    public void setAllCaps(boolean textAllCaps) {
        // Restyles the existing tabs in place. Tabs built later get the same style through
        // updateTabStyles in notifyDataSetChanged.
        mTextAllCaps = textAllCaps;
        updateTabStyles();
    }

    public void setTextSize(int textSizePx) {
        mTextSize = textSizePx;
        updateTabStyles();
    }

    public void setTextColorResource(int resId) {
        mTextColor = getResources().getColor(resId);
        updateTabStyles();
    }

    public void setSelectedTextColor(int textColor) {
        mSelectedTextColor = textColor;
        updateTabStyles();
    }
}
