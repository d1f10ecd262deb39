/*
 * Lists the user's messages and a header row showing the count of new likes. Data comes from the
 * presenter, which reports back through setMyMessage or onFail. Both end in loadMyMessage, which
 * rereads the stored list from AppMessageConfig, sorts it newest first and switches between the
 * list, the empty view and the no-network view. A fetch starts in onCreate if the user is logged
 * in, otherwise after a login prompt. Later fetches come from pull-to-refresh and from a broadcast
 * receiver that lives from onCreate to onDestroy. onStart sends a logged-out user back to
 * MainActivity unless a login is still in progress.
 */
package com.meizu.flyme.flymebbs.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.common.widget.PullRefreshLayout;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.adapter.MyMessageAdapter;
import com.meizu.flyme.flymebbs.bean.Author;
import com.meizu.flyme.flymebbs.bean.MyMessage;
import com.meizu.flyme.flymebbs.bean.MyMessageList;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.core.AppMessageConfig;
import com.meizu.flyme.flymebbs.interfaces.onLoginListener;
import com.meizu.flyme.flymebbs.presenter.MyMessagePresenter;
import com.meizu.flyme.flymebbs.presenter.MyMessagePresenterImpl;
import com.meizu.flyme.flymebbs.receiver.NetworkStatusManager;
import com.meizu.flyme.flymebbs.utils.AccountUtil;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.NotificationMaker;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.utils.TimeUtil;
import com.meizu.flyme.flymebbs.utils.UIController;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.view.IMyMessageView;
import com.meizu.flyme.flymebbs.widget.RefreshListView;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class MyMessageActivity extends BaseActivity implements IMyMessageView, RefreshListView.OnLoadMoreListener {

    private final static String TAG = "MyNewsActivity";

    private PullRefreshLayout mPullRefreshLayout;
    private RefreshListView mRefreshLv;
    private View mHeadView;
    private LinearLayout mMyMessageLayout;
    private TextView mNewLikeCount;// 点赞数

    private MyMessagePresenter mMyNewsPresenter;
    private MyMessageAdapter mMyNewsAdapter;
    /**
     * This is true from the start of loginAndRefresh until the login callback fires. It keeps
     * onStart from closing the screen while the login flow is on top of it.
     */
    private boolean mLoginPending;

    public final static String MESSAGE_ARRIVED_ACTION = "com.meizu.flyme.flymebbs.message_arrived_action";

    /**
     * When this broadcast arrives, the list is fetched again, but only with a network connection
     * and an author uid other than "0".
     */
    public BroadcastReceiver mMessageArrivedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(MESSAGE_ARRIVED_ACTION)) {
                if (NetWorkUtil.isNetworkConnected(context) && !TextUtils.equals(AppConfig.getAuthorUid(MyMessageActivity.this),"0")) {
                    mMyNewsPresenter.getMyMessage(AppConfig.getAuthorUid(MyMessageActivity.this), AppConfig.getAccessToken(MyMessageActivity.this));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        // The empty view is blanked so that no placeholder text shows before the first result
        // decides which view to display.
        getEmptyView().setText("");
        Statistics.getInstance().onEvent("enter_my_message_list", TAG);
        String from = getIntent().getStringExtra("from");
        if (TextUtils.equals(from, "notification")) {
            Statistics.getInstance().onEvent("enter_my_message_list_from_nc", TAG);
        }
        mMyNewsAdapter =  new MyMessageAdapter(this, this);
        mMyNewsPresenter = new MyMessagePresenterImpl(this, this);
        mRefreshLv = (RefreshListView) findViewById(R.id.news_lv);
        mPullRefreshLayout = (PullRefreshLayout) findViewById(R.id.news_prl);
        mHeadView = getLayoutInflater().inflate(R.layout.my_message_header, null);
        mMyMessageLayout = (LinearLayout) mHeadView.findViewById(R.id.my_message_layout);
        mNewLikeCount = (TextView) mHeadView.findViewById(R.id.my_news_unread_count);
        // The header stays hidden until loadMyMessage sees a new-like count other than -1.
        mMyMessageLayout.setVisibility(View.GONE);
        mRefreshLv.setOnLoadMoreListener(this);
        mRefreshLv.setHeader(mPullRefreshLayout,getEmptyView(),getLoadingView(),getNoNetView());
        mRefreshLv.addHeaderView(mHeadView);
        // Paging is off, which is why onPullUp2LoadMore is left empty.
        mRefreshLv.setLoadMoreEnable(false);
        mRefreshLv.setAdapter(mMyNewsAdapter);
        mHeadView.findViewById(R.id.my_news_news_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A list with a like count of 0 is saved through AppMessageConfig, so the badge
                // stays cleared once the praise screen has been opened. The badge view is hidden
                // right away without waiting for a reload.
                MyMessageList myMessageList = new MyMessageList();
                myMessageList.setNew_like_count(0);
                Statistics.getInstance().onEvent("action_click_my_praise", TAG);
                UIController.viewMyPraise(getApplicationContext());
                AppMessageConfig.setMyPraiseCount(myMessageList, MyMessageActivity.this);
                mNewLikeCount.setVisibility(View.GONE);
                Statistics.getInstance().onEvent("action_refresh_whisper_list", TAG);
            }
        });

        // The login check runs in onCreate, before the first onStart. That way mLoginPending is
        // already set when onStart checks it.
        if (AccountUtil.CheckUserLoginOrNot(MyMessageActivity.this)) {
            mRefreshLv.notifyFirstRefresh();
            mMyNewsPresenter.getMyMessage(AppConfig.getAuthorUid(this), AppConfig.getAccessToken(this));
        } else {
            loginAndRefresh();
        }

        registerMessageArrivedReceiver();
        // This cancels the notification with the same id that setMyMessage cancels, since opening
        // the screen counts as seeing it.
        NotificationMaker.cancel(this, 1334);
    }

    @Override
    public void loginAndRefresh() {
        mLoginPending = true;
        AccountUtil.login(this, new onLoginListener() {
            @Override
            public void onGetCodeSuccessed() {

            }

            @Override
            public void onLoginSuccessed(Author user) {
                mLoginPending = false;
                mRefreshLv.notifyFirstRefresh();
                mMyNewsPresenter.getMyMessage(AppConfig.getAuthorUid(MyMessageActivity.this), AppConfig.getAccessToken(MyMessageActivity.this));
            }

            @Override
            public void onLoginFailed(String result) {
                mLoginPending = false;
                // A "cancel" result or an empty result closes quietly. Any other failure text is
                // shown in a dialog.
                if (!TextUtils.isEmpty(result) && !result.equals("cancel")) {
                    Utils.showNoticeDialog(MyMessageActivity.this, result);
                }
            }
        });
    }

    public void registerMessageArrivedReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(MESSAGE_ARRIVED_ACTION);
        registerReceiver(mMessageArrivedReceiver, filter);
    }

    public void unregisterMessageArrivedReceiver() {
        if (mMessageArrivedReceiver != null) {
            try {
                unregisterReceiver(mMessageArrivedReceiver);
            } catch (IllegalArgumentException e) {
                // Unregistering twice is tolerated only when the exception says the receiver was
                // not registered. Any other IllegalArgumentException is rethrown.
                if (e.getMessage().contains("Receiver not registered")) {

                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Sorts by last_post with the newest first. For example, a lhs at 10:00 and a rhs at 12:00
     * make Long.compare(rhs, lhs) positive, so lhs is placed after rhs.
     */
    Comparator<MyMessage> comparator = new Comparator<MyMessage>() {

        @Override
        public int compare(MyMessage lhs, MyMessage rhs) {
            Date lDate = TimeUtil.stringToDate(lhs.getLast_post());
            Date rDate = TimeUtil.stringToDate(rhs.getLast_post());
            return Long.compare(rDate.getTime(), lDate.getTime());
        }
    };

    /**
     * 上拉加载更多的回调
     */
    @Override
    public void onPullUp2LoadMore() {

    }

    /**
     * 下拉刷新的回调
     */
    @Override
    public void onPullDown2Refresh() {
        // Refresh makes the same call as the first load. Its result arrives through setMyMessage
        // or onFail.
        mMyNewsPresenter.getMyMessage(AppConfig.getAuthorUid(this),AppConfig.getAccessToken(this));
    }

    @Override
    protected void setupTopTitle(TextView mTitle) {
        super.setupTopTitle(mTitle);
        mTitle.setText(getResources().getString(R.string.user_center_myinfo));
    }

    @Override
    protected void setupTopRightButton(ImageButton mRightButton) {
        mRightButton.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With isSet false, this only redraws the stored data. It never swaps in the empty or
        // no-network view, so a cached list stays visible on return.
        loadMyMessage(false);
        Statistics.getInstance().onPageStart(TAG);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start. A user who logs out while away is sent to MainActivity instead
        // of seeing stale messages, unless a login started by this screen is still running.
        if (!mLoginPending && !AccountUtil.CheckUserLoginOrNot(this)) {
            finish();
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Statistics.getInstance().onPageEnd(TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterMessageArrivedReceiver();
    }

    /**
     * The list argument is not read. The data shown comes from AppMessageConfig through
     * loadMyMessage(true).
     */
    @Override
    public void setMyMessage(MyMessageList list) {
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // The notification is cleared only when this activity's class name is in the top task's
        // top activity, meaning the user can see the list.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        if(cn.getClassName().contains(MyMessageActivity.class.getSimpleName())) {
            NotificationMaker.cancel(this,1334);
        }
        loadMyMessage(true);
    }

    /**
     * This runs both from presenter callbacks and from onResume, and it is synchronized on the
     * activity. onLoadRefreshDone comes first so the refresh indicator stops even when nothing
     * changes.
     */
    private synchronized void loadMyMessage(boolean isSet) {
        mRefreshLv.onLoadRefreshDone();
        MyMessageList list = AppMessageConfig.getMyMessage(this);
        Collections.sort(list.list, comparator);
        // A count of -1 hides the whole praise row. A count of 0 shows the row without a badge.
        mMyMessageLayout.setVisibility(list.getNew_like_count() != -1 ? View.VISIBLE : View.GONE);
        mNewLikeCount.setVisibility(list.getNew_like_count() >0 ? View.VISIBLE : View.GONE);
        // For example, 150 becomes "99+" and 7 becomes "7". A count of 0 is still written as "0"
        // even though the badge is hidden.
        mNewLikeCount.setText(list.getNew_like_count() > 99 ? "99+" : list.getNew_like_count() + "");
        mMyNewsAdapter.setData(list.list);
        if (NetworkStatusManager.getInstance().isNetworkAvailable(true)) {
            // The empty or no-network view replaces the list only after a fetch (isSet true) and
            // only when the praise row is hidden. Otherwise the list stays visible and the
            // matching placeholder is hidden.
            if (mMyMessageLayout.getVisibility() == View.GONE && isSet) {
                switchToMyMessagesEmptyCustomView();
            } else {
                mRefreshLv.setVisibility(View.VISIBLE);
                getEmptyView().setVisibility(View.GONE);
            }
        } else {
            if (mMyMessageLayout.getVisibility() == View.GONE && isSet) {
                mRefreshLv.changeUnexpectedView(getNoNetView());
            } else {
                mRefreshLv.setVisibility(View.VISIBLE);
                getNoNetView().setVisibility(View.GONE);
            }
        }
    }

    public void switchToMyMessagesEmptyCustomView() {
        getEmptyCustomView().setImageResource(R.drawable.my_messages_empty_icon);
        getEmptyCustomView().setTitle(getString(R.string.my_message_empty));
        mRefreshLv.changeUnexpectedView(getEmptyCustomView());
    }

    @Override
    public void onFail(int code, String message) {
        loadMyMessage(true);
    }

    @Override
    public int getNewLikeCount() {
        // This reads the count back from the badge text. "99+" fails to parse and gives 0, so for
        // large counts this returns 0, not 99.
        try {
            return Integer.parseInt(mNewLikeCount.getText().toString());
        } catch (Exception e) {

        }
        return 0;
    }
}
