package com.meizu.flyme.flymebbs.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text label on a pill of one colour (the post list's top and category badges).
 */
public class RoundTextView extends TextView {

    private final GradientDrawable mBackground = new GradientDrawable();

    public RoundTextView(Context context) {
        this(context, null);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mBackground.setShape(GradientDrawable.RECTANGLE);
        setBackground(mBackground);
    }

    public void setColor(int color) {
        mBackground.setColor(color);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Ends as round as the label is high.
        mBackground.setCornerRadius(h / 2f);
    }
}
