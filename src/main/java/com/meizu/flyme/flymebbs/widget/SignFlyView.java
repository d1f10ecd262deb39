/*
 * Draws a single coin drawable centred in its own bounds and flies the whole view from a start
 * point to an end point along a quadratic curve. startAnimation places the view and starts the 677
 * ms translation. Alongside it runs a 150 ms grow-in of the drawn coin and an 83 ms fade-out
 * delayed by 594 ms, so the fade ends together with the flight. The translation's update listener
 * notifies OnCoinChangeListener once per flight after 300 ms of play time, guarded by
 * mIsChangeCoin, which the end listener clears for the next run. mScaleSize is the state shared
 * between the scale animator and onDraw.
 */
package com.meizu.flyme.flymebbs.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import com.meizu.common.interpolator.PathInterpolatorCompat;
import com.meizu.flyme.flymebbs.R;

public class SignFlyView extends View {

    private static final String TAG = "SignFlyView";
    /**
     * Coin image loaded once in init; onMeasure and onDraw both tolerate it being null, measuring
     * as 0 by 0 and drawing nothing.
     */
    private Drawable mMoneyDrawble;
    /**
     * Intrinsic coin size cached by onMeasure and read by onDraw, so a draw before the first
     * measure would use 0.
     */
    private float mMoneyWidth;
    private float mMoneyHeight;
    private int mSdkApi;
    private Interpolator mScaleInterpolator, mFadeInterpolator, mTrasitionInterpolator;
    /**
     * Set by the first update at or past 300 ms of play time, so the listener is told only once
     * per flight; cleared in onAnimationEnd.
     */
    private boolean mIsChangeCoin = false;
    private OnCoinChangeListener mOnCoinChangelistener;
    /**
     * Multiplier on the intrinsic size in onDraw; it starts at 1, so the coin draws at full size
     * until the scale animation runs.
     */
    private float mScaleSize = 1.0f;

    public SignFlyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SignFlyView(Context context) {
        this(context, null);
    }

