/*
 * The presenter is itself the OnfinishedListener<HomeInfo> it hands to HomeInteractorImpl, so
 * every interactor result comes back to the callbacks below and then to the IHomeView. Refresh
 * results end by hiding the list header, and load-more results by hiding the footer. A token error
 * shows TokenErrorDialog through tokenExpired; on the refresh path it then repeats the refresh
 * online. After onDestroy drops the view, each callback returns early.
 */
package com.meizu.flyme.flymebbs.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.meizu.flyme.flymebbs.activity.PostDetailActivity;
import com.meizu.flyme.flymebbs.bean.HomeInfo;
import com.meizu.flyme.flymebbs.bean.Hot;
import com.meizu.flyme.flymebbs.bean.Recommend;
import com.meizu.flyme.flymebbs.core.ApiClient;
import com.meizu.flyme.flymebbs.interactor.HomeInteractor;
import com.meizu.flyme.flymebbs.interactor.HomeInteractorImpl;
import com.meizu.flyme.flymebbs.interfaces.OnfinishedListener;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.UIController;
import com.meizu.flyme.flymebbs.view.IHomeView;
import com.meizu.flyme.flymebbs.widget.TokenErrorDialog;

import java.util.ArrayList;

/**
 * Presenter for the home feed. A refresh (first page, empty display order) replaces the rows; a
 * load-more appends the next page of recommended posts. Offline, both read the cache.
 */
public class HomePresenterImpl implements OnfinishedListener<HomeInfo> {

    private IHomeView mHomeView;
    private Context mContext;
    private HomeInteractor mHomeInteractor;

    public HomePresenterImpl(IHomeView homeView, Activity activity) {
        mHomeView = homeView;
        mContext = activity;
        mHomeInteractor = new HomeInteractorImpl(activity, this);
    }

    /**
     * An empty display order asks for the first page. onPullDown2Refresh differs only in checking
     * connectivity itself.
     */
    public void onRefresh2GetData(boolean isOnline) {
        mHomeInteractor.getLatestHomeData("", isOnline);
    }

    public void onPullDown2Refresh() {
        mHomeInteractor.getLatestHomeData("", NetWorkUtil.isNetworkConnected(mContext));
    }

    /**
     * displayOrder is the caller's cursor for the next page, passed through unchanged.
     */
    public void onPullUp2LoadMore(String displayOrder) {
        mHomeInteractor.getHomeData(displayOrder, NetWorkUtil.isNetworkConnected(mContext));
    }

    /**
     * A recommended post opens with the flag that lets a comment on it report the home campaign
     * task.
     */
    public void onIndexRecommendPostItemClickListener(Activity activity, Recommend recommend) {
        if (activity != null && recommend != null) {
            // Unlike hot posts, which go through UIController.showPostDetail, this builds the
            // intent directly to add the extra flag.
            Intent intent = new Intent(activity, PostDetailActivity.class);
            intent.putExtra("tid", recommend.tid);
            intent.putExtra("isFromHomePageRecommendPost", true);
            activity.startActivity(intent);
        }
    }

    public void onIndexHotPostItemClickListener(Activity activity, Hot hot) {
        if (activity != null && hot != null) {
            UIController.showPostDetail(activity, hot.tid);
        }
    }

    /** 10003/10004: the token expired; the user is logged out and told, and the feed needs no token. */
    private boolean tokenExpired(int errorCode) {
        // The dialog needs an Activity. With any other Context this returns false, and the caller
        // treats the error as a plain failure.
        if ((errorCode == ApiClient.ErrCode.PARAMS_TOKEN_ERROR || errorCode == ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE) && mContext instanceof Activity) {
            TokenErrorDialog.show((Activity) mContext, true);
            return true;
        }
        return false;
    }

    public void onDestroy() {
        mHomeInteractor.onDestroy();
        mHomeView = null;
    }

    @Override
    public void onGetCacheDataSuccess(ArrayList<HomeInfo> datas) {
        if (mHomeView == null) return;
        mHomeView.setHomeData(datas);
        // A cached load-more page; no clearData here, unlike the refresh callbacks.
        mHomeView.hideListviewFooter();
    }

