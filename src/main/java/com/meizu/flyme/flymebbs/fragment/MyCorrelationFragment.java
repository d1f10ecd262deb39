/*
 * Lists the logged-in user's MyCorrelation entries with pull-to-refresh and load-more, with the
 * loading done by a presenter that reports back through the IMyCorrelationView callbacks. Each
 * onResume checks the login state: a logged-out user is sent to log in and the list reloads on
 * success, otherwise it reloads at once. Becoming visible while logged out finishes the activity.
 * Refresh results replace the list in OnLoadRefreshData, sometimes with unread entries only and a
 * load-more button, and OnLoadMoreData appends. onLoadFail chooses a no-network view, a
 * network-exception view, a token dialog or an error message by error number.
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
import com.meizu.flyme.flymebbs.adapter.MyCorrelationRecyclerAdapter;
import com.meizu.flyme.flymebbs.bean.Author;
import com.meizu.flyme.flymebbs.bean.MyCorrelation;
import com.meizu.flyme.flymebbs.bean.MyCorrelationList;
import com.meizu.flyme.flymebbs.core.ApiClient;
import com.meizu.flyme.flymebbs.db.FlymebbsAsyncDBTask;
import com.meizu.flyme.flymebbs.interfaces.onLoginListener;
import com.meizu.flyme.flymebbs.presenter.MyCorrelationPresenter;
import com.meizu.flyme.flymebbs.presenter.MyCorrelationPresenterImpl;
import com.meizu.flyme.flymebbs.utils.AccountUtil;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.NotificationMaker;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.view.IMyCorrelationView;
import com.meizu.flyme.flymebbs.widget.NetworkSettingDialog;
import com.meizu.flyme.flymebbs.widget.RefreshRecyclerView;
import com.meizu.flyme.flymebbs.widget.TokenErrorDialog;

import java.util.ArrayList;
import java.util.List;

public class MyCorrelationFragment extends BaseFragment implements IMyCorrelationView, RefreshRecyclerView.OnLoadMoreListener {
    private static final String TAG = "MyCorrelationFragment";

    RefreshRecyclerView mListView = null;
    MyCorrelationRecyclerAdapter mAdapter = null;
    MyCorrelationPresenter mMyCorrelationPresenter = null;
    /**
     * Filled in onCreate only if it is still null, so a context set before then is kept. initView
     * builds both the adapter and the presenter from it, and onDestroy clears it.
     */
    public Context mContext;
    PullRefreshLayout mPullRefreshLayout;
    /**
     * Holds the adapter's load-more layout once initLoadMoreButton has run.
     */
    View mLoadMoreButton = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mContext == null) {
            mContext = getActivity();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_correlation, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        mListView = (RefreshRecyclerView) view.findViewById(R.id.news_lv);
        mListView.setOnLoadMoreListener(this);
        mAdapter = new MyCorrelationRecyclerAdapter(mContext);
        mListView.setAdapter(mAdapter);

        // The presenter is created together with the view, so the presenter calls in this class
        // need initView to have run first.
        mMyCorrelationPresenter = new MyCorrelationPresenterImpl(mContext, this);
        mPullRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.my_correlation_pull_container);
        mListView.setHeader(mPullRefreshLayout, mEmptyView, mLoadingView, mNoNetView);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the becoming-visible case is checked. A logged-out user closes the host activity
        // here, while onResume prompts for login instead.
        if (isVisibleToUser) {
            if (!AccountUtil.CheckUserLoginOrNot(mContext)) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!AccountUtil.CheckUserLoginOrNot(mContext)) {
            // Login runs asynchronously. On success the list reloads, and on failure the message
            // is shown unless it is empty or equals "cancel", so a cancel shows no dialog.
            AccountUtil.login(getActivity(), new onLoginListener() {
                @Override
                public void onLoginSuccessed(Author author) {
                    refreshData();
                }

                @Override
                public void onLoginFailed(String failedMessage) {
                    if (!TextUtils.isEmpty(failedMessage) && !failedMessage.equals("cancel"))
                        Utils.showNoticeDialog(mContext, failedMessage);
                }

                @Override
                public void onGetCodeSuccessed() {

                }
            });
        } else {
            refreshData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 初始化加载更多按钮
     */
    private void initLoadMoreButton() {
        // Pull-up loading stays off while the button is shown, and tapping the button runs a full
        // refresh through onPullDown2Refresh.
        mListView.setLoadMoreEnable(false);
        mLoadMoreButton = mAdapter.getLoadMoreLayout();
        mLoadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPullDown2Refresh();
            }
        });
        mAdapter.showLoadMoreButton(true);
    }

    @Override
    public void onPullUp2LoadMore() {
        mMyCorrelationPresenter.onPullUpLoadMore();
    }

    @Override
    public void onPullDown2Refresh() {
        mMyCorrelationPresenter.onPullDownRefresh();
        // The button gives way to pull-up loading only when online. When offline the presenter is
        // still called, the button stays and a network settings dialog appears.
        if (mAdapter.getLoadMoreButtonVisibility() && NetWorkUtil.isNetworkConnected(getActivity())) {
            mAdapter.showLoadMoreButton(false);
            mListView.setLoadMoreEnable(true);
        }

        if (!NetWorkUtil.isNetworkConnected(getActivity())) {
            new NetworkSettingDialog(getActivity()).show();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMyCorrelationPresenter != null) {
            mMyCorrelationPresenter.onDestroy();
        }
        // The presenter is stopped first, and then the context and adapter references are dropped.
        mContext = null;
        mAdapter = null;
    }

    @Override
    public void onLoadSucceedButNoMore() {
        if (mListView != null) {
            mListView.onLoadNoMoreDone();
        }
    }

    @Override
    public void hideListViewFooter() {
        if (mListView != null) {
            mListView.onLoadMoreDone();
        }
    }

    @Override
    public void onLoadFail(int errno, String errmsg) {
        // Nothing is shown while the activity is finishing. Errno -2 shows the no-network view, -1
        // first switches to the network-exception view, and the two token codes open a re-login
        // dialog.
        if (!getActivity().isFinishing()) {
            if (errno == -2) {
                mListView.changeUnexpectedView(mNoNetView);
            } else if (errno == -1) {
                switchToNetWorkExceptionView();
                mListView.changeUnexpectedView(mNoNetView);
            } else if (errno == ApiClient.ErrCode.PARAMS_TOKEN_ERROR || errno == ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE) {
                // 登录失效
                TokenErrorDialog.show((Activity) mContext, new onLoginListener() {
                    @Override
                    public void onLoginSuccessed(Author author) {
                        // After a new login the main activity is started and this one finishes,
                        // with no reload here.
                        startActivity(new Intent(getActivity(), MainActivity.class));
                        getActivity().finish();
                    }

                    @Override
                    public void onLoginFailed(String failedMessage) {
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
                        // The negative button logs the user out, clears stored user data while a
                        // context is still held, and closes the activity.
                        AccountUtil.UserLogout(mContext);
                        if (mContext != null) {
                            FlymebbsAsyncDBTask.clearUserData(mContext);
                        }
                        getActivity().finish();
                    }

                    @Override
                    public void onCancel() {
                    }
                }, true);
            } else {
                if (TextUtils.isEmpty(errmsg)) {
                    // An empty error message is replaced by a generic string resource.
                    errmsg = getString(R.string.non_response_code_msg);
                }
                mEmptyView.setText(errmsg);
                mListView.changeUnexpectedView(mEmptyView);
                // If changeUnexpectedView left the empty view hidden, the message still reaches
                // the user through a dialog.
                if (mEmptyView.getVisibility() != View.VISIBLE) {
                    Utils.showNoticeDialog(getActivity(), errmsg);
                }
            }
        }
    }

    @Override
    public void hideListViewHeader() {
        if (mListView != null) {
            mListView.onLoadRefreshDone();
        }
    }

    @Override
    public void netWorkConnected() {
        super.netWorkConnected();
        // Both a reconnect and refreshData show the refresh state and reload the full list,
        // whatever the current item count.
        mListView.notifyFirstRefresh();
        mMyCorrelationPresenter.onPullDownRefresh();
    }

    @Override
    public void refreshData() {
        super.refreshData();
        mListView.notifyFirstRefresh();
        mMyCorrelationPresenter.onPullDownRefresh();
    }

    @Override
    public void OnLoadRefreshData(MyCorrelationList list) {
        List<MyCorrelation> correlationList = list.mCorrelationList;

        if (mListView != null) {
            // The filter applies only when the server flags unread entries and the adapter holds a
            // single item. For example, 5 entries with 2 unread show just those 2 beside a
            // load-more button. Tapping the button refreshes again, and that refresh filters only
            // if the count is still 1.
            if (list.hasUnread && mAdapter.getItemCount() == 1) // 有加载加载更多没显示出来未读消息
            {
                initLoadMoreButton();       // 显示加载更多按钮
                ArrayList<MyCorrelation> unreadList = new ArrayList<MyCorrelation>();// 挑选出未读的集合
                for (MyCorrelation correlation : correlationList) {
                    if (correlation.is_unread == 1) {
                        unreadList.add(correlation);
                    }
                }
                correlationList = unreadList;
            }

            // Refresh data replaces the content instead of appending to it, then the header
            // animation ends and the custom empty view becomes the fallback.
            mAdapter.clear();
            mAdapter.add(correlationList);
            hideListViewHeader();
            switchToMyCorrelationEmptyCustomView();
        }
        // The notification with id 1336 is cancelled each time refresh data arrives, even when the
        // list view is gone.
        NotificationMaker.cancel(getActivity(), 1336);
    }

    /**
     * Sets the custom empty view's icon and title before registering it as the list's fallback
     * view.
     */
    public void switchToMyCorrelationEmptyCustomView() {
        mEmptyCustomView.setImageResource(R.drawable.my_correlation_empty_icon);
        mEmptyCustomView.setTitle(getString(R.string.my_received_reply_empty));
        mListView.changeUnexpectedView(mEmptyCustomView);
    }

    @Override
    public void OnLoadMoreData(List<MyCorrelation> list) {
        if (mListView != null) {
            // Load-more data is appended with no clear, and then the footer animation ends.
            mAdapter.add(list);
            hideListViewFooter();
        }
    }
}
