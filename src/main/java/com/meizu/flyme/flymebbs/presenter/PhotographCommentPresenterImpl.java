/*
 * Presenter for the photograph comment list, sitting between the view and a
 * PhotographCommentInteractor that it builds in its constructor. Refresh and load-more only
 * forward the topic id and access token; the interactor reports back through onSuccessed,
 * onRefreshSuccessed, onFailed and onLoadNoNewData, and each of these also hides the list header
 * and/or footer. Posting, praising and dispraising each check the network first and then the login
 * state, and login is started when needed. Their results come back to the same instance, which
 * maps error codes to view tips, toasts or the token dialog. onDestroy cancels outstanding
 * requests.
 */
package com.meizu.flyme.flymebbs.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.bean.Author;
import com.meizu.flyme.flymebbs.bean.PhotoGraphComment;
import com.meizu.flyme.flymebbs.core.ApiClient;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.interactor.PhotographCommentInteractor;
import com.meizu.flyme.flymebbs.interactor.PhotographCommentInteractorImpl;
import com.meizu.flyme.flymebbs.interfaces.OnCommentActionCallback;
import com.meizu.flyme.flymebbs.interfaces.OnCommentComplete;
import com.meizu.flyme.flymebbs.interfaces.OnPhotographCommentGetListener;
import com.meizu.flyme.flymebbs.interfaces.onLoginListener;
import com.meizu.flyme.flymebbs.utils.AccountUtil;
import com.meizu.flyme.flymebbs.utils.AsyncCommentManager;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.view.IPhotographCommentView;
import com.meizu.flyme.flymebbs.widget.TokenErrorDialog;

import java.util.List;

public class PhotographCommentPresenterImpl  implements OnCommentActionCallback, OnCommentComplete, OnPhotographCommentGetListener,PhotographCommentPresenter{
    /**
     * Cast to Activity when a token error dialog is shown, so it must be an Activity for those
     * paths.
     */
    private Context mContext;
    private IPhotographCommentView mPhotographCommentView;
    private PhotographCommentInteractor mPhotographCommentInteractor;

    public PhotographCommentPresenterImpl(Context context, IPhotographCommentView photographCommentView){
        mContext = context;
        mPhotographCommentView = photographCommentView;
        // mOnCommentCountListner is a field initializer, which runs before this constructor body,
        // so it is already non-null when handed to the interactor.
        mPhotographCommentInteractor = new PhotographCommentInteractorImpl(mContext, this,mOnCommentCountListner);
    }

    @Override
    public void refreshComment(String tid) {
        // Same request as onLoadMore, but with -1 where onLoadMore passes the caller's cursor.
        mPhotographCommentInteractor.getPhotographComemntData(tid, -1, AppConfig.getAccessToken(mContext));
    }

    @Override
    public void onLoadMore(String tid, long cursor) {
        mPhotographCommentInteractor.getPhotographComemntData(tid, cursor, AppConfig.getAccessToken(mContext));
    }

    @Override
    public void postComment(final Activity activity, final String tid, final String replyCommentId, final String text) {
        // Offline only shows a tip; no login is attempted and nothing is queued.
        if(!NetWorkUtil.isNetworkConnected(activity)){
            LogUtils.d("postComment 无网络");
            mPhotographCommentView.showNoNetTip();
        }else{
            // A null token clears the stored account and starts login, but onLoginSuccessed below
            // does nothing, so the comment is not sent and the user has to submit it again.
            if (AppConfig.getAccessToken(activity) == null) {
                AccountUtil.UserLogout(mContext);
                AccountUtil.login(activity, new onLoginListener() {
                    @Override
                    public void onLoginSuccessed(Author user) {

                    }

                    @Override
                    public void onLoginFailed(String msg) {
                        // An empty message or the literal "cancel" shows no dialog.
                        if (!TextUtils.isEmpty(msg) && !msg.equals("cancel")) {
                            Utils.showNoticeDialog(mContext, msg);
                        }
                    }

                    @Override
                    public void onGetCodeSuccessed() {

                    }
                });
            }else{
                // The progress dialog is shown before the request; OnCommentFailed hides it only
                // in the token and -1/system-error branches.
                mPhotographCommentView.showPublishProgressDialog();
                // The presenter is passed as the callback, so the outcome returns to this
                // instance's comment callbacks.
                mPhotographCommentInteractor.postPhotographComment(activity, tid, replyCommentId, text, Utils.getModel(),this);
            }
        }

    }

