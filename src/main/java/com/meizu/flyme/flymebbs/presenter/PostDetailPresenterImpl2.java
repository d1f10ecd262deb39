/*
 * Connects a post-detail screen to its data layer. The view calls in to load a post and its
 * comments, post or rate comments, collect or favour the post, and fetch attachment details. Each
 * request first checks connectivity and, for account actions, login; it prompts a login and
 * usually repeats the request once the login succeeds. The interactor reports back through the
 * callback interfaces implemented here, and those callbacks turn results and error codes into view
 * updates, adapter icon states, notice dialogs or the token-error dialog. mTid, the static reload
 * flag and isAgainLoad carry state from a request to its callbacks. onDestroy cancels requests and
 * clears the collaborators, so it must be the last call.
 */
package com.meizu.flyme.flymebbs.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.adapter.PostCommentListAdapter2;
import com.meizu.flyme.flymebbs.bean.Author;
import com.meizu.flyme.flymebbs.bean.Comment;
import com.meizu.flyme.flymebbs.bean.PostDetail;
import com.meizu.flyme.flymebbs.core.ApiClient;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.db.FlymebbsAsyncDBTask;
import com.meizu.flyme.flymebbs.interactor.PostDetailInteractor;
import com.meizu.flyme.flymebbs.interactor.PostDetailInteractorImpl;
import com.meizu.flyme.flymebbs.interfaces.OnCommentActionCallback;
import com.meizu.flyme.flymebbs.interfaces.OnCommentComplete;
import com.meizu.flyme.flymebbs.interfaces.OnPostCollectedCallback;
import com.meizu.flyme.flymebbs.interfaces.OnPostFavourCallback;
import com.meizu.flyme.flymebbs.interfaces.OnPostGetListener;
import com.meizu.flyme.flymebbs.interfaces.OnQueryAttachmentCallback;
import com.meizu.flyme.flymebbs.interfaces.onLoginListener;
import com.meizu.flyme.flymebbs.utils.AccountUtil;
import com.meizu.flyme.flymebbs.utils.AsyncCommentManager;
import com.meizu.flyme.flymebbs.utils.AsyncHandler;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.view.IPostDetailView;
import com.meizu.flyme.flymebbs.widget.TokenErrorDialog;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/**
 * Passes itself to the interactor both at construction and with individual requests, so the result
 * methods further down run in reply to calls made by the request methods above them.
 */
public class PostDetailPresenterImpl2 implements OnCommentActionCallback, OnCommentComplete, OnPostCollectedCallback, OnPostFavourCallback, OnPostGetListener, OnQueryAttachmentCallback, PostDetailPresenter {
    /**
     * Static, so it is shared by every instance. refreshPost sets it to true only when comments
     * are paged from pid 0, and onReplyLoadSuccessListener reads it to choose between replacing
     * and appending the list.
     */
    public static boolean isReloadCommentList = false;
    /**
     * Gates the token-error dialog in onLoadFailedListener. It is cleared when a login started
     * from a token-error dialog fails, and only resetLoadState sets it back, so a failed relogin
     * keeps the dialog from reappearing on later load failures.
     */
    private boolean isAgainLoad = true;

    private Context mContext;
    private IPostDetailView mPostDetailView;
    private PostDetailInteractor mPostDetailInteractor;
    private Handler mHandler;
    /**
     * Last post id passed to refreshPost or refreshPostInfo. The token-error relogin paths reuse
     * it and do nothing while it is empty.
     */
    private String mTid;
    private PostCommentListAdapter2 mAdapter;

    /**
     * The handler from AsyncHandler.getHandler() is where onQueryAttachmentSuccessed runs its size
     * request, apart from the UI handler it uses to report back.
     */
    public PostDetailPresenterImpl2(Context context, IPostDetailView postDetailView, PostCommentListAdapter2 adapter2) {
        mContext = context;
        mPostDetailView = postDetailView;
        mPostDetailInteractor = new PostDetailInteractorImpl(mContext, this);
        mAdapter = adapter2;
        mHandler = AsyncHandler.getHandler();
    }

