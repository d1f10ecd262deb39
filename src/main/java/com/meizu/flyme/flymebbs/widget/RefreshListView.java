/*
 * Adds pull-to-refresh, load-more at the end of the list and switchable placeholder views to a
 * ListView. A PullRefreshLayout supplies pull-down refresh, and scrolling to the last row while
 * idle calls the OnLoadMoreListener. The isLoadMoreDone flag blocks further requests until the
 * caller reports the result through onLoadMoreDone, onLoadNoMoreDone or setLoadMoreEnable.
 * notifyFirstRefresh and onLoadRefreshDone bracket the first load: pull is disabled and the
 * loading view appears only if the load outlasts 500 ms. changeUnexpectedView swaps which
 * placeholder serves as the ListView's empty view.
 */
package com.meizu.flyme.flymebbs.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.meizu.common.widget.LoadingView;
import com.meizu.common.widget.PullRefreshLayout;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    private static String TAG = RefreshListView.class.getSimpleName();

    /**
     * Loading footer inflated in init and kept inside mFrameLayout, which is the view actually
     * added as the ListView footer; it stays GONE until a load-more starts.
     */
    public RelativeLayout mFooterView = null;

    private FrameLayout mFrameLayout;

    /**
     * 空白View
     */
    private View mEmptyView = null;
    /**
     * 加载中View
     */
    private View mLoadingView = null;
    /**
     * 没有网络View
     */
    private View mNoNetView = null;
    /**
     * 自定义空白页View
     */
    private View mEmptyCustomView = null;

    private OnLoadMoreListener mOnLoadMoreListener = null;
    private onScrollStateChangedListener mOnScrollStateChangedListener = null;
    private ScrollListener mScrollListener = null;

    private PullRefreshLayout mPullRefreshLayout = null;

    /**
     * True while no load-more request is outstanding. onScrollStateChanged clears it just before
     * calling onPullUp2LoadMore, and the end of the list cannot trigger again until the caller
     * sets it back.
     */
    private boolean isLoadMoreDone = true;
    /**
     * Whether the footer spinner may be shown on the next load-more; onLoadNoMoreDone clears it so
     * an exhausted list stops showing the spinner.
     */
    private boolean isShowFooterView = true;
    private int mFooterHeight = 0;

    /**
     * Set by notifyFirstRefresh and cleared by onLoadRefreshDone; the delayed runnable checks it
     * so a load that finishes within 500 ms never shows the loading view.
     */
    private boolean firstRefreshing = false;

    /**
     * Bound to the main looper, so the delayed placeholder switch runs on the UI thread like the
     * other view calls.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }

    public void setOnScrollStateChangedListener(onScrollStateChangedListener onScrollListener) {
        mOnScrollStateChangedListener = onScrollListener;
    }

    public void setScrollListener(ScrollListener onScrollListener) {
        this.mScrollListener = onScrollListener;
    }

    public RefreshListView(Context context) {
        super(context);
        init(context);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setHeader(PullRefreshLayout layout) {
        setHeader(layout, null, null, null);
    }

    public void setUnexpectedView(View emptyView, View loadingView, View noNetView) {
        mEmptyView = emptyView;
        mLoadingView = loadingView;
        mNoNetView = noNetView;
    }

    public void setUnexpectedView(View emptyView, View loadingView, View noNetView, View customEmptyView) {
        mEmptyCustomView = customEmptyView;
        setUnexpectedView(emptyView, loadingView, noNetView);
    }

    /**
     * Offline pulls stop the header animation at once, and connected pulls go to
     * onPullDown2Refresh. setOnLoadMoreListener must therefore be called before the user can pull.
     */
    public void setHeader(PullRefreshLayout layout, View unCustombEmptyView, View loadingView, View noNetView) {
        mPullRefreshLayout = layout;
        setUnexpectedView(unCustombEmptyView, loadingView, noNetView);
        mPullRefreshLayout.setPromptTextColor(getContext().getResources().getColor(R.color.black_60));
        mPullRefreshLayout.setRingColor(getContext().getResources().getColor(R.color.list_view_header_ring));
        mPullRefreshLayout.setPullGetDataListener(new PullRefreshLayout.PullRefreshGetData() {
            public void startGetData() {
                if (!NetWorkUtil.isNetworkConnected(getContext())) {
                    mPullRefreshLayout.stopRefresh();
                } else {
                    mOnLoadMoreListener.onPullDown2Refresh();
                }
            }
        });
    }

    public void setHeader(PullRefreshLayout layout, View unCustombEmptyView, View loadingView, View noNetView, View customEmptyView) {
        mEmptyCustomView = customEmptyView;
        setHeader(layout, unCustombEmptyView, loadingView, noNetView);
    }

    /**
     * Pull stays disabled from here until checkIfEmpty runs on a visible list, which happens when
     * changeUnexpectedView later installs a placeholder.
     */
    public void notifyFirstRefresh() {
        firstRefreshing = true;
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
     * ListView.setEmptyView shows the given view only while the adapter has no items. Pull is
     * re-enabled only when this list itself is VISIBLE.
     */
    public void checkIfEmpty(View emptyView) {
        setEmptyView(emptyView);
        if (mPullRefreshLayout != null && getVisibility() == VISIBLE) {
            mPullRefreshLayout.setEnablePull(true);
        }
    }


    /**
     * @param disPlayView 根据系统返回结果，动态显示
     */
    public void changeUnexpectedView(View disPlayView) {
        // All four placeholders are hidden first so at most one is shown afterwards; a null
        // argument just hides them all.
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
            checkIfEmpty(disPlayView);
        }
    }

    /**
     * Acts only while a request is outstanding, so repeated calls are harmless. Footer visibility
     * is left as it is.
     */
    public void onLoadMoreDone() {
        if (mFooterView != null && !isLoadMoreDone) {
            isLoadMoreDone = true;
            isShowFooterView = true;
        }
    }


    /**
     * When the footer was enabled and a request was pending, the flags are reset, the footer is
     * hidden and then disabled. The second branch covers an already disabled footer, where only
     * the pending request is cleared. Either way isLoadMoreDone ends true, so scrolling to the end
     * can still request more.
     */
    public void onLoadNoMoreDone() {
        if (mFooterView != null) {
            if (isShowFooterView && !isLoadMoreDone) {
                onLoadMoreDone();
                mFooterView.setVisibility(INVISIBLE);
                isShowFooterView = false;
            }
            if (!isShowFooterView && !isLoadMoreDone) {
                isLoadMoreDone = true;
            }
        }
    }

    public void onLoadRefreshDone() {
        // Clearing the flag makes a pending 500 ms runnable skip the loading view.
        if (firstRefreshing) {
            firstRefreshing = false;
        }
        if (mPullRefreshLayout != null) {
            mPullRefreshLayout.stopRefresh();
        }

    }

    /**
     * Passing false blocks load-more until onLoadMoreDone or another call sets it back to true.
     */
    public void setLoadMoreEnable(boolean isDone) {
        isLoadMoreDone = isDone;
    }

    public void setFooterEnable(boolean enable){ isShowFooterView = enable ;}


    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    public void init(Context context) {
        mFooterView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.listview_footer_loading_view, null);
        // This local is the spinner inside the footer and shadows the placeholder field of the
        // same name.
        LoadingView mLoadingView = (LoadingView) mFooterView.findViewById(R.id.topic_detail_loadingview);
        mLoadingView.setBarColor(getResources().getColor(R.color.current_maintext_color));
        mFrameLayout = new FrameLayout(context);
        mFrameLayout.addView(mFooterView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // Passing false makes the wrapper non-selectable. The wrapper counts as the last row,
        // which onScrollStateChanged relies on.
        addFooterView(mFrameLayout, null, false);
        mFooterView.setVisibility(GONE);
        // The list listens to its own scrolling to detect the end; a second setOnScrollListener
        // call from outside would replace this.
        this.setOnScrollListener(this);
        // The list disables delayed top over-scroll and all over-scroll, leaving the pull gesture
        // to the PullRefreshLayout.
        setDelayTopOverScrollEnabledReflect(this, false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        mFrameLayout.setBackgroundColor(context.getResources().getColor(R.color.recommend_card_background));
    }

    @Override
    public synchronized void onScrollStateChanged(AbsListView view, int scrollState) {

        if (scrollState == SCROLL_STATE_IDLE) {
            LogUtils.d(getFirstVisiblePosition() + " " + getLastVisiblePosition());
            // The footer wrapper is the last row. With 20 data rows getCount is 21, so this fires
            // when position 20 is visible, a request is not pending, and the list has scrolled
            // past row 0, so a list that fits on one screen never loads more.
            if ((view.getLastVisiblePosition() == view.getCount() - 1 && isLoadMoreDone && getFirstVisiblePosition() != 0)) {
                if (mFooterView != null && isShowFooterView && isLoadMoreDone) {
                    mFooterView.setVisibility(VISIBLE);
                }
                if (mOnLoadMoreListener != null) {
                    // The flag is cleared before the callback so further idle events at the bottom
                    // don't send duplicate requests.
                    isLoadMoreDone = false;
                    mOnLoadMoreListener.onPullUp2LoadMore();
                }

            }
        }

        if (mOnScrollStateChangedListener != null) {

        }
    }


    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public interface onScrollStateChangedListener {
        void onScrollStateChanged(AbsListView view, int scrollState);
    }


    public interface OnLoadMoreListener {
        void onPullUp2LoadMore();

        void onPullDown2Refresh();
    }

    public interface ScrollListener {
        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    /**
     * Calls AbsListView.setDelayTopOverScrollEnabled via reflection, if the platform provides it.
     */
    private static void setDelayTopOverScrollEnabledReflect(RefreshListView view,
                                                            boolean isEnable) {
        // Any lookup or invocation failure is printed and swallowed, so on platforms without the
        // method the call has no effect.
        try {
            Method method = Class.forName("android.widget.AbsListView")
                    .getMethod("setDelayTopOverScrollEnabled", boolean.class);
            try {
                method.invoke(view, isEnable);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (SecurityException e2) {
            e2.printStackTrace();
        } catch (ClassNotFoundException e2) {
            e2.printStackTrace();
        } catch (NoSuchMethodException e2) {
            e2.printStackTrace();
        }
    }
}
