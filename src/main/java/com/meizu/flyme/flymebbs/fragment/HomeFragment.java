/*
 * Shows the home feed as a pull-to-refresh list, handing all loading to a presenter created in
 * onCreate and taking results back through the IHomeView callbacks, which add or clear items, end
 * the header or footer animation, or swap in an error or empty view. Views are wired in
 * onViewCreated. onResume, refreshData and netWorkConnected start a load only while the adapter
 * holds one item or none. Load-more pages from the display_order of the item second from the end.
 * A scroll listener, attached only while a stored flag is false, opens a guide screen once after a
 * fast scroll toward the top.
 */
package com.meizu.flyme.flymebbs.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.common.widget.PullRefreshLayout;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.activity.FastFlipShadeActivity;
import com.meizu.flyme.flymebbs.adapter.HomeFragmentAdapter;
import com.meizu.flyme.flymebbs.bean.HomeInfo;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.core.FlymebbsApplication;
import com.meizu.flyme.flymebbs.presenter.HomePresenterImpl;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.view.IHomeView;
import com.meizu.flyme.flymebbs.widget.RefreshRecyclerView;

import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import meizu.sdk.compaign.a;

/**
 * 首页
 * <p/>
 */

public class HomeFragment extends BaseFragment implements IHomeView, RefreshRecyclerView.OnLoadMoreListener,
        MzRecyclerView.OnItemClickListener {

    private static String TAG = "HomeFragment";
    /**
     * Stays null unless setmpaignTask is called, and onGetRecommendDataSuccessWithTask does
     * nothing while it is null.
     */
    public a compaignTask;
    private RefreshRecyclerView mRecyclerView;
    private HomeFragmentAdapter mHomeFragmentAdapter;
    private HomePresenterImpl mHomePresenter;
    private PullRefreshLayout mPullRefreshLayout;
    /**
     * Only the guide scroll listener uses mDy and preMillis: mDy sums the vertical scroll deltas
     * since the window that began at preMillis, and a negative sum means the list moved back
     * toward its top.
     */
    public int mDy = 0;
    public long preMillis = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built before any view exists and keeps this fragment as its view, so
        // its callbacks can arrive only after initViews has run if they are to find mRecyclerView
        // set.
        mHomePresenter = new HomePresenterImpl(this, getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_index, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any activity started from here that returns result code 1 sends the list back to its
        // first item, and the request code is not checked.
        if (resultCode == 1) {
            mRecyclerView.scrollToPosition(0);
        }
    }

    private void initViews(View view) {
        mRecyclerView = (RefreshRecyclerView) view.findViewById(R.id.index_lv);
        mPullRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.index_swipe_container);
        mRecyclerView.setOnItemClickListener(this);
        mRecyclerView.setOnLoadMoreListener(this);
        // The pull layout and the inherited empty, loading and no-network views are handed to the
        // list, which later switches between them through changeUnexpectedView.
        mRecyclerView.setHeader(mPullRefreshLayout, mEmptyView, mLoadingView, mNoNetView);
        mPullRefreshLayout.setOffset(0);
        mHomeFragmentAdapter = new HomeFragmentAdapter(getActivity());
        mRecyclerView.setAdapter(mHomeFragmentAdapter);

        // 快速上滑时展示一次新手引导
        if (!AppConfig.getGreenHandIntroduce(getActivity()) && Build.BRAND.contains("Meizu")) {
            // The flag is read again inside onScrolled because it is set right after the first
            // showing, while the listener stays attached.
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public synchronized void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    long currentMillis = System.currentTimeMillis();
                    // Scrolling is judged in windows of more than 600 ms. When an event arrives
                    // later than that after preMillis, the finished window's sum is tested and
                    // then reset. For example, deltas of -900, -900 and -800 inside one window
                    // give -2600, so the first event after the window closes passes the -2500 test
                    // and opens the guide.
                    if (currentMillis - preMillis > 600) {
                        if (mDy < -2500 && !AppConfig.getGreenHandIntroduce(getActivity())) {
                            // Request code 0 and the fade animations are used, and the flag is
                            // stored at once so the guide opens only one time.
                            startActivityForResult(new Intent(getActivity(), FastFlipShadeActivity.class), 0);
                            getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                            AppConfig.setGreenHandIntroduce(getActivity(), true);
                        }
                        mDy = 0;
                        preMillis = System.currentTimeMillis();
                    }
                    // The delta is added after the test, so the event that closes a window counts
                    // toward the new window and not toward the one just judged.
                    mDy = mDy + dy;
                }
            });

        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null after onDestroy, and every adapter call here is guarded for that
        // reason.
        if (mHomeFragmentAdapter != null) {
            mHomeFragmentAdapter.onResume();
            // A count of 1 or 0 is taken as no feed loaded. notifyFirstRefresh shows the refresh
            // state before the presenter is asked to load, and the presenter is told whether the
            // network is connected.
            if (mHomeFragmentAdapter.getItemCount() <= 1) {
                mRecyclerView.notifyFirstRefresh();
                mHomePresenter.onRefresh2GetData(NetWorkUtil.isNetworkConnected(getActivity()));
            }

        }
    }


    @Override
    public void onPause() {
        super.onPause();
        hideSlideNotice();
        if (mHomeFragmentAdapter != null) {
            mHomeFragmentAdapter.onPause();
        }

    }

    @Override
    public void onPullUp2LoadMore() {
        if (mHomeFragmentAdapter != null) {
            // The item read is the second from the end. Only a recommend item (dataType 0) gives a
            // display_order to page from, so no request is made when that item is of another type.
            HomeInfo homeInfo = mHomeFragmentAdapter.getItem(mHomeFragmentAdapter.getItemCount() - 2);
            if (homeInfo.dataType == 0) {
                mHomePresenter.onPullUp2LoadMore(homeInfo.recommend.display_order);
            }
        }
    }

    @Override
    public void onPullDown2Refresh() {
        // The event is logged on every pull, even when offline.
        Statistics.getInstance().onEvent("click_hf_pulldownrefresh_count", "HomeFragment");
        // When offline the presenter is not called and the slide notice is shown instead.
        if (NetWorkUtil.isNetworkConnected(getActivity())) {
            hideSlideNotice();
            mHomePresenter.onPullDown2Refresh();
        } else showSlideNotice();

    }


    @Override
    public void setHomeData(ArrayList<HomeInfo> homeInfos) {
        if (mHomeFragmentAdapter != null) {
            mHomeFragmentAdapter.addHomeInfoList(homeInfos);
        }
        // After new data is added, the empty view is registered as the list's fallback view.
        mRecyclerView.changeUnexpectedView(mEmptyView);
    }

    @Override
    public void onGetRecommendDataSuccessWithTask() {
        if (compaignTask != null)
            FlymebbsApplication.getCompaignTaskManager().a(compaignTask.a(), compaignTask.b(), null);
    }

    @Override
    public void clearData() {
        if (mHomeFragmentAdapter != null) {
            mHomeFragmentAdapter.clear();
        }
    }

    @Override
    public void hideListviewFooter() {
        if (mRecyclerView != null) {
            mRecyclerView.onLoadMoreDone();
        }
    }

    @Override
    public void hideListviewHeader() {
        if (mRecyclerView != null) {
            mRecyclerView.onLoadRefreshDone();
        }
    }

    @Override
    public void onListviewLoadNoMoreDone() {
        if (mRecyclerView != null) {
            mRecyclerView.onLoadNoMoreDone();
        }
        // Reaching the end of the list also shows the slide notice.
        showSlideNotice();
    }

    @Override
    public void showNoNetworkViewOrErrorNetView(boolean hasHotPost) {
        boolean hasNetwork = NetWorkUtil.isNetworkConnected(getActivity());
        // With a network and exactly one item, the exception view is shown only if hasHotPost is
        // true. With no network, or a count other than 1, the no-network view is shown while the
        // count is 0 or 1. So with a network, one item and hasHotPost false, the view does not
        // change.
        if (hasNetwork && mHomeFragmentAdapter.getItemCount() == 1) {//有网络
            if (hasHotPost) {
                switchToNetWorkExceptionView();
                mRecyclerView.changeUnexpectedView(mNoNetView);
            }
        } else if (mHomeFragmentAdapter.getItemCount() <= 1) {
            mRecyclerView.changeUnexpectedView(mNoNetView);
        }
    }

    @Override
    public void showEmptyView(boolean hasHotPost) {
        boolean hasNetwork = NetWorkUtil.isNetworkConnected(getActivity());
        // All three conditions must hold, or the current view is left as it is.
        if (hasNetwork && mHomeFragmentAdapter.getItemCount() == 1 && hasHotPost) {
            mEmptyView.setText(getResources().getString(R.string.index_no_data));
            mRecyclerView.changeUnexpectedView(mEmptyView);
        }
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // Uses the same empty-list test as onResume.
        if (mHomeFragmentAdapter.getItemCount() <= 1) {
            mRecyclerView.notifyFirstRefresh();
            mHomePresenter.onRefresh2GetData(NetWorkUtil.isNetworkConnected(getActivity()));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHomePresenter != null) {
            mHomePresenter.onDestroy();
        }
        // The adapter and view references are released and set to null, and the footer and header
        // callbacks check mRecyclerView for null before using it.
        if (mHomeFragmentAdapter != null) {
            mHomeFragmentAdapter.onDestroy();
            mHomeFragmentAdapter.releaseRes();
            mHomeFragmentAdapter = null;
        }
        mRecyclerView = null;
        mPullRefreshLayout = null;
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id) {
        HomeInfo homeInfo = mHomeFragmentAdapter.getItem(position);
        if (homeInfo != null) {
            // Only dataType 0 (recommend) and 10 (hot) items open a post and log a click event,
            // while any clicked item hides the slide notice.
            if (homeInfo.dataType == 0) {
                //首页推荐文章列表item点击
                mHomePresenter.onIndexRecommendPostItemClickListener(getActivity(), homeInfo.recommend);
                //统计推荐文章列表的每一项的点击次数
                Statistics.getInstance().onEvent("click_hf_selected_item", TAG);
            }

            if (homeInfo.dataType == 10) {
                //首页热点文章列表item点击
                mHomePresenter.onIndexHotPostItemClickListener(getActivity(), homeInfo.hot);
                //统计热门帖子列表的每一项的点击次数
                Statistics.getInstance().onEvent("click_hf_hot_item", TAG);
            }
            hideSlideNotice();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page leaves view, a showing slide notice is dismissed at once, without
        // animation.
        if (!isVisibleToUser && notice != null && notice.isShowing()) {
            notice.cancelWithoutAnim();
        }
    }

    @Override
    public void netWorkConnected() {
        super.netWorkConnected();
        // The refresh state is shown on every reconnect, but the presenter is asked to load only
        // while the list is empty.
        mRecyclerView.notifyFirstRefresh();
        if (mHomeFragmentAdapter.getItemCount() <= 1) {
            mHomePresenter.onRefresh2GetData(NetWorkUtil.isNetworkConnected(getActivity()));
        }
    }

    /**
     * The fade methods below only forward to the adapter and do nothing after onDestroy.
     */
    public void startFadeOut() {
        if (mHomeFragmentAdapter != null) {
            mHomeFragmentAdapter.startFadeOut();
        }
    }

    public void startFadeIn() {
        if (mHomeFragmentAdapter != null) {
            mHomeFragmentAdapter.startFadeIn();
        }
    }

    public void setShowWithOutAnimation() {
        if (mHomeFragmentAdapter != null) {
            mHomeFragmentAdapter.setShowWithOutAnimation();
        }
    }

    public void setmpaignTask(a compaignTask) {
        this.compaignTask = compaignTask;
    }

}
