// Stand-in for the maker's SDK class com.meizu.common.widget.ContentToastLayout, written from the app's callers.
package com.meizu.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The body of a notice bar: one line of text on a background whose colour follows the toast type
 * (0 plain, 1 warning).
 */
public class ContentToastLayout extends LinearLayout {

    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_WARNING = 1;

    private final TextView mTextView;

    public ContentToastLayout(Context context) {
        this(context, null);
    }

    public ContentToastLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        mTextView = new TextView(context);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTextView.setTextColor(0xFFFFFFFF);
        mTextView.setGravity(Gravity.CENTER);
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setToastType(TYPE_NORMAL);
    }

    public void setToastType(int type) {
        setBackgroundColor(type == TYPE_WARNING ? 0xF2E5533D : 0xF2323232);
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }
}
