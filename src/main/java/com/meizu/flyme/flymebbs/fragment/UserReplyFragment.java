/*
 * Lists replies sent by the user whose uid comes from the "uid" argument, inside UserInfoActivity
 * and under a blank header sized by the flexible space dimension. onCreate reads the uid and
 * builds the header; initView configures the recycler, routes scroll callbacks here and restores
 * any ARG_SCROLL_Y offset. Refresh and load-more build MyReplyAdapter on first use with
 * mBitmapManager and the header; paging uses the last reply's pid plus mUid, and a tap opens the
 * reply's thread by tid. Scroll changes and the fully-visible-list check go to the activity.
 */
package com.meizu.flyme.flymebbs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.activity.UserInfoActivity;
import com.meizu.flyme.flymebbs.adapter.MyReplyAdapter;
import com.meizu.flyme.flymebbs.bean.MyReply;
import com.meizu.flyme.flymebbs.utils.DensityUtil;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.utils.UIController;
import com.meizu.flyme.flymebbs.widget.observableView.ObservableScrollViewCallbacks;
import com.meizu.flyme.flymebbs.widget.observableView.ScrollState;
import com.meizu.flyme.flymebbs.widget.observableView.ScrollUtils;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.RecyclerView;

import java.util.List;

public class UserReplyFragment extends MyReplyFragment implements ObservableScrollViewCallbacks {

    private static final String TAG = "UserReplyFragment";
    private View headerView;
    private int flexibleSpaceImageHeight;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mUid keeps its prior value.
        if (getArguments() != null)
            mUid = getArguments().getString("uid");

        // The header is built once in onCreate and handed to each adapter created later; it is
        // inflated without a parent, so its params are set by hand.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.recycler_header, null);
        flexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_height);
        headerView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                flexibleSpaceImageHeight));
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // One header position, matching the position > 0 check in onItemClick.
        mObservableRecyclerView.setHasHeaderVIew(1);
        // The pull-to-refresh layout is offset by the header height.
        mSwipeRefreshLayout.setOffset(flexibleSpaceImageHeight);
        mObservableRecyclerView.setTouchInterceptionViewGroup((ViewGroup) (getActivity()).findViewById(
                R.id.observer_recyclerview_user_reply_root));
        mObservableRecyclerView.setScrollViewCallbacks(this);

        Bundle args = getArguments();
        if (args != null && args.containsKey("ARG_SCROLL_Y")) {
            final int scrollY = args.getInt("ARG_SCROLL_Y", 0);
            // The saved scroll is reapplied after the next layout pass, when rows can be
            // positioned.
            ScrollUtils.addOnGlobalLayoutListener(mObservableRecyclerView, new Runnable() {
                @Override
                public void run() {
                    // Only the part beyond whole header heights is used; for example, height 300
                    // and scrollY 300 give offset 0, so item 0 sits at the top.
                    int offset = scrollY % flexibleSpaceImageHeight;
                    RecyclerView.LayoutManager layoutManager = mObservableRecyclerView.getLayoutManager();
                    if (null != layoutManager && layoutManager instanceof LinearLayoutManager) {
                        ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(0, -offset);
                    }
                }
            });
            // The activity gets the saved position right away.
            updateFlexibleSpace(scrollY, view);
        } else {
            updateFlexibleSpace(0, view);
        }
    }

    @Override
    public void onPullUp2LoadMore() {
        if (mAdapter != null) {
            // The last reply's pid, as a string, is the paging cursor; nothing is requested
            // without an adapter or a last item.
            MyReply tempReply = mAdapter.getLastItem();
            if (tempReply != null) {
                mMyReplyPresenter.onLoadMore(String.valueOf(tempReply.pid), mUid);
            }
        }
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long mLastClickTime) {
        if (mAdapter != null) {
            // Skips the header at 0 and any position past the adapter end.
            if (position > 0 && position < mAdapter.getItemCount()) {
                Statistics.getInstance().onEvent("action_click_myreplyfragment_item", TAG);
                MyReply tempReply = (MyReply) mAdapter.getItem(position);
                if (tempReply != null) {
                    // Opens the thread by the reply's tid.
                    UIController.showPostDetailFromMyCorrelation(getActivity(), String.valueOf(tempReply.tid));
                }
            }
        }
    }

    @Override
    public void onRefreshData(List<MyReply> list) {
        if (mAdapter == null) {
            //第一次初始化
            mAdapter = new MyReplyAdapter(getActivity(), mBitmapManager, headerView);
            mObservableRecyclerView.setAdapter(mAdapter);
            // A new adapter starts empty, so the list is added without clearing.
            mAdapter.addReplyList(list);

        } else {
            // Later refreshes replace the shown replies.
            mAdapter.clear();
            mAdapter.addReplyList(list);
        }
        // The empty view is set up after every refresh.
        switchToUserReplyEmptyCustomView();
    }

    @Override
    public void showEmptyLayout() {
        if (mEmptyView != null) {
            // mEmptyView only gates this; offline shows the no-network view, otherwise the replies
            // empty view, and mEmptyView's own visibility is not changed here.
            if (!NetWorkUtil.isNetworkConnected(getActivity())) {
                mObservableRecyclerView.changeUnexpectedView(mNoNetView);
            } else {
                switchToUserReplyEmptyCustomView();
            }
        }
    }

    public void switchToUserReplyEmptyCustomView() {
        // 232 dp, converted to pixels for the device density, becomes the top padding of the empty
        // view.
        mEmptyCustomView.setPadding(0, DensityUtil.dip2px(getActivity(), 232), 0, 0);
        mEmptyCustomView.setImageResource(R.drawable.my_correlation_empty_icon);
        mEmptyCustomView.setTitle(getString(R.string.my_sent_reply_empty));
        mObservableRecyclerView.changeUnexpectedView(mEmptyCustomView);
    }

    @Override
    public void onLoadMoreData(List<MyReply> list) {
        if (mAdapter == null) {
            //第一次初始化
            mAdapter = new MyReplyAdapter(getActivity(), mBitmapManager, headerView);
            mObservableRecyclerView.setAdapter(mAdapter);
        }
        // Appends the page to the end of the list.
        mAdapter.addReplyList(list);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Scroll callbacks without a view are dropped.
        if (getView() == null) {
            return;
        }
        updateFlexibleSpace(scrollY, getView());
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    @Override
    protected void updateFlexibleSpace(int scrollY, View view) {
        // The host must be UserInfoActivity for the cast; a detached fragment sends nothing.
        UserInfoActivity activity = (UserInfoActivity) getActivity();
        if (activity != null) {
            activity.onScrollChanged(scrollY, mObservableRecyclerView);
        }
    }

    @Override
    public void checkHasReachBottom() {
        if (mObservableRecyclerView == null)
            return;
        // The layout manager is cast to LinearLayoutManager.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mObservableRecyclerView.getLayoutManager();
        UserInfoActivity userInfoActivity = (UserInfoActivity) getActivity();
        if (userInfoActivity != null) {
            // Spreads the header when the whole list is on screen: first visible 0 and last
            // visible at least itemCount - 1.
            if (linearLayoutManager.findLastVisibleItemPosition() >= linearLayoutManager.getItemCount() - 1
                    && linearLayoutManager.findFirstVisibleItemPosition() == 0) {
                userInfoActivity.spreadWithAnimation(mObservableRecyclerView);
            }
        }
    }

    /**
     * These lifecycle overrides only delegate to the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }
}
