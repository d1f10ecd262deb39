/*
 * Shows the replies of the user named by the "uid" argument as a list that supports pull-down
 * refresh and pull-up load more. onCreate has to run first because it creates the presenter and
 * the image cache. onViewCreated then reads the uid, decides whether the page belongs to the
 * logged-in user, builds the views and starts the first refresh. The presenter answers through the
 * view callbacks (onRefreshData, onLoadMoreData, onLoadFail, showEmptyLayout and the header/footer
 * hooks), which fill the adapter and choose the placeholder view the list shows. Each request goes
 * through refreshReply, and load more pages from the pid of the last adapter item.
 */
package com.meizu.flyme.flymebbs.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.common.widget.PullRefreshLayout;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.adapter.MyReplyAdapter;
import com.meizu.flyme.flymebbs.bean.MyReply;
import com.meizu.flyme.flymebbs.core.ApiClient;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.presenter.MyReplyPresenter;
import com.meizu.flyme.flymebbs.presenter.MyReplyPresenterImpl;
import com.meizu.flyme.flymebbs.utils.AccountUtil;
import com.meizu.flyme.flymebbs.utils.BitmapManager;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.utils.UIController;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.view.IMyReplyView;
import com.meizu.flyme.flymebbs.widget.NetworkSettingDialog;
import com.meizu.flyme.flymebbs.widget.RefreshObservableRecyclerView;

import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import java.util.List;

