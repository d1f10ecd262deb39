/*
 * Checks connectivity before each request and otherwise delegates to an interactor, which reports
 * back through the OnSearchListener callbacks. Each callback forwards only to the view it belongs
 * to: labels to the recommend view; posts, users and failures to the result view. A callback does
 * nothing when its view is null, whether the view was never given or onDestroy has cleared it.
 */
package com.meizu.flyme.flymebbs.presenter;

import android.content.Context;

import com.meizu.flyme.flymebbs.bean.SearchLabelInfoList;
import com.meizu.flyme.flymebbs.bean.SearchPostList;
import com.meizu.flyme.flymebbs.bean.SearchUserList;
import com.meizu.flyme.flymebbs.interactor.SearchInteractor;
import com.meizu.flyme.flymebbs.interactor.SearchInteractorImpl;
import com.meizu.flyme.flymebbs.interfaces.OnSearchListener;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.view.ISearchRecommendView;
import com.meizu.flyme.flymebbs.view.ISearchResultView;

/**
 * Presenter for the search screens. The start screen passes its label view, a result tab its
 * result view; the other one is null. Offline, a search reports -2 without a request.
 */
public class SearchPresenterImpl implements SearchPresenter, OnSearchListener {

    private Context mContext;
    private ISearchRecommendView mSearchRecommendView;
    private ISearchResultView mSearchResultView;
    private SearchInteractor mSearchInteractor;

    public SearchPresenterImpl(Context context, ISearchRecommendView searchRecommendView, ISearchResultView searchResultView) {
        mContext = context;
        mSearchRecommendView = searchRecommendView;
        mSearchResultView = searchResultView;
        // Each presenter tags its requests with its own name, so destroying one screen does not
        // cancel another's.
        mSearchInteractor = new SearchInteractorImpl(context, this, "SearchPresenterImpl@" + System.identityHashCode(this));
    }

    @Override
    public void getSearchLabel() {
        // Online, the no-network view is hidden first, so a retry after an offline attempt clears
        // it; offline, no request is made at all.
        if (NetWorkUtil.isNetworkConnected(mContext)) {
            if (mSearchRecommendView != null) {
                mSearchRecommendView.hideNoNetWorkView();
            }
            mSearchInteractor.getSearchLabel();
        } else if (mSearchRecommendView != null) {
            mSearchRecommendView.showNoNetWorkView();
        }
    }

    @Override
    public void getMoreSearchPost(String keyword) {
        if (NetWorkUtil.isNetworkConnected(mContext)) {
            mSearchInteractor.getMoreSearchPost(keyword);
        } else {
            // Reusing onLoadFailed makes being offline reach the result view like any other
            // failure, with code -2 and a null message.
            onLoadFailed(-2, null);
        }
    }

    @Override
    public void getMoreSearchUser(String keyword) {
        if (NetWorkUtil.isNetworkConnected(mContext)) {
            mSearchInteractor.getMoreSearchUser(keyword);
        } else {
            onLoadFailed(-2, null);
        }
    }

    @Override
    public void reset() {
        mSearchInteractor.reset();
    }

    @Override
    public void onDestroy() {
        // The interactor is destroyed first, then both views are cleared, so any late callback is
        // dropped by the null checks.
        mSearchInteractor.onDestroy();
        mSearchRecommendView = null;
        mSearchResultView = null;
    }

    @Override
    public void OnGetSearchLabelSuccessed(SearchLabelInfoList searchLabelInfoList) {
        // A label response whose list is null leaves the view as it was instead of passing null
        // on.
        if (mSearchRecommendView != null && searchLabelInfoList.mSearchLabelList != null) {
            mSearchRecommendView.setSearchLabel(searchLabelInfoList.mSearchLabelList);
        }
    }

    @Override
    public void OnLoadMorePostOnSuccessed(SearchPostList searchPostList) {
        if (mSearchResultView != null) {
            mSearchResultView.OnLoadMorePost(searchPostList);
        }
    }

    @Override
    public void OnLoadMoreUserSuccessed(SearchUserList searchUserList) {
        if (mSearchResultView != null) {
            mSearchResultView.OnLoadMoreUser(searchUserList);
        }
    }

    @Override
    public void onLoadFailed(int errorCode, String errorMsg) {
        // On the start screen the result view is null, so failures there are dropped, the offline
        // -2 included.
        if (mSearchResultView != null) {
            mSearchResultView.onLoadFailed(errorCode, errorMsg);
        }
    }
}
