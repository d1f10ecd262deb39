/*
 * Reads connectivity on each call and inverts it into a fromLocal flag. That flag goes to the
 * interactor with the saved access token and the uid. Results return through the OnGetListener
 * callbacks, and each one first hides the matching list header or footer, then passes the data or
 * the error to the view.
 */
package com.meizu.flyme.flymebbs.presenter;

import android.content.Context;

import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.interactor.MyPhotosInteractor;
import com.meizu.flyme.flymebbs.interactor.MyPhotosInteractorImpl;
import com.meizu.flyme.flymebbs.interfaces.OnGetListener;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.view.IMyPhotosView;

import java.util.List;

/**
 * Photo albums of a user. Offline, the interactor reads the own-albums cache.
 */
public class MyPhotosPresenterImpl implements OnGetListener, MyPhotosPresenter {

    private Context mContext;
    private IMyPhotosView mMyPhotosView;
    private MyPhotosInteractor mMyPhotosInteractor;

    public MyPhotosPresenterImpl(Context context, IMyPhotosView view) {
        mContext = context;
        mMyPhotosView = view;
        mMyPhotosInteractor = new MyPhotosInteractorImpl(context, this);
    }

    @Override
    public void onLoadRefresh(String uid) {
        // fromLocal is true only when no network is connected; on Wi-Fi it is false and the server
        // is asked.
        boolean fromLocal = !NetWorkUtil.isNetworkConnected(mContext);
        mMyPhotosInteractor.getRefreshData(fromLocal, AppConfig.getAccessToken(mContext), uid);
    }

    @Override
    public void onLoadMore(String uid, int lastAlbumId) {
        boolean fromLocal = !NetWorkUtil.isNetworkConnected(mContext);
        // The uid is passed unchanged, null included; lastAlbumId tells the interactor where the
        // next page begins.
        mMyPhotosInteractor.getMoreData(fromLocal, AppConfig.getAccessToken(mContext), uid, lastAlbumId);
    }

    @Override
    public void onDestroy() {
        // Only the interactor is torn down; mMyPhotosView keeps its reference.
        mMyPhotosInteractor.onDestroy();
    }

    @Override
    public void onRefreshSuccessed(List list) {
        mMyPhotosView.hideListViewHeader();
        mMyPhotosView.onRefreshData(list);
    }

    @Override
    public void onSuccessed(List list) {
        mMyPhotosView.hideListViewFooter();
        mMyPhotosView.onLoadMoreData(list);
    }

    @Override
    public void onLoadNoNewData() {
        mMyPhotosView.hideListViewHeader();
        mMyPhotosView.onLoadNoMoreData();
    }

    @Override
    public void onFailed(int errorCode, String errorMsg) {
        // Both indicators are hidden, because the failed call may have been a refresh or a load
        // more.
        mMyPhotosView.hideListViewHeader();
        mMyPhotosView.hideListViewFooter();
        mMyPhotosView.onLoadFail(errorCode, errorMsg);
    }
}
