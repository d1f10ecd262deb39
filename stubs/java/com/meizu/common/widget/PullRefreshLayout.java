// Stand-in for the maker's SDK class com.meizu.common.widget.PullRefreshLayout, written from the app's callers.
package com.meizu.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Holds one scrolling child. When the child is at its top, a downward drag pulls it down and shows
 * a ring and a prompt; released past the trigger height it stays there and the listener is told to
 * fetch data, until stopRefresh() lets it go back.
 */
public class PullRefreshLayout extends FrameLayout {

    public interface PullRefreshGetData {
        void startGetData();
    }

    private static final float DRAG_RATE = 0.5f;
    private static final int TRIGGER_DP = 64;
    private static final String PROMPT_PULL = "Pull to refresh";
    private static final String PROMPT_RELEASE = "Release to refresh";
    private static final String PROMPT_REFRESHING = "Refreshing...";

    private final LinearLayout mHeader;
    private final ProgressBar mRing;
    private final TextView mPrompt;
    private final int mTouchSlop;
    private final int mTriggerHeight;

    private PullRefreshGetData mPullGetDataListener;
    private ValueAnimator mAnimator;
    private boolean mEnablePull = true;
    private boolean mRefreshing;
    private boolean mBeingDragged;
    private float mInitialY;
    private int mPullDistance;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = context.getResources().getDisplayMetrics().density;
        mTriggerHeight = (int) (TRIGGER_DP * density);

        mHeader = new LinearLayout(context);
        mHeader.setOrientation(LinearLayout.HORIZONTAL);
        mHeader.setGravity(Gravity.CENTER);
        mRing = new ProgressBar(context);
        mRing.setIndeterminate(true);
        int ringSize = (int) (24 * density);
        mHeader.addView(mRing, new LinearLayout.LayoutParams(ringSize, ringSize));
        mPrompt = new TextView(context);
        mPrompt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mPrompt.setTextColor(0x99000000);
        mPrompt.setText(PROMPT_PULL);
        LinearLayout.LayoutParams promptLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        promptLp.leftMargin = (int) (8 * density);
        mHeader.addView(mPrompt, promptLp);
        mHeader.setVisibility(INVISIBLE);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, mTriggerHeight, Gravity.TOP));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHeader.bringToFront();
    }

    /** Moves the ring and prompt down by this many pixels, below a header that covers the top. */
    public void setOffset(int offset) {
        LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
        lp.topMargin = offset;
        mHeader.setLayoutParams(lp);
    }

    public void setEnablePull(boolean enable) {
        mEnablePull = enable;
        if (!enable) {
            mBeingDragged = false;
        }
    }

    public void setPromptTextColor(int color) {
        mPrompt.setTextColor(color);
    }

    public void setRingColor(int color) {
        mRing.setIndeterminateTintList(ColorStateList.valueOf(color));
    }

    public void setPullGetDataListener(PullRefreshGetData listener) {
        mPullGetDataListener = listener;
    }

    /** Ends a refresh: the child slides back to the top and the ring hides. */
    public void stopRefresh() {
        mRefreshing = false;
        mBeingDragged = false;
        animateTo(0);
    }

    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeader) {
                return child;
            }
        }
        return null;
    }

    private boolean canPull() {
        View target = getTarget();
        return isEnabled() && mEnablePull && !mRefreshing && target != null
                && !target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - mInitialY > mTouchSlop) {
                    mBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mBeingDragged) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setPullDistance((int) Math.max(0, (ev.getY() - mInitialY - mTouchSlop) * DRAG_RATE));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                if (mPullDistance >= mTriggerHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startRefresh();
                } else {
                    animateTo(0);
                }
                return true;
        }
        return true;
    }

    private void startRefresh() {
        mRefreshing = true;
        mPrompt.setText(PROMPT_REFRESHING);
        animateTo(mTriggerHeight);
        if (mPullGetDataListener != null) {
            mPullGetDataListener.startGetData();
        }
    }

    private void animateTo(int distance) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (mPullDistance == distance) {
            setPullDistance(distance);
            return;
        }
        mAnimator = ValueAnimator.ofInt(mPullDistance, distance);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPullDistance((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void setPullDistance(int distance) {
        mPullDistance = distance;
        View target = getTarget();
        if (target != null) {
            target.setTranslationY(distance);
        }
        if (!mRefreshing) {
            mPrompt.setText(distance >= mTriggerHeight ? PROMPT_RELEASE : PROMPT_PULL);
        }
        mHeader.setVisibility(distance > 0 || mRefreshing ? VISIBLE : INVISIBLE);
        mHeader.setAlpha(Math.min(1f, distance / (float) mTriggerHeight));
    }
}