    @Override
    public void praiseComment(final Context context, final String commentId, final int type, final int position) {
        LogUtils.d("praiseComment");
        if(!NetWorkUtil.isNetworkConnected(context)){
            LogUtils.d("praiseComment 无网络");
            mPhotographCommentView.showNoNetTip();
        }else{
            // Unlike postComment, this checks login through AccountUtil instead of testing the
            // token for null, and retries the praise after a successful login.
            if(AccountUtil.CheckUserLoginOrNot(context)){
                mPhotographCommentInteractor.postPraise(AppConfig.getAccessToken(mContext), commentId,type, position,this);
            }else{
                AccountUtil.UserLogout(mContext);
                // context is cast to Activity here, so callers must pass an Activity whenever the
                // user is not logged in.
                AccountUtil.login((Activity)context, new onLoginListener() {
                    @Override
                    public void onLoginSuccessed(Author user) {
                        // The outer this is needed because a bare this inside the anonymous
                        // listener would refer to the listener.
                        mPhotographCommentInteractor.postPraise(AppConfig.getAccessToken(mContext), commentId,type, position,PhotographCommentPresenterImpl.this);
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
        }
    }

    @Override
    public void dispraiseComment(final Context context, final String commentId,final int type, final int position) {
        LogUtils.d("dispraiseComment");
        if(!NetWorkUtil.isNetworkConnected(context)){
            LogUtils.d("dispraiseComment 无网络");
            mPhotographCommentView.showNoNetTip();
        }else{
            if(AccountUtil.CheckUserLoginOrNot(context)){
                mPhotographCommentInteractor.postDispraise(AppConfig.getAccessToken(mContext), commentId,type, position,this);
            }else{
                AccountUtil.UserLogout(mContext);
                AccountUtil.login((Activity)context, new onLoginListener() {
                    @Override
                    public void onLoginSuccessed(Author user) {
                        mPhotographCommentInteractor.postDispraise(AppConfig.getAccessToken(mContext), commentId,type, position,PhotographCommentPresenterImpl.this);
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
        }
    }

    @Override
    public void onDestroy() {
        // Call when the view goes away, so that late callbacks do not reach a destroyed view.
        mPhotographCommentInteractor.cancelDataRequest();
    }

    @Override
    public void onSuccessed(List<PhotoGraphComment> list) {
        // An empty page adds nothing, but the footer and header are still hidden so the loading
        // indicators stop.
        if(!list.isEmpty()){
            mPhotographCommentView.addListView(list);
        }
        mPhotographCommentView.hideListViewFooter();
        mPhotographCommentView.hideListViewHeader();
    }

    @Override
    public void onRefreshSuccessed(List<PhotoGraphComment> list,List<PhotoGraphComment> wonderfulList,long wonderfulCount) {
        // A refresh replaces the list, passing the normal comments, the wonderful comments and
        // their count together.
        mPhotographCommentView.refreshListView(list,wonderfulList,wonderfulCount);
        mPhotographCommentView.hideListViewFooter();
        mPhotographCommentView.hideListViewHeader();
    }

    @Override
    public void onFailed(int errorCode, String errorInfo) {
        // -1 shows the server-error text; any other code passes null to showEmptyView.
        if(errorCode == -1) {
            mPhotographCommentView.showEmptyView(mContext.getString(R.string.server_error_notice));
        }else {
            mPhotographCommentView.showEmptyView(null);
        }
        mPhotographCommentView.onLoadFail();
        mPhotographCommentView.hideListViewHeader();
        mPhotographCommentView.hideListViewFooter();
    }

    @Override
    public void onLoadNoNewData() {
        // Only the header is hidden here; the footer is left to the view's onLoadNoMoreData.
        mPhotographCommentView.onLoadNoMoreData();
        mPhotographCommentView.hideListViewHeader();
    }

    @Override
    public void OnCommentSucceed(String score) {
        if(!TextUtils.isEmpty(score)){
            // score must parse as an integer, or Integer.valueOf throws; for example "5" shows the
            // gold-reward string followed by 5, while "0", a negative value or an empty string
            // sends null.
            if(Integer.valueOf(score)>0){
                mPhotographCommentView.OnCommentSucceed(mContext.getString(R.string.register_success_add_gold)+score);
            }else{
                mPhotographCommentView.OnCommentSucceed(null);
            }
        }else{
            mPhotographCommentView.OnCommentSucceed(null);
        }
    }

    @Override
    public void OnCommentSucceedButIllegal(String msg) {
        // The locally stored message for COMMENT_CONTENT_BAR takes priority over the server's msg
        // whenever it is non-empty.
        if(!TextUtils.isEmpty(ApiClient.ErrorMsg.getMsg(ApiClient.ErrCode.COMMENT_CONTENT_BAR))) {
            mPhotographCommentView.OnCommentSucceedButIllegal(ApiClient.ErrorMsg.getMsg(ApiClient.ErrCode.COMMENT_CONTENT_BAR));
        }else{
            mPhotographCommentView.OnCommentSucceedButIllegal(msg);
        }
    }

    @Override
    public void OnCommentFailed(int errorCode, String msg) {
        // The shared AsyncCommentManager singleton is reset on every failure, before the code is
        // examined.
        AsyncCommentManager.getInstance().reset();
        switch (errorCode){
            // For these server-side refusals, the server's own message is shown as it is.
            case ApiClient.ErrCode.POST_CLOSE:
            case ApiClient.ErrCode.PUBLISH_COMMENT_DATE_LIMIT:
            case ApiClient.ErrCode.USER_FORUM_COMMENT_PERMISSION:
            case ApiClient.ErrCode.POST_NOT_EXITS:
            case ApiClient.ErrCode.POST_DELETE:
            case ApiClient.ErrCode.USER_FORUM_NOT_OPERATION:
            case ApiClient.ErrCode.USER_FORUM_NOT_PUBLISH_PERMISSION:
            case ApiClient.ErrCode.USERGROUP_NOT_PERMISSION:
            case ApiClient.ErrCode.PUBLISH_COMMENT_NUMBER_LIMIT:
            case ApiClient.ErrCode.IMAGE_FORMAT_ERROR:
            case ApiClient.ErrCode.IMAGE_ERROR:
            case ApiClient.ErrCode.IMAGE_UPLOAD_FAIL:
            case ApiClient.ErrCode.IMAGE_SIZE_LIMIT:
            case ApiClient.ErrCode.PUBLISH_CONTENT_BAD:
            case ApiClient.ErrCode.UPLOAD_IMAGE_LIMIT:
            case ApiClient.ErrCode.POST_COMMENT_CLOSE:
            case ApiClient.ErrCode.PHOTOGRAPH_COMMENT_NOT_PERMISSION:
            case ApiClient.ErrCode.PHOTOGRAPH_COMMENT_EMPTY:
            case ApiClient.ErrCode.PHOTOGRAPH_COMMENT_REPLY_NOT_EXISTS:
            case ApiClient.ErrCode.PHOTOGRAPH_COMMENT_OBJECT_ERROR:
                mPhotographCommentView.OnCommentFailed(msg);
                break;
            // An image-moving error shows a fixed local string instead of the server message.
            case ApiClient.ErrCode.IMAGE_MOVING_ERROR:
                mPhotographCommentView.OnCommentFailed(mContext.getResources().getString(R.string.image_upload_error));
                break;
            // Token errors close the progress dialog and show the token dialog; mContext is cast
            // to Activity here.
            case ApiClient.ErrCode.PARAMS_TOKEN_ERROR:
            case ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE:
                mPhotographCommentView.hidePublishProgressDialog();
                TokenErrorDialog.show((Activity)mContext, true);
                break;
            // -2 shows msg as it is, like the refusal codes above.
            case -2:
                mPhotographCommentView.OnCommentFailed(msg);
                break;
            // -1 and both system errors share the network-error dialog and also close the progress
            // dialog.
            case -1:
            case ApiClient.ErrCode.SYSTEM_ERROR_2:
            case ApiClient.ErrCode.SYSTEM_ERROR:
                mPhotographCommentView.showNetErrorDialog();
                mPhotographCommentView.hidePublishProgressDialog();
                break;
            // Unknown codes pass null, leaving the wording to the view.
            default:
                mPhotographCommentView.OnCommentFailed(null);
        }
    }

    @Override
    public void onPraiseSuccessed(long commentId,int type,int position) {
        mPhotographCommentView.onCommentPraiseSuccess(commentId,type,position);
    }

    @Override
    public void onPraiseFailed(long commentId, int code, String msg) {
        // Token errors show the token dialog, -1 shows the network-error dialog, and any other
        // code shows a toast only when msg is non-empty.
        switch (code){
            case ApiClient.ErrCode.PARAMS_TOKEN_ERROR:
            case ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE:
                TokenErrorDialog.show((Activity)mContext, true);
                break;
            case -1:
                mPhotographCommentView.showNetErrorDialog();
                break;
            default:
                if(msg!=null&&!TextUtils.isEmpty(msg)){
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
        }
    }

    @Override
    public void onDispraiseSuccessed(long commentId,int type,int position) {
        mPhotographCommentView.onCommentDispraiseSuccess(commentId,type,position);
    }

    @Override
    public void onDispraiseFailed(long commentId, int code, String msg) {
        // Same error mapping as onPraiseFailed.
        switch (code){
            case ApiClient.ErrCode.PARAMS_TOKEN_ERROR:
            case ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE:
                TokenErrorDialog.show((Activity)mContext, true);
                break;
            case -1:
                mPhotographCommentView.showNetErrorDialog();
                break;
            default:
                if(msg!=null&&!TextUtils.isEmpty(msg)){
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
        }
    }

    /**
     * Handed to the interactor in the constructor; a count of -1 is ignored, and any other value
     * is pushed to the view.
     */
    OnCommentCountListner mOnCommentCountListner =new OnCommentCountListner() {
        @Override
        public void onCommentCountResult(long count) {

            if(count!=-1){
                mPhotographCommentView.setCommentCount(count);
            }
        }
    };
    /**
     * Callback the interactor uses to report the total comment count.
     */
    public interface OnCommentCountListner{
        public void onCommentCountResult(long  count);
    }


}
