package com.meizu.flyme.flymebbs.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.bean.Author;
import com.meizu.flyme.flymebbs.core.ApiClient;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.interactor.UserCenterInteractor;
import com.meizu.flyme.flymebbs.interactor.UserCenterInteractorImpl;
import com.meizu.flyme.flymebbs.interfaces.OnAuthorExtraInfoCallback;
import com.meizu.flyme.flymebbs.interfaces.OnUserRegisterCallback;
import com.meizu.flyme.flymebbs.interfaces.onLoginListener;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.view.IUserCenterView;
import com.meizu.flyme.flymebbs.widget.TokenErrorDialog;

/**
 * Acts as its own login listener and as the callback for extra info and registration.
 */
public class UserCenterPresenterImpl implements OnAuthorExtraInfoCallback,OnUserRegisterCallback,
		onLoginListener<Author>,UserCenterPresenter{
	private static String TAG=UserCenterPresenterImpl.class.getSimpleName();
	private IUserCenterView mUserCenterView;
	private UserCenterInteractor mUserCenterInteractor;
	private Context mContext;
	private Activity mActivity;
	/**
	 * Ensures the non-token group/coin failure dialog appears at most once per presenter.
	 */
	private boolean mFlag;
	
	public UserCenterPresenterImpl(IUserCenterView view, Activity activity) {
		mUserCenterView=view;
		// The application context is used for resources and the interactor; dialogs use mActivity
		// because they need an Activity window.
		mContext=activity.getApplicationContext();
		mActivity = activity;
		mUserCenterInteractor= new UserCenterInteractorImpl(mContext,this,this);
	}

	@Override
	public void getAccessTokenAndAuthorInfo(String accessToken) {
		mUserCenterInteractor.getAccessTokenAndAuthorInfo(accessToken);
	}

	@Override
	public void getGroupAndGoldCoins(String accessToken) {
		mUserCenterInteractor.getGroupAndGoldCoins(accessToken);
	}
	
	@Override
	public void showRegisterDays() {
		mUserCenterInteractor.getRegisterDays(this);
	}
	
	@Override
	public void onUnreadGet(int recallCount, boolean hasUnreadPrivateMsg) {
		mUserCenterView.setUnread(recallCount, hasUnreadPrivateMsg);
	}

	@Override
	public void getUnreadRecall(String accessToken) {
		mUserCenterInteractor.getUnread(accessToken);
	}
	
	@Override
	public void onLoginSuccessed(Author data) {
		mUserCenterView.showUserLoginAfterView(data);
	}

	@Override
	public void onLoginFailed(String msg) {
		if (!TextUtils.isEmpty(msg)&&!msg.equals("cancel")) {
			// When the activity is finishing, this returns before showUserLoginBeforeView as well.
			if(mActivity.isFinishing()){
				return;
			}
			Utils.showNoticeDialog(mActivity,
					mContext.getResources()
							.getString(R.string.login_fail) + ":" + msg);
		}
		// Reached for an empty or "cancel" message, and after the failure dialog.
		mUserCenterView.showUserLoginBeforeView();
	}

	public void onGetCodeSuccessed() {
	}
	
	// ========以下是user 信息
	@Override
	public void onUserExtraInfoGetSuccessed(String group, String credits, boolean isCheckIn, String days) {
		mUserCenterView.showUserExtraInfo(group, credits, isCheckIn, days);
	}
	
	@Override
	public void onGroupAndCoinFailed(int errorCode, String msg) {
		LogUtils.d("------> onGroupAndCoinFailed code:" + errorCode);
		LogUtils.d("------> onGroupAndCoinFailed mContext == null:" + (mContext == null));
		if (errorCode == ApiClient.ErrCode.PARAMS_TOKEN_ERROR || errorCode == ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE) {
			tokenErrorAction();
		} else{
			if(!mFlag){
				Utils.showNoticeDialog(mActivity,msg);
				mFlag = true;
			}
		}
	}
	
	
	
	@Override
	public void OnUserRegisterFailed() {
		Utils.showNoticeDialog(mActivity, mContext.getResources()
				.getString(R.string.network_exception_do_again));
	}

	@Override
	public void OnUserRegisterFailed(int errorCode, String msg) {
		if(errorCode == ApiClient.ErrCode.SYSTEM_ERROR_2 || errorCode == ApiClient.ErrCode.USERGROUP_NOT_SIGN){
			Utils.showNoticeDialog(mActivity, msg);
		}else if(errorCode == ApiClient.ErrCode.SIGN_TODAY){
			// 10056 shows the register view with the stored day count and 0 instead of an error.
			mUserCenterView.showUserRegisterView(AppConfig.getUserRegisterDays(mContext),0);
		}else if(errorCode == ApiClient.ErrCode.PARAMS_TOKEN_ERROR||errorCode == ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE) {
			tokenErrorAction();
		} else{
			Utils.showNoticeDialog(mActivity, msg);
		}
	}

	@Override
	public void OnUserRegisterSuccessed(String registerDays , int addedCredits) {
		// a non-numeric result is ignored
		int days = -1;
		try {
			days = Integer.parseInt(registerDays);
		} catch (Exception e) {
		}
		LogUtils.d(" OnUserRegisterSuccessed registerResult:" + registerDays);
		if(days != -1){
			Statistics.getInstance().onEvent("action_click_regist","UserCenterActivity");
			AppConfig.setUserRegisterSuccessed(mActivity, true);
			mUserCenterView.showUserRegisterView(registerDays,addedCredits);			
		}
	}	
	
	/**
	 * Switches to the logged-out view, then asks the user to log in again. On success it reloads
	 * group, coins and unread counts with the new token.
	 */
	private void tokenErrorAction(){
		mUserCenterView.showUserLoginBeforeView();
		TokenErrorDialog.show(mActivity, new onLoginListener<Author>(){
			@Override
			public void onLoginSuccessed(Author data) {
				mUserCenterView.showUserLoginAfterView(data);
				// 重新获取版主 及 金币信息 
				mUserCenterInteractor.getGroupAndGoldCoins(AppConfig.getAccessToken(mContext));
				mUserCenterInteractor.getUnread(AppConfig.getAccessToken(mContext));
			}

			@Override
			public void onLoginFailed(String msg) {
				// Any non-empty message is shown here, "cancel" included.
				if (!TextUtils.isEmpty(msg)) {
					Utils.showNoticeDialog(mContext, msg);
				}
			}

			@Override
			public void onGetCodeSuccessed() {
				
			}
		}, true);
		
	}
	
	@Override
	public void onDestroy() {
		mUserCenterInteractor.onDestory();
	}
}
