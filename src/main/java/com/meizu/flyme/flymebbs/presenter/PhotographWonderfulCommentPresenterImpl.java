/*
 * Presenter between a photograph comment view and its interactor. It posts comments and sends
 * praise or dispraise only after checking the network and login state, and it turns the
 * interactor's callbacks into view updates and error dialogs. The constructor builds the
 * interactor with this presenter as its listener, so list results come back through onSuccessed,
 * onRefreshSuccessed, onFailed and onLoadNoNewData. Post, praise and dispraise requests pass the
 * presenter explicitly as their callback. The stored context is cast to Activity for token
 * dialogs, so it must be one whenever a token error can arrive.
 */
package com.meizu.flyme.flymebbs.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.bean.Author;
import com.meizu.flyme.flymebbs.bean.PhotoGraphComment;
import com.meizu.flyme.flymebbs.core.ApiClient;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.interactor.PhotographWonderfulCommentInteractor;
import com.meizu.flyme.flymebbs.interactor.PhotographWonderfulCommentInteractorImpl;
import com.meizu.flyme.flymebbs.interfaces.OnCommentActionCallback;
import com.meizu.flyme.flymebbs.interfaces.OnCommentComplete;
import com.meizu.flyme.flymebbs.interfaces.OnGetListener;
import com.meizu.flyme.flymebbs.interfaces.onLoginListener;
import com.meizu.flyme.flymebbs.utils.AccountUtil;
import com.meizu.flyme.flymebbs.utils.AsyncCommentManager;
import com.meizu.flyme.flymebbs.utils.AsyncHandler;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.view.IPhotographWonderfulCommentView;
import com.meizu.flyme.flymebbs.widget.TokenErrorDialog;

import java.util.List;

