/*
 * Turns pull gestures into interactor calls. Each call carries only an offline flag, plus the last
 * item id when paging; no access token is passed from here. Every callback hands its result to the
 * view unchanged, with no null check and no header or footer handling.
 */
package com.meizu.flyme.flymebbs.presenter;

import android.content.Context;

import com.meizu.flyme.flymebbs.bean.MyPraiseList;
import com.meizu.flyme.flymebbs.interactor.MyPraiseInteractor;
import com.meizu.flyme.flymebbs.interactor.MyPraiseInteractorImpl;
import com.meizu.flyme.flymebbs.interfaces.OnMyPraiseListener;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.view.IMyPraiseView;

/**
 * Likes the user received; offline the interactor reads the cache.
 */
public class MyPraisePresenterImpl implements OnMyPraiseListener, MyPraisePresenter {

    private Context mContext;
    private IMyPraiseView mMyPraiseView;
    private MyPraiseInteractor mMyPraiseInteractor;

    public MyPraisePresenterImpl(Context context, IMyPraiseView view) {
        mContext = context;
        mMyPraiseView = view;
        mMyPraiseInteractor = new MyPraiseInteractorImpl(context, this);
    }

    @Override
    public void onPullDownRefresh() {
        // The flag is true when no network is connected, which sends the interactor to its cache.
        mMyPraiseInteractor.getRefreshMyPraise(!NetWorkUtil.isNetworkConnected(mContext));
    }

    @Override
    public void onPullUpLoadMore(int lastId) {
        // Paging is keyed by the id of the last like shown rather than by a page number.
        mMyPraiseInteractor.getMoreMyPraise(!NetWorkUtil.isNetworkConnected(mContext), lastId);
    }

    @Override
    public void onDestroy() {
        // Teardown goes only to the interactor; mMyPraiseView is kept.
        mMyPraiseInteractor.onDestroy();
    }

    @Override
    public void onLoadRefreshSuccessed(MyPraiseList myPraiseList) {
        mMyPraiseView.onLoadRefreshData(myPraiseList);
    }

    @Override
    public void onLoadMoreSuccessed(MyPraiseList myPraiseList) {
        mMyPraiseView.onLoadMoreData(myPraiseList);
    }

    @Override
    public void onLoadSucceedButNoMore() {
        mMyPraiseView.onLoadSucceedButNoMore();
    }

    @Override
    public void onLoadFailed(int code, String message) {
        mMyPraiseView.onLoadFail(code, message);
    }
}
