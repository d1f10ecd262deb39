package com.meizu.flyme.flymebbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.meizu.flyme.flymebbs.R;

/**
 * The praise button. The stage names what a tap would do next: CANCEL means the item is praised
 * (pressed image), PRAISED means it is not (normal image).
 */
public class PraiseView2 extends ImageView {

    public enum Stage {
        PRAISED,
        CANCEL
    }

    private Stage mStage = Stage.PRAISED;
    private int mPressedResId;
    private int mNormalResId;

    public PraiseView2(Context context) {
        this(context, null);
    }

    public PraiseView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PraiseView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPressedResId = getDefaultPressedResId();
        mNormalResId = getDefaultNormalResId();
        updateBackground();
    }

    protected int getDefaultPressedResId() {
        return R.drawable.praise_view_pressed;
    }

    protected int getDefaultNormalResId() {
        return R.drawable.praise_view_normal;
    }

    /**
     * The images for the praised (CANCEL) and not praised (PRAISED) stages.
     */
    public void setBackgroundResId(int pressedResId, int normalResId) {
        mPressedResId = pressedResId;
        mNormalResId = normalResId;
        updateBackground();
    }

    public Stage getState() {
        return mStage;
    }

    /**
     * Shows the stage with a short pop.
     */
    public void setState(Stage stage) {
        setStateNoAnimation(stage);
        animate().cancel();
        setScaleX(0.6f);
        setScaleY(0.6f);
        animate().scaleX(1f).scaleY(1f).setDuration(250).setInterpolator(new OvershootInterpolator()).start();
    }

    public void setStateNoAnimation(Stage stage) {
        mStage = stage;
        updateBackground();
    }

    private void updateBackground() {
        setBackgroundResource(mStage == Stage.CANCEL ? mPressedResId : mNormalResId);
    }
}
