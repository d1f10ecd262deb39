/*
 * Passes the uid, position and message arguments unchanged to the interactor, and relays its
 * callbacks to the view. Both failure callbacks hand the view its data first, then run the same
 * isTokenError check; a token error logs the account out and calls loginAndRefresh. The uid and
 * uidTag arguments of the callbacks are not forwarded.
 */
package com.meizu.flyme.flymebbs.presenter;

import android.content.Context;

import com.meizu.flyme.flymebbs.bean.WhisperMessage;
import com.meizu.flyme.flymebbs.bean.WhisperMessageList;
import com.meizu.flyme.flymebbs.core.ApiClient;
import com.meizu.flyme.flymebbs.interactor.WhisperInteractor;
import com.meizu.flyme.flymebbs.interactor.WhisperInteractorImpl;
import com.meizu.flyme.flymebbs.interfaces.OnWhisperListener;
import com.meizu.flyme.flymebbs.utils.AccountUtil;
import com.meizu.flyme.flymebbs.view.IWhisperView;

/**
 * Private or system message thread. An expired token logs out and asks the view to log in again.
 */
public class WhisperPresenterImpl implements OnWhisperListener, WhisperPresenter {

    private Context mContext;
    private IWhisperView mWhisperView;
    private WhisperInteractor mWhisperInteractor;

    public WhisperPresenterImpl(Context context, IWhisperView view) {
        mContext = context;
        mWhisperView = view;
        mWhisperInteractor = new WhisperInteractorImpl(this, context);
    }

    @Override
    public void getWhisper(String uid, String lastPosition) {
        mWhisperInteractor.getWhisper(uid, lastPosition);
    }

    @Override
    public void getSystemWhisper(int unreadCount) {
        // unreadCount goes to the interactor unchanged, as the only argument for system messages.
        mWhisperInteractor.getSystemWhisper(unreadCount);
    }

    @Override
    public void getWhisperLatest(String uid, String lastPosition) {
        mWhisperInteractor.getWhisperLatest(uid, lastPosition);
    }

    @Override
    public void sendWhisper(String uid, WhisperMessage message) {
        mWhisperInteractor.sendWhisper(uid, message);
    }

    @Override
    public void OnGetWhisperSuccessed(WhisperMessageList whisperMessageList) {
        mWhisperView.OnGetWhisperSuccessed(whisperMessageList);
    }

    @Override
    public void OnGetLatestWhisperSuccessed(WhisperMessageList whisperMessageList) {
        mWhisperView.OnGetLatestWhisperSuccessed(whisperMessageList);
    }

    @Override
    public void OnGetWhisperFailed(int code, String message, String uidTag) {
        // The view gets only the message text; the code is used solely for the token check, and
        // uidTag is dropped.
        mWhisperView.OnGetWhisperFailed(message);
        if (isTokenError(code)) {
            AccountUtil.UserLogout(mContext);
            mWhisperView.loginAndRefresh();
        }
    }

    @Override
    public void OnSendWhisperSuccessed(String uid, WhisperMessage message, long id) {
        mWhisperView.OnSendWhisperSuccessed(uid, message, id);
    }

    @Override
    public void OnSendWhisperFailed(int code, String message, String uid, WhisperMessage whisperMessage) {
        // The unsent message goes back to the view together with the error text.
        mWhisperView.OnSendWhisperFailed(message, whisperMessage);
        if (isTokenError(code)) {
            AccountUtil.UserLogout(mContext);
            mWhisperView.loginAndRefresh();
        }
    }

    /**
     * True only for the two token codes; both failure callbacks log out and call loginAndRefresh
     * on them.
     */
    private boolean isTokenError(int code) {
        return code == ApiClient.ErrCode.PARAMS_TOKEN_ERROR || code == ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE;
    }
}
