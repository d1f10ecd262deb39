package com.meizu.flyme.flymebbs.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

import com.meizu.flyme.flymebbs.interfaces.OnInsertEmojiListener;

/**
 * The comment box. Emoji picked in the emoji panel are inserted at the cursor, within the
 * length limit set by setTextMaxSize.
 */
public class EmojiEditText extends EditText implements OnInsertEmojiListener {

    private int mTextMaxSize = Integer.MAX_VALUE;

    public EmojiEditText(Context context) {
        super(context);
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Limits the text to maxSize chars, typed or inserted.
     */
    public void setTextMaxSize(int maxSize) {
        mTextMaxSize = maxSize;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxSize)});
    }

    @Override
    public void onInsertEmoji(String emoji) {
        if (emoji == null) {
            return;
        }
        Editable editable = getText();
        // An emoji that does not fit whole is dropped.
        if (editable.length() + emoji.length() > mTextMaxSize) {
            return;
        }
        int start = Math.max(getSelectionStart(), 0);
        int end = Math.max(getSelectionEnd(), 0);
        editable.replace(Math.min(start, end), Math.max(start, end), emoji);
    }
}
