/*
 * Presenter for a forum's post list. It forwards pull-up and pull-down loads to the interactor
 * with the current access token, and it remembers the forum id of the last request so a token
 * error can reload it. Clicking a post opens its detail screen and marks its stored row as read.
 * Result callbacks clear, append or end the list in the view, and token errors show a dialog that
 * reloads after login or after logout.
 */
package com.meizu.flyme.flymebbs.presenter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.bean.Author;
import com.meizu.flyme.flymebbs.bean.Post;
import com.meizu.flyme.flymebbs.core.ApiClient;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.db.FlymebbsAsyncDBTask;
import com.meizu.flyme.flymebbs.db.FlymebbsDataContract;
import com.meizu.flyme.flymebbs.interactor.PostListInteractor;
import com.meizu.flyme.flymebbs.interactor.PostListInteractorImpl;
import com.meizu.flyme.flymebbs.interfaces.OnPostListGetListener;
import com.meizu.flyme.flymebbs.interfaces.onLoginListener;
import com.meizu.flyme.flymebbs.utils.AccountUtil;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.UIController;
import com.meizu.flyme.flymebbs.view.ITopicListView;
import com.meizu.flyme.flymebbs.widget.TokenErrorDialog;

import java.util.List;

public class PostListPresenterImpl implements OnPostListGetListener<Post>, PostListPresenter{

    private final static String TAG = "PostListPresenterImpl";

    private Context mContext;
    private Activity mActivity;
    private PostListInteractor mTopicListInteractor;
    private ITopicListView mTopicListView;
    private String mFid;

    /**
     * The same Activity is kept twice: as a Context for the content resolver and resources, and as
     * an Activity for TokenErrorDialog.
     */
    public PostListPresenterImpl(Activity context, ITopicListView topicListView){
        this.mContext = context;
        mActivity = context;
        mTopicListInteractor = new PostListInteractorImpl(context, this);
        mTopicListView = topicListView;
    }

    @Override
    public void onItemClickListener(Context context, Post post) {
        if(post != null){
            UIController.showPostDetailFromPostList(context, post.getTid());
            //只更新已读状态
            ContentValues updateValues = new ContentValues();
            updateValues.put("is_read", Integer.valueOf(1));
            // Only the is_read column changes, on the row matching both the post's fid and tid.
            mContext.getContentResolver().update(FlymebbsDataContract.PostTable.CONTENT_URI, updateValues, "fid=? and tid=?",
                    new String[] {post.getFid(), post.getTid()});
        }
    }

    @Override
    public void onPullUp2LoadMore(String fid) {
        // The current connectivity flag is sent along with the token, so the interactor knows
        // whether the device is online.
        mTopicListInteractor.getTopicList(fid, NetWorkUtil.isNetworkConnected(mContext), AppConfig.getAccessToken(mContext));
        // mFid keeps the forum id for a token error retry.
        mFid = fid;
    }

    @Override
    public void onPullDown2Refresh(String fid) {
        // mFid is set before the request here, so a token error from this refresh retries the same
        // forum.
        mFid = fid;
        mTopicListInteractor.getLatestTopicData(fid, AppConfig.getAccessToken(mContext));
    }

    @Override
    public void resetPage() {
        // Delegates page reset to the interactor.
        mTopicListInteractor.resetPage();
    }

    @Override
    public void onRefreshSuccessed(List<Post> result) {
        if(result.size() > 0){
            mTopicListView.clearData();
            mTopicListView.addListView(result);
        }
        mTopicListView.hideListviewHeader();
    }

    @Override
    public void onRefreshSuccessed(List<Post> result, boolean reload) {
        if(result.size() > 0){
            mTopicListView.clearData();
            mTopicListView.addListView(result, reload);
        }
        mTopicListView.hideListviewHeader();
    }

    @Override
    public void onSuccessed(List<Post> result) {
        mTopicListView.addListView(result);
        mTopicListView.hideListviewFooter();
        mTopicListView.hideListviewHeader();
    }

    @Override
    public void onSuccessed(List<Post> result, boolean reload) {
        mTopicListView.addListView(result, reload);
        mTopicListView.hideListviewFooter();
        mTopicListView.hideListviewHeader();
    }

    @Override
    public void onFailed(int errorCode, String desc) {
        mTopicListView.hideListviewFooter();
        mTopicListView.hideListviewHeader();
        LogUtils.d("onFailed  " + desc);

        switch (errorCode){
            case ApiClient.ErrCode.PARAMS_TOKEN_ERROR:
            case ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE:
                TokenErrorDialog.show(mActivity, new onLoginListener() {
                    @Override
                    public void onLoginSuccessed(Author author) {
                        // After a successful login, the view is put back in its first-refresh
                        // state and the remembered forum reloads with the new token.
                        mTopicListView.notifyFirstRefresh();
                        mTopicListInteractor.getTopicList(mFid, NetWorkUtil.isNetworkConnected(mContext), AppConfig.getAccessToken(mContext));
                    }

                    @Override
                    public void onLoginFailed(String desc) {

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
                        // Choosing the negative button logs the user out and clears local user
                        // data. The forum then reloads using whatever token AppConfig returns
                        // after logout.
                        AccountUtil.UserLogout(mContext);//确保当前帐号是一定注销
                        if(mContext != null){
                            FlymebbsAsyncDBTask.clearUserData(mContext);
                        }
                        mTopicListInteractor.getTopicList(mFid, NetWorkUtil.isNetworkConnected(mContext), AppConfig.getAccessToken(mContext));
                    }

                    @Override
                    public void onCancel() {

                    }
                }, true);
                break;
            default:
                mTopicListView.onFail(errorCode, desc);
                break;
        }
    }

    @Override
    public void onLoadNoNewData(boolean publishPermission) {
        if (mTopicListView.getListviewSize() == 1) {
            if (NetWorkUtil.isNetworkConnected(mContext)) {
                mTopicListView.showEmptyView(mContext.getResources().getString(R.string.current_post_list_no_data));
            }else{
                mTopicListView.showNoNetWorkView();
            }
            mTopicListView.hideListviewHeader();
        }
        mTopicListView.showNoMoreDataView(publishPermission);
    }

    @Override
    public void onDestroy() {
        // Lets the interactor release its resources when the view goes away.
        mTopicListInteractor.onDestroy();
    }

}
