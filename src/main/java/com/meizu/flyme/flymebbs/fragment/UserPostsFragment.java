/*
 * Lists the posts of the user whose uid arrives in the "uid" argument, inside UserInfoActivity and
 * under a blank header whose height is the flexible space dimension. onCreate reads the uid and
 * that height; initView runs the superclass setup, builds the header, routes scroll callbacks here
 * and restores any ARG_SCROLL_Y offset. Data callbacks build MyPostsAdapter on first use with the
 * header, refresh replaces the list and load-more appends, paging by the last post's tid together
 * with mUid. Scroll changes and the fully-visible-list check are passed to the activity.
 */
package com.meizu.flyme.flymebbs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.activity.UserInfoActivity;
import com.meizu.flyme.flymebbs.adapter.MyPostsAdapter;
import com.meizu.flyme.flymebbs.bean.Post;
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

public class UserPostsFragment extends MyPostsFragment implements ObservableScrollViewCallbacks {
    private static final String TAG = "UserPostsFragment";
    private View headerView;
    private int flexibleSpaceImageHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments mUid keeps its previous value.
            mUid = getArguments().getString("uid");
        }

        // Read here so that initView can size the header and the refresh offset with it.
        flexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_height);

    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Inflated without a parent, so its params are set below: full width,
        // flexibleSpaceImageHeight tall.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.recycler_header, null);
        // One header position: onItemClick treats position 0 as the header.
        mObservableRecyclerView.setHasHeaderVIew(1);
        headerView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                flexibleSpaceImageHeight));

        mObservableRecyclerView.setTouchInterceptionViewGroup((ViewGroup) (getActivity()).findViewById(
                R.id.observer_recyclerview_user_post_root));

        mObservableRecyclerView.setScrollViewCallbacks(this);

        // The pull-to-refresh layout is offset by the header height.
        mSwipeRefreshLayout.setOffset(flexibleSpaceImageHeight);

        mObservableRecyclerView.setHasHeaderVIew(1);
        // Cleared so the first data callback creates MyPostsAdapter with headerView.
        mAdapter = null;

        Bundle args = getArguments();
        // The saved scroll is reapplied after the next layout pass, when the layout manager can
        // position rows.
        if (args != null && args.containsKey("ARG_SCROLL_Y")) {
            final int scrollY = args.getInt("ARG_SCROLL_Y", 0);
            ScrollUtils.addOnGlobalLayoutListener(mObservableRecyclerView, new Runnable() {
                @Override
                public void run() {
                    // Reapplies only the part of scrollY beyond whole header heights to item 0;
                    // height 300 and scrollY 700 give offset 100.
                    int offset = scrollY % flexibleSpaceImageHeight;
                    RecyclerView.LayoutManager layoutManager = mObservableRecyclerView.getLayoutManager();
                    if (null != layoutManager && layoutManager instanceof LinearLayoutManager) {
                        ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(0, -offset);
                    }
                }
            });
            // The activity is told the saved position at once.
            updateFlexibleSpace(scrollY, view);
        } else {
            updateFlexibleSpace(0, view);
        }

    }

    @Override
    public void onRefreshData(List<Post> list) {
        if (mAdapter == null) {
            mAdapter = new MyPostsAdapter(getActivity(), headerView);
            mObservableRecyclerView.setAdapter(mAdapter);
        }
        if (mObservableRecyclerView != null && mAdapter != null) {
            // A refresh replaces rather than extends the list.
            mAdapter.clear();
            mAdapter.addPostList(list);
        }
        // The empty view is reconfigured after every refresh.
        switchToUserPostsEmptyCustomView();
    }


    public void switchToUserPostsEmptyCustomView() {
        mEmptyCustomView.setPadding(0, DensityUtil.dip2px(getActivity(), 232), 0, 0);
        mEmptyCustomView.setImageResource(R.drawable.my_post_empty_icon);
        mEmptyCustomView.setTitle(getString(R.string.my_topics_activity_empty));
        mObservableRecyclerView.changeUnexpectedView(mEmptyCustomView);
    }

    @Override
    public void showEmptyLayout() {
        // Nothing happens without mEmptyView; otherwise it is made visible and the recycler gets
        // the no-network view when offline, or the posts empty view.
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.VISIBLE);
            if (!NetWorkUtil.isNetworkConnected(getActivity())) {
                mObservableRecyclerView.changeUnexpectedView(mNoNetView);
            } else {
                switchToUserPostsEmptyCustomView();
            }
        }
    }


    @Override
    public void onPullUp2LoadMore() {
        if (mAdapter != null) {
            // The last loaded post's tid is the paging cursor; with no adapter or no last post no
            // request is made.
            Post tempPost = mAdapter.getLastItem();
            if (tempPost != null) {
                mMyPostsPresenter.onLoadMore(tempPost.getTid(), mUid);
            }
        }
    }

    @Override
    public void onLoadMoreData(List<Post> list) {
        if (mAdapter == null) {
            mAdapter = new MyPostsAdapter(getActivity(), headerView);
            mObservableRecyclerView.setAdapter(mAdapter);
        }
        // Appends the page after the existing posts.
        mAdapter.addPostList(list);
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long mLastClickTime) {
        if (mAdapter != null) {
            Statistics.getInstance().onEvent("action_click_mypostsfragment_item", TAG);
            Post tempPost = mAdapter.getItem(position);
            // Position 0 is the header, so only later positions open a post.
            if (position > 0) {
                if (tempPost != null) {
                    UIController.showPostDetail(getActivity(), tempPost.getTid());
                }
            }
        }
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
            // Spreads the header only when the whole list fits: first visible 0 and last visible
            // at least itemCount - 1, for example 4 items shown as 0 to 3.
            if (linearLayoutManager.findLastVisibleItemPosition() >= linearLayoutManager.getItemCount() - 1
                    && linearLayoutManager.findFirstVisibleItemPosition() == 0) {
                userInfoActivity.spreadWithAnimation(mObservableRecyclerView);
            }
        }
    }

    /**
     * These lifecycle overrides only call the superclass.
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
