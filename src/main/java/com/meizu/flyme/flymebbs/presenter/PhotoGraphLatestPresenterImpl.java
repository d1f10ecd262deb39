/*
 * Presents the latest-photo feed and per-tag photo feeds. View events reach the request methods,
 * which forward to a PhotoGraphLatestInteratorImpl built with this presenter as its
 * OnGetPhotoListener. The interactor's results come back through the success, fail and favour
 * callbacks here, which drive IPhotoGraphLatestView. Each fetch passes the current access token
 * from AppConfig and the inverse of the caller's connectivity flag. A token error code on a fetch
 * opens TokenErrorDialog, whose paths either reload after login or log out, clear stored user data
 * and then reload or close the screen.
 */
package com.meizu.flyme.flymebbs.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.meizu.flyme.flymebbs.bean.Author;
import com.meizu.flyme.flymebbs.bean.PhotoGraph;
import com.meizu.flyme.flymebbs.core.ApiClient;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.db.FlymebbsAsyncDBTask;
import com.meizu.flyme.flymebbs.interactor.PhotoGraphLatestInterator;
import com.meizu.flyme.flymebbs.interactor.PhotoGraphLatestInteratorImpl;
import com.meizu.flyme.flymebbs.interfaces.OnGetPhotoListener;
import com.meizu.flyme.flymebbs.interfaces.onLoginListener;
import com.meizu.flyme.flymebbs.utils.AccountUtil;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.view.IPhotoGraphLatestView;
import com.meizu.flyme.flymebbs.widget.TokenErrorDialog;

import java.util.List;

