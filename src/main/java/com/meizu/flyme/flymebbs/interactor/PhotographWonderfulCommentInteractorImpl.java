/*
 * Fetches one page of highlighted comments on a photograph thread and sends praise or dispraise
 * actions for a single comment, all as Volley requests on the queue from FlymebbsApplication,
 * while posting a new comment is handed to AsyncCommentManager. Fetch results go to the
 * OnGetListener given at construction, whereas praise and dispraise results go to the callback
 * passed with each call. Every request carries the same tag, so cancelDataRequest drops pending
 * fetches and actions together. Replies are parsed into BaseEntity types, and a code of 200 counts
 * as success; other codes and transport errors go to the failure callbacks.
 */
package com.meizu.flyme.flymebbs.interactor;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meizu.flyme.flymebbs.bean.BaseEntity;
import com.meizu.flyme.flymebbs.bean.PhotographCommentList;
import com.meizu.flyme.flymebbs.core.FlymebbsApplication;
import com.meizu.flyme.flymebbs.interfaces.OnCommentActionCallback;
import com.meizu.flyme.flymebbs.interfaces.OnCommentComplete;
import com.meizu.flyme.flymebbs.interfaces.OnGetListener;
import com.meizu.flyme.flymebbs.utils.AsyncCommentManager;
import com.meizu.flyme.flymebbs.utils.AsyncHandler;
import com.meizu.flyme.flymebbs.utils.FlymeJsonRequest;
import com.meizu.flyme.flymebbs.utils.FlymeStringRequest;
import com.meizu.flyme.flymebbs.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PhotographWonderfulCommentInteractorImpl implements PhotographWonderfulCommentInteractor {
    /**
     * Set on every request this class queues. cancelAll matches on it, so any request in the queue
     * carrying this tag is cancelled, whichever instance added it.
     */
    private static final String WONDERFUL_COMMENT_TAG = "PhotographWonderfulCommentInteractorImpl";
    /**
     * Receives only the results of getPostComemntData; praise and dispraise results go to the
     * callback passed with each call instead.
     */
    private OnGetListener mOnGetListener;//外部实现
    private Handler mHandler;
    private Context mContext;
    private RequestQueue mRequestQueue;

    /**
     * Keeps the listener for all later fetches and takes the queue and handler from static
     * accessors; nothing is requested until a method is called.
     */
    public PhotographWonderfulCommentInteractorImpl(Context context, OnGetListener listener) {
        mOnGetListener = listener;
        mContext = context;
        mRequestQueue = FlymebbsApplication.getHttpRequestQueue();
        mHandler = AsyncHandler.getHandler();
    }

    @Override
    public void postComment(Activity activity, String tid, String replyCommentId, String content, String source, OnCommentComplete onCommentComplete) {
        // Only one comment post runs at a time: while AsyncCommentManager reports it is working,
        // this call does nothing and onCommentComplete is never invoked for it.
        if (!AsyncCommentManager.getInstance().isWorking()) {
            AsyncCommentManager.getInstance().PostPhotographText(activity, tid, replyCommentId, content, source, 1, onCommentComplete);
        }
    }

    @Override
    public void getPostComemntData(final String tid, final int page, String accessToken) {
        String url;
        // A page of -1 marks a refresh. It fetches page 1, and the success callback reads page
        // again to choose onRefreshSuccessed. For example, page 3 requests page=3, and its result
        // goes to onSuccessed or onLoadNoNewData.
        if (page != -1) {
            url = String.format("https://api.forum.example/comment/wonderfulComments?target_id=%1$s&type=%2$s&page=%3$s", tid, 2, page);
        } else {
            url = String.format("https://api.forum.example/comment/wonderfulComments?target_id=%1$s&type=%2$s&page=%3$s", tid, 2, 1);
        }
        // Without a token the query is sent with no access_token; with one, the token is appended
        // after the page parameter.
        if (accessToken != null) {
            url += "&access_token=" + accessToken;
        }
        LogUtils.d("url " + url);
        Response.Listener<JSONObject> mOnSuccessListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.d("response:" + response);
                // A null body skips parsing and reports onFailed with code -1 and no message.
                if (response != null) {
                    final PhotographCommentList commentList = new PhotographCommentList();
                    // parse fills commentList and then runs this callback, so code and list are
                    // read only after parsing has finished.
                    commentList.parse(response, new BaseEntity.UiCallBack() {
                        @Override
                        public void run() {
                            if (mOnGetListener != null) {
                                if (commentList.getCode() == 200) {//请求结果成功
                                    // A refresh always hands over the list, even an empty one, so
                                    // the caller can replace its contents. A later page goes to
                                    // onSuccessed when it has items and to onLoadNoNewData when it
                                    // has none.
                                    if (page == -1) {
                                        mOnGetListener.onRefreshSuccessed(commentList.list);
                                    } else if (!commentList.list.isEmpty()) {
                                        mOnGetListener.onSuccessed(commentList.list);
                                    } else {
                                        mOnGetListener.onLoadNoNewData();
                                    }
                                } else {//请求结果失败，返回错误码，错误返回信息
                                    mOnGetListener.onFailed(commentList.getCode(), commentList.getMessage());
                                }
                            }
                        }
                    });
                } else {//服务器返回内容为空
                    mOnGetListener.onFailed(-1, null);
                }
            }
        };

        // Volley failures report code -1 with a null message, the same as a null body, so the
        // caller cannot tell these two cases apart by code.
        Response.ErrorListener mErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.d("mErrorListener error :" + error.toString());
                if (mOnGetListener != null) {
                    mOnGetListener.onFailed(-1, null);
                }
            }
        };

        Request<JSONObject> request = new FlymeJsonRequest(url, mOnSuccessListener, mErrorListener);
        request.setTag(WONDERFUL_COMMENT_TAG);
        mRequestQueue.add(request);
    }


    /**
     * Posts action 1 for one comment to the shared action endpoint with type 2. A reply code of
     * 200 reports success, any other code reports failure with the server's code and message.
     */
    @Override
    public void postPraise(final String accessToken, final String commentId, final OnCommentActionCallback onCommentActionCallback) {

        Response.Listener<String> postCommentSuccessListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.d("onResponse: " + response);
                // A null body produces no callback at all, so the caller hears neither success nor
                // failure.
                if (response != null) {
                    final BaseEntity baseEntity = new BaseEntity();
                    baseEntity.parse(response, new BaseEntity.UiCallBack() {
                        @Override
                        public void run() {
                            if (onCommentActionCallback != null) {
                                if (baseEntity.getCode() == 200) {
                                    // commentId must parse as a long, because it is converted
                                    // again inside each callback. Only code and message are read
                                    // from the reply, and both trailing arguments are fixed at -1.
                                    onCommentActionCallback.onPraiseSuccessed(Long.parseLong(commentId), -1, -1);
                                } else {
                                    onCommentActionCallback.onPraiseFailed(Long.parseLong(commentId), baseEntity.getCode(), baseEntity.getMessage());
                                }
                            }
                        }
                    });
                }
            }
        };
        Response.ErrorListener postCommentErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.d("onErrorResponse: " + error.getMessage());
                if (onCommentActionCallback != null) {
                    // Network errors report code -1 with no message, the same values the fetch
                    // path uses.
                    onCommentActionCallback.onPraiseFailed(Long.parseLong(commentId), -1, null);
                }
            }
        };


        FlymeStringRequest request = new FlymeStringRequest(Request.Method.POST,
                "https://api.forum.example/comment/action", postCommentSuccessListener, postCommentErrorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("access_token", accessToken);
                params.put("target_id", commentId);
                params.put("type", "2");
                params.put("action", "1");
                return params;
            }
        };

        request.setTag(WONDERFUL_COMMENT_TAG);
        mRequestQueue.add(request);
    }

    /**
     * Sends the same request as postPraise but with action 2, and reports through
     * onDispraiseSuccessed and onDispraiseFailed.
     */
    @Override
    public void postDispraise(final String accessToken, final String commentId, final OnCommentActionCallback onCommentActionCallback) {
        Response.Listener<String> postCommentSuccessListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.d("onResponse: " + response);
                if (response != null) {
                    final BaseEntity baseEntity = new BaseEntity();
                    baseEntity.parse(response, new BaseEntity.UiCallBack() {
                        @Override
                        public void run() {
                            if (onCommentActionCallback != null) {
                                if (baseEntity.getCode() == 200) {
                                    onCommentActionCallback.onDispraiseSuccessed(Long.parseLong(commentId), -1, -1);
                                } else {
                                    onCommentActionCallback.onDispraiseFailed(Long.parseLong(commentId), baseEntity.getCode(), baseEntity.getMessage());
                                }
                            }
                        }
                    });
                }
            }
        };
        Response.ErrorListener postCommentErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.d("onErrorResponse: " + error.getMessage());
                if (onCommentActionCallback != null) {
                    onCommentActionCallback.onDispraiseFailed(Long.parseLong(commentId), -1, null);
                }
            }
        };


        FlymeStringRequest request = new FlymeStringRequest(Request.Method.POST,
                "https://api.forum.example/comment/action", postCommentSuccessListener, postCommentErrorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("access_token", accessToken);
                params.put("target_id", commentId);
                params.put("type", "2");
                params.put("action", "2");
                return params;
            }
        };

        request.setTag(WONDERFUL_COMMENT_TAG);
        mRequestQueue.add(request);
    }

    /**
     * Cancels pending fetches and praise or dispraise requests together, since all of them share
     * one tag. Volley does not deliver responses for cancelled requests, so their listeners stay
     * silent.
     */
    @Override
    public void cancelDataRequest() {
        mRequestQueue.cancelAll(WONDERFUL_COMMENT_TAG);
    }
}
