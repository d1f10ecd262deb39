/*
 * Keeps a running total of the heights of the items that have scrolled off the top, and from it an
 * overall scroll offset. Each onScrollChanged stores the heights of the laid out children by
 * adapter position. It then updates that total from how far the first visible position moved, and
 * adds how far the first child sits above the top padding. The result goes to the callbacks
 * together with the touch flags set by onInterceptTouchEvent and onTouchEvent. Its change from the
 * last report gives the ScrollState passed on finger up or cancel.
 */
package com.meizu.flyme.flymebbs.widget.observableView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import flyme.support.v7.widget.MzRecyclerView;

/**
 * A RecyclerView that works out its vertical scroll offset from the heights of the children it
 * has laid out and reports it, with the touch state, to ObservableScrollViewCallbacks.
 */
public class ObservableRecyclerView extends MzRecyclerView implements Scrollable {

    private int mPrevFirstVisiblePosition;
    /**
     * Height of the previous first visible child; -1 until one has been measured.
     */
    private int mPrevFirstVisibleChildHeight = -1;
    /**
     * Summed heights of all positions above the previous first visible one.
     */
    private int mPrevScrolledChildrenHeight;
    private int mPrevScrollY;
    private int mScrollY;
    // Height of each adapter position seen so far.
    private SparseIntArray mChildrenHeights = new SparseIntArray();

    private ObservableScrollViewCallbacks mCallbacks;
    private ScrollState mScrollState;
    private boolean mFirstScroll;
    private boolean mDragging;
    private ViewGroup mTouchInterceptionViewGroup;
    private float mLastMotionY;

    public ObservableRecyclerView(Context context) {
        super(context);
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        dispatchScroll();
    }

    private void dispatchScroll() {
        // Without callbacks nothing is computed, so getCurrentScrollY keeps its last value.
        if (mCallbacks == null || getChildCount() == 0) {
            return;
        }
        int firstVisiblePosition = getChildAdapterPosition(getChildAt(0));
        if (firstVisiblePosition == NO_POSITION) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = getChildAdapterPosition(child);
            // Children with no adapter position are not stored. Entries for a position are
            // overwritten each time it is laid out again.
            if (position != NO_POSITION) {
                mChildrenHeights.put(position, child.getHeight());
            }
        }

        View firstVisibleChild = getChildAt(0);
        if (mPrevFirstVisiblePosition < firstVisiblePosition) {
            // Scrolled down: add the heights of the positions that left the top.
            int skippedChildrenHeight = 0;
            // A skipped position uses its stored height, or the new first child's height if none
            // was stored. Example: with items of 100 px, a jump of the first visible position from
            // 0 to 3 adds 100 for position 0 plus 200 for positions 1 and 2, making the total 300.
            if (firstVisiblePosition - mPrevFirstVisiblePosition != 1) {
                for (int i = firstVisiblePosition - 1; i > mPrevFirstVisiblePosition; i--) {
                    skippedChildrenHeight += mChildrenHeights.get(i, firstVisibleChild.getHeight());
                }
            }
            mPrevScrolledChildrenHeight += mPrevFirstVisibleChildHeight + skippedChildrenHeight;
            mPrevFirstVisibleChildHeight = firstVisibleChild.getHeight();
        } else if (firstVisiblePosition < mPrevFirstVisiblePosition) {
            // Scrolled up: take away the heights of the positions that came back.
            int skippedChildrenHeight = 0;
            // Example: going back from 3 to 1 subtracts position 1's height plus the stored 100
            // for position 2, so a total of 300 becomes 100.
            if (mPrevFirstVisiblePosition - firstVisiblePosition != 1) {
                for (int i = mPrevFirstVisiblePosition - 1; i > firstVisiblePosition; i--) {
                    skippedChildrenHeight += mChildrenHeights.get(i, firstVisibleChild.getHeight());
                }
            }
            mPrevScrolledChildrenHeight -= firstVisibleChild.getHeight() + skippedChildrenHeight;
            mPrevFirstVisibleChildHeight = firstVisibleChild.getHeight();
        } else if (firstVisiblePosition == 0) {
            mPrevFirstVisibleChildHeight = firstVisibleChild.getHeight();
            mPrevScrolledChildrenHeight = 0;
        }
        if (mPrevFirstVisibleChildHeight < 0) {
            mPrevFirstVisibleChildHeight = 0;
        }
        // Example: a total of 300 with the first child's top at -40 and no padding gives a scroll
        // of 340.
        mScrollY = mPrevScrolledChildrenHeight - firstVisibleChild.getTop() + getPaddingTop();
        mPrevFirstVisiblePosition = firstVisiblePosition;

        mCallbacks.onScrollChanged(mScrollY, mFirstScroll, mDragging);
        // The first-scroll flag goes out with only the first report after a touch-down.
        if (mFirstScroll) {
            mFirstScroll = false;
        }

        // UP means the offset grew, so the content moved up. DOWN is the reverse, and STOP means
        // it did not change.
        if (mPrevScrollY < mScrollY) {
            mScrollState = ScrollState.UP;
        } else if (mScrollY < mPrevScrollY) {
            mScrollState = ScrollState.DOWN;
        } else {
            mScrollState = ScrollState.STOP;
        }
        mPrevScrollY = mScrollY;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A touch-down starts a gesture only when callbacks are set. It flags the next scroll
        // report as the first, and dragging holds until up or cancel.
        if (mCallbacks != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mFirstScroll = mDragging = true;
            mLastMotionY = ev.getY();
            mCallbacks.onDownMotionEvent();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // At the top and pulled further down: the interception group may take the gesture.
                if (mTouchInterceptionViewGroup != null && getCurrentScrollY() == 0
                        && ev.getY() > mLastMotionY && getParent() != null) {
                    // This allows every ancestor to intercept again, not only
                    // mTouchInterceptionViewGroup, whose non-null value merely enables the check.
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                mLastMotionY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mCallbacks != null) {
                    mDragging = false;
                    // Passes the direction of the latest scroll report, which is null if no report
                    // has been made yet.
                    mCallbacks.onUpOrCancelMotionEvent(mScrollState);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        mCallbacks = listener;
    }

    @Override
    public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
        mTouchInterceptionViewGroup = viewGroup;
    }

    @Override
    public int getCurrentScrollY() {
        return mScrollY;
    }
}
