/*
 * Presents the chosen-photograph list. Pull-down and pull-up events ask a
 * PhotographChosenInteractorImpl, built with this presenter as its OnPhotographChosenListener, for
 * the latest page or the page after a given id. Its callbacks update IPhotographChosenView. The
 * interactor's flag is the inverse of the current network state read from NetWorkUtil. The stored
 * Context is cast to Activity for login and TokenErrorDialog, so it must be an Activity.
 */
package com.meizu.flyme.flymebbs.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.meizu.flyme.flymebbs.bean.Author;
import com.meizu.flyme.flymebbs.bean.PhotographChosenList;
import com.meizu.flyme.flymebbs.core.ApiClient;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.db.FlymebbsAsyncDBTask;
import com.meizu.flyme.flymebbs.interactor.PhotographChosenInteractor;
import com.meizu.flyme.flymebbs.interactor.PhotographChosenInteractorImpl;
import com.meizu.flyme.flymebbs.interfaces.OnPhotographChosenListener;
import com.meizu.flyme.flymebbs.interfaces.onLoginListener;
import com.meizu.flyme.flymebbs.utils.AccountUtil;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.view.IPhotographChosenView;
import com.meizu.flyme.flymebbs.widget.TokenErrorDialog;

public class PhotographChosenPresenterImpl implements
		OnPhotographChosenListener, PhotographChosenPresenter {
	Context mContext;
	PhotographChosenInteractor mPhotographChosenInteractor;
	IPhotographChosenView mPhotographChosenView;

	public PhotographChosenPresenterImpl(Context context,
			IPhotographChosenView photographChosenView) {
		mContext = context;
		mPhotographChosenView = photographChosenView;
		mPhotographChosenInteractor = new PhotographChosenInteractorImpl(
				mContext, this);
	}

	@Override
	public void onPullUpLoadMore(long lastId) {
		mPhotographChosenInteractor.getMorePhotographChosen(
				!NetWorkUtil.isNetworkConnected(mContext), lastId);
	}

	@Override
	public void onPullDownRefresh() {
		mPhotographChosenInteractor
				.getLatestPhotographChosen(!NetWorkUtil.isNetworkConnected(mContext));
	}

	@Override
	public void onFavour(final String albumId, final int isLike) {
		// isLike == 1 cancels the favour, isLike == 0 adds it
		if (NetWorkUtil.isNetworkConnected(mContext)) {
			if (AccountUtil.CheckUserLoginOrNot(mContext)) {
				if (isLike == 1) {
					mPhotographChosenInteractor.cancelPostFavour(
							AppConfig.getAccessToken(mContext), albumId, this);
				} else if (isLike == 0) {
					Statistics.getInstance().onEvent(
							"action_click_favouricon",
							"PostDetailFragment");
					mPhotographChosenInteractor.postFavour(
							AppConfig.getAccessToken(mContext), albumId, this);
				}
			} else {
				// 启动认证界面
				AccountUtil.UserLogout(mContext);
				AccountUtil.login((Activity) mContext, new onLoginListener() {
					@Override
					public void onLoginSuccessed(final Author tag) {
						if (mPhotographChosenInteractor != null) {
							// retry the favour action after logging in
							if (isLike == 1) {
								mPhotographChosenInteractor.cancelPostFavour(
										AppConfig.getAccessToken(mContext),
										albumId,
										PhotographChosenPresenterImpl.this);
							} else if (isLike == 0) {
								mPhotographChosenInteractor
										.postFavour(AppConfig
												.getAccessToken(mContext),
												albumId,
												PhotographChosenPresenterImpl.this);
							}
						}
					}

					@Override
					public void onLoginFailed(String errorMsg) {
						// An empty message or "cancel" shows no dialog.
						if (!TextUtils.isEmpty(errorMsg)
								&& !errorMsg.equals("cancel")) {
							Utils.showNoticeDialog(mContext, errorMsg);
						}
					}

					@Override
					public void onGetCodeSuccessed() {

					}
				});
			}
		} else {
			// 显示断网对话框
			mPhotographChosenView.showNetErrorDialog();
		}
	}

	/**
	 * list must be non-null, since its list field is read directly. The footer is hidden first so
	 * the pull-up indicator stops before rows are added.
	 */
	@Override
	public void onLoadMoreSuccessed(PhotographChosenList list) {
		mPhotographChosenView.hideListViewFooter();
		mPhotographChosenView.OnLoadMoreData(list.list);
	}

	@Override
	public void onLoadRefreshSuccessed(PhotographChosenList list) {
		mPhotographChosenView.hideListViewHeader();
		mPhotographChosenView.OnLoadRefreshData(list.list);
	}

	@Override
	public void onLoadSucceedButNoMore() {
		mPhotographChosenView.hideListViewFooter();
		mPhotographChosenView.onLoadSucceedButNoMore();
	}

	/**
	 * Both indicators are hidden first. Only the token codes get special handling; -1 and every
	 * other code go to onLoadFail with the code and message.
	 */
	@Override
	public void onLoadFailed(int errorCode, String errorMessage) {
		mPhotographChosenView.hideListViewFooter();
		mPhotographChosenView.hideListViewHeader();
		switch (errorCode) {
		case ApiClient.ErrCode.PARAMS_TOKEN_ERROR:
		case ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE:
			// access_tonken过期
			TokenErrorDialog.show((Activity) mContext, new onLoginListener() {

				@Override
				public void onLoginSuccessed(Author author) {

					mPhotographChosenView.refreshAfterLoginSuccessed();
				}

				@Override
				public void onLoginFailed(String errorMsg) {
					if (!TextUtils.isEmpty(errorMsg)) {
						Utils.showNoticeDialog(mContext, errorMsg);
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
					onPullDownRefresh();
				}

				@Override
				public void onCancel() {
					AccountUtil.UserLogout(mContext);
					if (mContext != null) {
						FlymebbsAsyncDBTask.clearUserData(mContext);
					}
					onPullDownRefresh();
				}
			}, true);

			break;
		default:
			mPhotographChosenView.onLoadFail(errorCode, errorMessage);
			break;
		}
	}

	@Override
	public void onFavourSuccessed(String albumId) {
		mPhotographChosenView.onFavourSuccessed(albumId);
	}

	@Override
	public void onFavourFailed(String albumId, int errorCode,
			String errorMessage) {
		// The failure event is recorded for every failed favour, before the code is inspected.
		Statistics.getInstance().onEvent("action_click_favouricon_failed",
				"PostDetailFragment");
		// Token codes reopen login, -1 shows the network error dialog, and other codes show the
		// message only when it is non-empty.
		switch (errorCode) {
		case ApiClient.ErrCode.PARAMS_TOKEN_ERROR:
		case ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE:
			TokenErrorDialog.show((Activity) mContext, true);
			break;
		case ApiClient.ErrCode.PHOTOGRAPH_FAVOUR_REPEAT:
			// no dialog for this code
			break;
		case -1:
			mPhotographChosenView.showNetErrorDialog();
			break;
		default:
			if (errorMessage != null && !TextUtils.isEmpty(errorMessage)) {
				Utils.showNoticeDialog(mContext, errorMessage);
			}
			break;
		}
	}

	@Override
	public void onFavourCancelSuccessed(String albumId) {
		mPhotographChosenView.onFavourCancelSuccessed(albumId);
	}

	@Override
	public void onFavourCancelFailed(String albumId, int errorCode,
			String errorMessage) {
		// Same routing as onFavourFailed, but no statistics event is recorded and the not-favoured
		// code is the one ignored.
		switch (errorCode) {
		case ApiClient.ErrCode.PARAMS_TOKEN_ERROR:
		case ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE:
			TokenErrorDialog.show((Activity) mContext, true);
			break;
		case ApiClient.ErrCode.PHOTOGRAPH_FAVOUR_NOT:
			// no dialog for this code
			break;
		case -1:
			mPhotographChosenView.showNetErrorDialog();
			break;
		default:
			if (errorMessage != null && !TextUtils.isEmpty(errorMessage)) {
				Utils.showNoticeDialog(mContext, errorMessage);
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
        // Forwards teardown to the interactor so its work ends with the screen.
        mPhotographChosenInteractor.onDestroy();
	}
}
