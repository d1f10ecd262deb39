/*
 * Passes the uid and token unchanged to its interactor. That interactor reports back through the
 * two callbacks, since the constructor registers this presenter as its listener. Neither callback
 * checks the view for null, and no method here clears it.
 */
package com.meizu.flyme.flymebbs.presenter;

import android.content.Context;

import com.meizu.flyme.flymebbs.bean.MyMessageList;
import com.meizu.flyme.flymebbs.core.ApiClient;
import com.meizu.flyme.flymebbs.interactor.MyMessageInteractor;
import com.meizu.flyme.flymebbs.interactor.MyMessageInteractorImpl;
import com.meizu.flyme.flymebbs.interfaces.OnMyMessageListener;
import com.meizu.flyme.flymebbs.utils.AccountUtil;
import com.meizu.flyme.flymebbs.view.IMyMessageView;

/**
 * Loads the message list. An expired token logs out and asks the view to log in again.
 */
public class MyMessagePresenterImpl implements OnMyMessageListener, MyMessagePresenter {

    private Context mContext;
    private IMyMessageView mMyMessageView;
    private MyMessageInteractor mMyMessageInteractor;

    public MyMessagePresenterImpl(Context context, IMyMessageView view) {
        mContext = context;
        mMyMessageView = view;
        mMyMessageInteractor = new MyMessageInteractorImpl(this, context);
    }

    @Override
    public void getMyMessage(String uid, String accessToken) {
        mMyMessageInteractor.getMyMessage(uid, accessToken);
    }

    @Override
    public void onGetMyMessageSuccessed(MyMessageList myMessageList) {
        mMyMessageView.setMyMessage(myMessageList);
    }

    @Override
    public void onGetMyMessageFailed(int code, String message) {
        // The view hears of every failure first, whatever the code; only the two token codes then
        // go on to the logout step.
        mMyMessageView.onFail(code, message);
        if (code == ApiClient.ErrCode.PARAMS_TOKEN_ERROR || code == ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE) {
            // The local account is logged out before loginAndRefresh, so the new login starts
            // without the old session.
            AccountUtil.UserLogout(mContext);
            mMyMessageView.loginAndRefresh();
        }
    }
}
