// Stand-in for the maker's SDK class flyme.support.v7.widget.TwoStateTextView, written from the app's callers.
package flyme.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The select-all button of a multi-choice bar. It knows how many items there are and how many are
 * selected, and is in its selected state when all of them are.
 */
public class TwoStateTextView extends TextView {

    private int mTotalCount;
    private int mSelectedCount;

    public TwoStateTextView(Context context) {
        super(context);
    }

    public TwoStateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTotalCount(int count) {
        mTotalCount = count;
        updateState();
    }

    public void setSelectedCount(int count) {
        mSelectedCount = count;
        updateState();
    }

    private void updateState() {
        setSelected(mTotalCount > 0 && mSelectedCount >= mTotalCount);
    }
}
