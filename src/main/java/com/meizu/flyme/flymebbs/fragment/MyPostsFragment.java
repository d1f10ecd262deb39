/*
 * Lists the posts of one user, either the logged-in user or another user given by uid, with
 * pull-down refresh and pull-up paging. onCreate captures the context and creates the presenter.
 * onViewCreated reads the "uid" argument, sets mIsVisitMyself, wires the views and starts the
 * first load. refreshPostList picks the own-posts or friend-posts request, and the presenter
 * answers through the IMyPostsView callbacks. The adapter is created lazily by whichever data
 * callback arrives first, and paging is keyed by the tid of the last post.
 */
package com.meizu.flyme.flymebbs.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.common.widget.PullRefreshLayout;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.activity.MainActivity;
import com.meizu.flyme.flymebbs.adapter.MyPostsAdapter;
import com.meizu.flyme.flymebbs.bean.Author;
import com.meizu.flyme.flymebbs.bean.Post;
import com.meizu.flyme.flymebbs.core.ApiClient;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.db.FlymebbsAsyncDBTask;
import com.meizu.flyme.flymebbs.interfaces.onLoginListener;
import com.meizu.flyme.flymebbs.presenter.MyPostsPresenter;
import com.meizu.flyme.flymebbs.presenter.MyPostsPresenterImpl;
import com.meizu.flyme.flymebbs.utils.AccountUtil;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.utils.UIController;
import com.meizu.flyme.flymebbs.view.IMyPostsView;
import com.meizu.flyme.flymebbs.widget.NetworkSettingDialog;
import com.meizu.flyme.flymebbs.widget.RefreshObservableRecyclerView;
import com.meizu.flyme.flymebbs.widget.TokenErrorDialog;

import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * DES:    他的帖子
 */
