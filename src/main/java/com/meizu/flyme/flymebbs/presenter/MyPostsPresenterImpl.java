/*
 * Chooses an interactor path by uid. An empty uid goes to the own-thread calls, which take an
 * offline flag; a non-empty uid goes to the friend calls, which take none. Both paths report
 * through the same OnGetListener callbacks. Those callbacks switch the empty layout, the header
 * and the footer around handing the data to the view.
 */
package com.meizu.flyme.flymebbs.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.interactor.MyPostsInteractor;
import com.meizu.flyme.flymebbs.interactor.MyPostsInteractorImpl;
import com.meizu.flyme.flymebbs.interfaces.OnGetListener;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.view.IMyPostsView;

import java.util.List;

/**
 * Thread list of the user (cached, offline capable) or of another user. An empty uid means the
 * user's own threads.
 */
public class MyPostsPresenterImpl implements OnGetListener, MyPostsPresenter {

    private Context mContext;
    private IMyPostsView mMyPostsView;
    private MyPostsInteractor mMyPostsInteractor;

    public MyPostsPresenterImpl(Context context, IMyPostsView view) {
        mContext = context;
        mMyPostsView = view;
        mMyPostsInteractor = new MyPostsInteractorImpl(context, this);
    }

    @Override
    public void refreshMyPostList() {
        mMyPostsInteractor.getMyPostLastData(AppConfig.getAccessToken(mContext),
                !NetWorkUtil.isNetworkConnected(mContext));
    }

    @Override
    public void refreshFriendPostList(String uid) {
        // TextUtils.isEmpty is true for both null and "", so either one falls back to the user's
        // own list.
        if (TextUtils.isEmpty(uid)) {
            refreshMyPostList();
            return;
        }
        mMyPostsInteractor.getFriendPostLastData(AppConfig.getAccessToken(mContext), uid);
    }

    @Override
    public void onLoadMore(String lastTid) {
        // The offline flag is the inverse of connectivity, so with no network the interactor is
        // asked for the cached threads.
        mMyPostsInteractor.getMyPostMoreData(AppConfig.getAccessToken(mContext), lastTid,
                !NetWorkUtil.isNetworkConnected(mContext));
    }

    @Override
    public void onLoadMore(String lastTid, String uid) {
        // As with refresh, null or "" routes paging to the user's own threads.
        if (TextUtils.isEmpty(uid)) {
            onLoadMore(lastTid);
            return;
        }
        mMyPostsInteractor.getFriendMoreData(AppConfig.getAccessToken(mContext), lastTid, uid);
    }

    @Override
    public void onDestroy() {
        // Only the pending request is cancelled; the view stays referenced.
        mMyPostsInteractor.cancelDataRequest();
    }

    @Override
    public void onRefreshSuccessed(List list) {
        // The empty layout is hidden before the rows are set, so a refresh that follows an empty
        // state shows its results.
        mMyPostsView.hideEmptyLayout();
        mMyPostsView.onRefreshData(list);
        mMyPostsView.hideListViewHeader();
    }

    @Override
    public void onSuccessed(List list) {
        mMyPostsView.onLoadMoreData(list);
        mMyPostsView.hideListViewFooter();
    }

    @Override
    public void onLoadNoNewData() {
        mMyPostsView.hideListViewHeader();
        // the count holds the footer row, so 1 or less means no thread is listed
        if (mMyPostsView.getListViewDataSize() <= 1) {
            mMyPostsView.showEmptyLayout();
        }
        // The no-more state is set whether or not the empty layout was shown.
        mMyPostsView.onLoadNoMoreData();
    }

    @Override
    public void onFailed(int errorCode, String errorMsg) {
        // Both indicators are hidden, because the failure may come from either a refresh or a load
        // more.
        mMyPostsView.hideListViewHeader();
        mMyPostsView.hideListViewFooter();
        mMyPostsView.onLoadFail(errorCode, errorMsg);
    }
}
