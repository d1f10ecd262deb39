/*
 * Shows the latest photo entries in a staggered grid, with pull-down refresh, pull-up load more,
 * favourite toggling and new entries pushed in by the host activity. initView creates the adapter
 * before anything else touches it. A saved state is restored from the "imgList" key that
 * onSaveInstanceState writes. No request starts when the view is created: initLatestPhotoGraphData
 * or refreshData has to be called, and each passes the current connectivity to the presenter as a
 * flag. The presenter answers through the view callbacks, which replace or append adapter data and
 * choose the placeholder the grid shows. onCreateNewData only inserts items after
 * initLatestPhotoGraphData has sent its request.
 */
package com.meizu.flyme.flymebbs.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.common.widget.PullRefreshLayout;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.activity.PhotographActivity;
import com.meizu.flyme.flymebbs.adapter.PhotoGraphLatestAdapter;
import com.meizu.flyme.flymebbs.bean.PhotoGraph;
import com.meizu.flyme.flymebbs.presenter.PhotoGraphLatestPresenterImpl;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.view.IPhotoGraphLatestView;
import com.meizu.flyme.flymebbs.widget.NetworkExceptionDialog;
import com.meizu.flyme.flymebbs.widget.NetworkSettingDialog;
import com.meizu.flyme.flymebbs.widget.RefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class PhotoGraphLatestFragment extends BaseFragment implements View.OnClickListener,PhotographActivity.OnCreateNewData,IPhotoGraphLatestView,RefreshRecyclerView.OnLoadMoreListener {
    private static final String TAG = "PhotoGraphLatestFragment";

    private RefreshRecyclerView mPhotoListView;
    private PhotoGraphLatestAdapter mAdapter;
    private Context mContext;
    private PhotoGraphLatestPresenterImpl mPhotoGrapPresenter;
    private NetworkSettingDialog mNetworkSettingDialog;
    /**
     * Set to true only inside initLatestPhotoGraphData when it sends a request; refreshData never
     * sets it. onCreateNewData ignores new items while this is false.
     */
    private boolean mIsDataInited;
    /**
     * Both dialogs are created on first use and then reused on later calls.
     */
    NetworkExceptionDialog mNetworkExceptionDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        mPhotoGrapPresenter = new PhotoGraphLatestPresenterImpl(this,getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.photograph_waterfall_layout,null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);

        // On restore, the adapter is cleared and then refilled only with a non-empty saved list.
        if(savedInstanceState != null) {
            mAdapter.clearPhotoGraphData();
            List<PhotoGraph> photoGraphArrayList = savedInstanceState.getParcelableArrayList("imgList");
            if(photoGraphArrayList != null && photoGraphArrayList.size() > 0) {
                mAdapter.addPhotoGraphList(photoGraphArrayList);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The adapter list is cast to ArrayList so it can go into the bundle, and it is saved
        // under "imgList", the key onViewCreated reads back.
        outState.putParcelableArrayList("imgList", (ArrayList<? extends Parcelable>) mAdapter.getList());
        super.onSaveInstanceState(outState);
    }

    void initView(View view) {
        PullRefreshLayout mSwipeRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.waterfall_pullrefreshlayout);
        mPhotoListView = (RefreshRecyclerView) view.findViewById(R.id.waterfall_recyeview);
        // The staggered grid layout is set before the adapter is attached.
        mPhotoListView.setStaggeredGridLayout();

        mPhotoListView.setOnLoadMoreListener(this);

        mSwipeRefreshLayout.setPromptTextColor(getResources().getColor(R.color.black_60));
        mSwipeRefreshLayout.setRingColor(getResources().getColor(R.color.list_view_header_ring));
        mPhotoListView.setHeader(mSwipeRefreshLayout, mEmptyView, mLoadingView, mNoNetView);

        mSwipeRefreshLayout.setOffset(0);
        mEmptyView.setVisibility(View.GONE);
        mEmptyView.setOnClickListener(this);
        mEmptyView.setText(R.string.photograph_none);

        // The adapter is created here, so the restore in onViewCreated and every later callback
        // find it non-null.
        mAdapter = new PhotoGraphLatestAdapter(mContext,this);
        mPhotoListView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void initLatestPhotoGraphData() {
        if(mPhotoGrapPresenter != null) {
            // An item count of 0 or 1 counts as not loaded. A grid that already holds data is not
            // reloaded and does not set mIsDataInited.
            if (mAdapter.getItemCount() <= 1) {
                mPhotoListView.notifyFirstRefresh();
                mPhotoGrapPresenter.onRefreshPhotoGraph(NetWorkUtil.isNetworkConnected(mContext));
                mIsDataInited = true;
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPullDown2Refresh() {
        Statistics.getInstance().onEvent("click_pgl_pulldownrefresh",TAG);
        // The refresh is sent even when offline, with the flag telling the presenter there is no
        // network; the settings dialog is shown as well.
        mPhotoGrapPresenter.onPullDown2Refresh(NetWorkUtil.isNetworkConnected(mContext));
        if (!NetWorkUtil.isNetworkConnected(getActivity())) {
            showNoNetDialog();
        }
    }

    @Override
    public void onPullUp2LoadMore() {
        // The code takes the item at count - 2 as the last data entry. For a count of 5 the album
        // id of item 3 is used; a count of 1 or less sends nothing.
        if(mAdapter != null && mAdapter.getItemCount() > 1) {
            //item 为空不用传
            PhotoGraph photoGraph = mAdapter.getItem(mAdapter.getItemCount() - 2);
            if(photoGraph != null)
               mPhotoGrapPresenter.onPullUp2LoadMore(photoGraph.getAlbumId(),NetWorkUtil.isNetworkConnected(mContext));
        }
    }

    @Override
    public void setPhotoGraphData(List<PhotoGraph> photoGraphs, String tagName, String tagDesc, String tagIcon) {
        if(mAdapter == null) {
            mAdapter = new PhotoGraphLatestAdapter(getActivity(),this);
            mPhotoListView.setAdapter(mAdapter);
            mAdapter.addPhotoGraphList(photoGraphs);
        } else {
            // A refresh result replaces the grid contents, and the empty view is then handed to
            // the list whatever the list size.
            mAdapter.clearPhotoGraphData();
            mAdapter.addPhotoGraphList(photoGraphs);
        }
        mPhotoListView.changeUnexpectedView(mEmptyView);
    }

    @Override
    public void onLoadFail(int code, String message) {
        // Returns before touching views once the fragment has lost or is closing its activity.
        if(getActivity() == null || isDetached() || getActivity().isFinishing()) {
            return;
        }

        mPhotoListView.onLoadRefreshDone();
        // This follows the same code handling as the reply list, except there is no logout branch
        // for token errors.
        if (code == -2) {
            switchToNoNetView();
            mPhotoListView.changeUnexpectedView(mNoNetView);
        } else if(code == -1) {
            switchToNetWorkExceptionView();
            mPhotoListView.changeUnexpectedView(mNoNetView);
        }else {
            if(TextUtils.isEmpty(message)) {
                message = getString(R.string.non_response_code_msg);
            }
            mEmptyView.setText(message);
            mPhotoListView.changeUnexpectedView(mEmptyView);

            if (mEmptyView.getVisibility() != View.VISIBLE) {
                Utils.showNoticeDialog(getActivity(), message);
            }
        }
    }

    @Override
    public void onLoadMoreData(List<PhotoGraph> photoGraphs) {
        if(mAdapter == null) {
            mAdapter = new PhotoGraphLatestAdapter(getActivity(),this);
            mPhotoListView.setAdapter(mAdapter);
        }
        mAdapter.addPhotoGraphList(photoGraphs);
        // The load-more state is ended only after the new items have been appended.
        mPhotoListView.onLoadMoreDone();
    }

    @Override
    public void hideListviewHeader() {
        if(mPhotoListView != null) {
            mPhotoListView.onLoadRefreshDone();
        }
    }

    @Override
    public void hideListviewFooter() {

    }

    @Override
    public void clearData() {

    }

    @Override
    public void showEmptyView(int code) {
        // Makes the empty view visible and then chooses the text. Offline shows the no-network
        // view, code -1 shows server_error, and any other code shows photograph_none.
        if(getActivity() == null || isDetached() || getActivity().isFinishing() || mEmptyView == null) {
            return;
        }
        mEmptyView.setVisibility(View.VISIBLE);

        if (!NetWorkUtil.isNetworkConnected(mContext)) {
            mPhotoListView.changeUnexpectedView(mNoNetView);
        } else {
            if(code == -1) {
                mEmptyView.setText(getString(R.string.server_error));
                mPhotoListView.changeUnexpectedView(mEmptyView);
            } else {
                mEmptyView.setText(getString(R.string.photograph_none));
                mPhotoListView.changeUnexpectedView(mEmptyView);
            }
        }
    }

    @Override
    public void hideEmptyView() {
        if(mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadNoMoreDone() {

    }

    @Override
    public void onLoadNoMoreData() {
        if(mPhotoListView!= null) {
            mPhotoListView.onLoadNoMoreDone();
        }
    }

    @Override
    public int getListViewDataSize() {
        return mAdapter != null?mAdapter.getItemCount():0;
    }

    @Override
    public void onFavourSuccessed(String id) {
        mAdapter.onFavourStateChange(id,true);
    }

    @Override
    public void onFavourCancelSuccessed(String id) {
        mAdapter.onFavourStateChange(id,false);
    }

    @Override
    public void setItemFavour(String id, int state) {
        // The favour state is sent to the presenter unchanged. onFavourSuccessed and
        // onFavourCancelSuccessed set the adapter's state for an id to true or false.
        mPhotoGrapPresenter.onFavour(id,state);
    }

    @Override
    public void showNetErrorDialog() {
        if(getActivity() == null || isDetached() || getActivity().isFinishing()) {
            return;
        }

        if(mNetworkExceptionDialog == null) {
            mNetworkExceptionDialog = new NetworkExceptionDialog(getActivity());
        }
        mNetworkExceptionDialog.show();
    }

    @Override
    public void refreshDataAfterLogin() {
        // Goes through the pull-down path, so it also logs the pull-down event and can show the
        // no-network dialog.
        onPullDown2Refresh();
    }

    @Override
    public void showNoNetDialog() {
        if(getActivity() == null || isDetached() || getActivity().isFinishing()) {
            return;
        }

        if(mNetworkSettingDialog == null) {
            mNetworkSettingDialog = new NetworkSettingDialog(getActivity());
        }
        mNetworkSettingDialog.show();
    }

    @Override
    public void refreshData() {
        super.refreshData();

        // Unlike initLatestPhotoGraphData, this refreshes however many items are loaded and does
        // not set mIsDataInited.
        mPhotoListView.notifyFirstRefresh();
        if(mPhotoGrapPresenter != null) {
            mPhotoGrapPresenter.onRefreshPhotoGraph(NetWorkUtil.isNetworkConnected(mContext));
        }

    }

    @Override
    public void exitActivity() {
        getActivity().finish();
    }

    @Override
    public void onCreateNewData(PhotoGraph photoGraph) {
        // A pushed item is dropped when there is no adapter, the item is null, or the initial load
        // has not been requested.
        if(mAdapter != null && photoGraph != null && mIsDataInited) {
            mAdapter.addPhotoGrap(photoGraph);
        }
    }

    @Override
    public boolean hasHeadView() {
        return mAdapter.getHeaderView() != null ? true:false;
    }
}
