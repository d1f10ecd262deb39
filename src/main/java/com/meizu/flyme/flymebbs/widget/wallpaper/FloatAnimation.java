package com.meizu.flyme.flymebbs.widget.wallpaper;

import android.os.SystemClock;
import android.view.animation.Interpolator;

/**
 * A value that runs from one float to another over a time, advanced by calculate(now) on each
 * frame and read with get().
 */
public class FloatAnimation {

    private final float mFrom;
    private final float mTo;
    private final int mDuration;
    private Interpolator mInterpolator;
    private long mStartTime = -1;
    private float mCurrent;

    public FloatAnimation(float from, float to, int duration) {
        mFrom = from;
        mTo = to;
        mDuration = duration;
        mCurrent = from;
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void start() {
        mStartTime = SystemClock.uptimeMillis();
        mCurrent = mFrom;
    }

    /**
     * Ends the animation where it is now.
     */
    public void forceStop() {
        mStartTime = -1;
    }

    /**
     * Moves the value to where it is at time now (uptime ms). Returns true while the animation
     * still runs, so another frame is needed.
     */
    public boolean calculate(long now) {
        if (mStartTime < 0) {
            return false;
        }
        float progress = mDuration <= 0 ? 1f : Math.min(1f, Math.max(0f, (now - mStartTime) / (float) mDuration));
        float value = mInterpolator != null ? mInterpolator.getInterpolation(progress) : progress;
        mCurrent = mFrom + (mTo - mFrom) * value;
        if (progress >= 1f) {
            mStartTime = -1;
            return false;
        }
        return true;
    }

    public float get() {
        return mCurrent;
    }
}
