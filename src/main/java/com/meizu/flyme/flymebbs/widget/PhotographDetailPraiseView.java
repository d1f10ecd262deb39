package com.meizu.flyme.flymebbs.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.meizu.flyme.flymebbs.R;

/**
 * The praise button on the dark album page. Stages as in PraiseView2: CANCEL shows the pressed
 * image.
 */
public class PhotographDetailPraiseView extends PraiseView2 {

    public PhotographDetailPraiseView(Context context) {
        super(context);
    }

    public PhotographDetailPraiseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotographDetailPraiseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getDefaultPressedResId() {
        return R.drawable.photograph_detail_praise_pressed;
    }

    @Override
    protected int getDefaultNormalResId() {
        return R.drawable.photograph_detail_praise_normal;
    }
}
