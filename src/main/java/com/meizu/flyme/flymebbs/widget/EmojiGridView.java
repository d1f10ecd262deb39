/*
 * Builds a flat table of emoji code points once, when the class loads, and shows a window of it as
 * a 7-column grid. init must run before the grid shows anything, since it sets the window and
 * installs the adapter and click listener. A tap turns the cell's code point into a String and
 * passes it to the OnInsertEmojiListener, such as EmojiEditText. Several pages share the static
 * table, each with its own start and count.
 */
package com.meizu.flyme.flymebbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.meizu.flyme.flymebbs.interfaces.OnInsertEmojiListener;

/**
 * One page of the emoji panel: a 7-column grid of the emoji from start to start + count.
 */
public class EmojiGridView extends GridView implements AdapterView.OnItemClickListener {

    /**
     * Every emoji of the panel (196), as Unicode code points: 80 faces, 70 transport and map
     * signs, 46 plants and food.
     */
    public static final int[] EMOJI_CODE_POINTS = buildCodePoints();

    private static int[] buildCodePoints() {
        // Each pair is an inclusive first and last code point.
        int[][] ranges = {{0x1F600, 0x1F64F}, {0x1F680, 0x1F6C5}, {0x1F330, 0x1F35D}};
        int size = 0;
        // The first pass only sizes the array; for the first range 0x1F64F - 0x1F600 + 1 gives 80.
        for (int[] range : ranges) {
            size += range[1] - range[0] + 1;
        }
        int[] codePoints = new int[size];
        int i = 0;
        // The second pass fills the ranges in order, so index 80 holds the first code point of the
        // second range and index 150 the first of the third.
        for (int[] range : ranges) {
            for (int c = range[0]; c <= range[1]; c++) {
                codePoints[i++] = c;
            }
        }
        return codePoints;
    }

    private Context mContext;
    private int mStart;
    private int mCount;
    private OnInsertEmojiListener mOnInsertEmojiListener;

    public EmojiGridView(Context context) {
        super(context);
    }

    public EmojiGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows count emoji from index start; indexes past the end of the list are left out.
     */
    public void init(Context context, int start, int count) {
        mContext = context != null ? context : getContext();
        // Both values are clamped into the table: with 196 entries, start 190 and count 28 give
        // mStart 190 and mCount 6; a negative start becomes 0; a start past the end leaves an
        // empty page.
        mStart = Math.max(0, Math.min(start, EMOJI_CODE_POINTS.length));
        mCount = Math.max(0, Math.min(count, EMOJI_CODE_POINTS.length - mStart));
        setNumColumns(7);
        setAdapter(new EmojiAdapter());
        setOnItemClickListener(this);
    }

    public void setOnInsertEmojiListener(OnInsertEmojiListener listener) {
        mOnInsertEmojiListener = listener;
    }

    /**
     * The index is absolute and must lie within the table. Every code point here is above 0xFFFF,
     * so the String is a surrogate pair of length 2, which is what EmojiEditText's length check
     * counts.
     */
    public static String getEmoji(int index) {
        return new String(Character.toChars(EMOJI_CODE_POINTS[index]));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mOnInsertEmojiListener != null) {
            // The position is relative to this page, so mStart is added to reach the table index.
            mOnInsertEmojiListener.onInsertEmoji(getEmoji(mStart + position));
        }
    }

    private class EmojiAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public Object getItem(int position) {
            return getEmoji(mStart + position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the absolute table index, so it is unique across pages.
            return mStart + position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell already has its size and padding, so only a new cell is set up and
            // every cell just gets its text.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(mContext);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                // Six dp become pixels through the display metrics, e.g. 18 px at density 3.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                        mContext.getResources().getDisplayMetrics());
                textView.setPadding(0, padding, 0, padding);
            }
            textView.setText(getEmoji(mStart + position));
            return textView;
        }
    }
}
