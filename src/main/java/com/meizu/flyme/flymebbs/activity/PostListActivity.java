/*
 * Lists the threads of one forum, given by the "fid" extra, and lets the user sort them, open one
 * or start a new one. Loading goes through PostListPresenter, which calls back through the
 * ITopicListView methods such as addListView, onFail and showNoMoreDataView. Those callbacks fill
 * the adapter and switch the RefreshRecyclerView between its list, empty, loading and no-network
 * views. The list's refresh and load-more callbacks reach the presenter through onPullDown2Refresh
 * and onPullUp2LoadMore. Sorting writes the "order" key to default shared preferences and then
 * reloads. mPublishPermission, set from the presenter's results, decides whether the new-thread
 * button opens the editor or shows a notice.
 */
package com.meizu.flyme.flymebbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListPopupWindow;

import com.meizu.common.widget.PullRefreshLayout;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.adapter.ListPopupWindowAdapter;
import com.meizu.flyme.flymebbs.adapter.PostListAdapter;
import com.meizu.flyme.flymebbs.bean.Author;
import com.meizu.flyme.flymebbs.bean.Post;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.interfaces.onLoginListener;
import com.meizu.flyme.flymebbs.presenter.PostListPresenter;
import com.meizu.flyme.flymebbs.presenter.PostListPresenterImpl;
import com.meizu.flyme.flymebbs.utils.AccountUtil;
import com.meizu.flyme.flymebbs.utils.DensityUtil;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.utils.UIController;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.utils.ViewUtils;
import com.meizu.flyme.flymebbs.view.ITopicListView;
import com.meizu.flyme.flymebbs.widget.NetworkSettingDialog;
import com.meizu.flyme.flymebbs.widget.RefreshRecyclerView;

import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import java.util.List;

public class PostListActivity extends BaseActivity implements View.OnClickListener, ITopicListView, RefreshRecyclerView.OnLoadMoreListener {

    public static final String TAG = "PostListActivity";

    /**
     * Request codes checked in onActivityResult: PUBLISH_POST for the new-thread editor,
     * SHOW_POST_DETAIL for an opened thread.
     */
    public static final int PUBLISH_POST = 1;
    public static final int SHOW_POST_DETAIL = 2;
    private PostListPresenter mPostListPresenter;
    private String mFid;
    private PostListAdapter mPostListAdapter;
    private FloatingActionButton mNewTopicButton;
    private RefreshRecyclerView mRecyclerview; //刷新控件recyclerview

    private NetworkSettingDialog mNetworkSettingDialog;

    private ListPopupWindow mListPopupWindow;
    /**
     * Stays false until the presenter reports permission through addListView or
     * showNoMoreDataView. Tapping the button before the first result therefore shows the
     * no-permission notice.
     */
    private boolean mPublishPermission;
    /**
     * Adapter position of the last tapped thread. onActivityResult uses it to update just that row
     * when the detail screen returns.
     */
    private int mItemClickPosition;
    private String mText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFid = getIntent().getStringExtra("fid");
        mText = getIntent().getStringExtra("title");
        setContentView(R.layout.activity_post_list);
        mPostListPresenter = new PostListPresenterImpl(this, this);

        initView();

        // Every launch writes "reply" as the order before the first load, so a sort chosen on an
        // earlier visit does not carry over.
        PreferenceManager
                .getDefaultSharedPreferences(PostListActivity.this)
                .edit().putString("order",
                "reply")
                .apply();

