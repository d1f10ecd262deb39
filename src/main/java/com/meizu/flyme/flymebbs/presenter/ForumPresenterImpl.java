/*
 * The constructor gives ForumInteractorImpl the presenter's own callback object, so every result
 * returns through mOnForumCallBack and from there to the IForumView. onResume picks online or
 * offline from current connectivity. onLoadForumData sends the access token and the URL-encoded
 * device model. After onDestroy drops the view, every callback returns early, including those that
 * would load the cache.
 */
package com.meizu.flyme.flymebbs.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.meizu.flyme.flymebbs.bean.Forum.Forum;
import com.meizu.flyme.flymebbs.core.ApiClient;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.interactor.ForumInteractor;
import com.meizu.flyme.flymebbs.interactor.ForumInteractorImpl;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.view.IForumView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Presenter for the list of all forums. Online it asks the server; when that fails, or offline, it
 * shows the cached list.
 */
public class ForumPresenterImpl implements ForumPresenter {

    /**
     * Results of the forum interactor.
     */
    public interface OnForumCallBack {
        void onLoadForumListSuccesed(List<Forum> forumList);

        void onLoadForumListFailed();

        void onLoadForumRecommendDataFailedByNetworkUnusual(int errorCode, String errorMsg);

        void onLoadForumRecommendDataFailed();

        void onLoadCachForumListSuccesed(List<Forum> forumList);

        void onLoadCachForumListFailed();
    }

    private Context mContext;
    private IForumView mForumView;
    private ForumInteractor mForumInteractor;

    public ForumPresenterImpl(Activity activity, IForumView forumView) {
        mContext = activity;
        mForumView = forumView;
        // mOnForumCallBack is a field initializer, which runs before the constructor body, so it
        // is already non-null here.
        mForumInteractor = new ForumInteractorImpl(activity, mOnForumCallBack);
    }

    @Override
    public void onResume() {
        onLoadForumData(NetWorkUtil.isNetworkConnected(mContext));
    }

    @Override
    public void onLoadForumData(boolean isOnline) {
        String model = Utils.getModel();
        // A null or empty model is passed as it is; if encoding throws, the raw model is sent.
        if (!TextUtils.isEmpty(model)) {
            try {
                model = URLEncoder.encode(model, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        mForumInteractor.getForumData(isOnline, AppConfig.getAccessToken(mContext), model);
    }

    /**
     * An offline request with no token or model, used by the failure callbacks to fall back to the
     * cached list.
     */
    private void loadCache() {
        mForumInteractor.getForumData(false, null, null);
    }

    @Override
    public void onDestroy() {
        mForumInteractor.onDestroy();
        mForumView = null;
    }

    private final OnForumCallBack mOnForumCallBack = new OnForumCallBack() {
        @Override
        public void onLoadForumListSuccesed(List<Forum> forumList) {
            if (mForumView == null) return;
            mForumView.setupForumList(forumList);
            mForumView.hideLoadingView();
        }

        @Override
        public void onLoadForumListFailed() {
            if (mForumView == null) return;
            mForumView.hideLoadingView();
            mForumView.onLoadForumListFail();
        }

        @Override
        public void onLoadForumRecommendDataFailedByNetworkUnusual(int errorCode, String errorMsg) {
            LogUtils.d("ForumPresenterImpl failed " + errorCode + " " + errorMsg);
            if (mForumView == null) return;
            // Worked case: ACCESS_TOKEN_OVERDUE hides the loading view, shows the login notice,
            // then still loads the cache. Any other code skips straight to loadCache, and the
            // loading view stays until a cache callback hides it.
            if (errorCode == ApiClient.ErrCode.PARAMS_TOKEN_ERROR || errorCode == ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE) {
                mForumView.hideLoadingView();
                mForumView.showUserShouldLoginNotice();
            }
            loadCache();
        }

        @Override
        public void onLoadForumRecommendDataFailed() {
            if (mForumView == null) return;
            // Leaves the loading view up; the cache callbacks hide it.
            loadCache();
        }

        @Override
        public void onLoadCachForumListSuccesed(List<Forum> forumList) {
            if (mForumView == null) return;
            // A cached list is shown exactly as a server list would be.
            mForumView.setupForumList(forumList);
            mForumView.hideLoadingView();
        }

        @Override
        public void onLoadCachForumListFailed() {
            // Ends like a server failure, with onLoadForumListFail, so the view cannot tell the
            // two apart.
            if (mForumView == null) return;
            mForumView.hideLoadingView();
            mForumView.onLoadForumListFail();
        }
    };
}
