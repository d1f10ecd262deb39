/*
 * Chooses an interactor path by uid. An empty uid means the user's own replies, loaded with an
 * offline flag; any other uid goes to calls that take no such flag. Both paths report through the
 * same OnGetListener callbacks. Those callbacks set the rows, hide the header or footer, and
 * decide whether the empty layout is shown.
 */
package com.meizu.flyme.flymebbs.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.interactor.MyReplyInteractor;
import com.meizu.flyme.flymebbs.interactor.MyReplyInteractorImpl;
import com.meizu.flyme.flymebbs.interfaces.OnGetListener;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.view.IMyReplyView;

import java.util.List;

/**
 * Reply list of the user (cached, offline capable) or of another user. An empty uid means the
 * user's own replies.
 */
public class MyReplyPresenterImpl implements OnGetListener, MyReplyPresenter {

    private Context mContext;
    private IMyReplyView mMyReplyView;
    private MyReplyInteractor mMyReplyInteractor;

    public MyReplyPresenterImpl(Context context, IMyReplyView view) {
        mContext = context;
        mMyReplyView = view;
        mMyReplyInteractor = new MyReplyInteractorImpl(context, this);
    }

    @Override
    public void refreshMyReply() {
        mMyReplyInteractor.getMyReplyLastData(AppConfig.getAccessToken(mContext),
                !NetWorkUtil.isNetworkConnected(mContext));
    }

    @Override
    public void refreshReply(String uid) {
        // TextUtils.isEmpty is true for null and "", so both fall back to the user's own replies.
        if (TextUtils.isEmpty(uid)) {
            refreshMyReply();
            return;
        }
        mMyReplyInteractor.getReplyLastData(AppConfig.getAccessToken(mContext), uid);
    }

    @Override
    public void onLoadMore(String lastPid) {
        // The flag is the inverse of connectivity, so offline paging asks the interactor for
        // cached replies.
        mMyReplyInteractor.getMyReplyMoreData(AppConfig.getAccessToken(mContext), lastPid,
                !NetWorkUtil.isNetworkConnected(mContext));
    }

    @Override
    public void onLoadMore(String lastPid, String uid) {
        // Null or "" routes paging to the user's own replies, the same as refresh.
        if (TextUtils.isEmpty(uid)) {
            onLoadMore(lastPid);
            return;
        }
        mMyReplyInteractor.getReplyMoreData(AppConfig.getAccessToken(mContext), lastPid, uid);
    }

    @Override
    public void onDestroy() {
        // Only the pending request is cancelled; the view stays referenced.
        mMyReplyInteractor.cancelRequest();
    }

    @Override
    public void onRefreshSuccessed(List list) {
        mMyReplyView.onRefreshData(list);
        mMyReplyView.hideListViewHeader();
        // Unlike onLoadNoNewData, the empty state here is taken from the returned list itself: a
        // null or empty list shows the empty layout after the rows are set.
        if (list == null || list.isEmpty()) {
            mMyReplyView.showEmptyLayout();
        }
    }

    @Override
    public void onSuccessed(List list) {
        mMyReplyView.onLoadMoreData(list);
        mMyReplyView.hideListViewFooter();
    }

    @Override
    public void onLoadNoNewData() {
        mMyReplyView.hideListViewHeader();
        // the count holds the footer row, so 1 or less means no reply is listed
        if (mMyReplyView.getListViewDataSize() <= 1) {
            mMyReplyView.showEmptyLayout();
        }
        mMyReplyView.onLoadNoMoreData();
    }

    @Override
    public void onFailed(int errorCode, String errorMsg) {
        // Both indicators are hidden, because the failed call may have been a refresh or a load
        // more.
        mMyReplyView.hideListViewHeader();
        mMyReplyView.hideListViewFooter();
        mMyReplyView.onLoadFail(errorCode, errorMsg);
    }
}
