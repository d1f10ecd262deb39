/*
 * Presents a post's comment list and the actions on it: posting, refreshing and paging comments,
 * praising and dispraising them, and downloading attachments. Each user action checks the network
 * and then the login before it hands off to the interactor built in the constructor. This
 * presenter is passed as the callback, so outcomes return through its own callback methods, which
 * turn error codes into view calls, token dialogs, toasts or notice dialogs. When the user is not
 * logged in, praise, dispraise and attachment download call AccountUtil.login and repeat the
 * request on success. The attachment path makes an extra HTTP GET to learn the file size before it
 * shows the download dialog.
 */
package com.meizu.flyme.flymebbs.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.bean.Author;
import com.meizu.flyme.flymebbs.bean.Comment;
import com.meizu.flyme.flymebbs.core.ApiClient;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.interactor.PostWonderfulCommentInteractor;
import com.meizu.flyme.flymebbs.interactor.PostWonderfulCommentInteractorImpl;
import com.meizu.flyme.flymebbs.interfaces.OnCommentActionCallback;
import com.meizu.flyme.flymebbs.interfaces.OnCommentComplete;
import com.meizu.flyme.flymebbs.interfaces.OnGetListener;
import com.meizu.flyme.flymebbs.interfaces.OnQueryAttachmentCallback;
import com.meizu.flyme.flymebbs.interfaces.onLoginListener;
import com.meizu.flyme.flymebbs.utils.AccountUtil;
import com.meizu.flyme.flymebbs.utils.AsyncCommentManager;
import com.meizu.flyme.flymebbs.utils.AsyncHandler;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.view.IPostWonderfulCommentView;
import com.meizu.flyme.flymebbs.widget.TokenErrorDialog;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class PostWonderfulCommentPresenterImpl implements OnCommentActionCallback, OnCommentComplete,
		OnGetListener<Comment>, OnQueryAttachmentCallback,PostWonderfulCommentPresenter{
	/**
	 * Used for tokens, strings, toasts and dialogs; the attachment login path and every
	 * TokenErrorDialog call cast it to Activity, so those paths need the presenter built with an
	 * Activity.
	 */
	private Context mContext;
	private IPostWonderfulCommentView mPostWonderfulCommentView;
	private PostWonderfulCommentInteractor mPostWonderfulCommentInteractor;
	/**
	 * Handler from AsyncHandler.getHandler(); onQueryAttachmentSuccessed posts its HTTP size
	 * lookup to it and skips the lookup entirely when it is null.
	 */
	private Handler mHandler;
	
	public PostWonderfulCommentPresenterImpl(Context context, IPostWonderfulCommentView view) {
		mContext = context;
		mPostWonderfulCommentView = view;
		// The interactor gets this presenter as its listener, so list results and failures come
		// back through this object's callback methods.
		mPostWonderfulCommentInteractor = new PostWonderfulCommentInteractorImpl(mContext,this);
		mHandler = AsyncHandler.getHandler();
	}
	
	@Override
	public void postComment(final Activity activity,String tid,String replyPid, String text) {
		LogUtils.d("postComment");
		// The network is checked first, then the token: with no network only the tip shows, with a
		// null token the login flow starts, and only with both does the comment get sent.
		if(!NetWorkUtil.isNetworkConnected(activity)){
			LogUtils.d("postComment 无网络");
			mPostWonderfulCommentView.showNoNetTip();
		}else if (AppConfig.getAccessToken(activity) == null) {
			//未登录
			//跳转登录
			AccountUtil.login(activity,new onLoginListener<Author>(){

				@Override
				public void onLoginSuccessed(Author mData) {
				}

				@Override
				public void onLoginFailed(String msg) {
					// An empty message or "cancel" shows nothing, so backing out of login is
					// silent; any other failure text goes to a notice dialog.
					if(!TextUtils.isEmpty(msg)&&!msg.equals("cancel")){
						Utils.showNoticeDialog(mContext, msg);
					}
				}

				@Override
				public void onGetCodeSuccessed() {
					
				}
			});
		} else{
			// Shown before the request; OnCommentFailed hides it explicitly only in its token and
			// network-error branches.
			mPostWonderfulCommentView.showPublishProgressDialog();
			// The device model from Utils.getModel() is sent with the text, and this presenter
			// receives the result through OnCommentSucceed, OnCommentSucceedButIllegal or
			// OnCommentFailed.
			mPostWonderfulCommentInteractor.postComment(activity,tid,replyPid, text,Utils.getModel(),this);
		}
	}	

	@Override
	public void refreshComment(String topicID) {
		// Passes -1 in the after-ID slot that onLoadMore fills with afterID; the token is read
		// again on each call.
		mPostWonderfulCommentInteractor.getPostComemntData(topicID, -1, AppConfig.getAccessToken(mContext));
	}

	@Override
	public void onLoadMore(String topicID,int afterID) {
		mPostWonderfulCommentInteractor.getPostComemntData(topicID, afterID, AppConfig.getAccessToken(mContext));
	}

	@Override
	public void downloadAttachment(final String attachmentID) {
		// Network first, then login; without a network only the no-network tip shows and nothing
		// is queried.
		if(NetWorkUtil.isNetworkConnected(mContext)){
			if (AccountUtil.CheckUserLoginOrNot(mContext)) {
				mPostWonderfulCommentInteractor.queryAttachmentUrl(AppConfig.getAccessToken(mContext), attachmentID, this);
			} else {
				AccountUtil.login((Activity)mContext,new onLoginListener<Author>(){
					// After login the token is read again from AppConfig, so the query uses the
					// newly saved token; the outer instance is passed because inside this
					// anonymous listener "this" is the listener.
					@Override
					public void onLoginSuccessed(Author mData) {
						// 登录成功后
						mPostWonderfulCommentInteractor.queryAttachmentUrl(AppConfig.getAccessToken(mContext), attachmentID, PostWonderfulCommentPresenterImpl.this);
					}

					@Override
					public void onLoginFailed(String msg) {
						if(!TextUtils.isEmpty(msg)&&!msg.equals("cancel")){
							Utils.showNoticeDialog(mContext, msg);
						}
					}

					@Override
					public void onGetCodeSuccessed() {
						
					}
				});
			}
		}else{
			mPostWonderfulCommentView.showNoNetTip();
		}
	}

	@Override
	public void praiseComment(final Context context, final String commentID) {
		LogUtils.d("praiseComment");
		// Same network-then-login flow as downloadAttachment, but the checks and the login screen
		// use the caller's context rather than the constructor's.
		if(NetWorkUtil.isNetworkConnected(context)){
			if (AccountUtil.CheckUserLoginOrNot(context)) {
				// The network and login checks use context, but the token is read from mContext.
				mPostWonderfulCommentInteractor.postPraise(AppConfig.getAccessToken(mContext), commentID,this);
			} else {
				AccountUtil.login((Activity)context,new onLoginListener<Author>(){
					// Repeats the praise with the token saved by the login.
					@Override
					public void onLoginSuccessed(Author mData) {
						mPostWonderfulCommentInteractor.postPraise(AppConfig.getAccessToken(mContext), commentID,PostWonderfulCommentPresenterImpl.this);
					}

					@Override
					public void onLoginFailed(String msg) {
						if(!TextUtils.isEmpty(msg)&&!msg.equals("cancel")){
							Utils.showNoticeDialog(mContext, msg);
						}
					}

					@Override
					public void onGetCodeSuccessed() {
						
						
					}
				});
			}
		}else{
			LogUtils.d("praiseComment 无网络");
			mPostWonderfulCommentView.showNoNetTip();
		}
	}
	
	@Override
	public void dispraiseComment(final Context context, final String commentID) {
		LogUtils.d("dispraiseComment");
		// Mirrors praiseComment step for step, calling postDispraise instead of postPraise.
		if(NetWorkUtil.isNetworkConnected(context)){
			if (AccountUtil.CheckUserLoginOrNot(context)) {
				mPostWonderfulCommentInteractor.postDispraise(AppConfig.getAccessToken(mContext), commentID,this);
			} else {
				AccountUtil.login((Activity)context,new onLoginListener<Author>(){
					@Override
					public void onLoginSuccessed(Author mData) {
						mPostWonderfulCommentInteractor.postDispraise(AppConfig.getAccessToken(mContext), commentID,PostWonderfulCommentPresenterImpl.this);
					}

					@Override
					public void onLoginFailed(String msg) {
						if(!TextUtils.isEmpty(msg)&&!msg.equals("cancel")){
							Utils.showNoticeDialog(mContext, msg);
						}
					}

					@Override
					public void onGetCodeSuccessed() {
						
					}
				});
			}
		}else{
			LogUtils.d("dispraiseComment 无网络");
			mPostWonderfulCommentView.showNoNetTip();
		}
	}

	@Override
	public void onDestroy() {
		mPostWonderfulCommentInteractor.cancelDataRequest();
	}
	
	@Override
	public void onSuccessed(List<Comment> data) {
		// An empty page leaves the list untouched but still hides the header and footer loading
		// indicators.
		if (!data.isEmpty()) {
			mPostWonderfulCommentView.addListView(data);
		}
		mPostWonderfulCommentView.hideListViewFooter();
		mPostWonderfulCommentView.hideListViewHeader();
	}

	@Override
	public void onRefreshSuccessed(List<Comment> data) {
		// Unlike onSuccessed, the data is passed on even when it is empty.
		mPostWonderfulCommentView.refreshListView(data);
		mPostWonderfulCommentView.hideListViewFooter();
		mPostWonderfulCommentView.hideListViewHeader();
	}

	@Override
	public void onFailed(int errorCode,String errorMsg) {
		// -1 puts the server error notice text in the empty view; any other code shows the empty
		// view with null text.
		if(errorCode==-1){
			mPostWonderfulCommentView.showEmptyView(mContext.getString(R.string.server_error_notice));
		}else{
			mPostWonderfulCommentView.showEmptyView(null);
		}
		mPostWonderfulCommentView
				.onLoadFail();
		mPostWonderfulCommentView.hideListViewHeader();
		mPostWonderfulCommentView.hideListViewFooter();
	}

	@Override
	public void onLoadNoNewData() {
		// Only the header is hidden here, while onSuccessed and onFailed hide both header and
		// footer.
		mPostWonderfulCommentView.onLoadNoMoreData();
		mPostWonderfulCommentView.hideListViewHeader();
	}
	
	@Override
	public void OnCommentSucceed(String addGold) {
		if(!TextUtils.isEmpty(addGold)){
			// A non-empty addGold must be an integer string, or Integer.valueOf throws
			// NumberFormatException. For example, "5" appends 5 to the gold notice, while "0",
			// "-3" or "" give null.
			if(Integer.valueOf(addGold)>0){
				mPostWonderfulCommentView.OnCommentSucceed(mContext.getString(R.string.register_success_add_gold)+addGold);
			}else{
				mPostWonderfulCommentView.OnCommentSucceed(null);
			}
		}else{
			mPostWonderfulCommentView.OnCommentSucceed(null);
		}
	}

	@Override
	public void OnCommentSucceedButIllegal(String msg) {
		// The client-side text for COMMENT_CONTENT_BAR takes priority; the server msg is used only
		// when that text is empty.
		if(!TextUtils.isEmpty(ApiClient.ErrorMsg.getMsg(ApiClient.ErrCode.COMMENT_CONTENT_BAR))){
			mPostWonderfulCommentView.OnCommentSucceedButIllegal(ApiClient.ErrorMsg.getMsg(ApiClient.ErrCode.COMMENT_CONTENT_BAR));
		}else{
			mPostWonderfulCommentView.OnCommentSucceedButIllegal(msg);
		}
	}

	@Override
	public void OnCommentFailed(int errorCode,String msg) {
		// The shared AsyncCommentManager is reset first, whatever the code.
		AsyncCommentManager.getInstance().reset();
		// The checks run in order and each one returns; a code in this list shows the server's own
		// msg.
		if(errorCode == ApiClient.ErrCode.POST_CLOSE
				|| errorCode == ApiClient.ErrCode.PUBLISH_COMMENT_DATE_LIMIT
				|| errorCode == ApiClient.ErrCode.USER_FORUM_COMMENT_PERMISSION
				|| errorCode == ApiClient.ErrCode.POST_NOT_EXITS
				|| errorCode == ApiClient.ErrCode.POST_DELETE
				|| errorCode == ApiClient.ErrCode.USER_FORUM_NOT_OPERATION
				|| errorCode == ApiClient.ErrCode.USER_FORUM_NOT_PUBLISH_PERMISSION
				|| errorCode == ApiClient.ErrCode.USER_FORUM_COMMENT_PERMISSION
				|| errorCode == ApiClient.ErrCode.USERGROUP_NOT_PERMISSION
				|| errorCode == ApiClient.ErrCode.PUBLISH_COMMENT_NUMBER_LIMIT
				|| errorCode == ApiClient.ErrCode.IMAGE_FORMAT_ERROR
				|| errorCode == ApiClient.ErrCode.IMAGE_ERROR
				|| errorCode == ApiClient.ErrCode.IMAGE_UPLOAD_FAIL
				|| errorCode == ApiClient.ErrCode.IMAGE_SIZE_LIMIT
				|| errorCode == ApiClient.ErrCode.PUBLISH_CONTENT_BAD
				|| errorCode == ApiClient.ErrCode.UPLOAD_IMAGE_LIMIT
				|| errorCode == ApiClient.ErrCode.POST_COMMENT_CLOSE
				|| errorCode == ApiClient.ErrCode.PHOTOGRAPH_COMMENT_NOT_PERMISSION
				|| errorCode == ApiClient.ErrCode.PHOTOGRAPH_COMMENT_EMPTY
				|| errorCode == ApiClient.ErrCode.PHOTOGRAPH_COMMENT_REPLY_NOT_EXISTS
				|| errorCode == ApiClient.ErrCode.PHOTOGRAPH_COMMENT_OBJECT_ERROR
				){
			mPostWonderfulCommentView.OnCommentFailed(msg);
			return;
		}
		// This image error shows a local string in place of the server text.
		if(errorCode == ApiClient.ErrCode.IMAGE_MOVING_ERROR){
			mPostWonderfulCommentView.OnCommentFailed(mContext.getResources().getString(R.string.image_upload_error));
			return;
		}
		if(errorCode == ApiClient.ErrCode.PARAMS_TOKEN_ERROR||errorCode == ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE) {
			// Token errors close the progress dialog and open the token dialog rather than showing
			// a failure message.
			mPostWonderfulCommentView.hidePublishProgressDialog();
			AsyncCommentManager.getInstance().reset();
			TokenErrorDialog.show((Activity)mContext, true);
			return;
		}
		// -2 passes the server msg through, like the listed codes.
		if( errorCode == -2){
			mPostWonderfulCommentView.OnCommentFailed(msg);
			return;
		}
		// -1 and the two system errors show the network error dialog; any code not matched above
		// ends in OnCommentFailed(null).
		if(errorCode == -1||errorCode == ApiClient.ErrCode.SYSTEM_ERROR_2||errorCode == ApiClient.ErrCode.SYSTEM_ERROR){
			mPostWonderfulCommentView.showNetErrorDialog();
			mPostWonderfulCommentView.hidePublishProgressDialog();
			AsyncCommentManager.getInstance().reset();
			return;
		}
		mPostWonderfulCommentView.OnCommentFailed(null);
	}
	
	@Override
	public void onPraiseSuccessed(long commentId, int type, int position) {
		// type and position are ignored; only commentId reaches the view.
		mPostWonderfulCommentView.onCommentPraiseSuccess(commentId);
		
	}
	
	@Override
	public void onPraiseFailed(long commentId, int code, String msg) {
		// code -1 means network error, 10003 or 10004 means token error,
		// and anything else toasts msg when it is non-empty.
		if (code == -1) {
			mPostWonderfulCommentView.showNetErrorDialog();
		} else if (code == ApiClient.ErrCode.PARAMS_TOKEN_ERROR
				|| code == ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE) {
			TokenErrorDialog.show((Activity)mContext, true);
		} else{
			if(msg!=null&&!TextUtils.isEmpty(msg)){
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void onDispraiseSuccessed(long commentId, int type, int position) {
		mPostWonderfulCommentView.onCommentDispraiseSuccess(commentId);
	}
	
	@Override
	public void onDispraiseFailed(long commentId, int code, String msg) {
		// Same branching as onPraiseFailed.
		if (code == -1) {
			mPostWonderfulCommentView.showNetErrorDialog();
		} else if (code == ApiClient.ErrCode.PARAMS_TOKEN_ERROR
				|| code == ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE) {
			TokenErrorDialog.show((Activity)mContext, true);
		} else{
			if(msg!=null&&!TextUtils.isEmpty(msg)){
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onQueryAttachmentSuccessed(final String fileName, final String downloadUrl) {
		// With a null handler the size lookup is skipped, and no download dialog appears.
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					//用于获取文件大小
					DefaultHttpClient client = new DefaultHttpClient(); 
					// The connection timeout and the socket read timeout are each 5000 ms.
					client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000); 
					client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);  
					HttpUriRequest request = new HttpGet(downloadUrl); 
					try {
						HttpResponse res = client.execute(request); 
						// getContentLength returns a negative number when the response gives no
						// length, and that value goes to the dialog unchanged.
						final long fileSize = res.getEntity().getContentLength(); 
						// The dialog is posted to the UI handler because this runnable runs on
						// mHandler's thread.
						AsyncHandler.getUiHandler().post(new Runnable(){

							@Override
							public void run() {
								mPostWonderfulCommentView.showDownloadDialog(fileSize, fileName, downloadUrl);
							}
						});
					} catch (Exception e) {
						// Any failure only prints the stack trace, so the user sees no dialog.
						e.printStackTrace();
					} finally {
						// Runs on success and on failure, closing the client's connections.
						client.getConnectionManager().shutdown();
					}
				}});
		}
		
	}

	@Override
	public void onQueryAttachmentFailed(int errorCode, String msg) {
		// Token errors get the same handling as OnCommentFailed's token branch; any other failure
		// shows msg in a notice dialog only when it is non-empty.
		if(errorCode == ApiClient.ErrCode.PARAMS_TOKEN_ERROR||errorCode == ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE) {
			mPostWonderfulCommentView.hidePublishProgressDialog();
			AsyncCommentManager.getInstance().reset();
			TokenErrorDialog.show((Activity)mContext, true);
			return;
		}
		if(!TextUtils.isEmpty(msg)){
			Utils.showNoticeDialog(mContext, msg);
		}
	}

}
