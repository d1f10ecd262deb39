// Stand-in for the maker's SDK class android.support.v7.widget.MultiChoiceView, written from the app's callers.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import flyme.support.v7.widget.TwoStateTextView;

/**
 * The bar of a multi-choice action mode: a cancel button (item 0), the title, and a select-all
 * button (item 1).
 */
public class MultiChoiceView extends LinearLayout {

    private final TextView mCancelView;
    private final TextView mTitleView;
    private final TwoStateTextView mSelectAllView;

    public MultiChoiceView(Context context) {
        this(context, null);
    }

    public MultiChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        mCancelView = makeButton(context, "Cancel", pad);
        addView(mCancelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        mTitleView = new TextView(context);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTitleView.setSingleLine(true);
        addView(mTitleView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        mSelectAllView = new TwoStateTextView(context);
        mSelectAllView.setText("Select all");
        mSelectAllView.setGravity(Gravity.CENTER);
        mSelectAllView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mSelectAllView.setPadding(pad, 0, pad, 0);
        addView(mSelectAllView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private static TextView makeButton(Context context, String text, int pad) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button.setPadding(pad, 0, pad, 0);
        return button;
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public View getSelectAllView() {
        return mSelectAllView;
    }

    /** Item 0 is the cancel button, item 1 the select-all button. */
    public void setOnItemClickListener(int item, View.OnClickListener listener) {
        if (item == 0) {
            mCancelView.setOnClickListener(listener);
        } else if (item == 1) {
            mSelectAllView.setOnClickListener(listener);
        }
    }
}
