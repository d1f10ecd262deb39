/*
 * Drives the new-topic screen: it loads post categories, uploads the attached images in parallel,
 * then publishes the topic with the image tags appended to its body. startUpLoadImage puts each
 * image into a pending map keyed by index and submits up to five uploads to a fixed pool. Each
 * successful upload submits one more pending entry; once the results match the image count, they
 * are joined in index order and published through onUploadContent. Every upload failure, login
 * failure, missing network and publish result ends in resetExecutorService, and after that
 * postUploadImage submits nothing more. onUploadImage shows its login and network dialogs through
 * the supplied Handler.
 */
package com.meizu.flyme.flymebbs.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.b.a.callback.UploadCallback;
import com.b.a.handler.ImageUploadHelper;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.bean.Author;
import com.meizu.flyme.flymebbs.bean.PostGategory;
import com.meizu.flyme.flymebbs.core.ApiClient;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.interactor.NewTopicInteractor;
import com.meizu.flyme.flymebbs.interactor.NewTopicInteractorImpl;
import com.meizu.flyme.flymebbs.interfaces.OnGetCategoryCallback;
import com.meizu.flyme.flymebbs.interfaces.OnHttpPostListener;
import com.meizu.flyme.flymebbs.interfaces.OnPostPublishListener;
import com.meizu.flyme.flymebbs.interfaces.onLoginListener;
import com.meizu.flyme.flymebbs.receiver.NetworkStatusManager;
import com.meizu.flyme.flymebbs.utils.AccountUtil;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.view.INewTopicView;
import com.meizu.flyme.flymebbs.widget.NetworkSettingDialog;
import com.meizu.flyme.flymebbs.widget.TokenErrorDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class NewTopicPresenterImpl implements OnGetCategoryCallback, OnHttpPostListener, OnPostPublishListener, NewTopicPresenter{
    private static final String TAG = "NewTopicPresenterImpl";
    private INewTopicView mNewTopicView;
    private Context mContext;
    /**
     * Forum id and token are fixed at construction and used for the final publish. Each image
     * upload reads a fresh token from AppConfig instead.
     */
    private String mFid;
    private String mAccessToken;
    /**
     * Used by onUploadImage, which runs on pool threads, to run its login and network-dialog work
     * elsewhere; also used for the delayed loading view.
     */
    private Handler mhandler;
    /**
     * Joined image tags built once all uploads finish. It is set back to null after publishing or
     * on any failure, so the next join does not start with old tags.
     */
    private String mImagePath;

    private NewTopicInteractor mNewTopicInteractor;
    private List<String> mImgList = new ArrayList<String>();
    /**
     * Number of uploads expected; the topic is published only when mFormatImgMap holds this many
     * results.
     */
    private int mImgSize = 0;
    /**
     * Finished uploads: image index mapped to its "[img]url[/img]" string.
     */
    private HashMap mFormatImgMap = new HashMap();
    /**
     * Uploads not yet submitted: image index mapped to local path. Pool threads take entries from
     * it inside synchronized (mImgMap).
     */
    private HashMap mImgMap = new HashMap();
    /**
     * Category type id sent with the thread; each startUpLoadImage call replaces it.
     */
    private String mTypeId = "0";
    private boolean shouldShowLoadingView = true;
    /**
     * Sets both the pool size and how many uploads startUpLoadImage submits at once.
     */
    private static final int THREAD_MAX_COUNT = 5;
    private static final int TIMEOUT_WIFI = 30 * 1000;
    private static final int TIMEOUT_2G = 60 * 1000;
    /**
     * Created lazily in startUpLoadImage and set to null by resetExecutorService; postUploadImage
     * treats null as "stop".
     */
    private ExecutorService mExecutorService;
    private String mTopicTitle;
    private String mTopicContent;
    public NewTopicPresenterImpl(Context context,INewTopicView newTopicView,String fid,String accessToken,Handler mhandler){
        mNewTopicView = newTopicView;
        mContext = context;
        // The presenter passes itself as both listener arguments, so category and publish results
        // come back to the callbacks below.
        mNewTopicInteractor = new NewTopicInteractorImpl(context,this,this);
        mFid = fid;
        mAccessToken = accessToken;
        this.mhandler = mhandler;
    }

    /**
     * Stores the topic fields that the last upload callback needs to publish, sets upload timeouts
     * for the network type, then starts the first batch of uploads. imgList must have at least
     * imgSize entries, because keys 0..imgSize-1 are read from it.
     */
    @Override
    public void startUpLoadImage(List<String> imgList, int imgSize, String typeID, String topicTitle, String topicContent) {
        mImgList = imgList;
        mImgSize = imgSize;
        mTypeId = typeID;
        mTopicTitle = topicTitle;
        mTopicContent = topicContent;
        // network type 2 gets the longer timeouts
        if (NetworkStatusManager.getInstance().getNetworkType() == NetworkStatusManager.NETWORK_2G) {
            ImageUploadHelper.client.setConnectTimeout(TIMEOUT_2G);
            ImageUploadHelper.client.setWriteTimeout(TIMEOUT_2G);
            ImageUploadHelper.client.setReadTimeout(TIMEOUT_2G);
        } else {
            ImageUploadHelper.client.setConnectTimeout(TIMEOUT_WIFI);
            ImageUploadHelper.client.setWriteTimeout(TIMEOUT_WIFI);
            ImageUploadHelper.client.setReadTimeout(TIMEOUT_WIFI);
        }
        // Only the first entry is checked. An empty list makes get(0) throw
        // IndexOutOfBoundsException.
        if(mImgList.get(0)!=null){
            // An existing pool is reused, so a second call before a reset adds its uploads to the
            // same pool.
            if(mExecutorService == null )
            mExecutorService = Executors.newFixedThreadPool(THREAD_MAX_COUNT);
            mFormatImgMap.clear();
            List<Object> iteratedKey = new ArrayList<Object>();
            mNewTopicView.showOrHideLoadingDialog(true);
            mImgMap.clear();
            //初始化map
            for(int i=0;i<mImgSize;i++){
                mImgMap.put(i,mImgList.get(i));
            }
            //从map中取出前5个
            int position = 0 ;
            Iterator iter = mImgMap.entrySet().iterator();
            // Submits at most THREAD_MAX_COUNT entries. For example, with 7 images, 5 are
            // submitted here and 2 stay in mImgMap for the callbacks to pick up.
            while(iter.hasNext() && position <THREAD_MAX_COUNT ){
                Map.Entry entry = (Map.Entry) iter.next();
                Object key = entry.getKey();
                Object val = entry.getValue();
                position++;
                iteratedKey.add(key);
                postUploadImage("https://api.forum.example/image/upload", (String) val, (int) key);
            }
            // The submitted keys are removed only after the loop, because removing from a HashMap
            // while its entry iterator is open would throw ConcurrentModificationException.
            for(int j=0;j<iteratedKey.size();j++){
                //上传前删除掉
                mImgMap.remove(iteratedKey.get(j));
            }
        }
    }

    @Override
    public void onUploadContent(String apiUrl, String token, String fid, String typeId, String title, String content, String model) {
        // Hands the final topic to the interactor; the result comes back through the
        // OnPostPublishListener methods.
        mNewTopicInteractor.publishNewTopicContent(apiUrl,token,fid,typeId,title,content,model);
    }

    /**
     * Called on a pool thread for each image. It uploads directly when online and logged in;
     * otherwise it either asks the user to log in first or cancels the whole batch.
     */
    @Override
    public void onUploadImage(String apiUrl, final String imgPath, final UploadCallback callback) {
        LogUtils.d("onUploadImage....");
        // With no connection, the batch is abandoned: the dialog is hidden, the pool is stopped
        // and the network settings dialog is shown.
        if(NetWorkUtil.isNetworkConnected(mContext)){
            if(AccountUtil.CheckUserLoginOrNot(mContext)){
                LogUtils.d("onUploadImage-->publishNewTopicImage");
                mNewTopicInteractor.publishNewTopicImage(apiUrl, imgPath, AppConfig.getAccessToken(mContext), callback);
            }else{
                // The stored account is logged out before the login flow starts. After a
                // successful login the same upload is retried with the new token.
                mhandler.post(new Runnable() {
                    @Override
                    public void run() {
                AccountUtil.UserLogout(mContext);
                AccountUtil.login((Activity) mContext, new onLoginListener() {
                    @Override
                    public void onLoginSuccessed(Author author) {
                        LogUtils.d("onUploadImage-->publishNewTopicImage");
                        mNewTopicInteractor.publishNewTopicImage(apiUrl, imgPath, AppConfig.getAccessToken(mContext), callback);
                    }

                    @Override
                    public void onLoginFailed(String error_message) {
                        // A failed login cancels the whole batch, not just this image. A "cancel"
                        // or empty message shows no notice.
                        mNewTopicView.showOrHideLoadingDialog(false);
                        resetExecutorService();
                        mImagePath = null;
                        if (! TextUtils.isEmpty(error_message) && ! error_message.equals("cancel"))
                            Utils.showNoticeDialog(mContext, error_message);
                    }

                    @Override
                    public void onGetCodeSuccessed() {

                    }
                });
                    }
                });
            }
        }else{
            mhandler.post(new Runnable() {
                @Override
                public void run() {
                    mNewTopicView.showOrHideLoadingDialog(false);
                    resetExecutorService();
                    mImagePath = null;
                    NetworkSettingDialog dialog = new NetworkSettingDialog(mContext);
                    dialog.show();
                }
            });
        }

    }
    /**
     * Asks the interactor for the forum's categories and shows the loading view. The delayed task
     * shows it again after 500 ms only if no category result has arrived by then.
     */
    @Override
    public void onGetPostCategory(String url, String fid, String accessToken) {
        mNewTopicInteractor.getPostCategory(url, fid, accessToken);
        //dialogloading 展现
        mNewTopicView.showLoadingView();
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(shouldShowLoadingView){
                    mNewTopicView.showLoadingView();
                }
            }
        }, 500);
    }
    @Override
    public void onGetCategorySuccessed(List<PostGategory> gategorys) {
        //dialogloading 销毁
        shouldShowLoadingView =false;
        mNewTopicView.hideLoadingView();
        mNewTopicView.initPostGategory(gategorys);
    }

    @Override
    public void onGetCategoryFailed(String error_message,int errorcode) {
        //dialog 销毁
        shouldShowLoadingView =false;
        mNewTopicView.hideLoadingView();
        // For token errors, a successful re-login fetches the categories again with the new token.
        // Any other code is passed to the view as a failure message.
        if(errorcode == ApiClient.ErrCode.PARAMS_TOKEN_ERROR || errorcode == ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE){//token过期,重登
            TokenErrorDialog.show((Activity) mContext, new onLoginListener() {
                @Override
                public void onLoginSuccessed(Author author) {
                    mNewTopicInteractor.getPostCategory("https://api.forum.example/forum/getCategoryList", mFid, AppConfig.getAccessToken(mContext));
                }

                @Override
                public void onLoginFailed(String error_message) {
                }

                @Override
                public void onGetCodeSuccessed() {

                }
            }, true);
        }else{
            mNewTopicView.onGetCategoryFail(error_message);
        }

    }

    @Override
    public void onPostPublishSuccessed(String topicId, String addGold) {
        // A positive gold amount is added to the success text. For example, "5" shows the
        // post_success_add_gold string followed by 5, while "0" or an empty string shows none. A
        // non-numeric value makes Integer.valueOf throw NumberFormatException.
        if(! TextUtils.isEmpty(addGold)){
            if(Integer.valueOf(addGold) > 0){
                mNewTopicView.onPublishPostSuccess(topicId, mContext.getString(R.string.post_success_add_gold) + addGold);
                resetExecutorService();
            }else{
                mNewTopicView.onPublishPostSuccess(topicId, null); //不显示刷新金币
                resetExecutorService();
            }
        }else{
            mNewTopicView.onPublishPostSuccess(topicId, null); //不显示刷新金币
            resetExecutorService();
        }
    }

    @Override
    public void onPostPublishSuccessedButIllegal(String topicId, String message) {
        // The app's own message for PUBLISH_POST_CONTENT_BAD wins over the server message whenever
        // it is non-empty.
        if(!TextUtils.isEmpty(ApiClient.ErrorMsg.getMsg(ApiClient.ErrCode.PUBLISH_POST_CONTENT_BAD))){
            mNewTopicView.onPostPublishSuccessedButIllegal(topicId, ApiClient.ErrorMsg.getMsg(ApiClient.ErrCode.PUBLISH_POST_CONTENT_BAD));
        }else{
            mNewTopicView.onPostPublishSuccessedButIllegal(topicId, message);
        }
        resetExecutorService();
    }

    @Override
    public void onPostPublishFailed(int errorcode, String error_message) {
        // For token errors, the view gets a null message and the re-login dialog callbacks do
        // nothing, so the topic is not published again after logging in.
        if(errorcode == ApiClient.ErrCode.PARAMS_TOKEN_ERROR || errorcode == ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE){//token过期,重登
            mNewTopicView.onPublishPostFail(null);
            resetExecutorService();
            TokenErrorDialog.show((Activity) mContext, new onLoginListener() {
                @Override
                public void onLoginSuccessed(Author author) {

                }

                @Override
                public void onLoginFailed(String error_message) {

                }

                @Override
                public void onGetCodeSuccessed() {
                }
            },true);
        }else if (errorcode == ApiClient.ErrCode.USER_FORUM_NOT_PUBLISH_PERMISSION
                || errorcode == ApiClient.ErrCode.USER_FORUM_COMMENT_PERMISSION
                || errorcode == ApiClient.ErrCode.USERGROUP_NOT_PERMISSION
                || errorcode == ApiClient.ErrCode.PUBLISH_COMMENT_DATE_LIMIT
                || errorcode == ApiClient.ErrCode.PUBLISH_POST_NUMBER_LIMIT
                || errorcode == ApiClient.ErrCode.PUBLISH_CONTENT_BAD
                || errorcode == ApiClient.ErrCode.PUBLISH_TITLE_BAR
                || errorcode == ApiClient.ErrCode.UPLOAD_IMAGE_LIMIT
                || errorcode == ApiClient.ErrCode.POST_TITLE_NOT_NULL
        ){
            // The listed permission and limit codes get the same handling as any other code: the
            // server message is shown and the pool is stopped.
            mNewTopicView.onPublishPostFail(error_message);
            resetExecutorService();
        } else{
            mNewTopicView.onPublishPostFail(error_message);
            resetExecutorService();
        }
    }

    @Override
    public void onSuccessed(String msg) {
        //no thing to do , callback here
    }

    @Override
    public void onFailed(String erro_message) {
        //no thing to do , callback here
    }

    /**
     * Releases the interactor and stops any uploads still running or queued.
     */
    @Override
    public void onDestory() {
        mNewTopicInteractor.onDestory();
        resetExecutorService();
    }


    /**
     * Queues one image upload; position is its index in the original list and becomes the key of
     * its result.
     */
    public void postUploadImage(String apiUrl, final String imgPath, final int position) {
        // Once resetExecutorService has run, this returns without doing anything. That is how a
        // failure cancels uploads that other callbacks would otherwise chain.
        if (mExecutorService == null) return;
        if (mExecutorService.isShutdown()) return;
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                onUploadImage(apiUrl, imgPath, new UploadCallback() {
                    @Override
                    public void onSuccessed(String json) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // optInt returns 0 when "code" is missing, so that case takes the
                            // failure branch.
                            int code = jsonObject.optInt("code");
                            String msg = jsonObject.optString("message");
                            if (code == 200) {
                                JSONObject data = jsonObject.optJSONObject("data");
                                mFormatImgMap.put(position, String.format("[img]%s[/img]", data.optString("image_url")));
                                // Each finished upload submits exactly one pending entry, which
                                // keeps at most five uploads in flight. When nothing is pending,
                                // nothing is submitted.
                                synchronized (mImgMap) {
                                    //每次上传完成一张更新map
                                    if (!mImgMap.isEmpty()) {
                                        Iterator iter = mImgMap.entrySet().iterator();
                                        if (iter.hasNext()) {
                                            Map.Entry entry = (Map.Entry) iter.next();
                                            Object key = entry.getKey();
                                            Object val = entry.getValue();
                                            mImgMap.remove(key);
                                            postUploadImage("https://api.forum.example/image/upload", (String) val, (int) key);
                                        }
                                    }
                                }
                                LogUtils.d("mFormatImgMap.size() = " + mFormatImgMap.size());
                                LogUtils.d("mImgSize = " + mImgSize);
                                // When the last result arrives, tags are joined by index 0..n-1.
                                // For example, 3 images give
                                // "[img]a[/img][img]b[/img][img]c[/img]", which is appended after
                                // the topic text.
                                if (mFormatImgMap.size() == mImgSize) {
                                    for (int i = 0; i < mFormatImgMap.size(); i++) {
                                        if(mImagePath == null)
                                        {
                                            mImagePath = (String) mFormatImgMap.get(i);
                                        }else{
                                            mImagePath += (String) mFormatImgMap.get(i);
                                        }
                                    }
                                    // The device model string is sent with the thread;
                                    // mAccessToken here is the constructor token, not the one
                                    // re-read for uploads.
                                    onUploadContent("https://api.forum.example/thread/create", mAccessToken, mFid, mTypeId, mTopicTitle, mTopicContent + mImagePath, Utils.getModel().trim());
                                    mImagePath = null;
                                }
                            } else {
                                // A single rejected image stops the pool, which cancels the other
                                // uploads and prevents the publish.
                                mNewTopicView.showOrHideLoadingDialog(false);
                                resetExecutorService();
                                mImagePath = null;
                                //当线程池某个上传失败时，取消所有其他发帖请求
                                if(code == ApiClient.ErrCode.PARAMS_TOKEN_ERROR || code == ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE){
                                    TokenErrorDialog.show((Activity) mContext, new onLoginListener() {
                                        @Override
                                        public void onLoginSuccessed(Author author) {

                                        }

                                        @Override
                                        public void onLoginFailed(String error_message) {

                                        }

                                        @Override
                                        public void onGetCodeSuccessed() {

                                        }
                                    }, true);
                                }else {
                                    // Only UPLOAD_IMAGE_LIMIT shows the server's own message;
                                    // every other code uses an app string.
                                    if(code == ApiClient.ErrCode.UPLOAD_IMAGE_LIMIT){
                                        mNewTopicView.onPublishPostFail(msg);
                                    }else if(code == ApiClient.ErrCode.IMAGE_MOVING_ERROR){
                                        mNewTopicView.onPublishPostFail(mContext.getResources().getString(R.string.image_upload_error));
                                    }else{
                                        mNewTopicView.onPublishPostFail(mContext.getResources().getString(R.string.image_upload_fail));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A response that is not valid JSON is treated like a failed upload.
                            mNewTopicView.showOrHideLoadingDialog(false);
                            mNewTopicView.onPublishPostFail(mContext.getResources().getString(R.string.image_upload_fail));
                            mImagePath = null;
                            resetExecutorService();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(String error_msg) {
                        mNewTopicView.showOrHideLoadingDialog(false);
                        // The notice uses a 1-based image number. For example, position 2 is shown
                        // as picture 3.
                        if (error_msg.equals("invaild_bitmap")) {
                            String msg = String.format(mContext.getString(R.string.topic_picture_error), (position + 1));
                            Utils.showNoticeDialog(mContext, msg);
                        } else {
                            mNewTopicView.onPublishPostFail(mContext.getResources().getString(R.string.image_upload_fail));
                        }
                        mImagePath = null;
                        resetExecutorService();
                    }
                    @Override
                    public void onProgress(long current, long total) {
                    }
                });
            }
        });
    }

    /**
     * shutdownNow interrupts running uploads and drops queued ones. Setting the field to null
     * makes the next startUpLoadImage build a new pool and makes postUploadImage return early
     * until then.
     */
    void resetExecutorService() {
        if (mExecutorService == null) {
            return;
        }
        mExecutorService.shutdownNow();
        mExecutorService = null;
    }


}
