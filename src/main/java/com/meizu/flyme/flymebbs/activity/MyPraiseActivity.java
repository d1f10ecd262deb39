/*
 * Shows the list of praise the signed-in user has received and keeps it in step with a presenter
 * that loads it page by page. onCreate builds the presenter and views and checks login; once the
 * user is logged in, refreshData asks the presenter for the first page. The presenter answers
 * through onLoadRefreshData, onLoadMoreData, onLoadSucceedButNoMore or onLoadFail, which fill the
 * adapter or switch the list to an empty, no-network or error view. Scrolling to the end calls
 * onPullUp2LoadMore, which passes the last loaded item's id on for the next page. mLoginPending is
 * shared between onCreate and onStart so that the login check in onStart waits while the first
 * login is still running.
 */
package com.meizu.flyme.flymebbs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meizu.common.widget.PullRefreshLayout;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.adapter.MyPraiseAdapter;
import com.meizu.flyme.flymebbs.bean.Author;
import com.meizu.flyme.flymebbs.bean.MyMessageList;
import com.meizu.flyme.flymebbs.bean.MyPraise;
import com.meizu.flyme.flymebbs.bean.MyPraiseList;
import com.meizu.flyme.flymebbs.core.ApiClient;
import com.meizu.flyme.flymebbs.core.AppMessageConfig;
import com.meizu.flyme.flymebbs.db.FlymebbsAsyncDBTask;
import com.meizu.flyme.flymebbs.interfaces.onLoginListener;
import com.meizu.flyme.flymebbs.presenter.MyPraisePresenter;
import com.meizu.flyme.flymebbs.presenter.MyPraisePresenterImpl;
import com.meizu.flyme.flymebbs.utils.AccountUtil;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.NotificationMaker;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.view.IMyPraiseView;
import com.meizu.flyme.flymebbs.widget.NetworkSettingDialog;
import com.meizu.flyme.flymebbs.widget.RefreshRecyclerView;
import com.meizu.flyme.flymebbs.widget.TokenErrorDialog;

public class MyPraiseActivity extends BaseActivity implements IMyPraiseView, RefreshRecyclerView.OnLoadMoreListener {

    RefreshRecyclerView mRecyclerView;

    PullRefreshLayout mPullRefreshLayout;

    MyPraisePresenter mMyPraisePresenter;

    MyPraiseAdapter mMyPraiseAdapter;

    private static final String TAG = "MyPraiseActivity";

    /**
     * Read from the launching intent (false when the extra is absent) and used only by the
     * top-left button to decide whether to reopen MyMessageActivity after closing.
     */
    boolean returnMyMessageActivity = false;

    /**
     * True only from the moment onCreate starts a login until that login reports success or
     * failure.
     */
    private boolean mLoginPending = false;

    public static final String RETURN_TO_MY_MESSAGE_ACTIVITY = "return_to_my_message_activity";

    @Override
    public void refreshData() {
        super.refreshData();
        // Needs initView to have run first, because both mRecyclerView and the presenter are used
        // here.
        mRecyclerView.notifyFirstRefresh();
        mMyPraisePresenter.onPullDownRefresh();
    }

