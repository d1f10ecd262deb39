/*
 * Shows a grid of one user's photo albums that a presenter fetches, with pull-down refresh and
 * pull-up paging. onCreateView captures the activity context and creates the presenter.
 * onViewCreated then reads the "uid" argument, decides whether the viewer is looking at their own
 * photos, and calls initView, which wires the recycler view and adapter and sends the first
 * request. The presenter reports back through the IMyPhotosView callbacks: onRefreshData replaces
 * the adapter contents, onLoadMoreData appends to them, and onLoadFail switches to a no-network,
 * error or expired-token state. Every request passes a null uid when mIsVisitMyself is true, and
 * mUid otherwise.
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
import com.meizu.flyme.flymebbs.adapter.MyPhotosAdapter2;
import com.meizu.flyme.flymebbs.bean.Author;
import com.meizu.flyme.flymebbs.bean.MyPhoto;
import com.meizu.flyme.flymebbs.core.ApiClient;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.db.FlymebbsAsyncDBTask;
import com.meizu.flyme.flymebbs.interfaces.onLoginListener;
import com.meizu.flyme.flymebbs.presenter.MyPhotosPresenter;
import com.meizu.flyme.flymebbs.presenter.MyPhotosPresenterImpl;
import com.meizu.flyme.flymebbs.utils.AccountUtil;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.utils.UIController;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.view.IMyPhotosView;
import com.meizu.flyme.flymebbs.widget.NetworkSettingDialog;
import com.meizu.flyme.flymebbs.widget.RefreshObservableRecyclerView;
import com.meizu.flyme.flymebbs.widget.TokenErrorDialog;

import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MyPhotoFrament extends BaseFragment implements IMyPhotosView, RefreshObservableRecyclerView.OnLoadMoreListener, MzRecyclerView.OnItemClickListener{
    private static final String TAG = "MyPhotoFrament";

    protected RefreshObservableRecyclerView mObservableRecyclerView;
    protected MyPhotosAdapter2 mAdapter;
    protected PullRefreshLayout mPullrefreshlayout;
    public Context mContext;
    protected MyPhotosPresenter mMyPhotosPresenter;
    /**
     * Stays null when the fragment has no arguments or no "uid" key. Together with the login check
     * in setUserVisibleHint and onResume, an empty value means the logged-in user's own photos.
     */
    public String mUid = null;
    /**
     * True only when a user is logged in and mUid equals the stored author uid. In that case
     * refresh and paging requests send null instead of mUid.
     */
    private boolean mIsVisitMyself = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(getArguments() != null) {
            mUid = getArguments().getString("uid", null);
            // mContext is already set here, because onCreateView runs before onViewCreated.
            if(AccountUtil.CheckUserLoginOrNot(mContext) && mUid != null && mUid.equals(AppConfig.getAuthorUid(mContext))) {
                mIsVisitMyself = true;
            }
        }
        // Must come after mUid and mIsVisitMyself are set, because initView ends with refresh(),
        // which reads both.
        initView(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is the only place mContext is set, so the presenter and every later callback use
        // this activity.
        mContext = getActivity();
        mMyPhotosPresenter = new MyPhotosPresenterImpl(mContext, this);
        return inflater.inflate(R.layout.fragment_my_photo,null);
    }

    protected void initView(View view) {
        mPullrefreshlayout = (PullRefreshLayout) view.findViewById(R.id.base_pullrefreshlayout);
        mObservableRecyclerView = (RefreshObservableRecyclerView) view.findViewById(R.id.base_recyeview);
        mObservableRecyclerView.setGridLayout();
        // Hands the base fragment's state views to the recycler view so that changeUnexpectedView
        // can later swap between empty, loading and no-network displays.
        mObservableRecyclerView.setHeader(mPullrefreshlayout, mEmptyView, mLoadingView, mNoNetView);
        mObservableRecyclerView.setOnLoadMoreListener(this);
        mObservableRecyclerView.setOnItemClickListener(this);
        // Starts with no list; onRefreshData fills it once the presenter answers.
        mAdapter = new MyPhotosAdapter2(mContext,null);
        mObservableRecyclerView.setAdapter(mAdapter);
        mEmptyView.setText(R.string.my_photo_no_content_tip);
        refresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reloads on becoming visible only after the view and presenter exist and the adapter
        // holds at most one item. For example, a count of 1 triggers refreshData, while a count of
        // 12 keeps the grid as it is.
        if(isVisibleToUser && mObservableRecyclerView != null && mMyPhotosPresenter != null
                && (mAdapter == null || (mAdapter != null && mAdapter.getItemCount() <= 1))) {
            refreshData();
        }
        if(isVisibleToUser && mContext != null) {
            if(TextUtils.isEmpty(mUid) && !AccountUtil.CheckUserLoginOrNot(mContext)) {   //查看我的图片，但是没有登录，直接退出
                ((Activity)mContext).finish();
            }
        }
        // The base class is told about the visibility change only after the reload and login
        // checks have run.
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onRefreshData(List<MyPhoto> myPhotoList) {
        if (mObservableRecyclerView != null && mAdapter != null) {
            // Clears before adding, so a refresh replaces the old albums instead of appending to
            // them.
            mAdapter.clearData();
            mAdapter.addMyPhotoList(myPhotoList);
            // Runs after every refresh, whatever the list size, so the photo-specific empty view
            // is always the one configured.
            switchToMyPhotoEmptyCustomView();
        }
    }

    public void switchToMyPhotoEmptyCustomView() {
        mEmptyCustomView.setImageResource(R.drawable.my_photo_empty_icon);
        mEmptyCustomView.setTitle(getString(R.string.my_photos_empty));
        mObservableRecyclerView.changeUnexpectedView(mEmptyCustomView);
    }

    @Override
    public void onLoadNoMoreData() {
        if (mObservableRecyclerView != null) {
            mObservableRecyclerView.onLoadNoMoreDone();
        }
    }

    @Override
    public void onLoadMoreData(List<MyPhoto> myPhotoList) {
        if (mObservableRecyclerView != null && mAdapter != null) {
            // Appends the next page without clearing, so paging keeps the albums already shown.
            mAdapter.addMyPhotoList(myPhotoList);
        }
    }

    @Override
    public void netWorkConnected() {
        super.netWorkConnected();
        refreshData();
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // Runs the base class refresh first, then sends a new first-page request.
        refresh();
    }

    @Override
    public void onLoadFail(int resultCode, String message) {
        // Skips all view updates once the activity is finishing.
        if (!getActivity().isFinishing()) {
            // Both spinners are stopped because the failure may come from either a refresh or a
            // load-more request.
            mObservableRecyclerView.onLoadRefreshDone();
            mObservableRecyclerView.onLoadMoreDone();
            // Code -2 selects the no-network text and -1 the network-exception text; both are
            // shown through mNoNetView.
            if (resultCode == -2) {
                switchToNoNetView();
                mObservableRecyclerView.changeUnexpectedView(mNoNetView);
            } else if(resultCode == -1){
                switchToNetWorkExceptionView();
                mObservableRecyclerView.changeUnexpectedView(mNoNetView);
            } else if(resultCode == ApiClient.ErrCode.PARAMS_TOKEN_ERROR || resultCode == ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE) {
                // Logs out before the dialog appears, so the stale token is dropped whatever the
                // user chooses.
                AccountUtil.UserLogout(mContext);
                TokenErrorDialog.show((Activity) mContext, new onLoginListener() {
                    @Override
                    public void onLoginSuccessed(Author author) {
                        // After a new login, the current activity is closed and MainActivity is
                        // started.
                        MyPhotoFrament.this.getActivity().finish();
                        MyPhotoFrament.this.startActivity(new Intent(MyPhotoFrament.this.getActivity(),
                                MainActivity.class));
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
                        // When the user is viewing their own photos, the activity stays open after
                        // declining; it closes only when viewing someone else's photos.
                        if(!mIsVisitMyself) {
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onCancel() {
                        AccountUtil.UserLogout(mContext);
                        if (mContext != null) {
                            FlymebbsAsyncDBTask.clearUserData(mContext);
                        }

                    }
                }, true);
            } else {
                // Falls back to a generic message when the server sent none.
                if(TextUtils.isEmpty(message)){
                    message = getString(R.string.non_response_code_msg);
                }
                mEmptyView.setText(message);
                mObservableRecyclerView.changeUnexpectedView(mEmptyView);
                // 当出现异常code但是此时显示的foot view为loading时(这不符合正确预期)， 手动添加一个提示框
                if(mEmptyView.getVisibility() != View.VISIBLE)
                    Utils.showNoticeDialog(getActivity(), message);
            }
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
    public void onPullUp2LoadMore() {
        if(mAdapter != null) {
            MyPhoto myPhoto = mAdapter.getLastItem();
            // Asks for the page after the last album shown, keyed by that album's id.
            mMyPhotosPresenter.onLoadMore(mIsVisitMyself ? null : mUid, myPhoto.getAlbum_id());
        }
    }

    @Override
    public void onPullDown2Refresh() {
        // When offline, only the network settings dialog appears and no request is sent.
        if (!NetWorkUtil.isNetworkConnected(getActivity())) {
            new NetworkSettingDialog(getActivity()).show();
        } else {
            mMyPhotosPresenter.onLoadRefresh(mIsVisitMyself ? null : mUid);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Statistics.getInstance().onPageEnd("MyPhotoFrament");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mMyPhotosPresenter.onDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMyPhotosPresenter.onDestroy();
        releaseRes();
        if(mAdapter != null) {
            mAdapter.releaseRes();
            mAdapter = null;
        }
    }

    /**
     * Drops the view references and releases the adapter, so the fragment holds no views after it
     * is destroyed.
     */
    public void releaseRes() {
        mObservableRecyclerView = null;
        mPullrefreshlayout = null;
        if (mAdapter != null) {
            mAdapter.releaseRes();
            mAdapter = null;
        }
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id) {
        MyPhoto myPhoto = mAdapter.getItem(position);
        if(myPhoto != null) {
            // Collects the album id of every loaded item as a string, in adapter order. This lets
            // the detail screen page through all albums and open the one at the clicked position.
            ArrayList<String> aidList = new ArrayList<String>();
            for(MyPhoto item : mAdapter.getList()) {
                aidList.add("" + item.getAlbum_id());
            }
            UIController.viewPhotographDetail(mContext, aidList, position);
        }
    }

    private void refresh() {
        // Puts the recycler view into its first-load state before the request goes out.
        mObservableRecyclerView.notifyFirstRefresh();
        mMyPhotosPresenter.onLoadRefresh(mIsVisitMyself ? null : mUid);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing starts in onResume and ends in onPause.
        Statistics.getInstance().onPageStart("MyPhotoFrament");
        if(TextUtils.isEmpty(mUid) && !AccountUtil.CheckUserLoginOrNot(mContext)) {   //查看我的图片，但是没有登录，直接退出
            getActivity().finish();
        }
    }
}