    @Override
    public void postComment(Activity activity, String tid, String replyPid, final String text, List<String> images) {
        LogUtils.d("postComment");
        // Connectivity is checked before login, so an offline user gets the no-network tip rather
        // than a login prompt.
        if(!NetWorkUtil.isNetworkConnected(activity)) {
            LogUtils.d("postComment 无网络");
            mPostDetailView.showNoNetTip();
            return;
        }
        // Login is judged here by a null access token, unlike the other actions, which call
        // CheckUserLoginOrNot. After a successful login nothing is posted, so the comment must be
        // submitted again. A "cancel" message from the login flow is not shown.
        if (AppConfig.getAccessToken(activity) == null) {
            AccountUtil.login(activity, new onLoginListener() {
                @Override
                public void onLoginSuccessed(Author author) {

                }

                @Override
                public void onLoginFailed(String msg) {
                    if(!TextUtils.isEmpty(msg) && !msg.equals("cancel")){
                        Utils.showNoticeDialog(mContext, msg);
                    }
                }

                @Override
                public void onGetCodeSuccessed() {

                }
            });
            return;
        }
        // The progress dialog opens before the request. The failure branches that reset
        // AsyncCommentManager also hide it.
        mPostDetailView.showPublishProgressDialog();
        // The device model from Utils.getModel() is sent with the text and images. The outcome
        // comes back through this presenter's comment callbacks below.
        mPostDetailInteractor.postComment(activity, tid, replyPid, text, images, Utils.getModel(), this);

    }

    /**
     * When already logged in, the praise is sent at once. Otherwise the context is cast to
     * Activity for the login flow, so callers must pass an Activity, and the same praise is sent
     * after a successful login.
     */
    @Override
    public void praiseComment(Context activity, final String commentId, final int type, final int position) {
        LogUtils.d("praiseComment");
        if(!NetWorkUtil.isNetworkConnected(activity)) {
            LogUtils.d("praiseComment 无网络");
            mPostDetailView.showNoNetTip();
            return;
        }
        if(AccountUtil.CheckUserLoginOrNot(activity)){
            mPostDetailInteractor.postPraise(AppConfig.getAccessToken(mContext), commentId, type, position, this);
        }else {
            AccountUtil.login((Activity) activity, new onLoginListener() {
                @Override
                public void onLoginSuccessed(Author author) {
                    // This field is null after onDestroy, so a login that finishes after the
                    // screen is torn down sends nothing.
                    if (mPostDetailInteractor != null) {
                        mPostDetailInteractor.postPraise(AppConfig.getAccessToken(mContext), commentId, type, position, PostDetailPresenterImpl2.this);
                    }
                }

                @Override
                public void onLoginFailed(String msg) {
                    if(!TextUtils.isEmpty(msg) && !msg.equals("cancel")){
                        Utils.showNoticeDialog(mContext, msg);
                    }
                }

                @Override
                public void onGetCodeSuccessed() {

                }
            });

        }

    }

    /**
     * Mirrors praiseComment but calls postDispraise; it has the same Activity cast and the same
     * retry after login.
     */
    @Override
    public void dispraiseComment(Context activity, final String commentId, final int type, final int position) {
        LogUtils.d("dispraiseComment");
        if(!NetWorkUtil.isNetworkConnected(activity)) {
            LogUtils.d("dispraiseComment 无网络");
            mPostDetailView.showNoNetTip();
            return;
        }
        if(AccountUtil.CheckUserLoginOrNot(activity)){
            mPostDetailInteractor.postDispraise(AppConfig.getAccessToken(mContext), commentId, type, position, this);
        }else {
            AccountUtil.login((Activity) activity, new onLoginListener() {
                @Override
                public void onLoginSuccessed(Author author) {
                    if (mPostDetailInteractor != null) {
                        mPostDetailInteractor.postDispraise(AppConfig.getAccessToken(mContext), commentId, type, position, PostDetailPresenterImpl2.this);
                    }
                }

                @Override
                public void onLoginFailed(String msg) {
                    if(!TextUtils.isEmpty(msg) && !msg.equals("cancel")){
                        Utils.showNoticeDialog(mContext, msg);
                    }
                }

                @Override
                public void onGetCodeSuccessed() {

                }
            });
        }

    }

