/*
 * Loads another user's profile and follows or unfollows that user. It passes the current access
 * token from AppConfig to a UserInfoInteractor and forwards the interactor's callbacks to the
 * IFriendInfoView.
 */
package com.meizu.flyme.flymebbs.presenter;

import android.content.Context;

import com.meizu.flyme.flymebbs.bean.FriendInfo;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.interactor.UserInfoInteractor;
import com.meizu.flyme.flymebbs.interfaces.OnFriendInfoCallback;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.view.IFriendInfoView;

public class UserInfoPresenter implements OnFriendInfoCallback {
    private final static String TAG = "FriendInfoPresenter";
    private Context mContext;
    private UserInfoInteractor mFriendInfoInteractor;
    private IFriendInfoView mIFriendInfoView;

    public UserInfoPresenter(IFriendInfoView view, Context context) {
        mIFriendInfoView = view;
        mContext = context;
        // The interactor gets this presenter as its OnFriendInfoCallback, so its results arrive
        // through the four overrides below.
        mFriendInfoInteractor = new UserInfoInteractor(context, this);
    }

    public void getFriendInfo(String uid) {
        // The token is read from AppConfig on every call, so a token saved by a later login is
        // used without rebuilding the presenter.
        mFriendInfoInteractor.getFriendInfo(uid, AppConfig.getAccessToken(mContext));
    }

    public void followFriend(String uid, boolean isFollow) {
        mFriendInfoInteractor.followFriend(uid, isFollow, AppConfig.getAccessToken(mContext));
    }

    @Override
    public void followSuccess(boolean isFollow) {
        // The view is given the follow state the interactor reports.
        mIFriendInfoView.setFollowStatus(isFollow);
    }

    @Override
    public void followFail(int code, String msg) {
        mIFriendInfoView.followFail(code, msg);
    }

    @Override
    public void getFriendInfoSuccess(FriendInfo friend) {
        mIFriendInfoView.showFriendInfo(friend);
    }

    @Override
    public void getFriendInfoError(String msg) {
        // Load errors are only logged under the tag "FriendInfoPresenter"; the view is not told.
        LogUtils.e(TAG + ", " + msg);
    }
}
