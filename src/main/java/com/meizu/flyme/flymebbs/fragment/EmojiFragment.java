/*
 * Shows one page of the emoji grid and routes taps on it to an OnInsertEmojiListener. newInstance
 * stores start and count in the arguments, and onCreate reads them back so the range survives
 * recreation. onViewCreated passes the range to EmojiGridView.init and attaches the listener.
 */
package com.meizu.flyme.flymebbs.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.interfaces.OnInsertEmojiListener;
import com.meizu.flyme.flymebbs.widget.EmojiGridView;

public class EmojiFragment extends Fragment {

    private OnInsertEmojiListener mOnInsertEmojiListener;

    /**
     * Both stay 0 if the fragment is created without arguments.
     */
    private int mStart = 0;
    private int mCount = 0;

    private static final String ARG_START = "start";
    private static final String ARG_COUNT = "count";


    /**
     * Start and count are stored in arguments so they survive recreation; the listener is kept in
     * a field and, after recreation, is taken from the activity's comment box.
     */
    public static EmojiFragment newInstance(OnInsertEmojiListener onInsertEmojiListener, int start, int count) {
        EmojiFragment mFragment = new EmojiFragment();
        mFragment.mOnInsertEmojiListener = onInsertEmojiListener;
        mFragment.mStart = start;
        mFragment.mCount = count;
        Bundle args = new Bundle();
        args.putInt(ARG_START, start);
        args.putInt(ARG_COUNT, count);
        mFragment.setArguments(args);

        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mStart = args.getInt(ARG_START);
            mCount = args.getInt(ARG_COUNT);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container is not used to resolve the root's layout
        // params.
        View rootView = inflater.inflate(R.layout.emoji_grid_view, null);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        EmojiGridView mEmojiGridView = (EmojiGridView) view.findViewById(R.id.Emoji_GridView);
        mEmojiGridView.init(getActivity(), mStart, mCount);
        // The field-held listener is lost when the fragment is recreated. This fallback uses the
        // activity's edit_comment_editText only if it implements the interface; otherwise the grid
        // receives null.
        if (mOnInsertEmojiListener == null) {
            View editText = getActivity().findViewById(R.id.edit_comment_editText);
            if (editText instanceof OnInsertEmojiListener) {
                mOnInsertEmojiListener = (OnInsertEmojiListener) editText;
            }
        }
        mEmojiGridView.setOnInsertEmojiListener(mOnInsertEmojiListener);

        super.onViewCreated(view, savedInstanceState);
    }
}