    @Override
    public void refreshPost(String tid, long last_pid, boolean getPostInfo) {
        LogUtils.d("refreshPost");
        mTid = tid;
        // A negative last_pid means a full load. Online, a getPostDetailData call with flags
        // (false, true) is made first when getPostInfo is set, then a call with (true, true) is
        // always made. Offline, only the (false, true) call is made.
        if (last_pid < 0) {
            if (NetWorkUtil.isNetworkConnected(mContext)) {
                if (getPostInfo)
                    mPostDetailInteractor.getPostDetailData(mContext, tid, false, true,AppConfig.getAccessToken(mContext));
                mPostDetailInteractor.getPostDetailData(mContext, tid, true, true,AppConfig.getAccessToken(mContext));
            } else {
                mPostDetailInteractor.getPostDetailData(mContext, tid, false, true,AppConfig.getAccessToken(mContext));
            }
        } else {
            // Any non-negative pid pages comments after that pid. For example, 0 sets the static
            // flag so the page replaces the list, while 1234 clears it so the page is appended.
            isReloadCommentList = last_pid == 0 ? true : false;
            mPostDetailInteractor.getPostDetailReplyData(mContext, tid, last_pid,AppConfig.getAccessToken(mContext));
        }
    }

    @Override
    public void refreshPostInfo(String tid) {
        mTid = tid;
        // The third argument follows current connectivity and the fourth is false, whereas
        // refreshPost always passes true there.
        mPostDetailInteractor.getPostDetailData(mContext, tid, NetWorkUtil.isNetworkConnected(mContext), false, AppConfig.getAccessToken(mContext));
    }

    /**
     * A state of 1 cancels the collection and 0 collects; any other value sends nothing, even
     * after a login prompted here. Statistics events are recorded only on the already-logged-in
     * path, not on the retry after login. mContext is cast to Activity for login, so it must be
     * one.
     */
    @Override
    public void setPostCollected(final String tid, final int state) {
        if (NetWorkUtil.isNetworkConnected(mContext)) {
            if (AccountUtil.CheckUserLoginOrNot(mContext)) {
                if (state == 1) {
                    Statistics.getInstance().onEvent("action_click_canclecollectedicon", "PostDetailFragment");
                    mPostDetailInteractor.postCollectedCancel(AppConfig.getAccessToken(mContext), tid,this);
                } else if (state == 0) {
                    Statistics.getInstance().onEvent("action_click_collectedicon", "PostDetailFragment");
                    mPostDetailInteractor.postCollected(AppConfig.getAccessToken(mContext), tid,PostDetailPresenterImpl2.this);
                }
            } else {
                AccountUtil.login((Activity)mContext, new onLoginListener() {
                    @Override
                    public void onLoginSuccessed(Author account) {
                        if(mPostDetailInteractor != null){
                            if (state == 1) {
                                mPostDetailInteractor.postCollectedCancel(AppConfig.getAccessToken(mContext), tid,PostDetailPresenterImpl2.this);
                            } else if (state == 0) {
                                mPostDetailInteractor.postCollected(AppConfig.getAccessToken(mContext), tid,PostDetailPresenterImpl2.this);
                            }
                        }
                    }

                    @Override
                    public void onLoginFailed(String msg) {
                        if(!TextUtils.isEmpty(msg) && !msg.equals("cancel")){
                            Utils.showNoticeDialog(mContext,msg);
                        }
                    }

                    @Override
                    public void onGetCodeSuccessed() {

                    }
                });

            }
        } else {
            mPostDetailView.showNoNetTip();
        }
    }