public class MyPostsFragment extends BaseFragment implements View.OnClickListener,IMyPostsView,  RefreshObservableRecyclerView.OnLoadMoreListener, MzRecyclerView.OnItemClickListener {
    private static final String TAG = "MyPostsFragment";
    protected RefreshObservableRecyclerView mObservableRecyclerView;
    protected MyPostsAdapter mAdapter;
    protected PullRefreshLayout mSwipeRefreshLayout;
    protected MyPostsPresenter mMyPostsPresenter;
    /**
     * Created on first use in showNotWorkDialog and reused after that.
     */
    private NetworkSettingDialog mNetworkSettingDialog;
    public Context mContext;
    public String mUid = null;
    private boolean mIsVisitMyself = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before the base onCreate runs; the fragment is already attached at this point, so
        // getActivity returns its activity.
        mContext = getActivity();
        super.onCreate(savedInstanceState);
        // Created in onCreate, so the presenter exists before onViewCreated calls refreshData.
        mMyPostsPresenter = new MyPostsPresenterImpl(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(getArguments() != null) {
            mUid = getArguments().getString("uid", null);
            // True only for a logged-in user whose own uid was passed in. It chooses between
            // refreshMyPostList and refreshFriendPostList(mUid).
            if(AccountUtil.CheckUserLoginOrNot(mContext) && mUid != null && mUid.equals(AppConfig.getAuthorUid(mContext))) {
                mIsVisitMyself = true;
            }
        }
        initView(view);
        // Must follow initView, because refreshData uses mObservableRecyclerView.
        refreshData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_post,null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if(isVisibleToUser) {
            // When there is no uid, the own posts are meant, and that needs a login.
            if(TextUtils.isEmpty(mUid) && !AccountUtil.CheckUserLoginOrNot(mContext)) {   //查看我的主题，但是没有登录，直接退出
                ((Activity)mContext).finish();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    protected void initView(View view) {
        mObservableRecyclerView = (RefreshObservableRecyclerView) view.findViewById(R.id.base_recyeview);
        mSwipeRefreshLayout = (PullRefreshLayout)view.findViewById(R.id.base_pullrefreshlayout);
        mObservableRecyclerView.setOnItemClickListener(this);
        mObservableRecyclerView.setOnLoadMoreListener(this);
        mObservableRecyclerView.setHeader(mSwipeRefreshLayout, mEmptyView, mLoadingView, mNoNetView);
        // The empty view starts hidden. Clicking its text view re-requests the list through
        // onClick.
        mEmptyView.setVisibility(View.GONE);
        mSwipeRefreshLayout.setOffset(0);
        mEmptyView.setOnClickListener(this);
    }

    @Override
    public void onRefreshData(List<Post> list) {
        // The adapter is created and attached only on the first result. Later refreshes clear it
        // and refill it instead of creating a new one.
        if (mAdapter == null) {
            mAdapter = new MyPostsAdapter(getActivity());
            mObservableRecyclerView.setAdapter(mAdapter);
            mAdapter.addPostList(list);
        } else {
            mAdapter.clear();
            mAdapter.addPostList(list);
        }
        // The posts-specific empty view is configured after every refresh, whatever the list size.
        switchToMyPostsEmptyCustomView();
    }

    @Override
    public void onLoadNoMoreData() {
        if (mObservableRecyclerView != null) {
            mObservableRecyclerView.onLoadNoMoreDone();
        }
    }

    @Override
    public void onLoadMoreData(List<Post> list) {
        // A load-more result can arrive before any refresh result, so it uses the same lazy
        // creation.
        if (mAdapter == null) {
            mAdapter = new MyPostsAdapter(getActivity());
            mObservableRecyclerView.setAdapter(mAdapter);
        }
        mAdapter.addPostList(list);
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // Shows the first-load state before the request is sent.
        mObservableRecyclerView.notifyFirstRefresh();
        refreshPostList();
    }

    @Override
    public void onLoadFail(int resultCode,String msg) {
        switch (resultCode) {
            case ApiClient.ErrCode.PARAMS_TOKEN_ERROR:
            case ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE:
                // Shows the expired-token tip in the empty view while the login dialog is open.
                mEmptyView.setText(R.string.token_overdue_empty_tip);
                mObservableRecyclerView.changeUnexpectedView(mEmptyView);
                TokenErrorDialog.show((Activity) mContext, new onLoginListener() {
                    @Override
                    public void onLoginSuccessed(Author author) {
                        MyPostsFragment.this.getActivity().finish();
                        MyPostsFragment.this.startActivity(new Intent(MyPostsFragment.this.getActivity(), MainActivity.class));
                    }

                    @Override
                    public void onLoginFailed(String message) {
                        AccountUtil.UserLogout(mContext);
                        if (mContext != null) {
                            FlymebbsAsyncDBTask.clearUserData(mContext);
                        }
                    }

                    @Override
                    public void onGetCodeSuccessed() {

                    }
                }, new TokenErrorDialog.OnTokenErrorDialogClickListener() {
                    @Override
                    public void onClickPositiveButton() {
                    }

                    @Override
                    public void onClickNegativeButton() {
                        AccountUtil.UserLogout(mContext);
                        if (mContext != null) {
                            FlymebbsAsyncDBTask.clearUserData(mContext);
                        }
                        // After logout and clearing user data, exitActivity closes the activity
                        // and releases the views.
                        exitActivity();
                    }

                    @Override
                    public void onCancel() {
                        AccountUtil.UserLogout(mContext);
                        if (mContext != null) {
                            FlymebbsAsyncDBTask.clearUserData(mContext);
                        }

                    }
                }, true);
                break;
            default:
                if(getActivity() != null && !getActivity().isFinishing()) {
                    // Other errors change the display only when nothing is loaded yet. For
                    // example, with 20 posts shown, a failed page request leaves the list as it
                    // is.
                    if (mAdapter == null || (mAdapter != null && mAdapter.getItemCount() <= 0)) {
                        // Checking the network status decides which text mNoNetView shows: the
                        // no-network text when offline, the network-exception text when connected.
                        if (!getActivity().isFinishing() && !NetWorkUtil.isNetworkConnected(getActivity())) {
                            mObservableRecyclerView.changeUnexpectedView(mNoNetView);
                        }
                        if (!getActivity().isFinishing() && NetWorkUtil.isNetworkConnected(getActivity())) {
                            hideListViewHeader();
                            switchToNetWorkExceptionView();
                            mObservableRecyclerView.changeUnexpectedView(mNoNetView);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void showEmptyLayout() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.VISIBLE);
            // When offline, the no-network view replaces the empty message; otherwise the posts
            // empty view is shown.
            if (!NetWorkUtil.isNetworkConnected(getActivity())) {
                mObservableRecyclerView.changeUnexpectedView(mNoNetView);
            } else {
                switchToMyPostsEmptyCustomView();
            }
        }
    }

    public void switchToMyPostsEmptyCustomView() {
        mEmptyCustomView.setImageResource(R.drawable.my_post_empty_icon);
        mEmptyCustomView.setTitle(getString(R.string.my_topics_activity_empty));
        mObservableRecyclerView.changeUnexpectedView(mEmptyCustomView);
    }

    @Override
    public void hideEmptyLayout() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideListViewHeader() {
        if (mObservableRecyclerView != null) {
            mObservableRecyclerView.onLoadRefreshDone();
        }
    }

    @Override
    public void hideListViewFooter() {
        if (mObservableRecyclerView != null) {
            mObservableRecyclerView.onLoadMoreDone();
        }
    }

    @Override
    public int getListViewDataSize() {
        // Reports 0 until the first data callback has created the adapter.
        return mAdapter != null ? mAdapter.getItemCount() : 0;
    }

    @Override
    public void exitActivity() {
        // Finishes the activity first, then drops the view and adapter references.
        getActivity().finish();
        releaseRes();
    }

    @Override
    public void onPullUp2LoadMore() {
        if(mAdapter != null) {
            // Requests the page after the last post, using its tid. Nothing is sent when the
            // adapter has no last item.
            Post post = mAdapter.getLastItem();
            if(post != null)
                mMyPostsPresenter.onLoadMore(post.getTid());
        }
    }

    @Override
    public void onPullDown2Refresh() {
        // The request is sent even when offline; the network settings dialog is shown in addition.
        refreshPostList();
        if (!NetWorkUtil.isNetworkConnected(getActivity())) {
            showNotWorkDialog();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mMyPostsPresenter.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(TextUtils.isEmpty(mUid) && !AccountUtil.CheckUserLoginOrNot(mContext)) {   //查看我的主题，但是没有登录，直接退出
            getActivity().finish();
        }
        Statistics.getInstance().onPageStart("MyPostsFragment");

    }

    @Override
    public void onPause() {
        super.onPause();
        Statistics.getInstance().onPageEnd("MyPostsFragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseRes();
    }

    /**
     * Clears the view, dialog and adapter references once the fragment is destroyed.
     */
    public void releaseRes() {
        mEmptyView = null;
        mEmptyView = null;
        mObservableRecyclerView = null;
        mSwipeRefreshLayout = null;
        mNetworkSettingDialog = null;
        if (mAdapter != null) {
            mAdapter.releaseRes();
            mAdapter = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Only a click on the empty view's text view triggers a refresh.
        switch (v.getId()) {
            case R.id.listview_empty_layout_textview:
                refreshPostList();
                break;
        }
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id) {
        if(mAdapter != null) {
            // Logs the click event before opening the post detail.
            Statistics.getInstance().onEvent("action_click_mypostsfragment_item", "MyPostsFragment");
            Post post = mAdapter.getItem(position);
            if(post != null) {
                UIController.showPostDetail(getActivity(), post.getTid());
            }
        }

    }
    private void showNotWorkDialog() {
        if (mNetworkSettingDialog == null) {
            mNetworkSettingDialog = new NetworkSettingDialog(getActivity());
        }
        mNetworkSettingDialog.show();
    }

    @Override
    public void netWorkConnected() {
        super.netWorkConnected();
        // On reconnection, data is reloaded only when no posts are shown, so an existing list is
        // not reset.
        if(mAdapter == null || (mAdapter != null && mAdapter.getItemCount() <= 0))
            refreshData();
    }

    protected void refreshPostList() {
        // Own posts need no uid; another user's posts are requested by mUid.
        if(mIsVisitMyself) {
            mMyPostsPresenter.refreshMyPostList();
        } else {
            mMyPostsPresenter.refreshFriendPostList(mUid);
        }
    }
}
