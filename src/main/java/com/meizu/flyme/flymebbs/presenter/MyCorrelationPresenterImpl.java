/*
 * Hands pull gestures to the interactor, together with the saved access token and the connectivity
 * read at call time. Results come back through the four listener callbacks, because the
 * constructor registers this object as the interactor's listener. onDestroy nulls the view field,
 * and each callback checks that field, so results that arrive after teardown are dropped.
 */
package com.meizu.flyme.flymebbs.presenter;

import android.content.Context;

import com.meizu.flyme.flymebbs.bean.MyCorrelation;
import com.meizu.flyme.flymebbs.bean.MyCorrelationList;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.interactor.MyCorrelationInteractor;
import com.meizu.flyme.flymebbs.interactor.MyCorrelationInteractorImpl;
import com.meizu.flyme.flymebbs.interfaces.OnMyCorrelationListener;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.view.IMyCorrelationView;

import java.util.List;

/**
 * Pages the replies to me by page number: a refresh asks for page 1, load more for the page after
 * the last one that had rows. Offline both read the cache.
 */
public class MyCorrelationPresenterImpl implements OnMyCorrelationListener, MyCorrelationPresenter {

    private Context mContext;
    private IMyCorrelationView mMyCorrelationView;
    private MyCorrelationInteractor mMyCorrelationInteractor;

    public MyCorrelationPresenterImpl(Context context, IMyCorrelationView view) {
        mContext = context;
        mMyCorrelationView = view;
        mMyCorrelationInteractor = new MyCorrelationInteractorImpl(context, this);
    }

    @Override
    public void onPullDownRefresh() {
        // Page 1 is passed explicitly, so a refresh restarts paging no matter how far the list had
        // been scrolled.
        mMyCorrelationInteractor.getLatestCorrelation(AppConfig.getAccessToken(mContext), 1,
                NetWorkUtil.isNetworkConnected(mContext));
    }

    @Override
    public void onPullUpLoadMore() {
        // The next page is one past the interactor's own counter: when getCurrentPage returns 2,
        // page 3 is requested.
        mMyCorrelationInteractor.getCorrelation(AppConfig.getAccessToken(mContext),
                mMyCorrelationInteractor.getCurrentPage() + 1, NetWorkUtil.isNetworkConnected(mContext));
    }

    @Override
    public void onDestroy() {
        mMyCorrelationInteractor.onDestroy();
        // The interactor is torn down before the view is cleared; the null checks in the callbacks
        // rely on this field being null afterwards.
        mMyCorrelationView = null;
    }

    @Override
    public void onRefreshSuccessed(MyCorrelationList list) {
        if (mMyCorrelationView != null) {
            // The header is hidden before the data is handed over, so the refresh spinner ends
            // even when the view's handler fails.
            mMyCorrelationView.hideListViewHeader();
            mMyCorrelationView.OnLoadRefreshData(list);
        }
    }

    @Override
    public void onSuccessed(List<MyCorrelation> list) {
        if (mMyCorrelationView != null) {
            // Only the data is forwarded here; no header or footer is hidden on this path.
            mMyCorrelationView.OnLoadMoreData(list);
        }
    }

    @Override
    public void onLoadSucceedButNoMore() {
        if (mMyCorrelationView != null) {
            mMyCorrelationView.hideListViewHeader();
            mMyCorrelationView.onLoadSucceedButNoMore();
        }
    }

    @Override
    public void onLoadFailed(int code, String message) {
        // Both the header and the footer are hidden, because the failed call may have been either
        // a refresh or a load more.
        if (mMyCorrelationView != null) {
            mMyCorrelationView.hideListViewHeader();
            mMyCorrelationView.hideListViewFooter();
            mMyCorrelationView.onLoadFail(code, message);
        }
    }
}
