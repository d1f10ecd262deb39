/*
 * Provides the same refresh, load-more and placeholder protocol as RefreshListView for a
 * RecyclerView built on ObservableRecyclerView. A linear layout is set up by default and can be
 * switched to a two-column staggered grid or a grid. setAdapter takes a BaseRecyclerViewAdapter,
 * reads its footer view and registers an AdapterDataObserver. On every data change the observer
 * re-runs checkIfEmpty, which toggles between this view and the current empty view. An internal
 * scroll listener, when idle, uses isReachBottom to decide whether to call onPullUp2LoadMore, and
 * then forwards the event to the caller's listeners.
 */
package com.meizu.flyme.flymebbs.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.meizu.common.widget.EmptyView;
import com.meizu.common.widget.PullRefreshLayout;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.adapter.BaseRecyclerViewAdapter;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.widget.observableView.ObservableRecyclerView;

import flyme.support.v7.widget.GridLayoutManager;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.RecyclerView;
import flyme.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Recyclerview刷新逻辑单独分离到当前类,作为ObservableRecyclerView的孩子类
 */

public class RefreshObservableRecyclerView extends ObservableRecyclerView {
    /**
     * Footer taken from the adapter in setAdapter; null until an adapter is set, which the footer
     * checks below allow for.
     */
    public RelativeLayout mFooterView;

    private View mEmptyView = null;
    private View mLoadingView = null;
    private EmptyView mNoNetView = null;
    private EmptyView mEmptyCustomView = null;

    View mRecyclerViewEmptyView;
    PullRefreshLayout mPullRefreshLayout = null;
    private OnLoadMoreListener mOnLoadMoreListener = null;
    private onScrollStateChangedListener mOnScrollStateChangedListener = null;
    private ScrollListener mScrollListener = null;

    private boolean isLoadMoreDone = true;
    private boolean isShowFooterView = true;
    private boolean firstRefreshing = false;
    private int mFooterHeight = 0;
    /**
     * Number of header rows the adapter holds; checkIfEmpty treats that many rows plus one as an
     * empty list.
     */
    private int mHeaderViewCount = 0;

    Handler mHandler = new Handler(Looper.getMainLooper());
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Reused buffer for the per-span last visible positions of the staggered layout, reallocated
     * on each isReachBottom call.
     */
    private int[] lastVisibleItemPositions;
    private RecyclerView.Adapter mAdapter;