    /**
     * Same scheme as setPostCollected, but for favours: 1 cancels, 0 favours, other values do
     * nothing, and events are logged only when no login was needed.
     */
    @Override
    public void setPostFavour(final String tid, final int state) {
        if (NetWorkUtil.isNetworkConnected(mContext)) {
            if (AccountUtil.CheckUserLoginOrNot(mContext)) {
                if (state == 1) {
                    Statistics.getInstance().onEvent("action_click_disfavour_icon", "PostDetailFragment");
                    mPostDetailInteractor.postFavourCancel(AppConfig.getAccessToken(mContext), tid,PostDetailPresenterImpl2.this);
                } else if (state == 0) {
                    Statistics.getInstance().onEvent("action_click_favouricon", "PostDetailFragment");
                    mPostDetailInteractor.postFavour(AppConfig.getAccessToken(mContext), tid,PostDetailPresenterImpl2.this);
                }
            } else {
                AccountUtil.login((Activity)mContext, new onLoginListener() {
                    @Override
                    public void onLoginSuccessed(Author account) {
                        if(mPostDetailInteractor != null){
                            if (state == 1) {
                                mPostDetailInteractor.postFavourCancel(AppConfig.getAccessToken(mContext), tid,PostDetailPresenterImpl2.this);
                            } else if (state == 0) {
                                mPostDetailInteractor.postFavour(AppConfig.getAccessToken(mContext), tid,PostDetailPresenterImpl2.this);
                            }
                        }

                    }

                    @Override
                    public void onLoginFailed(String msg) {
                        if(!TextUtils.isEmpty(msg) && !msg.equals("cancel")){
                            Utils.showNoticeDialog(mContext,msg);
                        }
                    }

                    @Override
                    public void onGetCodeSuccessed() {

                    }
                });

            }
        } else {
            mPostDetailView.showNoNetTip();
        }
    }

    @Override
    public void onReplyLoadSuccessListener(List<Comment> comments) {
        // The header is not touched here; only the footer is hidden, whether the page replaced or
        // was appended to the list.
        if (isReloadCommentList) {
            mPostDetailView.refreshListView(comments, null);
        } else {
            mPostDetailView.addListView(comments);
        }
        mPostDetailView.hideListviewFooter();
    }

    @Override
    public void onPostLoadSuccessListener(List<Comment> comments, List<Comment> userComments, PostDetail post_detail) {
        // The header and footer are hidden before the head view is filled. The list is refreshed
        // only when comments is non-null, so a null list leaves the current rows in place.
        mPostDetailView.hideListviewHeader();
        mPostDetailView.hideListviewFooter();
        mPostDetailView.setupHeadView(post_detail);
        if (comments != null) {
            mPostDetailView.refreshListView(comments, userComments);
        }
    }

    @Override
    public void onPostDetailInfoSuccessedListener(PostDetail post_detail) {
        mPostDetailView.hideListviewHeader();
        mPostDetailView.hideListviewFooter();
        mPostDetailView.setupHeadView(post_detail);
    }

