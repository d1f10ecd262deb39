/*
 * A RefreshRecyclerView that overrides checkIfEmpty. When an empty view is set, the override shows
 * either that view or the list, depending on the adapter's item count. It also turns
 * pull-to-refresh on once items exist.
 */
package com.meizu.flyme.flymebbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class WhisperRefreshRecyclerView extends RefreshRecyclerView {


    public WhisperRefreshRecyclerView(Context context) {
        super(context);
    }

    public WhisperRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WhisperRefreshRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
  void checkIfEmpty(){
        if(null == mRecyclerViewEmptyView) return;

        // Having no adapter counts as empty.
        boolean isEmpty = getAdapter() == null || getAdapter().getItemCount() == 0;
        mRecyclerViewEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        this.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        // Pull is only ever enabled here and never disabled, so an empty list keeps whatever pull
        // state it already had.
        if(null != mPullRefreshLayout && !isEmpty){
            mPullRefreshLayout.setEnablePull(true);
        }
    }
}
