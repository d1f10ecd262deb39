/*
 * Drives the favourites screen: loading the newest collections, paging older ones and deleting
 * selected ones. One interactor serves as both fetch listener and delete listener, and all its
 * callbacks return here to update the view. Token errors on load or delete open a re-login dialog.
 * In that dialog, re-login either reloads the list or reports a delete code, and the negative
 * button logs out, clears local user data and closes the screen. The dialog casts the stored
 * context to Activity, so the presenter must be built with an Activity.
 */
package com.meizu.flyme.flymebbs.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.bean.Author;
import com.meizu.flyme.flymebbs.bean.Collection;
import com.meizu.flyme.flymebbs.core.ApiClient;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.db.FlymebbsAsyncDBTask;
import com.meizu.flyme.flymebbs.interactor.MyCollectionsInteractor;
import com.meizu.flyme.flymebbs.interactor.MyCollectionsInteractorImpl;
import com.meizu.flyme.flymebbs.interfaces.OnCollectionsDeleteListener;
import com.meizu.flyme.flymebbs.interfaces.OnGetListener;
import com.meizu.flyme.flymebbs.interfaces.onLoginListener;
import com.meizu.flyme.flymebbs.utils.AccountUtil;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.view.IMyCollectionsView;
import com.meizu.flyme.flymebbs.widget.TokenErrorDialog;

import java.util.List;

public class MyCollectionsPresenterImpl implements OnCollectionsDeleteListener,OnGetListener,MyCollectsPresenter {

    MyCollectionsInteractor mMyCollectionsInteractor;
    Context mContext;
    IMyCollectionsView mMyCollectionsView;
    private final static String TAG = "MyCollectionsPresenterImpl";
    public MyCollectionsPresenterImpl(Context context,IMyCollectionsView myCollectionsView){
        // This presenter is passed twice, once for delete results and once for fetch results.
        mMyCollectionsInteractor = new MyCollectionsInteractorImpl(context,this,this);
        mContext=context;
        mMyCollectionsView=myCollectionsView;
    }
    @Override
    public void refreshMyCollection(String favId, String dateTime,boolean isFirstTimeLoad) {
        LogUtils.d("refreshMyCollection....");
        // Connectivity is checked on each call and sent to the interactor inverted, as an offline
        // flag, with the current token.
        boolean offline  = !NetWorkUtil.isNetworkConnected(mContext);
        mMyCollectionsInteractor.getMyCollectionsLastData(AppConfig.getAccessToken(mContext), favId, dateTime,offline);
    }

    @Override
    public void onLoadMore(String datatime) {
        boolean offline  = !NetWorkUtil.isNetworkConnected(mContext);
        mMyCollectionsInteractor.getMyCollectionsMoreData(AppConfig.getAccessToken(mContext), datatime,offline);
    }


    @Override
    public void deleteMyCollection(String mAccessToken, List<String> deleteIdList, List<Collection> collectionsList) {
        mMyCollectionsInteractor.deleteMyCollectionsData(mAccessToken, deleteIdList, collectionsList);
    }

    /**
     * A load-more result is appended only when non-null and non-empty; otherwise the recycler view
     * is hidden. Both indicators are hidden either way.
     */
    @Override
    public void onSuccessed(List list) {
        LogUtils.d("onSuccess LoadMore...");
        if(list != null && list.size()>0)
            mMyCollectionsView.onLoadMoreData(list);
        else
            mMyCollectionsView.hideRecycleView();
        mMyCollectionsView.hideListViewFooter();
        mMyCollectionsView.hideListViewHeader();
    }

    @Override
    public void onFailed(int errorCode, String errorMsg) {
        mMyCollectionsView.onLoadFail();
        mMyCollectionsView.hideListViewFooter();
        mMyCollectionsView.hideListViewHeader();
        // Error code -1 shows the server-error empty view, and only when a context exists. Codes
        // other than -1 and the two token codes get only onLoadFail and the hidden indicators.
        if(errorCode == -1){
            if(mContext != null)
                mMyCollectionsView.showEmptyView(mContext.getResources().getString(R.string.server_error));
        }
        else if(errorCode == ApiClient.ErrCode.PARAMS_TOKEN_ERROR || errorCode == ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE)
            TokenErrorDialog.show((Activity)mContext, new onLoginListener() {
                @Override
                public void onLoginSuccessed(Author author) {
                    // After re-login the list reloads from the start: favId "-1", no dateTime,
                    // first-load true.
                    refreshMyCollection("-1", null, true);
                }

                @Override
                public void onLoginFailed(String failedReason) {
                    // Empty or null failure reasons show no dialog.
                    if(!TextUtils.isEmpty(failedReason))
                    Utils.showNoticeDialog(mContext, failedReason);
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
                    // Logs out first, then clears stored user data if a context exists, then
                    // closes the screen.
                    AccountUtil.UserLogout(mContext);
                    if(mContext != null)
                    FlymebbsAsyncDBTask.clearUserData(mContext);
                    mMyCollectionsView.exitActivity();
                }
                @Override
                public void onCancel() {

                }
            },true);
    }

    @Override
    public void onLoadNoNewData() {
        LogUtils.d("nLoadNoNewData...");
        mMyCollectionsView.onLoadSucceedButNoMore();
        mMyCollectionsView.hideListViewHeader();
    }


    @Override
    public void onRefreshSuccessed(List list) {
        LogUtils.d("onRefreshSuccessed...");
        // A refresh replaces the whole collection instead of appending to it.
        mMyCollectionsView.setCollections(list);
        mMyCollectionsView.hideListViewFooter();
        mMyCollectionsView.hideListViewHeader();
    }

    @Override
    public void onDeleteSuccessed(List deleteList) {
        // Null or empty delete results leave the view untouched.
        if(deleteList != null && deleteList.size()>0)
           mMyCollectionsView.deleteCollections(deleteList);
    }

    @Override
    public void onDeleteFailed(int errorCode, String errorMsg) {
        // Maps server codes to view codes. COLLECTED_DELETE_FAIL becomes -1 and DELETE_POST_LIMIT
        // is passed through unchanged. Token errors open the re-login dialog, and any other code
        // becomes 0.
        if(errorCode == ApiClient.ErrCode.COLLECTED_DELETE_FAIL)
            mMyCollectionsView.deleteFail(-1);
        else if(errorCode == ApiClient.ErrCode.DELETE_POST_LIMIT)
            mMyCollectionsView.deleteFail(errorCode);
        else if(errorCode == ApiClient.ErrCode.PARAMS_TOKEN_ERROR || errorCode == ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE) {
            TokenErrorDialog.show((Activity) mContext, new onLoginListener() {
                @Override
                public void onLoginSuccessed(Author author) {
                    // A successful re-login sends -2 to the view; the delete request is not sent
                    // again from here.
                    mMyCollectionsView.deleteFail(-2);
                }

                @Override
                public void onLoginFailed(String failedReason) {
                    if(!TextUtils.isEmpty(failedReason))
                    Utils.showNoticeDialog(mContext, failedReason);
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
                    if(mContext != null)
                        FlymebbsAsyncDBTask.clearUserData(mContext);
                    mMyCollectionsView.exitActivity();
                }

                @Override
                public void onCancel() {

                }

            }, true);
        }
        else
            mMyCollectionsView.deleteFail(0);
    }


    @Override
    public void onDestory() {
        // Only forwards teardown to the interactor; the view reference is kept.
        mMyCollectionsInteractor.onDestory();
    }

}
