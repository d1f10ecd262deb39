/*
 * Shows a label followed by a coin count and, on startAnimation, draws a "+N" marker after the
 * text that rises while fading in and out as the count climbs by N. init reads the amount, color
 * and size from styled attributes and captures the view's text as the label. onMeasure works out
 * the marker's baseline and reserves width and height for the marker and its rise. The animators
 * update the rise and alpha fields and set the text, and onDraw paints the marker from them.
 */
package com.meizu.flyme.flymebbs.widget;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.TextView;

import com.meizu.flyme.flymebbs.R;

public class IncreaseCoinView extends TextView {
    private static final String TAG = "IncreaseCoinView";
    /**
     * The marker rises this many pixels, and onMeasure reserves height above the text for the
     * rise.
     */
    private static final int MAX_MOVEUP_DISTANCE = 30;
    /**
     * The label text captured in init; the displayed text is always this label, a space and a
     * number.
     */
    private String mText = "";
    private String mTextNumber = "";
    private String mTextUpNumber = "";
    private int mAddTextNumber = 0;
    private Paint mTextPaint;
    private int mAddNumberColor = Color.BLACK;
    private int mCoinNumber = 0;
    private int mAddNumberSize = 0;
    private int mMoveUpValue = 0;
    private float mHorizontalTextOffset = 0;
    /**
     * The marker's opacity from 0 to 1; onDraw scales it to an alpha of 0 to 255.
     */
    private float mRate = 0;
    private Interpolator mFadeInterpolator;
    private Interpolator mMoveUpInterpolator;

    /**
     * Computed in onMeasure and read by onDraw, so nothing is drawn in the right place until the
     * first measure.
     */
    float textHeight, verticalTextOffset, drawtextHeight, drawverticalTextOffset, baseline;

    public IncreaseCoinView(Context context) {
        this(context, null);
    }

    public IncreaseCoinView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IncreaseCoinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IncreaseCoinView,
                defStyleAttr, R.style.IncreaseCoinView);

        // Attribute indices within R.styleable.IncreaseCoinView
        mAddTextNumber = typedArray.getInteger(1, 10);
        mAddNumberColor = typedArray.getColor(2, Color.BLACK);
        mAddNumberSize = (int) typedArray.getDimension(0, 36.0f);

        typedArray.recycle();

        // Bottom gravity keeps the main text at the bottom, so the extra height reserved in
        // onMeasure lies above it, where the marker rises.
        setGravity(Gravity.BOTTOM);
        mTextUpNumber = "+" + mAddTextNumber;
        mTextPaint = new Paint();
        mTextPaint.setColor(mAddNumberColor);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(mAddNumberSize);
        // PathInterpolator requires API 21, so older devices get an accelerating curve instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mFadeInterpolator = new PathInterpolator(0.33f, 0f, 0.4f, 1f);
            mMoveUpInterpolator = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
        } else {
            mFadeInterpolator = new AccelerateInterpolator();
            mMoveUpInterpolator = new AccelerateInterpolator();
        }

        // Read after the superclass has applied the XML text, so the label comes from the layout.
        mText = getText().toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        textHeight = getPaint().descent() - getPaint().ascent();
        verticalTextOffset = textHeight / 2 - getPaint().descent();
        drawtextHeight = mTextPaint.descent() - mTextPaint.ascent();
        drawverticalTextOffset = drawtextHeight / 2 - mTextPaint.descent();
        // Shifts the main text's baseline so the marker's vertical center matches the main text's
        // center even when the two text sizes differ.
        baseline = getBaseline() - verticalTextOffset + drawverticalTextOffset;

        // Extra height so the rising marker stays inside the view. For example, a main text 50px
        // tall and a marker 40px tall give 30 - (50 - 40) / 2 = 25px.
        int moveupoffset = (int) (MAX_MOVEUP_DISTANCE - (textHeight - drawtextHeight) / 2);

        if (getText() != null) {
            mHorizontalTextOffset = getPaint().measureText(getText().toString()) / 2;
        }

        float textHeight = getPaint().descent() - getPaint().ascent();
        // The width is the full current text plus horizontal padding plus the marker width,
        // because the marker is drawn right after the text.
        int measuredWidth = (int) (mHorizontalTextOffset * 2) + getPaddingLeft() + getPaddingRight() +
                (int) mTextPaint.measureText(mTextUpNumber);
        // The height is set directly and is not fitted to heightMeasureSpec, unlike the width.
        int measuredHeight =  (int) (textHeight) + getPaddingBottom() + getPaddingTop() + moveupoffset;
        setMeasuredDimension(resolveSizeAndState(measuredWidth, widthMeasureSpec, 0),
                measuredHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldwidth, int oldheight) {
        super.onSizeChanged(w, h, oldwidth, oldheight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mTextPaint.setAlpha((int) (mRate* 255));
        // The x position is the left padding plus the full text width, and the y position moves up
        // by mMoveUpValue pixels from the computed baseline.
        canvas.drawText(mTextUpNumber, mHorizontalTextOffset * 2+getPaddingLeft(),
                baseline - mMoveUpValue,
                mTextPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void startAnimation() {
        // Over 450ms this animator moves the marker up 0 to 30px and counts the displayed number
        // up from mCoinNumber.
        ValueAnimator va = ValueAnimator.ofInt(0, MAX_MOVEUP_DISTANCE);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                final int animatedValue = (int) animator.getAnimatedValue();
                float rate = animator.getAnimatedFraction();
                setMoveValue(animatedValue);
                // With mCoinNumber 100, an amount of 10 and a fraction of 0.5, the text reads
                // "label 105". Only the text changes; mCoinNumber keeps its value.
                mTextNumber = mText + " " + (int) (rate * mAddTextNumber + (float) mCoinNumber);
                setText(mTextNumber);
                IncreaseCoinView.this.invalidate();
            }
        });
        va.setDuration(450);
        va.setInterpolator(mMoveUpInterpolator);

        // Fades in over 150ms, then plays once in reverse to fade out, so the marker is visible
        // for 300ms and is gone during the last 150ms of the rise.
        ValueAnimator pa = ValueAnimator.ofFloat(0, 1);
        pa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float rate = animator.getAnimatedFraction();
                setRate(rate);
                IncreaseCoinView.this.invalidate();
            }
        });
        pa.setInterpolator(mFadeInterpolator);
        pa.setDuration(150);
        pa.setRepeatCount(1);
        pa.setRepeatMode(ValueAnimator.REVERSE);


        AnimatorSet set = new AnimatorSet();
        // The two animators start together, so the fade and the rise share a start time.
        set.play(pa).with(va);
        set.start();

    }


    private void setMoveValue(int moveValue) {
        this.mMoveUpValue = moveValue;
    }

    private void setRate(float rate) {
        mRate = rate;
    }


    public int getCoinNumber() {
        return mCoinNumber;
    }

    /**
     * Shows the new count right away with no animation and sets the base that startAnimation
     * counts up from.
     */
    public void setCoinNumber(int coinNumber) {
        mCoinNumber = coinNumber;
        mTextNumber = mText + " " + mCoinNumber;
        setText(mTextNumber);

    }

    public int getAddTextNumber() {
        return mAddTextNumber;
    }

    public void setAddTextNumber(int addTextNumber) {
        // Only the marker text and the count step change here; the measured width is not
        // recomputed by this call.
        mTextUpNumber = "+" + addTextNumber;
        mAddTextNumber = addTextNumber;
    }

}