        // Shows the refreshing state, then requests the first page through the load-more path
        // rather than a pull-down refresh.
        mRecyclerview.notifyFirstRefresh();
        mPostListPresenter.onPullUp2LoadMore(mFid);
    }



    protected void initView() {
        setTitle(mText);
        mRecyclerview = (RefreshRecyclerView) findViewById(R.id.topic_lv);
        mNewTopicButton = (FloatingActionButton) findViewById(R.id.new_topic_btn);
        PullRefreshLayout mPullRefreshLayout = (PullRefreshLayout) findViewById(R.id.post_list_refreshLayout);
        // Hands the list its pull layout plus the empty, loading and no-network views that
        // changeUnexpectedView swaps between later.
        mRecyclerview.setHeader(mPullRefreshLayout, getEmptyView(), getLoadingView(), getNoNetView());
        mPullRefreshLayout.setOffset(0);
        mPostListAdapter = new PostListAdapter(this);
        mRecyclerview.setAdapter(mPostListAdapter);
        mRecyclerview.setOnLoadMoreListener(PostListActivity.this);
        mNewTopicButton.setOnClickListener(this);

        mRecyclerview.setOnItemClickListener(new MzRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View view, int position, long id) {

                Statistics.getInstance().onEvent(
                        "action_click_postlistactivity_item",
                        TAG);

                // The presenter gets the tapped row's Post, and the position is stored for
                // onActivityResult.
                mPostListPresenter.onItemClickListener(PostListActivity.this, mPostListAdapter.getItem(position));
                mItemClickPosition = position;
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.new_topic_btn) {

            // Without a network, only the settings dialog opens. With one, a logged-out user must
            // log in first, and a successful login goes straight to the same permission check as a
            // logged-in tap.
            if (NetWorkUtil.isNetworkConnected(this)) {

                if (!AccountUtil.CheckUserLoginOrNot(this)) {
                    AccountUtil.login(this, new onLoginListener() {
                        @Override
                        public void onLoginSuccessed(Author author) {
                            PostListActivity.this.goToNewTopicActivity();
                        }

                        @Override
                        public void onLoginFailed(String errorInfo) {
                            // Stays silent when the error is empty or equals "cancel". Only other
                            // errors raise the login-failed dialog.
                            if(!TextUtils.isEmpty(errorInfo)&&!errorInfo.equals("cancel")){
                                Utils.showNoticeDialog(PostListActivity.this,getResources().getString(R.string.login_fail));
                            }
                        }

                        @Override
                        public void onGetCodeSuccessed() {

                        }
                    });

                } else {
                    goToNewTopicActivity();
                }

                Statistics.getInstance().onEvent(
                        "action_click_newposts",
                        TAG);
                Utils.postClickInterval(mNewTopicButton, 2000L);
            } else {
                showNetworkSettingDialog();
            }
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
        // Runs on every return to the screen, so the button is clickable again after the click
        // handling in onClick.
        if(null != mNewTopicButton) {
            mNewTopicButton.setClickable(true);
        }
        // Without a network the button is hidden. addListView shows it again once data arrives.
        if (!NetWorkUtil.isNetworkConnected(this)) {
            ViewUtils.gone(mNewTopicButton);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a thread detail screen returns, only the row at mItemClickPosition is updated,
        // using whatever holder the list currently has for that position.
        if (requestCode == PostListActivity.SHOW_POST_DETAIL) {

            PostListAdapter.PostListItemViewHolder holder =
                    (PostListAdapter.PostListItemViewHolder) mRecyclerview.findViewHolderForAdapterPosition(mItemClickPosition);

            mPostListAdapter.updatePostListItemOutSide(holder, mItemClickPosition);
        }

        // A successful publish reloads the list and opens the new thread. The editor returns that
        // thread's id in the "published_tid" extra.
        if (resultCode == RESULT_OK && requestCode == PostListActivity.PUBLISH_POST) {
            mPostListPresenter.onPullDown2Refresh(mFid);
            UIController.showPostDetail(this, data.getStringExtra("published_tid"));
        }
    }


    private void goToNewTopicActivity() {
        // The permission comes from the most recent presenter result. It is false when none has
        // arrived yet.
        if (mPublishPermission) {
            UIController.newTopic(PostListActivity.this, mFid, AppConfig.getAccessToken(this));
        } else {
            Utils.showNoticeDialog(this, getResources().getString(R.string.topic_list_not_permission));
        }
    }

    @Override
    public void addListView(List<Post> list) {
        mPostListAdapter.addPostListItem(list);
        // After data arrives, the list's fallback view goes back to the empty view, replacing any
        // no-network view set earlier. The new-thread button becomes visible.
        mRecyclerview.changeUnexpectedView(getEmptyView());
        ViewUtils.show(mNewTopicButton);
    }

    @Override
    public void addListView(List<Post> list, boolean publishPermission) {
        addListView(list);
        // Stored after the items are added. showNoMoreDataView also updates it when the last page
        // is reached.
        mPublishPermission = publishPermission;
    }

    @Override
    public void hideListviewHeader() {
        if (null != mRecyclerview) {
            mRecyclerview.onLoadRefreshDone();
        }

    }

    @Override
    public void hideListviewFooter() {
        if (null != mRecyclerview) {
            mRecyclerview.onLoadMoreDone();
        }

    }

    @Override
    public void onPullDown2Refresh() {
        // The page counter is reset before the call, so the refresh reloads from the start.
        // Without a network, only the settings dialog opens.
        if (NetWorkUtil.isNetworkConnected(this)) {
            mPostListPresenter.resetPage();
            mPostListPresenter.onPullDown2Refresh(mFid);
        } else {
            showNetworkSettingDialog();
        }

    }

    @Override
    public void onPullUp2LoadMore() {
        mPostListPresenter.onPullUp2LoadMore(mFid);
    }

    @Override
    public void showNoNetWorkView() {

        // Switches only when the device really has no connection, so a call made while connected
        // leaves the current view in place.
        if (!NetWorkUtil.isNetworkConnected(this)) {
            mRecyclerview.changeUnexpectedView(getNoNetView());
        }
    }

    @Override
    public void netWorkConnected() {
        super.netWorkConnected();
        // Regaining a connection triggers a full reload through refreshData.
        refreshData();
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // Resets the page, shows the refreshing state, then refreshes. The sort menu relies on
        // this same sequence to apply a new order.
        mPostListPresenter.resetPage();
        mRecyclerview.notifyFirstRefresh();
        mPostListPresenter.onPullDown2Refresh(mFid);
    }

    @Override
    public void onFail(int responseCode, String reason) {
        // Ignored once the activity is finishing. -2 shows the no-network view, and -1 does the
        // same after the base class's network-exception switch. -3 only shows a retry dialog and
        // leaves the list alone. Any other code puts its reason, or a default message when the
        // reason is empty, into the empty view.
        if (!isFinishing()) {
            if (responseCode == -2) {
                mRecyclerview.changeUnexpectedView(getNoNetView());
            } else if (responseCode == -1) {
                switchToNetWorkExceptionView();
                mRecyclerview.changeUnexpectedView(getNoNetView());
            } else if (responseCode == -3) {
                Utils.showNoticeDialog(this, getString(R.string.network_exception_do_again));
            } else {
                if (TextUtils.isEmpty(reason)) {
                    reason = getString(R.string.non_response_code_msg);
                }
                getEmptyView().setText(reason);
                mRecyclerview.changeUnexpectedView(getEmptyView());
                // Falls back to a dialog when the empty view is not visible on screen, so the
                // reason is still shown.
                if (getEmptyView().getVisibility() != View.VISIBLE) {
                    Utils.showNoticeDialog(this, reason);
                }
            }
        }
    }

    @Override
    public void showEmptyView(String info) {
        getEmptyView().setText(info);
        mRecyclerview.changeUnexpectedView(getEmptyView());
    }

    @Override
    public void notifyFirstRefresh() {
        mRecyclerview.notifyFirstRefresh();
    }

    @Override
    public void showNoMoreDataView(boolean publishPermission) {
        // Marks loading as finished with nothing more to load. It also records the publish
        // permission from that last response.
        mRecyclerview.onLoadNoMoreDone();
        mPublishPermission = publishPermission;
    }

    @Override
    public void clearData() {
        mPostListAdapter.clear();
    }


    @Override
    public int getListviewSize() {
        return mPostListAdapter.getItemCount();
    }

    @Override
    protected void setupTopRightButton(ImageButton button) {
        super.setupTopRightButton(button);

        initPopupWindow();

        button.setImageResource(R.drawable.paixu);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sort popup opens only when the adapter holds more than one item.
                if(mPostListAdapter.getItemCount()>1){
                    mListPopupWindow.show();
                    mListPopupWindow.getListView().setDivider(getResources().getDrawable(R.drawable.divider_line));
                    mListPopupWindow.getListView().setDividerHeight(1);
                    mListPopupWindow.getListView().setVerticalScrollBarEnabled(false);

                    mListPopupWindow.getListView().setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Consuming move events stops the short sort list from scrolling or
                            // being dragged. Taps still pass through to item clicks.
                            if(MotionEvent.ACTION_MOVE ==event.getAction() ){
                                return true;
                            }
                            return false;
                        }
                    });
                }
            }
        });
    }

    /**
     * Anchors the popup under the top bar and shifts it right by screen width minus popup width
     * minus 12dp. For example, a 1080 px display, a 400 px popup and 36 px for 12dp give 1080 −
     * 400 − 36 = 644 px, which leaves the popup's right edge about 12dp from the screen edge.
     */
    private void initPopupWindow(){
        mListPopupWindow = new ListPopupWindow(this);
        mListPopupWindow.setAdapter(new ListPopupWindowAdapter(this));
        mListPopupWindow.setAnimationStyle(R.style.Animation_Flyme_AppCompat_Overflow_Popup);
        mListPopupWindow.setOnItemClickListener(mPopListWindowItemClickListener);
        mListPopupWindow.setAnchorView(getTopBarView());
        mListPopupWindow.setModal(true);
        mListPopupWindow.setPromptPosition(ListPopupWindow.POSITION_PROMPT_BELOW);

        mListPopupWindow.setContentWidth(getResources().getDimensionPixelSize(R.dimen.mz_popup_menu_item_min_width));
        int width=((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        int horizonOffset=width-mListPopupWindow.getWidth()- DensityUtil.dip2px(this,12f);
        mListPopupWindow.setHorizontalOffset(horizonOffset);
        mListPopupWindow.setVerticalOffset(getResources().getDimensionPixelSize(R.dimen.list_popup_window_vertical_offset));
    }

    /**
     * Position 1 selects reply order and any other position selects post order. The list is
     * cleared first, and refreshData then reloads it. Without a network nothing changes: the popup
     * closes and the settings dialog opens.
     */
    private AdapterView.OnItemClickListener mPopListWindowItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (!NetWorkUtil.isNetworkConnected(PostListActivity.this)) {
                mListPopupWindow.dismiss();
                showNetworkSettingDialog();
            } else {
                PostListActivity.this.clearData();
                if(position==1){
                    Statistics.getInstance().onEvent(
                            "action_click_orderbyreplytime",
                            TAG);

                    PreferenceManager
                            .getDefaultSharedPreferences(PostListActivity.this)
                            .edit().putString("order",
                            "reply")
                            .apply();
                }else{
                    Statistics.getInstance().onEvent(
                            "action_click_orderbypoststime",
                            TAG);

                    PreferenceManager
                            .getDefaultSharedPreferences(PostListActivity.this)
                            .edit().putString("order",
                            "post")
                            .apply();
                }

                PostListActivity.this.refreshData();
                mListPopupWindow.dismiss();
            }
        }
    };

    /**
     * The dialog is created on first use and reused on later calls.
     */
    private void showNetworkSettingDialog() {
        if (mNetworkSettingDialog == null) {
            mNetworkSettingDialog=new NetworkSettingDialog(this);
        }
        mNetworkSettingDialog.show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The popup may still be showing, so it is dismissed after the base teardown. The
        // presenter is then told to release its resources.
        if(null != mListPopupWindow) {
            mListPopupWindow.dismiss();
        }
        mPostListPresenter.onDestroy();
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }


}