    @Override
    public void onGetCacheDataEmptyListener() {
        if (mHomeView == null) return;
        mHomeView.hideListviewHeader();
        // An empty cache passes false, while every server failure below passes true.
        mHomeView.showNoNetworkViewOrErrorNetView(false);
    }

    @Override
    public void onGetCacheRefreshDataSuccess(ArrayList<HomeInfo> datas) {
        if (mHomeView == null) return;
        // Clears the rows first, so the refreshed page does not mix with the old rows.
        mHomeView.clearData();
        mHomeView.setHomeData(datas);
        mHomeView.hideListviewHeader();
    }

    @Override
    public void onGetMoreCacheDataFailListener() {
        if (mHomeView == null) return;
        mHomeView.hideListviewFooter();
        // The cache had no further page, so the footer shows the end of the list.
        mHomeView.onListviewLoadNoMoreDone();
    }

    @Override
    public void onGetRefreshDataSuccessButEmpty(ArrayList<HomeInfo> datas) {
        if (mHomeView == null) return;
        mHomeView.hideListviewHeader();
        // An empty first page shows the empty view but leaves any rows already shown.
        mHomeView.showEmptyView(true);
    }

    @Override
    public void onGetRefreshDataSuccess(ArrayList<HomeInfo> datas) {
        if (mHomeView == null) return;
        mHomeView.clearData();
        mHomeView.setHomeData(datas);
        mHomeView.hideListviewHeader();
        // The same task hook runs after a refresh success and a load-more success.
        mHomeView.onGetRecommendDataSuccessWithTask();
    }

    @Override
    public void onGetRefreshDataFail(String errorMsg) {
        LogUtils.d("HomePresenterImpl onGetRefreshDataFail " + errorMsg);
        if (mHomeView == null) return;
        mHomeView.hideListviewHeader();
        mHomeView.showNoNetworkViewOrErrorNetView(true);
    }

    @Override
    public void onGetRefreshDataFailedByNetworkUnusual(int errorCode) {
        LogUtils.d("HomePresenterImpl onGetRefreshDataFailedByNetworkUnusual " + errorCode);
        if (mHomeView == null) return;
        // Worked case: PARAMS_TOKEN_ERROR with an Activity context shows the dialog, then
        // onRefresh2GetData(true) repeats the refresh online without hiding the header. Any other
        // code, or a non-Activity context, falls through to the error view.
        if (tokenExpired(errorCode)) {
            onRefresh2GetData(true);
            return;
        }
        mHomeView.hideListviewHeader();
        mHomeView.showNoNetworkViewOrErrorNetView(true);
    }

    @Override
    public void onGetRecommendDataSuccess(ArrayList<HomeInfo> datas) {
        if (mHomeView == null) return;
        mHomeView.setHomeData(datas);
        mHomeView.hideListviewFooter();
        mHomeView.onGetRecommendDataSuccessWithTask();
    }

    @Override
    public void onGetRecommendDataSuccessButEmpty(ArrayList<HomeInfo> datas) {
        if (mHomeView == null) return;
        mHomeView.hideListviewFooter();
        // An empty next page marks the list as having no more.
        mHomeView.onListviewLoadNoMoreDone();
    }

    @Override
    public void onGetRecommendDataFail(String errorMsg) {
        LogUtils.d("HomePresenterImpl onGetRecommendDataFail " + errorMsg);
        if (mHomeView == null) return;
        mHomeView.hideListviewFooter();
        // A load-more failure also shows the full error view, not only a footer state.
        mHomeView.showNoNetworkViewOrErrorNetView(true);
    }

    @Override
    public void onGetRecommendDataFailedByNetworkUnusual(int errorCode) {
        LogUtils.d("HomePresenterImpl onGetRecommendDataFailedByNetworkUnusual " + errorCode);
        if (mHomeView == null) return;
        // Unlike the refresh path, no retry follows here: the dialog may show, and the footer and
        // error view follow in every case.
        tokenExpired(errorCode);
        mHomeView.hideListviewFooter();
        mHomeView.showNoNetworkViewOrErrorNetView(true);
    }
}
