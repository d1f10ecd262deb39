/*
 * Publishes a new forum topic, uploads its images and fetches the categories a topic can be filed
 * under, reporting results through the two listeners given to the constructor. Text posts and
 * category lookups are form-encoded POSTs on a Volley queue that this object creates for itself,
 * each tagged with TAG so onDestory can cancel them together. Image uploads go straight to
 * ImageUploadHelper, which reports through its own callback. A JSON reply counts as success only
 * when its code is 200.
 */
package com.meizu.flyme.flymebbs.interactor;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.b.a.callback.UploadCallback;
import com.b.a.handler.ImageUploadHelper;
import com.meizu.flyme.flymebbs.bean.PostCategoryList;
import com.meizu.flyme.flymebbs.bean.PostGategory;
import com.meizu.flyme.flymebbs.interfaces.OnGetCategoryCallback;
import com.meizu.flyme.flymebbs.interfaces.OnPostPublishListener;
import com.meizu.flyme.flymebbs.utils.FlymeStringRequest;
import com.meizu.flyme.flymebbs.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewTopicInteractorImpl implements NewTopicInteractor {
    private List<PostGategory> mPostCategoryList = new ArrayList<PostGategory>();
    private RequestQueue mRequestQueue;
    private OnGetCategoryCallback mOnGetCategoryCallback;
    private OnPostPublishListener mOnPostPublishListener;
    private static final String TAG = "NewTopicInteractorImpl";
    private Context mContext;
    public static final int TIMEOUT_2G = 30000;
    public static final int TIMEOUT_WIFI = 16000;

    public NewTopicInteractorImpl(Context context, OnGetCategoryCallback onGetCategoryCallback, OnPostPublishListener onPostPublishListener) {
        mOnGetCategoryCallback = onGetCategoryCallback;
        mOnPostPublishListener = onPostPublishListener;
        // A queue per instance means stop() in onDestory halts only this object's requests. The
        // context is also kept for the image uploader.
        mRequestQueue = Volley.newRequestQueue(context);
        mContext = context;
    }

    @Override
    public void publishNewTopicImage(String url, String path, String  authorization, UploadCallback uploadCallback) {
        LogUtils.d("----------M publishNewTopicImage--------------");
        LogUtils.d(TAG + "-->publishNewTopicImage");
        LogUtils.d(TAG + "-->url =" + url);
        LogUtils.d(TAG + "-->imagePath =" + path);
        // A non-empty token is logged as six asterisks and an empty or null one as an empty
        // string, so the log shows only whether a token was present.
        LogUtils.d(TAG + "-->accessToken =" + (TextUtils.isEmpty(authorization) ? "" : "******"));
        // The helper takes authorization before path, not the order this method receives them. The
        // outcome arrives through uploadCallback, not the publish listener.
        ImageUploadHelper.upload(url, authorization, path, uploadCallback,mContext);

    }

    @Override
    public void publishNewTopicContent(final String url,final String access_token, final String fid, final String type_id, final String subject, final String content,final String source) {
        // The listener below maps the JSON reply onto exactly one publish callback. When Volley
        // hands back a null string, no callback is made.
        Request<String> request = new FlymeStringRequest(Request.Method.POST, url, new
                Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.d("publishNewTopicContent onResponse: " + response);
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // optInt yields 0 for a missing or non-numeric code, so such a
                                // reply fails with code 0. optString makes an absent message an
                                // empty string.
                                int code = jsonObject.optInt("code");
                                String message = jsonObject.optString("message");
                                if (code == 200) {
                                    JSONObject jsonObjectData = jsonObject.optJSONObject("data");
                                    String tid = jsonObjectData.optString("tid");
                                    String ext = jsonObjectData.optString("extra_message");
                                    String checkPost = jsonObjectData.optString("added_credits");
                                    LogUtils.d("ext = " + ext);
                                    if (mOnPostPublishListener != null) {
                                        // A non-empty extra_message wins over credits. For
                                        // example, data {tid:"7", extra_message:"x",
                                        // added_credits:"5"} calls
                                        // onPostPublishSuccessedButIllegal("7", "x"), and the
                                        // credits are not passed on.
                                        if (!TextUtils.isEmpty(ext)) {
                                            mOnPostPublishListener.onPostPublishSuccessedButIllegal(tid, ext);
                                        } else {
                                            // An empty credits string becomes null, so the
                                            // listener never receives an empty string. Data of
                                            // {tid:"7"} alone gives onPostPublishSuccessed("7",
                                            // null).
                                            if (!TextUtils.isEmpty(checkPost)) {
                                                mOnPostPublishListener.onPostPublishSuccessed(tid ,checkPost);
                                            } else {
                                                mOnPostPublishListener.onPostPublishSuccessed(tid ,null);
                                            }
                                        }

                                    }
                                } else {
                                    if (mOnPostPublishListener != null) {
                                        mOnPostPublishListener.onPostPublishFailed(code, message);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A body that is not valid JSON is reported with the same -1 and
                                // null values used for a network error.
                                mOnPostPublishListener.onPostPublishFailed(-1, null);
                            }

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.d("getCategory  onErrorResponse: " + error.getMessage());
                // Timeouts and HTTP errors all collapse to code -1 and a null message.
                if (mOnPostPublishListener != null) {
                    mOnPostPublishListener.onPostPublishFailed(-1, null);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                LogUtils.d("url =" + url);
                LogUtils.d("fid =" + fid);
                LogUtils.d("access_token =" + (TextUtils.isEmpty(access_token) ? "" : "******"));
                LogUtils.d("subject=" + subject);
                LogUtils.d("content =" + content);
                params.put("access_token", access_token);
                params.put("fid", fid);
                params.put("type_id", type_id);
                params.put("subject", subject);
                params.put("content", content);
                params.put("source", source);
                return params;
            }

        };
        request.setTag(TAG);
        // The first attempt waits 10 s, and there is one retry. With the default backoff
        // multiplier of 1, the retry timeout grows by 10 s × 1 to 20 s, so a dead connection is
        // reported after roughly 30 s.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10 * 1000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(request);

    }

    @Override
    public void getPostCategory(final String url, final String fid,final String accessToken){
        // No retry policy is set here, unlike publishNewTopicContent, so this request keeps
        // whatever policy it was constructed with.
        Request<String> request = new FlymeStringRequest(Request.Method.POST, url, new
                Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.d("getCategory onResponse: " +response);

                        if (response != null) {

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.optInt("code");

                                if (code == 200) {
                                    List<PostGategory> postCategoryList = new ArrayList<PostGategory>();
                                    // The size check below decides success. A 200 reply whose data
                                    // array is missing or empty is still reported as a failure.
                                    JSONArray jsonArray= jsonObject.optJSONArray("data");

                                    PostCategoryList categoryList = new PostCategoryList();
                                    categoryList.parseInfo(jsonArray);

                                    if (categoryList.mPostCategoryList != null && categoryList.mPostCategoryList.size() > 0) {
                                        LogUtils.d("mPostCategoryList size is:" + categoryList.mPostCategoryList.size());
                                        // Replaces the field's contents with this reply's
                                        // categories, and the callback receives the field.
                                        mPostCategoryList.clear();
                                        mPostCategoryList.addAll(categoryList.mPostCategoryList);

                                        if (mOnGetCategoryCallback != null) {
                                            mOnGetCategoryCallback.onGetCategorySuccessed(mPostCategoryList);
                                        }
                                    } else {
                                        // A 200 reply with no categories reports an empty message
                                        // with code 200 and leaves the field list unchanged.
                                        if (mOnGetCategoryCallback != null) {
                                            mOnGetCategoryCallback.onGetCategoryFailed("",code);
                                        }
                                    }
                                } else {
                                    // Any other code is reported with the message "-1" and the
                                    // server's code. A body that fails JSON parsing gives "-1"
                                    // with code 0.
                                    mOnGetCategoryCallback.onGetCategoryFailed("-1",code);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mOnGetCategoryCallback.onGetCategoryFailed("-1",0);
                            }
                        }
                    }
                }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.d("getCategory  onErrorResponse: " + error.getMessage());
                if (mOnGetCategoryCallback != null) {
                    // Network errors pass the error's text and code 0, whereas publish failures
                    // use -1.
                    mOnGetCategoryCallback.onGetCategoryFailed(error.toString(),0);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                LogUtils.d("fid =" + fid);
                LogUtils.d("access_token =" + (TextUtils.isEmpty(accessToken) ? "" : "******"));
                LogUtils.d("url =" + url);
                params.put("access_token", accessToken);
                params.put("fid", fid);
                return params;
            }

        };
        request.setTag(TAG);
        mRequestQueue.add(request);
    }

    @Override
    public void onDestory() {

        // cancelAll drops every request tagged TAG so their listeners do not run, and stop then
        // shuts the queue's dispatcher threads. Clearing the listeners lets the null checks skip
        // anything that still arrives.
        mRequestQueue.cancelAll(TAG);
        mRequestQueue.stop();
        mContext = null;
        mOnPostPublishListener = null;
        mOnGetCategoryCallback = null;
    }
}