    // Sets the praise count to 1 and then back to 0 so the item is shown and its badge cleared
    private void visualizeMyPraiseItemInMyMessageActivity(){
        MyMessageList mMyMessageList = new MyMessageList();
        mMyMessageList.setNew_like_count(1);
        AppMessageConfig.setMyPraiseCount(mMyMessageList, MyPraiseActivity.this);
        mMyMessageList.setNew_like_count(0);
        AppMessageConfig.setMyPraiseCount(mMyMessageList, MyPraiseActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_recyeview_activity);

        // Created before initView and before any refreshData call, since refreshData and the load
        // callbacks all go through this presenter.
        mMyPraisePresenter = new MyPraisePresenterImpl(this, this);
        returnMyMessageActivity = getIntent().getBooleanExtra(RETURN_TO_MY_MESSAGE_ACTIVITY, false);
        initView();

        // When already logged in, the badge is cleared before the refresh; on the login path the
        // refresh comes first, and only after login succeeds.
        if (!AccountUtil.CheckUserLoginOrNot(this)) {
            mLoginPending = true;
            AccountUtil.login(this, new onLoginListener() {
                @Override
                public void onLoginSuccessed(Author mAuthor) {
                    mLoginPending = false;
                    refreshData();
                    visualizeMyPraiseItemInMyMessageActivity();
                }

                @Override
                public void onLoginFailed(String error) {
                    mLoginPending = false;
                    // An empty error or the "cancel" result closes the flow quietly; any other
                    // error is shown in a dialog.
                    if(!TextUtils.isEmpty(error)&&!error.equals("cancel")){
                        Utils.showNoticeDialog(MyPraiseActivity.this, error);
                    }
                }

                @Override
                public void onGetCodeSuccessed() {

                }
            });
        } else {
            visualizeMyPraiseItemInMyMessageActivity();
            refreshData();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked on every start, except while the login started in onCreate is pending, so a
        // logged-out user does not stay on this screen; it is closed and replaced by MainActivity.
        if(!mLoginPending && !AccountUtil.CheckUserLoginOrNot(this)){
            finish();
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    private void initView() {
        mRecyclerView = (RefreshRecyclerView) findViewById(R.id.base_recyeview);
        mPullRefreshLayout = (PullRefreshLayout) findViewById(R.id.base_pullrefreshlayout);
        mMyPraiseAdapter = new MyPraiseAdapter(this);
        mRecyclerView.setAdapter(mMyPraiseAdapter);
        // Hands the list its pull layout and its empty, loading and no-network views; later
        // changeUnexpectedView calls choose which of these it shows.
        mRecyclerView.setHeader(mPullRefreshLayout, getEmptyView(), getLoadingView(), getNoNetView());
        mRecyclerView.setOnLoadMoreListener(this);
    }

    @Override
    protected void setupTopTitle(TextView title) {
        super.setupTopTitle(title);
        title.setText(R.string.my_news_received_praise);
    }

    @Override
    public void onLoadRefreshData(MyPraiseList mMyPraiseList) {
        if(mRecyclerView != null && mMyPraiseAdapter != null) {
            mRecyclerView.onLoadRefreshDone();
            // Clearing before adding makes a refresh replace the whole list, while onLoadMoreData
            // only appends.
            mMyPraiseAdapter.clear();
            mMyPraiseAdapter.addMyPraiseList(mMyPraiseList.list);
            mRecyclerView.changeUnexpectedView(getEmptyView());
        }
        // Removes the notification posted under id 1335 once fresh data has arrived.
        NotificationMaker.cancel(this, 1335);
    }

    @Override
    public void onLoadMoreData(MyPraiseList mMyPraiseList) {
        if(mRecyclerView != null && mMyPraiseAdapter != null) {
            mRecyclerView.onLoadMoreDone();
            mMyPraiseAdapter.addMyPraiseList(mMyPraiseList.list);
        }
    }


    @Override
    public void onLoadSucceedButNoMore() {
        if(mRecyclerView != null) {
            mRecyclerView.onLoadNoMoreDone();
        }
    }

    @Override
    public void onLoadFail(int code, String errorMessage) {
        if (!isFinishing()) {
            // Both indicators are ended because the failed request may have been either a refresh
            // or a load-more.
            mRecyclerView.onLoadRefreshDone();
            mRecyclerView.onLoadMoreDone();
            // -2: no network, -1: network exception, 10003/10004: token errors
            if (code == -2) {
                switchToNoNetView();
                mRecyclerView.changeUnexpectedView(getNoNetView());
            } else if (code == -1) {

                // The network-exception state still uses the no-network view as the list's
                // unexpected view.
                switchToNetWorkExceptionView();
                mRecyclerView.changeUnexpectedView(getNoNetView());

            } else if (code == ApiClient.ErrCode.PARAMS_TOKEN_ERROR || code == ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE) {
                // If login succeeds the list is reloaded; the negative button logs out, clears
                // stored user data and closes the screen, while cancel logs out and clears data
                // but leaves the screen open.
                TokenErrorDialog.show(this, new onLoginListener() {
                    @Override
                    public void onLoginSuccessed(Author mAuthor) {
                        refreshData();
                    }

                    @Override
                    public void onLoginFailed(String error) {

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
                        AccountUtil.UserLogout(MyPraiseActivity.this);
                        FlymebbsAsyncDBTask.clearUserData(MyPraiseActivity.this);
                        MyPraiseActivity.this.finish();
                    }

                    @Override
                    public void onCancel() {
                        AccountUtil.UserLogout(MyPraiseActivity.this);
                        FlymebbsAsyncDBTask.clearUserData(MyPraiseActivity.this);
                    }
                }, true);
            } else {
                if (TextUtils.isEmpty(errorMessage)) {
                    // Falls back to a generic message when the server gave none.
                    errorMessage = getString(R.string.non_response_code_msg);
                }
                getEmptyView().setText(errorMessage);
                mRecyclerView.changeUnexpectedView(getEmptyView());
                // The message is put on the empty view; when that view isn't visible, a dialog
                // shows it instead so the user still sees the error.
                if (getEmptyView().getVisibility() != View.VISIBLE) {
                    Utils.showNoticeDialog(this, errorMessage);
                }
            }
        }
    }

    @Override
    public void onPullUp2LoadMore() {
        if(mMyPraiseAdapter != null) {
            // The id of the last item already in the adapter is passed to the presenter as the
            // point the next page should continue from.
            MyPraise mMyPraise = mMyPraiseAdapter.getLastItem();
            mMyPraisePresenter.onPullUpLoadMore(mMyPraise.getId());
        }
    }

    @Override
    public void onPullDown2Refresh() {
        // With no connection only the network settings dialog appears, and the presenter is not
        // called.
        if(!NetWorkUtil.isNetworkConnected(this)){
            new NetworkSettingDialog(this).show();
        }else{
            mMyPraisePresenter.onPullDownRefresh();
        }
    }

    @Override
    protected void setupTopLeftButton(ImageButton cancelbtn) {
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screen is finished first; when it was opened with the return flag,
                // MyMessageActivity is then started in its place.
                MyPraiseActivity.this.finish();
                if(returnMyMessageActivity){
                    startActivity(new Intent(MyPraiseActivity.this, MyMessageActivity.class));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing is keyed by TAG and paired with onPageEnd in onPause.
        Statistics.getInstance().onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Statistics.getInstance().onPageEnd(TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the presenter release its work after the activity has been torn down.
        mMyPraisePresenter.onDestroy();
    }
}
