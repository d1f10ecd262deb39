package com.meizu.flyme.flymebbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.meizu.common.util.TabScroller;

/**
 * The tab bar of the main screen's action bar. Its TabScroller draws the indicator under the
 * current tab.
 */
public class TabLayout extends LinearLayout {

    private TabScroller mTabScroller;

    public TabLayout(Context context) {
        super(context);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TabScroller getTabScroller() {
        if (mTabScroller == null) {
            mTabScroller = new TabScroller(this);
        }
        return mTabScroller;
    }
}
