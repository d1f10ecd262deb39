/*
 * Connects the hot-post list screen to its data source. The constructor creates the interactor and
 * hands it this presenter as its listener. View requests go to the interactor along with the
 * access token read from AppConfig, and results come back through the listener methods. Those
 * methods fill the list, show empty, no-network or no-more views, and hide the header and footer
 * loading indicators.
 */
package com.meizu.flyme.flymebbs.presenter;

import android.app.Activity;
import android.content.Context;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.bean.Hot;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.interactor.HotListInteractor;
import com.meizu.flyme.flymebbs.interactor.HotListInteractorImpl;
import com.meizu.flyme.flymebbs.interfaces.OnPostListGetListener;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.UIController;
import com.meizu.flyme.flymebbs.view.IHotListView;

import java.util.List;

public class HotListPresenterImpl implements OnPostListGetListener<Hot>,HotListPresenter{

    private HotListInteractor mHotListInteractor;
    private Context mContext;
    private IHotListView mHotListView;

    public HotListPresenterImpl(Activity activity,IHotListView hotFragment) {
        this.mContext = activity;
        this.mHotListView = hotFragment;
        // The interactor reports back through this object, so onSuccessed, onRefreshSuccessed,
        // onFailed and onLoadNoNewData below run when its requests finish.
        mHotListInteractor = new HotListInteractorImpl(activity,this);
    }

    @Override
    public void onRefresh2GetData(boolean isFirstLoad) {
        mHotListInteractor.getHotList(isFirstLoad, AppConfig.getAccessToken(mContext));
    }

    @Override
    public void onItemClickListener(Context context, Hot info) {
        if(info != null)
            UIController.showPostDetail(context,info.tid);
    }

    @Override
    public void onPullUp2LoadMore() {
        // Current network connectivity is passed in the argument that onRefresh2GetData uses for
        // isFirstLoad.
        mHotListInteractor.getHotList(NetWorkUtil.isNetworkConnected(mContext), AppConfig.getAccessToken(mContext));
    }

    @Override
    public void onPullDown2Refresh() {
        mHotListInteractor.getLatestHotData(AppConfig.getAccessToken(mContext));
    }

    @Override
    public void resetPage() {
        mHotListInteractor.resetPage();
    }

    @Override
    public void onDestroy() {
        mHotListInteractor.onDestroy();
    }

    @Override
    public void onSuccessed(List<Hot> list, boolean isLoadCacheData) {

    }

    @Override
    public void onSuccessed(List<Hot> mHotArrayList) {
        // Loaded items are appended, and both indicators are hidden because this result can answer
        // either a first load or a pull-up.
        mHotListView.addListView(mHotArrayList);
        mHotListView.hideListViewHeader();
        mHotListView.hideListViewFooter();
    }

    @Override
    public void onRefreshSuccessed(List<Hot> mHotArrayList, boolean isAutoRefresh) {

    }

    @Override
    public void onRefreshSuccessed(List<Hot> mHotArrayList) {
        // An empty refresh result keeps the items already shown; only a non-empty one clears and
        // replaces them. The header is hidden in both cases.
        if(mHotArrayList.size()>0){
            mHotListView.clearData();
            mHotListView.addListView(mHotArrayList);
        }
        mHotListView.hideListViewHeader();

    }

    @Override
    public void onFailed(int errorCode, String errorMsg) {
        mHotListView.hideListViewFooter();
        mHotListView.hideListViewHeader();
        LogUtils.d("onFailed  "+errorMsg);
        mHotListView.onFail(errorCode, errorMsg);
    }

    @Override
    public void onLoadNoNewData(boolean isLoadAll) {
        // A view size of exactly 1 takes the empty branch. A connected device then gets the
        // no-data message and an offline one gets the no-network view.
        if(mHotListView.getListViewSize() == 1){
            if(NetWorkUtil.isNetworkConnected(mContext))
                mHotListView.showEmptyView(mContext.getResources().getString(R.string.current_post_list_no_data));
            else
                mHotListView.showNoNetWorkView();
            mHotListView.hideListViewHeader();
        }
        // Runs on every call, whether or not the empty branch ran.
        mHotListView.showNoMoreDataView();
    }
}