    public SignFlyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void init() {
        mMoneyDrawble = getResources().getDrawable(R.drawable.coin1);
        mSdkApi = Build.VERSION.SDK_INT;
        // API 21 and above get the platform PathInterpolator; older devices get the compat class
        // built from the same four cubic control values, so the timing curves match on both.
        if (mSdkApi >= Build.VERSION_CODES.LOLLIPOP) {
            mScaleInterpolator = new PathInterpolator(0.33f, 0.0f, 0.3f, 1f);
            mFadeInterpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1f);
            mTrasitionInterpolator = new PathInterpolator(0.16f, 0.0f, 0.25f, 1f);
        } else {
            mScaleInterpolator = new PathInterpolatorCompat(0.33f, 0.0f, 0.3f, 1f);
            mFadeInterpolator = new PathInterpolatorCompat(0.33f, 0.0f, 0.67f, 1f);
            mTrasitionInterpolator = new PathInterpolatorCompat(0.16f, 0.0f, 0.25f, 1f);
        }
    }

    /**
     * Asks for exactly the coin's intrinsic size and lets resolveSizeAndState clamp it to the
     * parent's spec; a null drawable asks for 0.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mMoneyHeight = mMoneyDrawble == null ? 0 : mMoneyDrawble
                .getIntrinsicHeight();
        mMoneyWidth = mMoneyDrawble == null ? 0 : mMoneyDrawble
                .getIntrinsicWidth();
        setMeasuredDimension(resolveSizeAndState((int) mMoneyWidth,
                        widthMeasureSpec, 0),
                resolveSizeAndState((int) mMoneyHeight,
                        heightMeasureSpec, 0));
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The width is divided as an integer before conversion to float, so an odd width rounds
        // the centre down, e.g. 41 gives 20.
        float cx = getWidth()/2;
        float cy = getHeight()/2;
        if (mMoneyDrawble != null) {
            // Bounds are the intrinsic size times mScaleSize, centred on the view; a 40 by 40 coin
            // in a 40 by 40 view with mScaleSize 0.5 has cx 20 and bounds from 10 to 30 on each
            // axis.
            mMoneyDrawble.setBounds((int) (cx - mMoneyWidth * mScaleSize/2),
                    (int) (cy - mMoneyHeight * mScaleSize/2),
                    (int) (cx + mMoneyWidth * mScaleSize/2),
                    (int) (cy + mMoneyHeight * mScaleSize/2));
            mMoneyDrawble.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * setX and setY place the view's left-top corner, not its centre, at the given parent
     * coordinates.
     */
    public void showAtLocation(float x, float y) {
        setX(x);
        setY(y);
        setVisibility(View.VISIBLE);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void startAnimation(float fromX, float fromY, float toX, float toY) {
        // The view must be visible at the start point before the flight begins, since the first
        // update moves it from there.
        showAtLocation(fromX, fromY);
        startAnimationCompat(this, fromX, fromY, toX, toY);
        // Restores full opacity in case an earlier run's fade left the view at alpha 0; the fade
        // only begins after its delay.
        setAlpha(1f);
        ObjectAnimator fadeoutAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
        fadeoutAnimator.setInterpolator(mFadeInterpolator);
        // Delay 594 plus duration 83 equals the 677 ms of the flight, so the coin vanishes just as
        // it arrives.
        fadeoutAnimator.setDuration(83);
        fadeoutAnimator.setStartDelay(594);

        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0.5f, 1.0f);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // getAnimatedFraction returns the interpolated progress from 0 to 1, so the coin
                // is drawn growing from nothing to full size over 150 ms; invalidate is needed
                // because mScaleSize is only read in onDraw.
                float value = (float) animation.getAnimatedFraction();
                setScaleSize(value);
                invalidate();
            }
        });
        scaleAnimator.setDuration(150);
        scaleAnimator.setInterpolator(mScaleInterpolator);

        AnimatorSet totalAnimator = new AnimatorSet();
        // Scale and fade start together. The translation was started separately above, so this set
        // neither includes nor waits for it.
        totalAnimator.play(scaleAnimator).with(fadeoutAnimator);
        totalAnimator.start();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startAnimOnHeighVersion(float fromX, float fromY, float toX, float toY) {
        // Animates the x and y properties together along the Path from initCubic, the same curve
        // that MyTypeEvaluator computes.
        ObjectAnimator animatorTransition = ObjectAnimator.ofFloat(this, "x", "y", initCubic(fromX, fromY, toX, toY));
        animatorTransition.setInterpolator(mTrasitionInterpolator);
        animatorTransition.setDuration(677);
        animatorTransition.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentTime = (int) animation.getCurrentPlayTime();
                if (currentTime >= 300 && !mIsChangeCoin) { // notify the coin change once, partway through the flight
                    mIsChangeCoin = true;
                    if (mOnCoinChangelistener != null) {
                        mOnCoinChangelistener.onCoinChange();
                    }
                }
            }
        });
        animatorTransition.addListener(new Animator.AnimatorListener() {         //当动画结束的时候，把控制恢复到原始状态
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsChangeCoin = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorTransition.start();
    }

    private void startAnimationCompat(final View view, float fromX, float fromY, float toX, float toY) {
        // The evaluator's control point is (fromX, toY), so the coin starts out moving vertically
        // and bends to arrive moving horizontally.
        ValueAnimator tranAnimation = ValueAnimator.ofObject(new MyTypeEvaluator(fromX, toY),
                new Point(fromX, fromY), new Point(toX, toY));
        tranAnimation.setDuration(677);
        tranAnimation.setInterpolator(mTrasitionInterpolator);
        tranAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each update yields a new Point from MyTypeEvaluator, applied directly as the
                // view's left-top position.
                Point point = (Point) animation.getAnimatedValue();
                view.setX(point.x);
                view.setY(point.y);
                int currentTime = (int) animation.getCurrentPlayTime();
                if (currentTime >= 300 && !mIsChangeCoin) { // notify the coin change once, partway through the flight
                    mIsChangeCoin = true;
                    if (mOnCoinChangelistener != null) {
                        mOnCoinChangelistener.onCoinChange();
                    }
                }
            }
        });
        tranAnimation.addListener(new Animator.AnimatorListener() {         //当动画结束的时候，把控制恢复到原始状态
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsChangeCoin = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        tranAnimation.start();
    }

    /**
     * Builds a quadratic Bezier path with its control point at (startX, endY), matching the curve
     * in MyTypeEvaluator.
     */
    private Path initCubic(float startX, float startY, float endX, float endY) {
        Path path = new Path();
        path.moveTo(startX, startY);
        path.quadTo(startX, endY, endX, endY);
        return path;
    }

    private void setScaleSize(float value) {
        mScaleSize = value;
    }

    /**
     * Mutable pair of float coordinates used as the animated value of the translation.
     */
    class Point {
        public float x;
        public float y;

        public Point() {
        }

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Evaluates a quadratic Bezier between the start and end values, using a fixed control point
     * given at construction.
     */
    class MyTypeEvaluator implements TypeEvaluator<Point> {

        private float x;
        private float y;

        public MyTypeEvaluator(float x, float y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public Point evaluate(float fraction, Point startValue, Point endValue) {
            // Computes (1-t)^2 P0 + 2(1-t)t C + t^2 P1; from (0,0) to (100,200) with control
            // (0,200), fraction 0.5 gives x = 0.25*100 = 25 and y = 0.5*200 + 0.25*200 = 150.
            float oneMinusT = 1 - fraction;
            Point point = new Point();
            Point control = new Point(x, y);
            point.x = oneMinusT * oneMinusT * (startValue.x) + 2 * oneMinusT * fraction * (control.x) + fraction * fraction * (endValue.x);
            point.y = oneMinusT * oneMinusT * (startValue.y) + 2 * oneMinusT * fraction * (control.y) + fraction * fraction * (endValue.y);
            return point;
        }
    }

    /**
     * Receives one call per flight, once the translation has played for 300 ms.
     */
    public interface OnCoinChangeListener{
        public void onCoinChange();
    }

    /**
     * Stores the listener read by the translation updates; passing null turns notification off.
     */
    public void setmOnCoinChangelistener(OnCoinChangeListener listener) {
        this.mOnCoinChangelistener = listener;
    }
}