    /**
     * Only the two token codes are acted on; any other failure while loading comments just hides
     * the footer.
     */
    @Override
    public void onLoadCommentFailedListener(int errorCode, String msg) {
        mPostDetailView.hideListviewFooter();
        // token or session expired
        if (errorCode == ApiClient.ErrCode.PARAMS_TOKEN_ERROR || errorCode == ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE) {
            // Unlike onLoadFailedListener, this dialog is not gated by isAgainLoad, yet a failed
            // login here still clears that flag. mContext must be an Activity for the cast.
            TokenErrorDialog.show((Activity) mContext, new onLoginListener() {
                @Override
                public void onLoginSuccessed(Author account) {
                    if (mPostDetailView != null) {
                        if(!TextUtils.isEmpty(mTid)) {
                            // Passing -1 sends refreshPost down its full-load branch, and
                            // getPostInfo false skips the extra post request.
                            refreshPost(mTid, -1, false);
                        }
                    }
                }

                @Override
                public void onLoginFailed(String msg) {
                    isAgainLoad = false;
                    if(!TextUtils.isEmpty(msg)){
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
                    // The negative button logs the user out, clears stored user data while the
                    // context is still set, and asks the view to refresh.
                    AccountUtil.UserLogout(mContext);
                    if (mContext != null) {
                        FlymebbsAsyncDBTask.clearUserData(mContext);
                    }
                    mPostDetailView.refreshView();
                }

                @Override
                public void onCancel() {

                }
            }, true);
        }

    }

    @Override
    public void onLoadFailedListener(int code, String msg) {
        LogUtils.d(" PostDetailPresenterImpl2 onLoadFailedListener code:" + code + " msg:" + msg);
        // This switch only catches the token codes and returns, so they never reach the second
        // switch; all other codes fall through to it.
        switch (code) {
            // token or session expired
            case ApiClient.ErrCode.PARAMS_TOKEN_ERROR:
            case ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE:
                // The empty-view tip and the hidden header are applied even when isAgainLoad
                // suppresses the dialog.
                mPostDetailView.showEmptyView(mContext.getString(R.string.token_overdue_empty_tip));
                mPostDetailView.hideListviewHeader();
                if(isAgainLoad) {
                    TokenErrorDialog.show((Activity) mContext, new onLoginListener() {
                        @Override
                        public void onLoginSuccessed(Author account) {
                            if (mPostDetailView != null) {
                                if(!TextUtils.isEmpty(mTid)) {
                                    // After a relogin here, the whole view is refreshed rather
                                    // than calling refreshPost, and only while mTid is set.
                                    mPostDetailView.refreshView();
                                }
                            }
                        }

                        @Override
                        public void onLoginFailed(String msg) {
                            isAgainLoad = false;
                            if(!TextUtils.isEmpty(msg)){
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
                            AccountUtil.UserLogout(mContext);
                            if (mContext != null) {
                                FlymebbsAsyncDBTask.clearUserData(mContext);
                            }
                            mPostDetailView.refreshView();

                        }

                        @Override
                        public void onCancel() {

                        }
                    }, true);
                }
                return;
        }

        // Codes for a missing, deleted, shielded or unreadable post, or a lack of permission,
        // clear the list and show the server's msg in the empty view.
        switch (code) {
            case ApiClient.ErrCode.POST_NOT_EXITS:
            case ApiClient.ErrCode.POST_DELETE:
            case ApiClient.ErrCode.POST_SHIELD:
            case ApiClient.ErrCode.USER_FORUM_NOT_OPERATION:
            case ApiClient.ErrCode.POST_READ_PERMISSION_LOST:
            case ApiClient.ErrCode.USERGROUP_NOT_PERMISSION:
            case ApiClient.ErrCode.FORUM_NOT_PERMISSION:

                mPostDetailView.clearListViewData();
                mPostDetailView.hideListviewHeader();
                mPostDetailView.showEmptyView(msg);
                break;

            default:
                //服务器出错code:-1
                if (code == -1) {
                    // Shows the local server-error text instead of msg.
                    mPostDetailView.showEmptyView(mContext.getString(R.string.server_error_notice));
                    mPostDetailView.onLoadFail();
                    mPostDetailView.hideListviewHeader();
                    //无网络 code:-2
                } else if (code == -2) {
                    // Acts only if the device is still offline when the callback runs; if the
                    // network has returned, nothing changes. The comment layout is hidden, but no
                    // empty view is shown.
                    if (!NetWorkUtil.isNetworkConnected(mContext)) {
                        mPostDetailView.hideListviewHeader();
                        mPostDetailView.onLoadFail();
                        mPostDetailView.hideCommentLayout();
                    }
                } else {
                    // Any other code shows the empty view with null text.
                    mPostDetailView.showEmptyView(null);
                    mPostDetailView.onLoadFail();
                    mPostDetailView.hideListviewHeader();
                }

                break;
        }
    }


    @Override
    public void onLoadNoMoreCommentListener() {
        LogUtils.d("-------onLoadNoMoreCommentListener");
        mPostDetailView.onLoadNoMoreData();
    }

    @Override
    public void onCollectedSuccessed() {
        Statistics.getInstance().onEvent("action_click_collectedicon_successed", "PostDetailFragment");
        // Adapter state 1 marks the post as collected. The repeat-collect failure below writes the
        // same value.
        mAdapter.setupCollectedView(1);
    }

    @Override
    public void onCollectedFailed(int code, String msg) {
        Statistics.getInstance().onEvent("click_collectedicon_failed", "PostDetailFragment");
        // A repeat-collect code means the post is already collected, so the icon is set as it
        // would be on success.
        if (code == ApiClient.ErrCode.POST_COLLECTED_REPEAT) {
            mAdapter.setupCollectedView(1);
        } else if (code == ApiClient.ErrCode.PARAMS_TOKEN_ERROR || code == ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE) {
            // Token errors show the short form of the dialog without a retry; -1 gets the
            // network-error dialog; other codes show msg only when it is non-empty.
            TokenErrorDialog.show((Activity) mContext, true);
        } else if (code == -1) {
            mPostDetailView.showNetErrorDialog();
        } else {
            if(msg!= null &&  !TextUtils.isEmpty(msg)){
                Utils.showNoticeDialog(mContext, msg);
            }
        }

    }

    @Override
    public void onCollectedCancelSuccessed() {
        Statistics.getInstance().onEvent("action_click_canclecollectedicon_successed", "PostDetailFragment");
        // State 0 returns the icon to uncollected.
        mAdapter.setupCollectedView(0);
    }

    @Override
    public void onCollectedCancelFailed(int code, String msg) {
        Statistics.getInstance().onEvent("click_cancelcollectedicon_fail", "PostDetailFragment");
        // Same error mapping as onCollectedFailed, but without the repeat case.
        if (code == ApiClient.ErrCode.PARAMS_TOKEN_ERROR || code == ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE) {
            TokenErrorDialog.show((Activity) mContext, true);
        } else if (code == -1) {
            mPostDetailView.showNetErrorDialog();

        } else {
            if(msg!= null &&  !TextUtils.isEmpty(msg)){
                Utils.showNoticeDialog(mContext, msg);
            }

        }
    }

    @Override
    public void onFavourSuccessed() {
        Statistics.getInstance().onEvent("action_click_favouricon_successed", "PostDetailFragment");
        // State 1 marks the post as favoured, as the repeat-favour failure below also does.
        mAdapter.setupFavourView(1);
    }

    @Override
    public void onFavourFailed(int code, String msg) {
        Statistics.getInstance().onEvent("action_click_favouricon_failed", "PostDetailFragment");
        if (code == ApiClient.ErrCode.POST_FAVOUR_REPEAT) {
            mAdapter.setupFavourView(1);
        } else if (code == ApiClient.ErrCode.PARAMS_TOKEN_ERROR || code == ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE) {
            TokenErrorDialog.show((Activity) mContext, true);
        } else if (code == -1) {
            mPostDetailView.showNetErrorDialog();

        } else {
            if(msg!= null &&  !TextUtils.isEmpty(msg)){
                Utils.showNoticeDialog(mContext, msg);
            }

        }
    }

    /**
     * Unlike the other toggles, no statistics event is sent here or on the failure path below.
     */
    @Override
    public void onFavourCancelSuccessed() {
        mAdapter.setupFavourView(0);
    }

    @Override
    public void onFavourCancelFailed(int code, String msg) {

        // This code sets the icon to 0, just as a successful cancel does.
        if (code == ApiClient.ErrCode.POST_NOT_FAVOUR_2) {
            mAdapter.setupFavourView(0);
        }else if (code == ApiClient.ErrCode.PARAMS_TOKEN_ERROR || code == ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE) {
            TokenErrorDialog.show((Activity) mContext, true);
        }  else if (code == -1) {
            mPostDetailView.showNetErrorDialog();

        } else {
            if(msg!= null &&  !TextUtils.isEmpty(msg)){
                Utils.showNoticeDialog(mContext, msg);
            }

        }
    }

    @Override
    public void OnCommentSucceed(String gold) {
        // gold is parsed with Integer.valueOf, so a non-numeric value throws
        // NumberFormatException. For example, "5" passes the gold string resource followed by 5,
        // while "0", a negative number or an empty string pass null.
        if (!TextUtils.isEmpty(gold)) {
            if (Integer.valueOf(gold) > 0) {
                mPostDetailView.OnCommentSucceed(mContext.getString(R.string.register_success_add_gold) + gold);
            } else {
                mPostDetailView.OnCommentSucceed(null);
            }
        } else {
            mPostDetailView.OnCommentSucceed(null);
        }

    }

    @Override
    public void OnCommentSucceedButIllegal(String msg) {
        // The locally mapped message for COMMENT_CONTENT_BAR is used whenever it is non-empty; the
        // server's msg is only the fallback.
        if(!TextUtils.isEmpty(ApiClient.ErrorMsg.getMsg(ApiClient.ErrCode.COMMENT_CONTENT_BAR))) {
            mPostDetailView.OnCommentSucceedButIllegal(ApiClient.ErrorMsg.getMsg(ApiClient.ErrCode.COMMENT_CONTENT_BAR));
        }else {
            mPostDetailView.OnCommentSucceedButIllegal(msg);
        }
    }

    @Override
    public void OnCommentFailed(int code, String msg) {
        LogUtils.d(" OnCommentFailed code :"+code);
        // Codes for closed posts, posting limits, permissions, content and image problems pass the
        // server's msg to the view unchanged.
        if (code == ApiClient.ErrCode.POST_CLOSE || code == ApiClient.ErrCode.PUBLISH_COMMENT_DATE_LIMIT || code == ApiClient.ErrCode.USER_FORUM_COMMENT_PERMISSION || code == ApiClient.ErrCode.POST_NOT_EXITS || code == ApiClient.ErrCode.POST_DELETE || code == ApiClient.ErrCode.USER_FORUM_NOT_OPERATION ||
                code == ApiClient.ErrCode.USER_FORUM_NOT_PUBLISH_PERMISSION || code == ApiClient.ErrCode.USER_FORUM_COMMENT_PERMISSION || code == ApiClient.ErrCode.USERGROUP_NOT_PERMISSION || code == ApiClient.ErrCode.PUBLISH_COMMENT_NUMBER_LIMIT || code == ApiClient.ErrCode.IMAGE_FORMAT_ERROR || code == ApiClient.ErrCode.IMAGE_ERROR ||
                code == ApiClient.ErrCode.IMAGE_UPLOAD_FAIL || code == ApiClient.ErrCode.IMAGE_SIZE_LIMIT || code == ApiClient.ErrCode.PUBLISH_CONTENT_BAD || code == ApiClient.ErrCode.UPLOAD_IMAGE_LIMIT || code == ApiClient.ErrCode.POST_COMMENT_CLOSE || code == ApiClient.ErrCode.FORUM_NEED_PASSWORD
                || code == ApiClient.ErrCode.POST_COMMENT_LIMIT || code == ApiClient.ErrCode.POST_COMMENT_EXPIRED) {
            mPostDetailView.OnCommentFailed(msg);
        } else if(code == ApiClient.ErrCode.IMAGE_MOVING_ERROR){
            // Shows a local string resource rather than msg.
            mPostDetailView.OnCommentFailed(mContext.getResources().getString(R.string.image_upload_error));
        } else if(code == ApiClient.ErrCode.PARAMS_TOKEN_ERROR || code == ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE){
            // The token and system-error branches hide the progress dialog and reset
            // AsyncCommentManager before showing their dialogs. The branches that call
            // OnCommentFailed leave both untouched here.
            mPostDetailView.hidePublishProgressDialog();
            AsyncCommentManager.getInstance().reset();
            TokenErrorDialog.show((Activity) mContext, true);
        } else if(code == -2) {
            // -2 passes msg through just like the listed codes.
            mPostDetailView.OnCommentFailed(msg);
        } else if(code == -1 || code == ApiClient.ErrCode.SYSTEM_ERROR_2 || code == ApiClient.ErrCode.SYSTEM_ERROR){
            mPostDetailView.showNetErrorDialog();
            mPostDetailView.hidePublishProgressDialog();
            AsyncCommentManager.getInstance().reset();
        } else {
            mPostDetailView.OnCommentFailed(msg);
        }
    }

    @Override
    public void resetLoadState() {
        // The only place isAgainLoad is set back to true, which re-enables the token-error dialog
        // in onLoadFailedListener.
        isAgainLoad = true;
    }

    @Override
    public void downloadAttachment(final String aid) {
        // Same connectivity and login checks as the toggles, with the Activity cast on the login
        // path. The query passes this presenter as its attachment callback.
        if(NetWorkUtil.isNetworkConnected(mContext)) {
            if(AccountUtil.CheckUserLoginOrNot(mContext)) {
                mPostDetailInteractor.queryAttachmentUrl(AppConfig.getAccessToken(mContext),aid,this);
            }else {
                AccountUtil.login((Activity) mContext, new onLoginListener() {

                    @Override
                    public void onLoginSuccessed(Author account) {
                        if (mPostDetailInteractor != null) {
                            mPostDetailInteractor.queryAttachmentUrl(AppConfig.getAccessToken(mContext),aid,PostDetailPresenterImpl2.this);
                        }
                    }

                    @Override
                    public void onLoginFailed(String msg) {
                        if(!TextUtils.isEmpty(msg) && !msg.equals("cancel")){
                            Utils.showNoticeDialog(mContext, msg);
                        }
                    }

                    @Override
                    public void onGetCodeSuccessed() {

                    }
                });

            }
        }else {
            mPostDetailView.showNoNetTip();
        }
    }

    @Override
    public void onQueryAttachmentSuccessed(final String fileName, final String url) {

        // Skipped once onDestroy has cleared the handler, so a late query result shows nothing.
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A new client is made for each request, with connect and socket timeouts each
                    // set to 5 * 1000 = 5000 ms.
                    DefaultHttpClient client = new DefaultHttpClient();
                    client.getParams().setParameter(
                            CoreConnectionPNames.CONNECTION_TIMEOUT, 5 * 1000);// 连接超时5秒
                    client.getParams().setParameter(
                            CoreConnectionPNames.SO_TIMEOUT, 5 * 1000);// 请求超时5秒
                    HttpRequestBase httpGet = new HttpGet(url);
                    try {
                        HttpResponse response = client.execute(httpGet);
                        // The GET is used only to read the entity's Content-Length, which
                        // HttpEntity reports as -1 when the server sends none. That size goes to
                        // the download dialog along with the name and URL.
                        final long size = response.getEntity().getContentLength();
                        // The dialog is posted to the UI handler and skipped if onDestroy has
                        // already cleared the view.
                        AsyncHandler.getUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (mPostDetailView != null) {
                                    mPostDetailView.showDownloadDialog(size, fileName, url);
                                }
                            }
                        });
                    } catch (Exception e) {
                        // A failed request is only printed, so the user sees no dialog for it.
                        e.printStackTrace();
                    } finally {
                        // Runs on both success and failure, releasing the client's connections.
                        client.getConnectionManager().shutdown();
                    }
                }
            });
        }
    }

    @Override
    public void onQueryAttachmentFailed(int errorCode, String msg) {
        // Token errors hide the progress dialog and reset AsyncCommentManager, as the comment path
        // does. Other errors show msg when it is non-empty.
        if (errorCode == ApiClient.ErrCode.PARAMS_TOKEN_ERROR || errorCode == ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE) {
            mPostDetailView.hidePublishProgressDialog();
            AsyncCommentManager.getInstance().reset();
            TokenErrorDialog.show((Activity) mContext, true);
        } else {
            if(!TextUtils.isEmpty(msg)){
                Utils.showNoticeDialog(mContext, msg);
            }

        }
    }

    @Override
    public void onDestroy() {
        // Pending requests are cancelled first, while the interactor is still set. Afterward every
        // field except mTid and the flags is null, which the null checks in the login and
        // attachment callbacks depend on.
        mPostDetailInteractor.cancelDataRequest();
        if (mAdapter != null) {
            mAdapter.releaseRes();
            mAdapter = null;
        }
        mContext = null;
        mPostDetailInteractor = null;
        mPostDetailView = null;
        mHandler = null;
    }

    @Override
    public void onPraiseSuccessed(long commentId,int type, int position) {
        mPostDetailView.onCommentPraiseSuccess(commentId,type,position);
    }

    @Override
    public void onPraiseFailed(long commentId, int code, String msg) {
        if (code == ApiClient.ErrCode.PARAMS_TOKEN_ERROR || code == ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE) {
            TokenErrorDialog.show((Activity) mContext, true);
        }else if (code == -1) {
            mPostDetailView.showNetErrorDialog();
        } else {
            if(msg!= null &&  !TextUtils.isEmpty(msg)){
                // Praise and dispraise failures show msg as a short Toast instead of the notice
                // dialog used by the other actions.
                Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onDispraiseSuccessed(long commentId, int type, int position) {
        // Forwards the id, type and position from the interactor so the view can update that one
        // row.
        mPostDetailView.onCommentDispraiseSuccess(commentId,type,position);
    }

    @Override
    public void onDispraiseFailed(long commentId, int code, String msg) {
        if (code == ApiClient.ErrCode.PARAMS_TOKEN_ERROR || code == ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE) {
            TokenErrorDialog.show((Activity) mContext, true);
        } else if (code == -1) {
            mPostDetailView.showNetErrorDialog();

        } else {
            if(msg!= null &&  !TextUtils.isEmpty(msg)){
                Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
            }
        }
    }
}