public class MyReplyFragment extends BaseFragment implements View.OnClickListener,
        IMyReplyView, RefreshObservableRecyclerView.OnLoadMoreListener,
        MzRecyclerView.OnItemClickListener {
    private static final String TAG = "MyReplyFragment";

    protected RefreshObservableRecyclerView mObservableRecyclerView;
    protected PullRefreshLayout mSwipeRefreshLayout;
    protected MyReplyAdapter mAdapter;
    protected BitmapManager mBitmapManager;
    /**
     * Read from the "uid" argument in onViewCreated and stays null when there are no arguments. It
     * picks the request in refreshReply and, when empty, lets setUserVisibleHint close the page
     * for a logged-out user.
     */
    public String mUid = null;
    /**
     * True only when a user is logged in and mUid equals AppConfig.getAuthorUid. In that case
     * refreshReply calls refreshMyReply and does not pass mUid.
     */
    private boolean mIsVisitMyself = false;

    public Context mContext;

    protected MyReplyPresenter mMyReplyPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();

        // The presenter keeps this fragment as its view. It is built here so that it exists before
        // onViewCreated calls refreshData.
        mMyReplyPresenter = new MyReplyPresenterImpl(getActivity(), this);

        // This same cache instance is handed to every MyReplyAdapter that onRefreshData or
        // onLoadMoreData creates.
        mBitmapManager = getImageCache();
        mBitmapManager.setEnableStackLoad(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if(bundle != null) {
            mUid = bundle.getString("uid",null);
            // The mUid null check runs before equals, so a missing uid can never throw here.
            if(AccountUtil.CheckUserLoginOrNot(mContext) && mUid != null && mUid.equals(AppConfig.getAuthorUid(mContext))) {
                mIsVisitMyself = true;
            }
        }

        // initView has to run before refreshData, because refreshData calls notifyFirstRefresh on
        // the recycler view that initView looks up.
        initView(view);
        refreshData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_reply, null);
    }

    protected void initView(View view) {
        mSwipeRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.base_pullrefreshlayout);
        mObservableRecyclerView = (RefreshObservableRecyclerView) view.findViewById(R.id.base_recyeview);

        mObservableRecyclerView.setOnItemClickListener(this);
        mObservableRecyclerView.setOnLoadMoreListener(this);

        mSwipeRefreshLayout.setPromptTextColor(getResources().getColor(R.color.black_60));
        mSwipeRefreshLayout.setRingColor(getResources().getColor(R.color.list_view_header_ring));
        // The list receives the pull layout and the placeholder views here; later calls to
        // changeUnexpectedView switch among these placeholders.
        mObservableRecyclerView.setHeader(mSwipeRefreshLayout, mEmptyView, mLoadingView, mNoNetView);

        mSwipeRefreshLayout.setOffset(0);
        mEmptyView.setVisibility(View.GONE);
        // A click on the empty view reaches onClick, which reloads only when the view id is
        // listview_empty_layout_textview.
        mEmptyView.setOnClickListener(this);
        mEmptyView.setText(R.string.my_post_reply_empty_tip);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        if(visible) {
            // 未指定用户且未登录时关闭页面
            if(TextUtils.isEmpty(mUid)) {
                if(!AccountUtil.CheckUserLoginOrNot(mContext)) {
                    ((Activity)mContext).finish();
                }
            }
        }
        super.setUserVisibleHint(visible);
    }

    @Override
    public void onRefreshData(List<MyReply> myReplies) {
        // The first result creates the adapter lazily. Later refreshes clear it before adding, so
        // a refresh replaces the list instead of appending to it.
        if(mAdapter == null) {
            mAdapter = new MyReplyAdapter(getActivity(), mBitmapManager);
            mObservableRecyclerView.setAdapter(mAdapter);
            mAdapter.addReplyList(myReplies);
        } else {
            mAdapter.clear();
            mAdapter.addReplyList(myReplies);
        }

        // This runs after every refresh whatever the list size, so the list is handed the custom
        // empty view with its icon and title each time.
        switchToMyReplyEmptyCustomView();
    }

    @Override
    public void onLoadNoMoreData() {
        if(mObservableRecyclerView != null) {
            mObservableRecyclerView.onLoadNoMoreDone();
        }
    }

    @Override
    public void onLoadMoreData(List<MyReply> myReplies) {
        if(mAdapter == null) {
            mAdapter = new MyReplyAdapter(getActivity(), mBitmapManager);
            mObservableRecyclerView.setAdapter(mAdapter);
        }
        // Load more appends without clearing, unlike onRefreshData.
        mAdapter.addReplyList(myReplies);
    }

    @Override
    public void netWorkConnected() {
        super.netWorkConnected();
        refreshData();
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // The list is told a first refresh is starting before refreshReply sends the request.
        mObservableRecyclerView.notifyFirstRefresh();
        refreshReply();
    }

    @Override
    public void onLoadFail(int code, String message) {
        // Returns before touching any view or dialog when the host activity is finishing.
        if(getActivity().isFinishing()) {
            return;
        }

        // The refresh indicator is stopped for every error code before the branches below run.
        mObservableRecyclerView.onLoadRefreshDone();
        // Codes -2 and -1 both hand mNoNetView to the list; they differ only in which switch
        // method runs first. The token error codes log the user out and leave the list unchanged.
        if(code == -2) {
            switchToNoNetView();
            mObservableRecyclerView.changeUnexpectedView(mNoNetView);
        } else if(code == -1) {
            switchToNetWorkExceptionView();
            mObservableRecyclerView.changeUnexpectedView(mNoNetView);
        } else if(code == ApiClient.ErrCode.PARAMS_TOKEN_ERROR || code == ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE){
            AccountUtil.UserLogout(mContext);
        } else {
            // A blank server message is replaced by non_response_code_msg, so the empty view never
            // shows empty text.
            if(TextUtils.isEmpty(message)) {
                message = getString(R.string.non_response_code_msg);
            }
            mEmptyView.setText(message);
            mObservableRecyclerView.changeUnexpectedView(mEmptyView);

            // The notice dialog appears only while the empty view is not visible, so the message
            // still reaches the user when the list is not showing it.
            if (mEmptyView.getVisibility() != View.VISIBLE) {
                Utils.showNoticeDialog(getActivity(), message);
            }
        }
    }

    @Override
    public void showEmptyLayout() {
        if(mEmptyView != null) {
            // When offline the list shows the no-network view; otherwise it shows the custom empty
            // view.
            if (!NetWorkUtil.isNetworkConnected(getActivity())) {
                mObservableRecyclerView.changeUnexpectedView(mNoNetView);
            } else {
                switchToMyReplyEmptyCustomView();
            }
        }
    }

    /**
     * 自定义空白页面
     */
    public void switchToMyReplyEmptyCustomView() {
        mEmptyCustomView.setImageResource(R.drawable.my_correlation_empty_icon);
        mEmptyCustomView.setTitle(getString(R.string.my_sent_reply_empty));
        mObservableRecyclerView.changeUnexpectedView(mEmptyCustomView);
    }

    @Override
    public void hideListViewHeader() {
        if(mObservableRecyclerView != null) {
            mObservableRecyclerView.onLoadRefreshDone();
        }
    }

    @Override
    public void hideListViewFooter() {
        if(mObservableRecyclerView != null) {
            mObservableRecyclerView.onLoadMoreDone();
        }
    }

    @Override
    public int getListViewDataSize() {
        // Returns 0 until the first result has created the adapter.
        return mAdapter != null ? mAdapter.getItemCount():0;
    }

    @Override
    public void onPullUp2LoadMore() {
        if(mAdapter != null) {
            // The next page is requested from the pid of the last loaded reply.
            MyReply lastItem = mAdapter.getLastItem();
            mMyReplyPresenter.onLoadMore(String.valueOf(lastItem.pid));
        }
    }

    @Override
    public void onPullDown2Refresh() {
        // The refresh request is sent even when offline; in that case the network settings dialog
        // is shown as well.
        refreshReply();
        if (!NetWorkUtil.isNetworkConnected(getActivity())) {
            new NetworkSettingDialog(getActivity()).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Statistics.getInstance().onPageEnd(TAG);
    }

    @Override
    public void onResume() {
        super.onResume();

        Statistics.getInstance().onPageStart(TAG);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The presenter is told to finish when the fragment detaches from its activity.
        mMyReplyPresenter.onDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // releaseRes nulls the list and the empty view, which is why the header, footer and
        // no-more callbacks check mObservableRecyclerView for null.
        releaseRes();

        if(mAdapter != null) {
            mAdapter.releaseRes();
            mAdapter = null;
        }
    }

    public void releaseRes() {
        mEmptyView = null;
        mObservableRecyclerView = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.listview_empty_layout_textview:
                refreshReply();
                break;
        }
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id) {
        // Out-of-range positions and clicks made before any data has loaded are ignored.
        if(mAdapter == null || position < 0 || position >= mAdapter.getItemCount()) {
            return;
        }
        Statistics.getInstance().onEvent("action_click_myreplyfragment_item",TAG);

        MyReply myReply = (MyReply) mAdapter.getItem(position);
        if(myReply != null) {
            // The post detail page is opened with the reply's tid, not its pid.
            UIController.showPostDetailFromMyCorrelation(getActivity(),String.valueOf(myReply.tid));
        }
    }

    protected void refreshReply() {
        // When the page is the user's own, mUid is not sent; any other page passes mUid, which may
        // be null.
        if(mIsVisitMyself) {
            mMyReplyPresenter.refreshMyReply();
        }else {
            mMyReplyPresenter.refreshReply(mUid);
        }
    }
}
