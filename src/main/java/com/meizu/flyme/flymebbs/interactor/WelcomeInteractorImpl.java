/*
 * Keeps a welcome-screen advertisement in step with the server and loads it for display. syncImage
 * schedules a nested runnable that, ten seconds later and only with a network connection, asks the
 * server for the current image and link URLs and stores them in the "AdvertisementInfo"
 * preferences. New pairs are stored only after their image downloads. loadImage downloads the
 * stored image for the listener. The two request codes keep the paths apart: the outer class
 * reacts only to REQUEST_CODE_LOAD and the runnable only to REQUEST_CODE_DOWNLOAD, each as its own
 * OnDownloadCallback.
 */
package com.meizu.flyme.flymebbs.interactor;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meizu.flyme.flymebbs.core.FlymebbsApplication;
import com.meizu.flyme.flymebbs.interfaces.OnDownloadCallback;
import com.meizu.flyme.flymebbs.interfaces.OnImageLoadedListener;
import com.meizu.flyme.flymebbs.utils.AsyncHandler;
import com.meizu.flyme.flymebbs.utils.DownloadTask;
import com.meizu.flyme.flymebbs.utils.FlymeStringRequest;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.gslb.util.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeInteractorImpl implements WelcomeInteractor , OnDownloadCallback {
    /**
     * Passed to DownloadTask and handed back in the callbacks; each callback switch ignores codes
     * it does not own, so a load result never updates preferences and a background download never
     * reaches the listener.
     */
    private static final int REQUEST_CODE_LOAD = 1;  //加载图片的标记
    private static final int REQUEST_CODE_DOWNLOAD = 0; //下载图片的标记
    private static String TAG = WelcomeInteractorImpl.class.getSimpleName();

    private OnImageLoadedListener mOnImageLoadedListener;

    public WelcomeInteractorImpl(OnImageLoadedListener onImageLoadedListener){
        mOnImageLoadedListener = onImageLoadedListener;
    }
    /**
     * 同步图片地址，然后去下载图片
     */
    @Override
    public void syncImage( ) {
        UpdateAdvertisementInfoRunnable loadRunnable= new UpdateAdvertisementInfoRunnable();
        // The refresh is delayed by ten seconds on the shared AsyncHandler handler and returns at
        // once, so what is shown now comes from preferences written by an earlier sync.
        AsyncHandler.getHandler().postDelayed(loadRunnable, 10*1000);
    }

    /**
     * 加载图片
     */
    @Override
    public void loadImage(String image_url) {
        Log.d("imagetest",TAG + " loadImage image_url:" +image_url);
        if (!TextUtils.isEmpty(image_url)) {
            // The link URL comes from preferences and not from the caller, so the shown image is
            // paired with whatever link was stored most recently; an empty URL fails at once
            // without starting a task.
            DownloadTask downloadTask = new DownloadTask(image_url ,getAdvertisementLinkUrl(), this, REQUEST_CODE_LOAD);
            downloadTask.execute();
        } else {
            mOnImageLoadedListener.onImageLoadFailure();
        }
    }

   // 获取广告跳转的链接
   @Override
    public String getAdvertisementLinkUrl() {
        SharedPreferences sp= FlymebbsApplication.getContext().getSharedPreferences("AdvertisementInfo",
                Context.MODE_PRIVATE);
        // Returns null when nothing has been stored yet, as on first launch before any successful
        // sync.
        return sp.getString("link_url",null);
    }
//获取广告的图片地址
    @Override
    public String getAdvertisementImageUrl() {
        SharedPreferences sp = FlymebbsApplication.getContext().getSharedPreferences("AdvertisementInfo",
                Context.MODE_PRIVATE);
        return sp.getString("image_url",null);
    }
// 图片下载成功回调
    @Override
    public void onDownloadSuccess(Bitmap bitmap, String image_url, String link_url, int id) {
        Log.d("imagetest",TAG + " onDownloadSuccess image_url:" + image_url +" link_url:" +link_url);
        // Only REQUEST_CODE_LOAD is handled; a finished download with a null bitmap is reported as
        // a failure.
        switch (id) {
            case REQUEST_CODE_LOAD:
                if (bitmap == null) {
                    mOnImageLoadedListener.onImageLoadFailure();
                } else {
                    if (mOnImageLoadedListener != null)
                        mOnImageLoadedListener.onImageLoadSuccess(bitmap);
                }
                break;

        }
    }

    // 图片下载失败回调
    @Override
    public void onDownloadFailure(int id) {
        Log.d("imagetest",TAG + " onDownloadFailure requestCode:" + id );
        switch (id) {
            case REQUEST_CODE_LOAD:
                if (mOnImageLoadedListener != null) {
                    mOnImageLoadedListener.onImageLoadFailure();
                    LogUtils.d(TAG,"Advertisement_info"+"  load " +" --- failure");
                }
                break;
        }
    }

    /**
     * Static, so it keeps no reference to the outer instance or its listener; it therefore repeats
     * the preference readers and acts as its own download callback.
     */
    private static class UpdateAdvertisementInfoRunnable implements OnDownloadCallback, Runnable {
        @Override
        public void run() {
            // 若是有网络就请求是不是有新的图片
            if (NetworkUtil.isNetworkAvailable(FlymebbsApplication.getContext())) {
                // Network availability is checked when the runnable fires, ten seconds after
                // scheduling, not when syncImage was called.
                updateAdvertisementInfo();
            }
        }

        public  void updateAdvertisementInfo(){
            Request<String> request = new FlymeStringRequest(Request.Method.POST, "https://forumapi.example/advertisement/index", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // A null body leaves the stored advertisement unchanged.
                    if (response == null) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // optInt gives 0 when "code" is missing, so such a reply takes the non-200
                        // branch and nothing is stored.
                        int code = jsonObject.optInt("code");
                        String message = jsonObject.optString("message");
                        if (code == 200) {
                            JSONObject json = jsonObject.optJSONObject("data");
                            if (json == null) {
                                return;
                            }
                            String imageUrl = json.optString("image_url");
                            String linkUrl = json.optString("link_url");
                            Log.d("imagetest",TAG + " updateAdvertisementInfo onResponse image_url:" + imageUrl);
                            Log.d("imagetest",TAG + " updateAdvertisementInfo onResponse link_url:" +linkUrl);
                            Log.d("imagetest",TAG + " updateAdvertisementInfo onResponse getAdvertisementImageUrl():" +getAdvertisementImageUrl());
                            // With "a.jpg" stored and "b.jpg" returned, the new image is
                            // downloaded and both URLs are saved only if that works, so a failed
                            // download is tried again on the next sync. With "a.jpg" returned and
                            // only the link changed, the new link is saved at once without a
                            // download. If both match, nothing happens.
                            if (!TextUtils.isEmpty(imageUrl) && !imageUrl.equals(getAdvertisementImageUrl())) {
                                downloadAdvertisementImage(linkUrl ,imageUrl);
                            } else if (!TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(linkUrl) && !linkUrl.equals(getAdvertisementLinkUrl())){
                                setAdvertisementInfo(imageUrl ,linkUrl);
                            }
                        } else {
                            LogUtils.d(TAG,"Advertisement_index"+"  onErrorResponse");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtils.d(TAG,"Advertisement_index"+"  onErrorParseResponse");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LogUtils.d("Advertisement_index"+"  onErrorResponse: " + volleyError.getMessage());
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // An empty map means the POST carries no form fields.
                    return new HashMap<String, String>();
                }
            };
            // The tag lets Volley's cancelAll(TAG) on the shared queue drop this request.
            request.setTag(TAG);
            FlymebbsApplication.getHttpRequestQueue().add(request);
        }

        public void downloadAdvertisementImage(String link_url ,String image_url) {
            // Both URLs must be present, so a reply with a new image but an empty link is never
            // downloaded or stored.
            if (!TextUtils.isEmpty(image_url) && !TextUtils.isEmpty(link_url)) {
                DownloadTask downloadTask = new DownloadTask(image_url ,link_url, this, REQUEST_CODE_DOWNLOAD);
                downloadTask.execute();
            }
        }
        public  String getAdvertisementLinkUrl() {
            SharedPreferences sp= FlymebbsApplication.getContext().getSharedPreferences("AdvertisementInfo",
                    Context.MODE_PRIVATE);
            return sp.getString("link_url",null);
        }

        public  String getAdvertisementImageUrl()
        {
            SharedPreferences sp = FlymebbsApplication.getContext().getSharedPreferences("AdvertisementInfo",
                    Context.MODE_PRIVATE);
            return sp.getString("image_url",null);
        }

        public  void setAdvertisementInfo(String image_url,String link_url)
        {
            SharedPreferences.Editor editor = FlymebbsApplication.getContext().getSharedPreferences("AdvertisementInfo",
                    Context.MODE_PRIVATE).edit();
            editor.putString("image_url", image_url);
            editor.putString("link_url", link_url);
            // apply writes asynchronously, and the next call to getAdvertisementImageUrl already
            // sees the new values in memory.
            editor.apply();
        }

        @Override
        public void onDownloadSuccess(Bitmap bitmap, String image_url, String link_url, int id) {
            // Storing only after a non-null bitmap keeps the saved URLs pointing at an image that
            // downloaded at least once.
            switch (id) {
                case REQUEST_CODE_DOWNLOAD:
                    if (bitmap != null) {
                        setAdvertisementInfo(image_url ,link_url);
                    }
                    break;
            }
        }
        @Override
        public void onDownloadFailure(int id) {
            // A failed background download is only logged; the old stored URLs stay in place.
            switch (id){
                case REQUEST_CODE_DOWNLOAD:
                    LogUtils.d(TAG,"Advertisement_imgage"+" "+" download" +" failure");
                    break;
            }
        }
    }
}
