/*
 * Presenter for the photograph detail page, which loads a shot's details and toggles its favour
 * state through a PhotographDetailInteractor. getShootDetailData shows the loading view, remembers
 * the id in mTid and asks the interactor for the detail, and the results return through
 * onSuccessed or onFailed. mTid is later read by the token-error login callback to decide whether
 * to refresh. Favour toggling checks the network and login, repeats the same request after a
 * successful login, and reports back through the favour callbacks, which set the view to state 1
 * or 0.
 */
package com.meizu.flyme.flymebbs.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.bean.Author;
import com.meizu.flyme.flymebbs.bean.PhotographDetailInfo;
import com.meizu.flyme.flymebbs.core.ApiClient;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.db.FlymebbsAsyncDBTask;
import com.meizu.flyme.flymebbs.interactor.PhotographDetailInteractor;
import com.meizu.flyme.flymebbs.interactor.PhotographDetailInteractorImpl;
import com.meizu.flyme.flymebbs.interfaces.OnLoadBaseDataListener;
import com.meizu.flyme.flymebbs.interfaces.OnPostFavourCallback;
import com.meizu.flyme.flymebbs.interfaces.onLoginListener;
import com.meizu.flyme.flymebbs.utils.AccountUtil;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.view.IPhotographDetailView;
import com.meizu.flyme.flymebbs.widget.TokenErrorDialog;

/**
 * 摄影详情页presenter层的子类
 */
public class PhotographDetailPresenterImpl implements OnLoadBaseDataListener<PhotographDetailInfo>, OnPostFavourCallback,PhotographDetailPresenter {
    /**
     * Cast to Activity for login and token dialogs, so it must be an Activity.
     */
    private Context mContext;
    private IPhotographDetailView mPhotographDetailView;
    private PhotographDetailInteractor mPhotographDetailInteractor;
    /**
     * Set only by getShootDetailData, and read by the token-error login callback.
     */
    private String mTid;

    public PhotographDetailPresenterImpl(Context context, IPhotographDetailView photographDetailView){
        mContext = context;
        mPhotographDetailView = photographDetailView;
        // The presenter serves as the interactor's load listener, so detail results come back to
        // onSuccessed and onFailed.
        mPhotographDetailInteractor = new PhotographDetailInteractorImpl(mContext, this);
    }

    @Override
    public void getShootDetailData(String tid) {
        // A null or empty tid does nothing at all, not even showing the loading view.
        if(!TextUtils.isEmpty(tid)){
            //摄影详情页默认设置加载中状态
            mPhotographDetailView.showLoadingView();
            mTid = tid;
            if(NetWorkUtil.isNetworkConnected(mContext)){
                //get the detail info of the shoot
                mPhotographDetailInteractor.getPhotographDetail(tid, false, AppConfig.getAccessToken(mContext));
                mPhotographDetailInteractor.getPhotographDetail(tid, true, AppConfig.getAccessToken(mContext));
            }else{
                mPhotographDetailInteractor.getPhotographDetail(tid, false, AppConfig.getAccessToken(mContext));
            }
        }
    }

