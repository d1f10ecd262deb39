// Stand-in for the maker's SDK class com.meizu.common.util.TabScroller, written from the app's callers.
package com.meizu.common.util;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Draws an indicator strip along the bottom of a tab bar, under the current tab, and slides it
 * between tabs as the pager scrolls. The strip is drawn in the bar's overlay.
 */
public class TabScroller {

    private final ViewGroup mTabContainer;
    private final SparseArray<View> mTabViews = new SparseArray<View>();
    private Drawable mIndicator;
    private int mIndicatorHeight;
    private int mPosition;
    private float mOffset;

    public TabScroller(ViewGroup tabContainer) {
        mTabContainer = tabContainer;
        mTabContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateIndicator();
            }
        });
    }

    public void addTabView(int index, View tabView) {
        mTabViews.put(index, tabView);
        updateIndicator();
    }

    public void setTabIndicatorDrawable(Drawable drawable) {
        if (mIndicator != null) {
            mTabContainer.getOverlay().remove(mIndicator);
        }
        mIndicator = drawable;
        if (mIndicator != null) {
            mTabContainer.getOverlay().add(mIndicator);
        }
        updateIndicator();
    }

    public void setTabIndicatorHeight(int height) {
        mIndicatorHeight = height;
        updateIndicator();
    }

    public void setCurrentTab(int index) {
        mPosition = index;
        mOffset = 0f;
        updateIndicator();
    }

    /** Follows a pager: position is the page on the left, offset how far (0..1) toward the next. */
    public void onTabScrolled(int position, float offset) {
        mPosition = position;
        mOffset = offset;
        updateIndicator();
    }

    private void updateIndicator() {
        View tab = mTabViews.get(mPosition);
        if (mIndicator == null || tab == null) {
            return;
        }
        int left = leftInContainer(tab);
        int right = left + tab.getWidth();
        View next = mTabViews.get(mPosition + 1);
        if (next != null && mOffset > 0f) {
            int nextLeft = leftInContainer(next);
            left = (int) (left + (nextLeft - left) * mOffset);
            right = (int) (right + (nextLeft + next.getWidth() - right) * mOffset);
        }
        int bottom = mTabContainer.getHeight();
        int height = mIndicatorHeight > 0 ? mIndicatorHeight : mIndicator.getIntrinsicHeight();
        mIndicator.setBounds(left, bottom - Math.max(height, 0), right, bottom);
        mTabContainer.invalidate();
    }

    private int leftInContainer(View view) {
        int left = view.getLeft();
        ViewParent parent = view.getParent();
        while (parent instanceof View && parent != mTabContainer) {
            left += ((View) parent).getLeft();
            parent = parent.getParent();
        }
        return left;
    }
}
