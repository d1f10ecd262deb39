/*
 * Publishes a photo album. Publishing sets upload timeouts from the network type, then uploads the
 * chosen local images one at a time. Each image is decoded within 2560x1920 and sent with the
 * current access token. Every successful upload adds its parsed server info to mNetImageList, and
 * the last one triggers the album publish with tags and description. Failures at any step hide the
 * loading dialog and report to the view, and the remaining images are not uploaded. Tag and
 * publish results return from the interactor through the OnNewAlbumListener methods.
 */
package com.meizu.flyme.flymebbs.presenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;

import com.b.a.callback.UploadCallback;
import com.b.a.handler.ImageUploadHelper;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.bean.Author;
import com.meizu.flyme.flymebbs.bean.ImageInfo;
import com.meizu.flyme.flymebbs.bean.SearchLabelInfo;
import com.meizu.flyme.flymebbs.core.ApiClient;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.interactor.NewAlbumInteractor;
import com.meizu.flyme.flymebbs.interactor.NewAlbumInteractorImpl;
import com.meizu.flyme.flymebbs.interfaces.OnNewAlbumListener;
import com.meizu.flyme.flymebbs.interfaces.onLoginListener;
import com.meizu.flyme.flymebbs.receiver.NetworkStatusManager;
import com.meizu.flyme.flymebbs.utils.AccountUtil;
import com.meizu.flyme.flymebbs.utils.LocalBitmapLoader;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.view.INewAlbumView;
import com.meizu.flyme.flymebbs.widget.NetworkSettingDialog;
import com.meizu.flyme.flymebbs.widget.TokenErrorDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewAlbumPresenterImpl implements OnNewAlbumListener, NewAlbumPresenter {

    NewAlbumInteractor mNewAlbumInteractor;
    INewAlbumView mNewAlbumView;
    Context mContext;
    /**
     * Collects server-side image info across asynchronous upload callbacks, in upload order.
     * Cleared at the start of each publishNewAlbum.
     */
    private List<ImageInfo> mNetImageList = new ArrayList<ImageInfo>();
    /**
     * 60,000 ms on 2G and 30,000 ms (TIMEOUT_WIFI) on any other network type.
     */
    private static final int TIMEOUT_2G = 60*1000;
    private static final int TIMEOUT_WIFI = 30*1000;
    public NewAlbumPresenterImpl(INewAlbumView newAlbumView,Context context){
        mNewAlbumInteractor = new NewAlbumInteractorImpl(context,newAlbumView,this);
        mNewAlbumView = newAlbumView;
        mContext= context;
    }
    @Override
    public void getTags() {
        mNewAlbumInteractor.getTags();
    }

    @Override
    public void onGetTagsSuccessed(List<SearchLabelInfo> list) {
        mNewAlbumView.onTagsGetSuccessed(list);
    }

    @Override
    public void onGetTagsFailed(int errorCode,String errorMsg) {

    }

    @Override
    public void publishNewAlbum(List<String> smallImgList, List<String> albumTagList, String albumDescription) {

        int networkType = NetworkStatusManager.getInstance().getNetworkType();
        // network type 2 is the slow (2G) connection
        if(networkType == NetworkStatusManager.NETWORK_2G){
            // The timeouts are set on the static ImageUploadHelper.client, before the first upload
            // of this album starts.
            ImageUploadHelper.client.setConnectTimeout(TIMEOUT_2G);
            ImageUploadHelper.client.setWriteTimeout(TIMEOUT_2G);
            ImageUploadHelper.client.setReadTimeout(TIMEOUT_2G);
        }
        else{
            ImageUploadHelper.client.setConnectTimeout(TIMEOUT_WIFI);
            ImageUploadHelper.client.setWriteTimeout(TIMEOUT_WIFI);
            ImageUploadHelper.client.setReadTimeout(TIMEOUT_WIFI);
        }
        // Clearing runs before the empty check, so even a call with no images discards results
        // from an earlier attempt.
        mNetImageList.clear();
        // With no images, nothing is uploaded or published and the view gets no callback.
        if(smallImgList == null || smallImgList.size() == 0) return;
        String imgUploadUrl = "https://api.forum.example/image/upload";
        uploadImageOneByOneThenPublishNewAlbum(imgUploadUrl, smallImgList,albumTagList, albumDescription,0);
    }

    /**
     * Three branches. Online and logged in: decode within 2560x1920 and upload. Online but not
     * logged in: log out, start login, and do the same decode and upload on success. Offline: show
     * the network settings dialog.
     */
    public void onUploadImage(String url,final String loadPath, final UploadCallback listener){
        LogUtils.d("onUploadImage....");
        if(NetWorkUtil.isNetworkConnected(mContext)) {
            if(AccountUtil.CheckUserLoginOrNot(mContext)){
                LocalBitmapLoader.instance().reloadLocalImage(loadPath,
                        new Point(2560,1920),
                        new LocalBitmapLoader.LocalImageLoaderCallback() {
                    @Override
                    public void onImageLoaded(Bitmap result, String path) {
                        mNewAlbumInteractor.uploadImage(url, result,AppConfig.getAccessToken(mContext),listener);
                    }
                });
            }else {
                AccountUtil.UserLogout(mContext);
                // The cast needs mContext to be an Activity.
                AccountUtil.login((Activity) mContext, new onLoginListener() {
                    @Override
                    public void onLoginSuccessed(Author author) {
                        LocalBitmapLoader.instance().reloadLocalImage(loadPath,
                                new Point(2560,1920),
                                new LocalBitmapLoader.LocalImageLoaderCallback() {
                            @Override
                            public void onImageLoaded(Bitmap result, String path) {
                                mNewAlbumInteractor.uploadImage(url, result,AppConfig.getAccessToken(mContext),listener);
                            }
                        });
                    }

                    @Override
                    public void onLoginFailed(String failedReason) {
                        // A failure reason of "cancel", or an empty one, shows no dialog.
                        if(!TextUtils.isEmpty(failedReason)  && !failedReason.equals("cancel"))
                        Utils.showNoticeDialog(mContext, failedReason);
                    }

                    @Override
                    public void onGetCodeSuccessed() {

                    }
                });
            }
        }
        else {
            new NetworkSettingDialog(mContext).show();
        }
    }

    /**
     * Uploads index i and recurses on success. Example with 3 paths: index 0 succeeds and starts
     * 1, which succeeds and starts 2. When 2 succeeds, the call with 3 returns at once, and
     * because i equals size-1 the publish runs with all 3 image infos.
     */
    public void uploadImageOneByOneThenPublishNewAlbum(final String url, final List<String> list,final List<String> tagList, final String albumDescription, final int i ){
        if(list == null || list.size() == 0)return;

        if(i >= list.size())
            return;
        onUploadImage(url,list.get(i),new UploadCallback() {
            @Override
            public void onProgress(long byteUpload, long sumLen) {

            }

            @Override
            public void onSuccessed(String result) {
                int errorCode = 0;
                try {
                    JSONObject objectInfo = new JSONObject(result);
                    errorCode = objectInfo.optInt("code");
                    String errorMsg = objectInfo.optString("message");
                    // Only code 200 counts as success. Any other code goes to onPublishFailed with
                    // the server message and ends the chain.
                    if(errorCode == 200){
                        JSONObject imageObj = objectInfo.optJSONObject("data");
                        ImageInfo imageInfo = new ImageInfo();
                        imageInfo.parse(imageObj);
                        mNetImageList.add(imageInfo);
                        // The next upload starts before the last-index check. For the final image
                        // this call returns immediately, so the publish below still sees the
                        // complete list.
                        uploadImageOneByOneThenPublishNewAlbum(url,list,tagList,albumDescription,i+1);
                        if(list.size() -1 == i){
                            //here we upload the img content and tag.
                            mNewAlbumInteractor.publishNewAlbum(mNetImageList,tagList,albumDescription,AppConfig.getAccessToken(mContext));
                        }
                    }else{
                        onPublishFailed(errorCode,errorMsg);

                    }

                } catch (JSONException e) {
                    // If the response is not valid JSON, the JSONObject constructor throws before
                    // errorCode is read, so 0 is reported.
                    mNewAlbumView.showLoadingDialog(false);
                    mNewAlbumView.onPublishAlbumFail(errorCode,mContext.getResources().getString(R.string.image_upload_fail));
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(String errorMsg) {
                mNewAlbumView.showLoadingDialog(false);
                // For "invaild_bitmap" the notice uses the 1-based position of the failing image;
                // for example, i = 2 shows 3.
                if(errorMsg.equals("invaild_bitmap")){
                    String msg = String.format(mContext.getString(R.string.topic_picture_error),i+1);
                    Utils.showNoticeDialog(mContext,msg);
                }
                else
                mNewAlbumView.onPublishAlbumFail(0,mContext.getResources().getString(R.string.image_upload_fail));
            }
        });
    }

    /**
     * Handles a non-200 upload response. Token errors open the re-login dialog, where a failed
     * login reports the original code and message and a successful one does nothing more.
     * UPLOAD_IMAGE_LIMIT shows the server message; IMAGE_MOVING_ERROR and all other codes show
     * local strings.
     */
    void onPublishFailed(int errorCode,String errorMsg){
        mNewAlbumView.showLoadingDialog(false);
        if(errorCode == ApiClient.ErrCode.PARAMS_TOKEN_ERROR || errorCode == ApiClient.ErrCode.ACCESS_TOKEN_OVERDUE) {
            TokenErrorDialog.show((Activity) mContext, new onLoginListener() {
                        @Override
                        public void onLoginSuccessed(Author author) {

                        }

                        @Override
                        public void onLoginFailed(String failedReason) {
                            mNewAlbumView.onPublishAlbumFail(errorCode, errorMsg);

                        }

                        @Override
                        public void onGetCodeSuccessed() {

                        }

                    }, true);
        } else if (errorCode == ApiClient.ErrCode.UPLOAD_IMAGE_LIMIT) {
            mNewAlbumView.onPublishAlbumFail(errorCode,errorMsg);
        } else if(errorCode == ApiClient.ErrCode.IMAGE_MOVING_ERROR) {
            mNewAlbumView.onPublishAlbumFail(errorCode,mContext.getResources().getString(R.string.image_upload_error));
        } else {
            mNewAlbumView.onPublishAlbumFail(errorCode,mContext.getResources().getString(R.string.image_upload_fail));
        }
    }

    @Override
    public void onPublishNewAlbumSuccessed(String albumId, String tagIds, String photos, String description, String credits) {
        // Passes the publish result fields from the interactor to the view unchanged.
        mNewAlbumView.onPublishAlbumSuccess(albumId,tagIds, photos, description, credits);
    }

    @Override
    public void onPublishNewAlbumFailed(int errorCode,String errorMsg) {
        mNewAlbumView.onPublishAlbumFail(errorCode,errorMsg);
    }


    @Override
    public void onDestroy() {
        // Teardown only reaches the interactor; mNetImageList keeps its contents.
        mNewAlbumInteractor.onDestory();
    }
}