    @Override
    public void setShootFavour(final String tid,final int state) {
        if(NetWorkUtil.isNetworkConnected(mContext)){
            if(AccountUtil.CheckUserLoginOrNot(mContext)){
                // state 1 cancels the favour and 0 adds it; any other value sends nothing.
                if(state == 1){
                    mPhotographDetailInteractor.postFavourCancel(AppConfig.getAccessToken(mContext), tid, PhotographDetailPresenterImpl.this);
                }else if(state == 0){
                    mPhotographDetailInteractor.postFavour(AppConfig.getAccessToken(mContext), tid, PhotographDetailPresenterImpl.this);
                }
            }else{
                AccountUtil.UserLogout(mContext);
                // After login the same state branch runs again, reading the token after the login
                // has completed.
                AccountUtil.login((Activity)mContext, new onLoginListener() {
                    @Override
                    public void onLoginSuccessed(Author user) {
                        if(state == 1){
                            mPhotographDetailInteractor.postFavourCancel(AppConfig.getAccessToken(mContext), tid, PhotographDetailPresenterImpl.this);
                        }else if(state == 0){
                            mPhotographDetailInteractor.postFavour(AppConfig.getAccessToken(mContext), tid, PhotographDetailPresenterImpl.this);
                        }
                    }

                    @Override
                    public void onLoginFailed(String msg) {
                        if (!TextUtils.isEmpty(msg) && !msg.equals("cancel")) {
                            Utils.showNoticeDialog(mContext, msg);
                        }
                    }

                    @Override
                    public void onGetCodeSuccessed() {

                    }
                });
            }
        }else{
            // Offline, only a tip is shown.
            mPhotographDetailView.showNoNetTip();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels outstanding interactor requests when the page is torn down.
        mPhotographDetailInteractor.cancelDataRequest();
    }

    //需要实现的网络请求回调接口
    @Override
    public void onFailed(int errorCode, String msg) {
        switch (errorCode){
            // Missing, deleted or illegal shots show the server's message in the empty view.
            case ApiClient.ErrCode.PHOTOGRAPH_ID_ILLGAL:
            case ApiClient.ErrCode.PHOTOGRAPH_NOT_EXISTS:
            case ApiClient.ErrCode.PHOTOGRAPH_DELETE:
            case ApiClient.ErrCode.PHOTOGRAPH_NOT_UPLOAD_IMAGE:
                mPhotographDetailView.showEmptyView(msg);
                mPhotographDetailView.hideLoadingView();
                break;
            case ApiClient.ErrCode.PARAMS_TOKEN_ERROR:
            case ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE:
                // On a token error the page shows a token tip and opens a dialog; a successful
                // login refreshes the view only when the view exists and mTid was set.
                mPhotographDetailView.showEmptyView(mContext.getString(R.string.token_overdue_empty_tip));
                mPhotographDetailView.hideLoadingView();
                TokenErrorDialog.show((Activity)mContext, new onLoginListener() {
                    @Override
                    public void onLoginSuccessed(Author user) {
                        if (mPhotographDetailView != null && !TextUtils.isEmpty(mTid)) {
                            mPhotographDetailView.refreshView();
                        }
                    }

                    @Override
                    public void onLoginFailed(String msg) {
                        // Unlike the login listener in setShootFavour, this one does not filter
                        // out the "cancel" message.
                        if (!TextUtils.isEmpty(msg)) {
                            Utils.showNoticeDialog(mContext, msg);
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
                        // Declining logs out, clears the locally stored user data when the context
                        // is present, and then refreshes the page.
                        AccountUtil.UserLogout(mContext);
                        if(mContext!=null){
                            FlymebbsAsyncDBTask.clearUserData(mContext);
                        }
                        mPhotographDetailView.refreshView();
                    }

                    @Override
                    public void onCancel() {

                    }
                },true);
                break;
            case -2:{
                // -2 acts only when offline; while online it changes nothing, so the loading view
                // stays visible.
                if(!NetWorkUtil.isNetworkConnected(mContext)) {
                    mPhotographDetailView.hideLoadingView();
                    mPhotographDetailView.onLoadFail();
                }
                break;
            }
            case -1:{
                // -1 shows the server-error text, while the default case below passes null.
                mPhotographDetailView.showEmptyView(mContext.getString(R.string.server_error_notice));
                mPhotographDetailView.onLoadFail();
                mPhotographDetailView.hideLoadingView();
                break;
            }
            default:
                mPhotographDetailView.showEmptyView(null);
                mPhotographDetailView.onLoadFail();
                mPhotographDetailView.hideLoadingView();
        }
    }

    @Override
    public void onSuccessed(PhotographDetailInfo data) {
        // Null data skips the setup, but the tip and loading views are still hidden.
        if(data!=null){
            mPhotographDetailView.setupPhotographInfo(data);
        }
        mPhotographDetailView.hideTipView();
        mPhotographDetailView.hideLoadingView();
    }

    @Override
    public void onFavourSuccessed() {
        // 1 marks the shot as favoured, the same value that setShootFavour treats as already
        // favoured.
        mPhotographDetailView.setupFavourView(1);
    }

    @Override
    public void onFavourFailed(int errCode, String msg) {
        switch (errCode) {
            // A repeated favour is silently ignored.
            case ApiClient.ErrCode.PHOTOGRAPH_FAVOUR_REPEAT:
                break;
            case ApiClient.ErrCode.PARAMS_TOKEN_ERROR:
            case ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE:
                TokenErrorDialog.show((Activity)mContext, true);
                break;
            // -1 shows the network-error dialog; other codes show a notice dialog only for a
            // non-empty msg.
            case -1:
                mPhotographDetailView.showNetErrorDialog();
                break;
            default:
                if (msg != null && !TextUtils.isEmpty(msg)) {
                    Utils.showNoticeDialog(mContext, msg);
                }
        }
    }

    @Override
    public void onFavourCancelSuccessed() {
        // 0 marks the shot as not favoured, so the next setShootFavour call adds the favour again.
        mPhotographDetailView.setupFavourView(0);
    }

    @Override
    public void onFavourCancelFailed(int errCode, String msg) {
        switch (errCode) {
            // Cancelling a favour that does not exist is silently ignored.
            case ApiClient.ErrCode.PHOTOGRAPH_FAVOUR_NOT:
                break;
            case ApiClient.ErrCode.PARAMS_TOKEN_ERROR:
            case ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE:
                TokenErrorDialog.show((Activity)mContext, true);
                break;
            case -1:
                mPhotographDetailView.showNetErrorDialog();
                break;
            default:
                if (msg != null && !TextUtils.isEmpty(msg)) {
                    Utils.showNoticeDialog(mContext, msg);
                }
        }
    }
}
