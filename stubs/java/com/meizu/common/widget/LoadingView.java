// Stand-in for the maker's SDK class com.meizu.common.widget.LoadingView, written from the app's callers.
package com.meizu.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinning progress bar, centred in its bounds.
 */
public class LoadingView extends FrameLayout {

    private final ProgressBar mProgressBar;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mProgressBar = new ProgressBar(context);
        mProgressBar.setIndeterminate(true);
        addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setBarColor(int color) {
        mProgressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
    }
}
