package com.meizu.flyme.flymebbs.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.interfaces.OnInsertEmojiListener;
import com.meizu.flyme.flymebbs.widget.EmojiGridView;

/**
 * One page of the emoji grid, showing mCount emojis starting at index mStart.
 */
public class EmojiFragment extends Fragment {

    private OnInsertEmojiListener mOnInsertEmojiListener;

    private int mStart = 0;
    private int mCount = 0;


    /**
     * Values are stored in fields, not arguments, so a fragment recreated by the framework has a
     * null listener and start and count of 0.
     */
    public static EmojiFragment newInstance(OnInsertEmojiListener onInsertEmojiListener, int start, int count) {
        EmojiFragment mFragment = new EmojiFragment();
        mFragment.mOnInsertEmojiListener = onInsertEmojiListener;
        mFragment.mStart = start;
        mFragment.mCount = count;

        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.emoji_grid_view, null);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        EmojiGridView mEmojiGridView = (EmojiGridView) view.findViewById(R.id.Emoji_GridView);
        // The grid is initialised with the range before the listener is attached.
        mEmojiGridView.init(getActivity(), mStart, mCount);
        mEmojiGridView.setOnInsertEmojiListener(mOnInsertEmojiListener);

        super.onViewCreated(view, savedInstanceState);
    }
}