    public void setHasHeaderVIew(int headerViewCount) {
        mHeaderViewCount = headerViewCount;
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
        if (child instanceof EmojiconTextView) {
            if ((boolean) child.getTag()) {
                return super.requestChildRectangleOnScreen(child, rectangle, immediate);
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    public RefreshObservableRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public RefreshObservableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RefreshObservableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * A linear manager is installed here so isReachBottom always has a manager to test; the view
     * listens to its own scroll through onScrollListener.
     */
    public void init(Context context) {
        mLayoutManager = new LinearLayoutManager(context);
        setLayoutManager(mLayoutManager);
        this.setHasFixedSize(true);
        addOnScrollListener(onScrollListener);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * Two vertical spans; fixed size is turned off because staggered item heights vary.
     */
    public void setStaggeredGridLayout() {
        mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        setLayoutManager(mLayoutManager);
        this.setHasFixedSize(false);
    }

    public void setGridLayout() {
        mLayoutManager = new GridLayoutManager(getContext(), 2);
        setLayoutManager(mLayoutManager);
        this.setHasFixedSize(false);
    }

    /**
     * Runs only after an empty view is set. Example: with mHeaderViewCount 1 and 2 adapter items,
     * the empty view shows and this view becomes GONE; with 3 items the list shows and pull is
     * enabled. An empty result never disables pull here.
     */
    void checkIfEmpty() {
        if (mRecyclerViewEmptyView != null) {
            boolean emptyViewVisible = getAdapter() == null || mAdapter.getItemCount() == mHeaderViewCount + 1;
            mRecyclerViewEmptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
            setVisibility(emptyViewVisible ? GONE : VISIBLE);
            if (mPullRefreshLayout != null) {
                if (!emptyViewVisible) {
                    mPullRefreshLayout.setEnablePull(true);
                }
            }
        }
    }

    /**
     * The footer is read from the adapter, so the adapter must build it before this call.
     */
    public void setAdapter(BaseRecyclerViewAdapter adapter) {
        super.setAdapter(adapter);
        mAdapter = adapter;
        mFooterView = (RelativeLayout) adapter.getFooterView();
        mFooterView.measure(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A zero height keeps the footer from being shown when load-more starts.
        mFooterHeight = mFooterView.getMeasuredHeight();

        if (mAdapter != null) {
            try {
                mAdapter.unregisterAdapterDataObserver(observer);
            } catch (IllegalStateException e) {
                LogUtils.d(e.getMessage());
            }
        }
        if (adapter != null) {
            try {
                adapter.registerAdapterDataObserver(observer);
            } catch (IllegalStateException e) {
                LogUtils.d(e.getMessage());
            }
        }
        checkIfEmpty();
    }

    /**
     * The view is only recorded; checkIfEmpty decides at once whether it or this list is shown.
     */
    public void setEmptyView(View emptyView) {
        mRecyclerViewEmptyView = emptyView;
        checkIfEmpty();
    }

    /**
     * Every insert, removal or full change re-evaluates the empty state, so the empty view follows
     * the data without explicit calls.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            LogUtils.d("onChanged invoke");
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
    }

    public void setOnScrollStateChangedListener(onScrollStateChangedListener onScrollListener) {
        this.mOnScrollStateChangedListener = onScrollListener;
    }

    public void setScrollListener(ScrollListener onScrollListener) {
        this.mScrollListener = onScrollListener;
    }

    public void setUnexpectedView(View emptyView, View loadingView, EmptyView noNetView) {
        this.mEmptyView = emptyView;
        this.mLoadingView = loadingView;
        this.mNoNetView = noNetView;
    }

    public void setUnexpectedView(View emptyView, View loadingView, EmptyView noNetView, EmptyView customEmptyView) {
        this.mEmptyCustomView = customEmptyView;
        setUnexpectedView(emptyView, loadingView, noNetView);
    }

    /**
     * setOnLoadMoreListener must be called before the first pull, since the callback calls the
     * listener directly.
     */
    public void setHeader(PullRefreshLayout layout, View unCustombEmptyView, View loadingView, EmptyView noNetView) {
        mPullRefreshLayout = layout;
        setUnexpectedView(unCustombEmptyView, loadingView, noNetView);
        this.mPullRefreshLayout.setPromptTextColor(getContext().getResources().getColor(R.color.black_60));
        this.mPullRefreshLayout.setRingColor(getContext().getResources().getColor(R.color.list_view_header_ring));
        mPullRefreshLayout.setPullGetDataListener(new PullRefreshLayout.PullRefreshGetData() {
            public void startGetData() {
                if (!NetWorkUtil.isNetworkConnected(getContext())) {
                    mPullRefreshLayout.stopRefresh();
                }
                mOnLoadMoreListener.onPullDown2Refresh();
            }
        });
    }

    public void setHeader(PullRefreshLayout layout, View unCustombEmptyView, View loadingView, EmptyView noNetView, EmptyView customEmptyView) {
        mEmptyCustomView = customEmptyView;
        setHeader(layout, unCustombEmptyView, loadingView, noNetView);
    }

    /**
     * The no-network view is written to directly, so setUnexpectedView or setHeader must have
     * supplied it first.
     */
    public void notifyFirstRefresh() {
        firstRefreshing = true;
        mNoNetView.setTitle(getContext().getString(R.string.network_error));
        mNoNetView.setImageResource(R.drawable.mz_ic_empty_view_no_network);
        // Hides any empty view left from an earlier load while the first load runs; the loading
        // view appears only if the load lasts past 500 ms.
        if (mRecyclerViewEmptyView != null) {
            mRecyclerViewEmptyView.setVisibility(GONE);
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (firstRefreshing) {
                    changeUnexpectedView(mLoadingView);
                }
            }
        }, 500); //500毫秒
        if (mPullRefreshLayout != null) {
            mPullRefreshLayout.setEnablePull(false);
        }
    }

    /**
     * After hiding the four placeholders, the chosen view goes through setEmptyView, so it only
     * becomes visible while the adapter counts as empty.
     */
    public void changeUnexpectedView(View disPlayView) {
        if (mEmptyView != null && mEmptyView.getVisibility() == VISIBLE) {
            mEmptyView.setVisibility(GONE);
        }
        if (mNoNetView != null && mNoNetView.getVisibility() == VISIBLE) {
            mNoNetView.setVisibility(GONE);
        }
        if (mLoadingView != null && mLoadingView.getVisibility() == VISIBLE) {
            mLoadingView.setVisibility(GONE);
        }
        if (mEmptyCustomView != null && mEmptyCustomView.getVisibility() == VISIBLE) {
            mEmptyCustomView.setVisibility(GONE);
        }
        if (disPlayView != null) {
            setEmptyView(disPlayView);
        }
    }

    /**
     * Unlike the ListView version, this hides the footer once the pending request completes.
     */
    public void onLoadMoreDone() {
        if (mFooterView != null && !isLoadMoreDone) {
            mFooterView.setVisibility(INVISIBLE);
            isLoadMoreDone = true;
            isShowFooterView = true;

        }
    }

    /**
     * The footer is hidden and disabled, and the request marked finished, whatever the previous
     * state. Later bottom reaches still call onPullUp2LoadMore, only without the spinner.
     */
    public void onLoadNoMoreDone() {
        if (mFooterView != null) {
            if (isShowFooterView && !isLoadMoreDone) {

            }
            mFooterView.setVisibility(INVISIBLE);
            isLoadMoreDone = true;
            isShowFooterView = false;
        }
    }

    public void onLoadRefreshDone() {
        if (firstRefreshing) {
            firstRefreshing = false;
        }
        if (mPullRefreshLayout != null) {
            mPullRefreshLayout.stopRefresh();
        }
        // Re-checking here swaps between list and empty view even if the adapter did not signal a
        // change.
        checkIfEmpty();
    }

    public void setLoadMoreEnable(boolean isDone) {
        isLoadMoreDone = isDone;

    }

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE && mAdapter != null) {
                if (isReachBottom()) {
                    // The footer is shown only when it is enabled, no request is pending and it
                    // has a measured height.
                    if (mFooterView != null && isShowFooterView && isLoadMoreDone && mFooterHeight != 0) {
                        mFooterView.setVisibility(VISIBLE);

                    }
                    if (mOnLoadMoreListener != null) {
                        // The flag is cleared before the callback so isReachBottom returns false
                        // until the caller reports completion.
                        isLoadMoreDone = false;
                        mOnLoadMoreListener.onPullUp2LoadMore();
                    }
                }
            }
            if (mOnScrollStateChangedListener != null) {
                mOnScrollStateChangedListener.onScrollStateChanged(recyclerView, newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if(mScrollListener != null){
                mScrollListener.onScrolled(recyclerView, dx, dy);
            }
        }
    };

    /**
     * Compares the last visible position with the item count minus compareNums. In a linear list
     * of 12 items with the footer GONE, compareNums is 2 and this fires at position 10. With the
     * footer INVISIBLE or VISIBLE it fires at 11.
     */
    public boolean isReachBottom() {
        int lastVisiblePosition = -1;
        int compareNums;

        // A GONE footer takes no space, so the row before it is the last one the user can see.
        if (mFooterView != null && mFooterView.getVisibility() == GONE) {
            compareNums = 2;
        } else {
            compareNums = 1;
        }

        if (mLayoutManager instanceof StaggeredGridLayoutManager) {
            lastVisibleItemPositions = new int[((StaggeredGridLayoutManager) mLayoutManager).getSpanCount()];
            ((StaggeredGridLayoutManager) mLayoutManager).findLastVisibleItemPositions(lastVisibleItemPositions);
            LogUtils.d("YYWaterFall", "lastVisiblePosition[0] = " + lastVisibleItemPositions[0]);
            LogUtils.d("YYWaterFall", "lastVisiblePosition[1] = " + lastVisibleItemPositions[1]);
            lastVisiblePosition = findMax(lastVisibleItemPositions);
            // A position past itemCount-2 means the footer itself is visible, so it is stepped
            // back by one. Example: 12 items, span maxima 11 gives 10, which equals 12-2 and
            // fires.
            if (lastVisiblePosition > mAdapter.getItemCount() - 2) {
                lastVisiblePosition--;
            }
            compareNums = 2;
        } else if (mLayoutManager instanceof GridLayoutManager) {
            lastVisiblePosition = ((GridLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
            if (lastVisiblePosition > mAdapter.getItemCount() - 2) {
                lastVisiblePosition--;
            }
            compareNums = 2;
        } else if (mLayoutManager instanceof LinearLayoutManager) {
            lastVisiblePosition = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
        }
        LogUtils.d("wxl" , lastVisiblePosition + " " + mAdapter.getItemCount() + " " + compareNums + " " + isLoadMoreDone);
        // A pending request makes this false even at the bottom, and -1 (no visible items) never
        // matches.
        return lastVisiblePosition != -1
                && lastVisiblePosition == mAdapter.getItemCount() - compareNums
                && isLoadMoreDone;

    }

    /**
     * Returns the largest span position; the array must have at least one element.
     */
    private int findMax(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    public interface OnLoadMoreListener {
        void onPullUp2LoadMore();

        void onPullDown2Refresh();
    }

    /**
     * False keeps the footer hidden on later load-more requests without blocking the requests
     * themselves.
     */
    public void setIsShownFooterView(boolean enable) {
        this.isShowFooterView = enable;
    }

    public interface ScrollListener {
        void onScrolled(RecyclerView recyclerView, int dx, int dy);
    }

    public interface onScrollStateChangedListener {
        void onScrollStateChanged(RecyclerView recyclerView, int scrollState);
    }

    public void removeListener(){
        // After this, idle scrolls neither trigger load-more nor reach the forwarded listeners.
        removeOnScrollListener(onScrollListener);
    }

    public void setEnablePull(boolean enable){
        // Requires setHeader to have supplied the PullRefreshLayout first.
        mPullRefreshLayout.setEnablePull(enable);
    }
}
