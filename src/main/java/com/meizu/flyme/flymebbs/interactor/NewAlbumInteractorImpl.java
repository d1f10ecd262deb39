/*
 * Publishes a photo album and fetches recommended tags through its own Volley queue, and uploads
 * single images through a separate upload client. Results go to an OnNewAlbumListener or to the
 * UploadCallback that the caller passes in. Publishing sends only the width, height and image URL
 * already held by each ImageInfo, never image data. All Volley requests carry the same tag, so
 * onDestory can cancel them before stopping the queue. After onDestory the queue field is null, so
 * neither publishNewAlbum nor getTags may be called again.
 */
package com.meizu.flyme.flymebbs.interactor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.b.a.callback.UploadCallback;
import com.b.a.handler.ImageResponseHandler;
import com.b.a.handler.ImageUploadHelper;
import com.loopj.android.http.RequestParams;
import com.meizu.flyme.flymebbs.bean.ImageInfo;
import com.meizu.flyme.flymebbs.bean.SearchLabelInfoList;
import com.meizu.flyme.flymebbs.interfaces.OnNewAlbumListener;
import com.meizu.flyme.flymebbs.utils.AsyncHandler;
import com.meizu.flyme.flymebbs.utils.FlymeStringRequest;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.view.INewAlbumView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewAlbumInteractorImpl implements NewAlbumInteractor {
    private static final String TAG = "NewAlbumInteractorImpl";
    /**
     * uploadImage passes this message to UploadCallback.onFailed when it receives a null bitmap.
     */
    public static final String INVAILD_BITMAP = "invaild_bitmap";
    INewAlbumView mNewAlbumView;
    Context mContext;
    /**
     * The constructor creates this queue for each instance, unlike the shared application queue
     * used for reply lists, and onDestory stops it.
     */
    RequestQueue mRequestQueue;
    OnNewAlbumListener mOnNewAlbumListener;

    public NewAlbumInteractorImpl(Context context, INewAlbumView newAlbumView, OnNewAlbumListener onNewAlbumListener) {
        mContext = context;
        mNewAlbumView = newAlbumView;
        mRequestQueue = Volley.newRequestQueue(mContext);
        mOnNewAlbumListener = onNewAlbumListener;
    }

    /**
     * Builds the photo and tag arrays once and reuses the same strings as POST form fields and in
     * the success callback. Tag ids are parsed as longs, so ["12","7"] is sent as [12,7] rather
     * than as strings.
     */
    @Override
    public void publishNewAlbum(final List<ImageInfo> photos, final List<String> tagIds,
                                final String description, final String accessToken){
        final JSONArray netImageJsonArray = new JSONArray();
        final JSONArray tagsJsonArray = new JSONArray();
        try {
            JSONObject netImageInfo;
            for (ImageInfo photo: photos) {
                netImageInfo = new JSONObject();
                netImageInfo.putOpt("width", photo.getWidth());
                netImageInfo.putOpt("height", photo.getHeight());
                netImageInfo.putOpt("image_url", photo.getImage_url());
                netImageJsonArray.put(netImageInfo);
            }
            //Tag转JSONArray
            for(String tagid : tagIds){
                tagsJsonArray.put(Long.parseLong(tagid));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FlymeStringRequest alumRequest = new FlymeStringRequest(
                Request.Method.POST,
                "https://forumapi.example/album/create",
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.d("publishNewTopicContent onResponse: " + response);
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // optInt returns 0 when "code" is missing, so such a body takes the
                        // failure branch with code 0.
                        int errorCode = jsonObject.optInt("code");
                        String errorMessage = jsonObject.optString("message");
                        if (errorCode == 200) {
                            // On code 200, the album id and added credits come from the "data"
                            // object, and optString gives an empty string for an absent key.
                            String albumId = jsonObject.optJSONObject("data")
                                    .optString("album_id");
                            String credits = jsonObject.optJSONObject("data")
                                    .optString("added_credits");
                            mOnNewAlbumListener.onPublishNewAlbumSuccessed(albumId,
                                    tagsJsonArray.toString(), netImageJsonArray.toString(),
                                    description, credits);
                        } else {
                            mOnNewAlbumListener.onPublishNewAlbumFailed(errorCode, errorMessage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mOnNewAlbumListener.onPublishNewAlbumFailed(-1, null);
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.d("getCategory  onErrorResponse: " + error.getMessage());
                if (mOnNewAlbumListener != null)
                    mOnNewAlbumListener.onPublishNewAlbumFailed(-1, null);
            }
        }){
            // Volley calls getParams to build the form-encoded POST body, so these four fields
            // make up the whole payload.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("access_token", accessToken);
                params.put("photos", netImageJsonArray.toString());
                params.put("tag_ids", tagsJsonArray.toString());
                params.put("description", description);
                return params;
            }
        };
        alumRequest.setTag(TAG);
        mRequestQueue.add(alumRequest);
    }

    /**
     * Compresses the bitmap to JPEG at quality 50 in memory and sends the bytes as the "pic"
     * stream, together with the token and the type "photo". postId is passed as the first argument
     * of upload, and the ImageResponseHandler is built with the main Looper and the callback.
     */
    @Override
    public void uploadImage(String postId, Bitmap bm, String accessToken, final UploadCallback callback) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (bm != null) {
            bm.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            RequestParams params = new RequestParams();
            params.put("access_token", accessToken);
            params.put("pic", new ByteArrayInputStream(baos.toByteArray()));
            params.put("type", "photo");
            ImageResponseHandler responseHandler = new ImageResponseHandler(
                    Looper.getMainLooper(), callback);
            ImageUploadHelper.client.upload(postId, params, responseHandler);
        } else {
            // A null bitmap is also reported asynchronously: the failure is posted to the UI
            // handler instead of being called on the caller's stack.
            AsyncHandler.getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailed(INVAILD_BITMAP);
                }
            });
        }
    }

    /**
     * Requests recommended tags with a POST that has no form fields. On code 200 the body is
     * parsed by SearchLabelInfoList and its mSearchLabelList is handed on; other codes and
     * unparseable bodies fail in the same way as in publishNewAlbum.
     */
    @Override
    public void getTags() {
        FlymeStringRequest newTopicRequest = new FlymeStringRequest(
                Request.Method.POST,
                "https://forumapi.example/tag/recommendedTags",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.d("publishNewTopicContent onResponse: " + response);
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int errorCode = jsonObject.optInt("code");
                                String errorMessage = jsonObject.optString("message");
                                if (errorCode == 200) {
                                    SearchLabelInfoList searchLabelInfoList = new SearchLabelInfoList();
                                    searchLabelInfoList.parse(jsonObject);
                                    mOnNewAlbumListener.onGetTagsSuccessed(searchLabelInfoList.mSearchLabelList);
                                } else
                                    mOnNewAlbumListener.onGetTagsFailed(errorCode, errorMessage);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mOnNewAlbumListener.onGetTagsFailed(-1, null);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.d("getCategory  onErrorResponse: " + error.getMessage());
                if (mOnNewAlbumListener != null)
                    mOnNewAlbumListener.onGetTagsFailed(-1, null);
            }
        });
        newTopicRequest.setTag(TAG);
        mRequestQueue.add(newTopicRequest);
    }

    /**
     * Cancelling by TAG first drops the queued requests, and stop then halts the queue's
     * dispatchers. The queue is nulled afterwards, so this must be the last call made on the
     * instance.
     */
    @Override
    public void onDestory() {
        mRequestQueue.cancelAll(TAG);
        mRequestQueue.stop();
        mContext = null;
        mRequestQueue = null;
    }
}