public class PhotographWonderfulCommentPresenterImpl implements
        OnCommentActionCallback, OnCommentComplete, OnGetListener<PhotoGraphComment>, PhotographWonderfulCommentPresenter {

    private PhotographWonderfulCommentInteractor mPhotographWonderfulCommentInteractor;
    private IPhotographWonderfulCommentView mPhotographWonderfulCommentView;
    private Context mContext;
    private Handler mHandler;


    public PhotographWonderfulCommentPresenterImpl(Context context, IPhotographWonderfulCommentView photographWonderfulCommentView) {
        this.mContext = context;
        this.mPhotographWonderfulCommentView = photographWonderfulCommentView;
        // The interactor keeps this presenter as its listener, so each comment list request
        // started by refreshComment or onLoadMore reports back to the methods below.
        mPhotographWonderfulCommentInteractor = new PhotographWonderfulCommentInteractorImpl(this.mContext, this);
        mHandler = AsyncHandler.getHandler();
    }

    @Override
    public void postComment(final Activity activity, String tid, String replyCommentId, final String text) {
        LogUtils.d("postComment");
        if (!NetWorkUtil.isNetworkConnected(activity)) {
            LogUtils.d("postComment 无网络");
            mPhotographWonderfulCommentView.showNoNetTip();
            return;
        }
        if (AppConfig.getAccessToken(activity) == null) {
            AccountUtil.login(activity, new onLoginListener() {
                @Override
                public void onLoginSuccessed(Author author) {

                }

                @Override
                public void onLoginFailed(String msg) {
                    // An empty message or the exact text "cancel" shows nothing, and any other
                    // failure text is shown in a notice dialog; praiseComment and dispraiseComment
                    // apply the same rule.
                    if (!TextUtils.isEmpty(msg) && !msg.equals("cancel")) {
                        Utils.showNoticeDialog(mContext, msg);
                    }
                }

                @Override
                public void onGetCodeSuccessed() {

                }
            });
        } else {
            // The progress dialog opens before the request; OnCommentFailed hides it again for
            // token errors, code -1 and the system error codes.
            mPhotographWonderfulCommentView.showPublishProgressDialog();
            // The device model from Utils.getModel travels with the comment text, and this
            // presenter is passed as the callback for the result.
            mPhotographWonderfulCommentInteractor.postComment(activity, tid, replyCommentId, text, Utils.getModel(), this);
        }
    }
    @Override
    public void refreshComment(String galleryId) {
        // Passes -1 as the page index, where onLoadMore passes the caller's page. Both send the
        // current access token, which can be null when no one is logged in.
        mPhotographWonderfulCommentInteractor.getPostComemntData(galleryId, -1, AppConfig.getAccessToken(mContext));
    }

    @Override
    public void onLoadMore(String galleryId, int pageIndex) {
        mPhotographWonderfulCommentInteractor.getPostComemntData(galleryId, pageIndex, AppConfig.getAccessToken(mContext));
    }

    @Override
    public void praiseComment(Context context, final String commentId) {
        LogUtils.d("praiseComment");
        if (NetWorkUtil.isNetworkConnected(context)) {
            if (AccountUtil.CheckUserLoginOrNot(context)) {
                mPhotographWonderfulCommentInteractor.postPraise(AppConfig.getAccessToken(mContext), commentId, this);
            } else {
                AccountUtil.login((Activity) context, new onLoginListener() {

                    @Override
                    public void onLoginSuccessed(Author author) {

                        mPhotographWonderfulCommentInteractor.postPraise(AppConfig.getAccessToken(mContext), commentId, PhotographWonderfulCommentPresenterImpl.this);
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
        } else {
            LogUtils.d("praiseComment 无网络");
            mPhotographWonderfulCommentView.showNoNetTip();
        }
    }

    @Override
    public void dispraiseComment(Context context, final String commentId) {
        LogUtils.d("dispraiseComment");
        if (NetWorkUtil.isNetworkConnected(context)) {
            if (AccountUtil.CheckUserLoginOrNot(context)) {
                mPhotographWonderfulCommentInteractor.postDispraise(AppConfig.getAccessToken(mContext), commentId, this);
            } else {
                AccountUtil.UserLogout(mContext);
                AccountUtil.login((Activity) context, new onLoginListener() {

                    @Override
                    public void onLoginSuccessed(Author author) {

                        mPhotographWonderfulCommentInteractor.postDispraise(AppConfig.getAccessToken(mContext), commentId, PhotographWonderfulCommentPresenterImpl.this);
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
        } else {
            LogUtils.d("dispraiseComment 无网络");
            mPhotographWonderfulCommentView.showNoNetTip();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels any pending interactor data request; call it when the view is torn down so no
        // callback reaches a dead view.
        mPhotographWonderfulCommentInteractor.cancelDataRequest();
    }

    @Override
    public void onSuccessed(List<PhotoGraphComment> result) {
        if (!result.isEmpty()) {
            mPhotographWonderfulCommentView.addListView(result);
        }
        mPhotographWonderfulCommentView.hideListViewFooter();
        mPhotographWonderfulCommentView.hideListViewHeader();
    }

    @Override
    public void onRefreshSuccessed(List<PhotoGraphComment> result) {
        mPhotographWonderfulCommentView.refreshListView(result);
        mPhotographWonderfulCommentView.hideListViewFooter();
        mPhotographWonderfulCommentView.hideListViewHeader();
    }

    @Override
    public void onFailed(int code, String msg) {
        if (code == -1) {
            mPhotographWonderfulCommentView.showEmptyView(mContext.getString(R.string.server_error_notice));
        } else {
            mPhotographWonderfulCommentView.showEmptyView(null);
        }
        mPhotographWonderfulCommentView.onLoadFail();
        mPhotographWonderfulCommentView.hideListViewHeader();
        mPhotographWonderfulCommentView.hideListViewFooter();
    }

    @Override
    public void onLoadNoNewData() {
        mPhotographWonderfulCommentView.onLoadNoMoreData();
        mPhotographWonderfulCommentView.hideListViewHeader();
    }

    @Override
    public void OnCommentSucceed(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            if (Integer.valueOf(msg) > 0) {
                mPhotographWonderfulCommentView.OnCommentSucceed(mContext.getString(R.string.register_success_add_gold) + msg);
            } else {
                mPhotographWonderfulCommentView.OnCommentSucceed(null);
            }
        } else {
            mPhotographWonderfulCommentView.OnCommentSucceed(null);
        }

    }

    @Override
    public void OnCommentSucceedButIllegal(String msg) {
        if (!TextUtils.isEmpty(ApiClient.ErrorMsg.getMsg(ApiClient.ErrCode.COMMENT_CONTENT_BAR))) {
            mPhotographWonderfulCommentView.OnCommentSucceedButIllegal(ApiClient.ErrorMsg.getMsg(ApiClient.ErrCode.COMMENT_CONTENT_BAR));
        } else {
            mPhotographWonderfulCommentView.OnCommentSucceedButIllegal(msg);
        }

    }

    @Override
    public void OnCommentFailed(int code, String msg) {
        AsyncCommentManager.getInstance().reset();
        switch (code) {
            case ApiClient.ErrCode.PARAMS_TOKEN_ERROR:
            case ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE:
                mPhotographWonderfulCommentView.hidePublishProgressDialog();
                AsyncCommentManager.getInstance().reset();
                // mContext is cast to Activity here, so the presenter must have been built with an
                // Activity.
                TokenErrorDialog.show((Activity) mContext, true);
                break;
            case ApiClient.ErrCode.IMAGE_MOVING_ERROR:
                mPhotographWonderfulCommentView.OnCommentFailed(mContext.getResources().getString(R.string.image_upload_error));
                break;
            case -1:
            case ApiClient.ErrCode.SYSTEM_ERROR_2:
            case ApiClient.ErrCode.SYSTEM_ERROR:
                mPhotographWonderfulCommentView.showNetErrorDialog();
                mPhotographWonderfulCommentView.hidePublishProgressDialog();
                AsyncCommentManager.getInstance().reset();
                break;
            case ApiClient.ErrCode.POST_NOT_EXITS:
            case ApiClient.ErrCode.USERGROUP_NOT_PERMISSION:
            case ApiClient.ErrCode.USER_FORUM_NOT_OPERATION:
            case ApiClient.ErrCode.POST_DELETE:
            case ApiClient.ErrCode.POST_CLOSE:
            case ApiClient.ErrCode.IMAGE_UPLOAD_FAIL:
            case ApiClient.ErrCode.IMAGE_ERROR:
            case ApiClient.ErrCode.IMAGE_FORMAT_ERROR:
            case ApiClient.ErrCode.IMAGE_SIZE_LIMIT:
            case ApiClient.ErrCode.PUBLISH_CONTENT_BAD:
            case ApiClient.ErrCode.USER_FORUM_NOT_PUBLISH_PERMISSION:
            case ApiClient.ErrCode.USER_FORUM_COMMENT_PERMISSION:
            case ApiClient.ErrCode.PUBLISH_COMMENT_DATE_LIMIT:
            case ApiClient.ErrCode.PUBLISH_COMMENT_NUMBER_LIMIT:
            case ApiClient.ErrCode.UPLOAD_IMAGE_LIMIT:
            case ApiClient.ErrCode.POST_COMMENT_CLOSE:
            case ApiClient.ErrCode.PHOTOGRAPH_COMMENT_NOT_PERMISSION:
            case ApiClient.ErrCode.PHOTOGRAPH_COMMENT_EMPTY:
            case ApiClient.ErrCode.PHOTOGRAPH_COMMENT_REPLY_NOT_EXISTS:
            case ApiClient.ErrCode.PHOTOGRAPH_COMMENT_OBJECT_ERROR:
                mPhotographWonderfulCommentView.OnCommentFailed(msg);
                break;
            case -2:
                mPhotographWonderfulCommentView.OnCommentFailed(msg);
                break;
            default:
                mPhotographWonderfulCommentView.OnCommentFailed(null);
                break;
        }
    }

    @Override
    public void onPraiseSuccessed(long commentId, int type, int position) {
        // type and position are not used; only the id reaches the view.
        mPhotographWonderfulCommentView.onCommentPraiseSuccess(commentId);
    }

    @Override
    public void onPraiseFailed(long commentId, int code, String msg) {

        switch (code) {
            case ApiClient.ErrCode.PARAMS_TOKEN_ERROR:
            case ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE:
                TokenErrorDialog.show((Activity) mContext, true);
                break;
            case -1:
                mPhotographWonderfulCommentView.showNetErrorDialog();
                break;
            default:
                // Codes other than the token and network ones show msg as a short toast, and
                // nothing when it is null or empty.
                if (msg != null && !TextUtils.isEmpty(msg)) {
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onDispraiseSuccessed(long commentId, int type, int position) {
        mPhotographWonderfulCommentView.onCommentDispraiseSuccess(commentId);
    }

    @Override
    public void onDispraiseFailed(long commentId, int code, String msg) {

        switch (code) {
            case ApiClient.ErrCode.PARAMS_TOKEN_ERROR:
            case ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE:
                TokenErrorDialog.show((Activity) mContext, true);
                break;
            case -1:
                mPhotographWonderfulCommentView.showNetErrorDialog();
                break;
            default:
                if (msg != null && !TextUtils.isEmpty(msg)) {
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