public class PhotoGraphLatestPresenterImpl implements OnGetPhotoListener,
		PhotoGraphLatestPresenter {

	private static String TAG = "PhotoGraphPresenterImpl";
	private Context mContext;
	private Activity mActivity;
	private PhotoGraphLatestInterator mPhotoGraphInterator;
	private IPhotoGraphLatestView mIPhotoGraphLatestView;
	/**
	 * Status passed to showEmptyView when a refresh brings nothing new; the same value 0 is also
	 * passed literally when a fetched list is empty.
	 */
	private final static int NO_MORE_NEW_DATA = 0;
	private boolean isRefresh = true;

	public PhotoGraphLatestPresenterImpl(IPhotoGraphLatestView view,
			Activity activity) {
		mActivity = activity;
		// The application context serves token, network and account calls, while dialogs that need
		// an Activity are given mActivity.
		mContext = mActivity.getApplicationContext();
		mIPhotoGraphLatestView = view;
		// The interactor gets this presenter as its listener, so every result it produces returns
		// through the callbacks below.
		mPhotoGraphInterator = new PhotoGraphLatestInteratorImpl(this, activity);
	}

	/**
	 * Token codes reopen login through TokenErrorDialog, and -1 shows the network error dialog.
	 * Any other code shows the server message only when it is non-empty.
	 */
	@Override
	public void onFavourCancelFailed(String albumId, int errorCode,
			String errorMessage) {
		switch (errorCode) {
		case ApiClient.ErrCode.PARAMS_TOKEN_ERROR:
		case ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE:
			TokenErrorDialog.show(mActivity, true);
			break;
		case ApiClient.ErrCode.PHOTOGRAPH_FAVOUR_NOT:
			// no dialog for this code
			break;
		case -1:
			mIPhotoGraphLatestView.showNetErrorDialog();
			break;
		default:
			if (errorMessage != null && !TextUtils.isEmpty(errorMessage)) {
				Utils.showNoticeDialog(mActivity, errorMessage);
			}
			break;
		}
	}

	@Override
	public void onFavourCancelSuccessed(String albumId) {
		mIPhotoGraphLatestView.onFavourCancelSuccessed(albumId);
	}

	/**
	 * Same routing as onFavourCancelFailed, except that a repeated-favour code is the one silently
	 * ignored.
	 */
	@Override
	public void onFavourFailed(String albumId, int errorCode,
			String errorMessage) {
		switch (errorCode) {
		case ApiClient.ErrCode.PARAMS_TOKEN_ERROR:
		case ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE:
			TokenErrorDialog.show(mActivity, true);
			break;
		case ApiClient.ErrCode.PHOTOGRAPH_FAVOUR_REPEAT:
			// no dialog for this code
			break;
		case -1:
			mIPhotoGraphLatestView.showNetErrorDialog();
			break;
		default:
			if (errorMessage != null && !TextUtils.isEmpty(errorMessage)) {
				Utils.showNoticeDialog(mActivity, errorMessage);
			}
			break;
		}
	}

	@Override
	public void onFavourSuccessed(String albumId) {
		mIPhotoGraphLatestView.onFavourSuccessed(albumId);
	}

	/**
	 * A null list leaves the view's data untouched. An empty list is still set and then shows the
	 * empty view with status 0. The header is hidden in every case so the pull-down indicator
	 * always stops.
	 */
	@Override
	public void onGetPhotoGraphSuccess(List<PhotoGraph> t) {
		if (t != null) {
			mIPhotoGraphLatestView.setPhotoGraphData(t, null, null, null);
			if (t.size() <= 0) {
				mIPhotoGraphLatestView.showEmptyView(0);
			}
		}
		mIPhotoGraphLatestView.hideListviewHeader();
	}

	/**
	 * Same as onGetPhotoGraphSuccess, but the tag name, description and icon travel with the list
	 * so the view can show the tag's header.
	 */
	@Override
	public void onGetPhotoGraphForTagSuccess(List<PhotoGraph> t,
			String tagName, String tagDesc, String tagIcon) {
		if (t != null) {
			mIPhotoGraphLatestView.setPhotoGraphData(t, tagName, tagDesc,
					tagIcon);
			if (t.size() <= 0) {
				mIPhotoGraphLatestView.showEmptyView(0);
			}
		}
		mIPhotoGraphLatestView.hideListviewHeader();
	}

	/**
	 * A null or empty page adds nothing and keeps the empty view as it is. Both footer and header
	 * are still hidden so neither loading indicator is left spinning.
	 */
	@Override
	public void onLoadMorePhotoGraphSuccess(List<PhotoGraph> photoGraphs) {
		if (photoGraphs != null && photoGraphs.size() > 0) {
			mIPhotoGraphLatestView.onLoadMoreData(photoGraphs);
			mIPhotoGraphLatestView.hideEmptyView();

		} 
		mIPhotoGraphLatestView.hideListviewFooter();
		mIPhotoGraphLatestView.hideListviewHeader();
		
	}

	@Override
	public void onGetPhotoGraphFail(int statusCode, String errorMessage) {
		// Both indicators are hidden before the switch so they stop whichever error branch runs.
		mIPhotoGraphLatestView.hideListviewFooter();
		mIPhotoGraphLatestView.hideListviewHeader();
		switch (statusCode) {
		case ApiClient.ErrCode.PARAMS_TOKEN_ERROR:
		case ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE:
			// access_tonken过期
			TokenErrorDialog.show(mActivity, new onLoginListener() {

				@Override
				public void onLoginSuccessed(Author author) {

					mIPhotoGraphLatestView.refreshDataAfterLogin();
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
					mIPhotoGraphLatestView.refreshDataAfterLogin();
				}

				@Override
				public void onCancel() {
					AccountUtil.UserLogout(mContext);
					if (mContext != null) {
						FlymebbsAsyncDBTask.clearUserData(mContext);
					}
					mIPhotoGraphLatestView.refreshDataAfterLogin();
				}
			}, true);

			break;

		// For -1 the code goes to showEmptyView instead of a dialog, so the list area itself
		// reports the failure.
		case -1:
			if (mContext != null) {
				// 网络错误,显示EmptyView
				mIPhotoGraphLatestView.showEmptyView(statusCode);
			}
			break;

		default:
			mIPhotoGraphLatestView.onLoadFail(statusCode, errorMessage);
			break;
		}
	}

	/**
	 * Handles errors the same way as onGetPhotoGraphFail, except that the negative button or
	 * cancel on the token dialog closes the screen through exitActivity instead of reloading.
	 */
	@Override
	public void onGetPhotoGraphForTagFail(int statusCode, String errorMessage) {
		mIPhotoGraphLatestView.hideListviewFooter();
		mIPhotoGraphLatestView.hideListviewHeader();
		switch (statusCode) {
		case ApiClient.ErrCode.PARAMS_TOKEN_ERROR:
		case ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE:
			// access_tonken过期
			TokenErrorDialog.show(mActivity, new onLoginListener() {

				@Override
				public void onLoginSuccessed(Author author) {

					mIPhotoGraphLatestView.refreshDataAfterLogin();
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
					mIPhotoGraphLatestView.exitActivity();
				}

				@Override
				public void onCancel() {
					AccountUtil.UserLogout(mContext);
					if (mContext != null) {
						FlymebbsAsyncDBTask.clearUserData(mContext);
					}
					mIPhotoGraphLatestView.exitActivity();
				}
			}, true);
			break;

		case -1:
			if (mContext != null) {
				// 网络错误,显示EmptyView
				mIPhotoGraphLatestView.showEmptyView(statusCode);
			}
			break;

		default:
			mIPhotoGraphLatestView.onLoadFail(statusCode, errorMessage);
			break;
		}

	}

	/**
	 * The empty view is shown only when the list holds nothing beyond fixed rows; the limit is one
	 * higher when a head view exists. For example, with a head view a size of 2 shows it and 3
	 * does not, and without one a size of 1 shows it.
	 */
	@Override
	public void onLoadNoNewData() {
		mIPhotoGraphLatestView.onLoadNoMoreData();
		mIPhotoGraphLatestView.hideListviewHeader();
		if (mIPhotoGraphLatestView.hasHeadView()
				&& mIPhotoGraphLatestView.getListViewDataSize() <= 2) {
			mIPhotoGraphLatestView.showEmptyView(NO_MORE_NEW_DATA);
		} else if (!mIPhotoGraphLatestView.hasHeadView()
				&& mIPhotoGraphLatestView.getListViewDataSize() <= 1) {
			mIPhotoGraphLatestView.showEmptyView(NO_MORE_NEW_DATA);
		}
	}

	@Override
	public void onFavour(String albumId, int isLike) {
		// isLike == 1 cancels the favour, isLike == 0 adds it
		if (NetWorkUtil.isNetworkConnected(mContext)) {
			if (AccountUtil.CheckUserLoginOrNot(mContext)) {
				if (isLike == 1) {
					mPhotoGraphInterator.cancelPostFavour(
							AppConfig.getAccessToken(mContext), albumId, this);
				} else if (isLike == 0) {
					mPhotoGraphInterator.postFavour(
							AppConfig.getAccessToken(mContext), albumId, this);
				}
			} else {
				// 启动认证界面
				AccountUtil.UserLogout(mContext);
				AccountUtil.login(mActivity, new onLoginListener() {
					@Override
					public void onLoginSuccessed(final Author tag) {
						if (mPhotoGraphInterator != null) {
							mIPhotoGraphLatestView.refreshDataAfterLogin();
						}
					}

					@Override
					public void onLoginFailed(String errorMsg) {
						if (!TextUtils.isEmpty(errorMsg)
								&& !errorMsg.equals("cancel")) {
							Utils.showNoticeDialog(mActivity, errorMsg);
						}
					}

					@Override
					public void onGetCodeSuccessed() {

					}
				});
			}
		} else {
			// 显示断网对话框
			mIPhotoGraphLatestView.showNoNetDialog();
		}
	}

	/**
	 * The interactor flag is the inverse of isNetWorkConnected: true passes false and false passes
	 * true. The other request methods below use the same convention.
	 */
	@Override
	public void onRefreshPhotoGraph(boolean isNetWorkConnected) {
		LogUtils.d(" onRefreshPhotoGraph isNetWorkConnected:"
				+ isNetWorkConnected);

		if (isNetWorkConnected) {
			mPhotoGraphInterator.getPhotoGraphLatestData(
					AppConfig.getAccessToken(mContext), false);
		} else {
			mPhotoGraphInterator.getPhotoGraphLatestData(
					AppConfig.getAccessToken(mContext), true);

		}
	}

	@Override
	public void onGetTagPhotoGraph(int tagId, boolean isNetWorkConnected) {
		if (isNetWorkConnected) {
			mPhotoGraphInterator.getTagPhotoGraphData(
					AppConfig.getAccessToken(mContext), tagId, false);
		} else {
			mPhotoGraphInterator.getTagPhotoGraphData(
					AppConfig.getAccessToken(mContext), tagId, true);

		}
	}

	/**
	 * albumId is passed to the interactor together with the token and the inverted connectivity
	 * flag to fetch the next page.
	 */
	@Override
	public void onPullUp2LoadMore(String albumId, boolean isNetWorkConnected) {
		if (isNetWorkConnected) {
			mPhotoGraphInterator.loadMorePhotoGraphData(
					AppConfig.getAccessToken(mContext), albumId, false);
		} else {
			mPhotoGraphInterator.loadMorePhotoGraphData(
					AppConfig.getAccessToken(mContext), albumId, true);

		}
	}

	/**
	 * Tag version of onPullUp2LoadMore; the tag id is passed ahead of the token.
	 */
	@Override
	public void onPullUp2LoadMoreforTag(int tagId, String albumId,
			boolean isNetWorkConnected) {
		if (isNetWorkConnected) {
			mPhotoGraphInterator.loadMoreTagPhotoGraphData(tagId,
					AppConfig.getAccessToken(mContext), albumId, false);
		} else {
			mPhotoGraphInterator.loadMoreTagPhotoGraphData(tagId,
					AppConfig.getAccessToken(mContext), albumId, true);

		}
	}

	/**
	 * Does the same as onGetTagPhotoGraph, reloading the tag's first page.
	 */
	@Override
	public void onPullDown2RefreshforTag(int tagId, boolean isNetWorkConnected) {
		if (isNetWorkConnected) {
			mPhotoGraphInterator.getTagPhotoGraphData(
					AppConfig.getAccessToken(mContext), tagId, false);
		} else {
			mPhotoGraphInterator.getTagPhotoGraphData(
					AppConfig.getAccessToken(mContext), tagId, true);
		}
	}

	/**
	 * Does the same as onRefreshPhotoGraph, reloading the latest feed's first page.
	 */
	@Override
	public void onPullDown2Refresh(boolean isNetWorkConnected) {
		if (isNetWorkConnected) {

			mPhotoGraphInterator.getPhotoGraphLatestData(
					AppConfig.getAccessToken(mContext), false);
		} else {
			mPhotoGraphInterator.getPhotoGraphLatestData(
					AppConfig.getAccessToken(mContext), true);

		}
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onPhotoItemClickListener(Context context, PhotoGraph photoGraph) {

	}
}
