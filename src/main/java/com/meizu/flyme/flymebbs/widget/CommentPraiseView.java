package com.meizu.flyme.flymebbs.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.meizu.flyme.flymebbs.R;

/**
 * The praise (and, with other images, dispraise) button of a comment row. Stages as in
 * PraiseView2: CANCEL shows the pressed image.
 */
public class CommentPraiseView extends PraiseView2 {

    public CommentPraiseView(Context context) {
        super(context);
    }

    public CommentPraiseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentPraiseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getDefaultPressedResId() {
        return R.drawable.comment_praise_press;
    }

    @Override
    protected int getDefaultNormalResId() {
        return R.drawable.comment_praise_unpress;
    }
}
