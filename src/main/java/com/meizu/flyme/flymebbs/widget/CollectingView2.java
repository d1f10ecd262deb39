package com.meizu.flyme.flymebbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.meizu.flyme.flymebbs.R;

/**
 * The collect button. The stage names what a tap would do next: CANCEL means the post is
 * collected (pressed image), COLLECTED means it is not (normal image).
 */
public class CollectingView2 extends ImageView {

    public enum Stage {
        COLLECTED,
        CANCEL
    }

    private Stage mStage = Stage.COLLECTED;

    public CollectingView2(Context context) {
        this(context, null);
    }

    public CollectingView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollectingView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateBackground();
    }

    public Stage getState() {
        return mStage;
    }

    /**
     * Shows the stage with a short pop.
     */
    public void setState(Stage stage) {
        mStage = stage;
        updateBackground();
        animate().cancel();
        setScaleX(0.6f);
        setScaleY(0.6f);
        animate().scaleX(1f).scaleY(1f).setDuration(250).setInterpolator(new OvershootInterpolator()).start();
    }

    private void updateBackground() {
        setBackgroundResource(mStage == Stage.CANCEL ? R.drawable.collecting_view_pressed : R.drawable.collecting_view_normal);
    }
}
