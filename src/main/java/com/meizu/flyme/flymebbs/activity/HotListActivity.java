/*
 * Shows a list of hot items as the view half of a presenter pair. The activity owns the
 * refreshable RecyclerView and adapter. HotListPresenterImpl fetches pages and calls back through
 * the IHotListView methods to append items, stop the header or footer spinners, and switch among
 * the empty, no-network and error views. Gestures flow the other way: pull-down resets the
 * presenter's page before reloading, pull-up asks for the next page, and item clicks go to the
 * presenter and are logged as a statistics event. The first load uses the same load-more path as
 * later pages.
 */
package com.meizu.flyme.flymebbs.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.meizu.common.widget.PullRefreshLayout;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.adapter.HotListAdapter;
import com.meizu.flyme.flymebbs.bean.Hot;
import com.meizu.flyme.flymebbs.presenter.HotListPresenter;
import com.meizu.flyme.flymebbs.presenter.HotListPresenterImpl;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.view.IHotListView;
import com.meizu.flyme.flymebbs.widget.NetworkSettingDialog;
import com.meizu.flyme.flymebbs.widget.RefreshRecyclerView;

import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotListActivity extends BaseActivity implements IHotListView, RefreshRecyclerView.OnLoadMoreListener {
    private final String TAG = "HotListActivity";

    private HotListAdapter mHotListAdapter;
    private RefreshRecyclerView mRecyclerView;
    private HotListPresenter mHotListPresenter;
    private NetworkSettingDialog mNetworkSettingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_list);
        // The activity is passed both as the context and as the IHotListView the presenter reports
        // to.
        mHotListPresenter = new HotListPresenterImpl(this, this);

        initView();
        initData();
    }

    private void initView() {
        setTitle(R.string.more);
        mRecyclerView = (RefreshRecyclerView) findViewById(R.id.hot_lv);
        PullRefreshLayout pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.hot_list_refreshLayout);
        pullRefreshLayout.setOffset(0);
        // The pull layout and the base class's empty, loading and no-network views are handed to
        // the list, so it can swap among them in place of the rows.
        mRecyclerView.setHeader(pullRefreshLayout, getEmptyView(), getLoadingView(), getNoNetView());
        mHotListAdapter = new HotListAdapter(this);
        mRecyclerView.setAdapter(mHotListAdapter);
        mRecyclerView.setOnLoadMoreListener(this);
        mRecyclerView.setOnItemClickListener(new MzRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                // The adapter item at the clicked position goes to the presenter; the statistics
                // event carries the row id as click_id.
                mHotListPresenter.onItemClickListener(HotListActivity.this, mHotListAdapter.getItem(position));
                Map<String, String> attr = new HashMap<>();
                attr.put("click_id", String.valueOf(id));
                Statistics.getInstance().onEvent("click_hf_hot_item", TAG, attr);
            }
        });
    }


    private void initData() {
        // Shows the first-refresh state, then requests data through the load-more call, so the
        // first page and later pages share one presenter path; refreshData reuses this for
        // retries.
        mRecyclerView.notifyFirstRefresh();
        mHotListPresenter.onPullUp2LoadMore();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the presenter release its own resources once the activity is gone.
        mHotListPresenter.onDestroy();
    }

    @Override
    public void addListView(List<Hot> hotList) {
        mHotListAdapter.addHotList(hotList);
        // Once rows arrive, the fallback view is set back to the empty view, replacing any
        // no-network view shown earlier.
        mRecyclerView.changeUnexpectedView(getEmptyView());
    }

    @Override
    public void hideListViewHeader() {
        if (mRecyclerView != null) {
            mRecyclerView.onLoadRefreshDone();
        }
    }

    @Override
    public void hideListViewFooter() {
        if (mRecyclerView != null) {
            mRecyclerView.onLoadMoreDone();
        }
    }

    @Override
    public void clearData() {
        mHotListAdapter.clear();
    }

    @Override
    public void showNoNetWorkView() {
        // Switches only when the device really reports no connection, so a call while online
        // leaves the current view as it is.
        if (!NetWorkUtil.isNetworkConnected(this)) {
            mRecyclerView.changeUnexpectedView(getNoNetView());
        }
    }

    @Override
    public void showNoMoreDataView() {
        mRecyclerView.onLoadNoMoreDone();
    }

    @Override
    public int getListViewSize() {
        return mHotListAdapter.getItemCount();
    }

    @Override
    public void showEmptyView(String message) {
        getEmptyView().setText(message);
        mRecyclerView.changeUnexpectedView(getEmptyView());
    }

    @Override
    public void onFail(int httpCode, String msg) {
        // A failure that arrives after the activity has started finishing is dropped, so no dialog
        // opens on a closing window.
        if (isFinishing()) {
            return;
        }
        // httpCode picks the display: -2 and -1 both show the no-network view, with -1 first
        // switching the base into its network-exception state; -3 shows a retry notice dialog; any
        // other code shows the message in the empty view.
        if (httpCode == -2) {
            mRecyclerView.changeUnexpectedView(getNoNetView());
        } else if (httpCode == -1) {
            switchToNetWorkExceptionView();
            mRecyclerView.changeUnexpectedView(getNoNetView());
        } else if (httpCode == -3) {
            Utils.showNoticeDialog(this, HotListActivity.this.getString(R.string.network_exception_do_again));
        } else {
            // A null or empty message falls back to a generic string resource.
            if (TextUtils.isEmpty(msg)) {
                msg = HotListActivity.this.getString(R.string.non_response_code_msg);
            }
            getEmptyView().setText(msg);
            mRecyclerView.changeUnexpectedView(getEmptyView());
            // If the empty view did not become visible after the swap, the message would go
            // unseen, so it is also shown as a notice dialog.
            if (getEmptyView().getVisibility() != View.VISIBLE) {
                Utils.showNoticeDialog(HotListActivity.this, msg);
            }
        }
    }

    @Override
    public void onPullDown2Refresh() {
        // When connected, the page counter is reset first so the refresh fetches from the start;
        // when offline, the network settings dialog opens instead.
        if (NetWorkUtil.isNetworkConnected(this)) {
            mHotListPresenter.resetPage();
            mHotListPresenter.onPullDown2Refresh();
        } else {
            showNetworkSettingDialog();
        }
    }

    @Override
    public void onPullUp2LoadMore() {
        mHotListPresenter.onPullUp2LoadMore();
    }

    @Override
    public void refreshData() {
        super.refreshData();
        initData();
    }

    private void showNetworkSettingDialog() {
        // The dialog is created on first use and reused afterwards.
        if (mNetworkSettingDialog == null) {
            mNetworkSettingDialog = new NetworkSettingDialog(this);
        }
        mNetworkSettingDialog.show();
    }
}
