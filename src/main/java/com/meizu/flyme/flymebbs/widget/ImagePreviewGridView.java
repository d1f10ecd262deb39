/*
 * A GridView that measures itself tall enough to show all of its rows, so it can sit in a
 * scrolling parent.
 */
package com.meizu.flyme.flymebbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ImagePreviewGridView extends GridView {
    public ImagePreviewGridView(Context context) {
        super(context);
    }

    public ImagePreviewGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImagePreviewGridView(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(Context context) {
    }

    /**
     * Disable scrolling, display all cell of gridview
     * when using this view in ScrollView
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A MeasureSpec keeps its mode in the top two bits, so the size is shifted right to fit
        // the size field while staying large enough that no row is cut off.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
