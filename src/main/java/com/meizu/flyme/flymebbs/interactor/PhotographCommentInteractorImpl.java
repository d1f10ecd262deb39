/*
 * Fetches, pages and acts on the comments of a photograph post, sending requests through the
 * Volley queue taken from FlymebbsApplication and reporting results to listeners. Posting a
 * comment is handed to the AsyncCommentManager singleton. Praise and dispraise send form
 * parameters and report per-comment outcomes to a callback passed with each call. The list loader
 * parses the JSON reply into a PhotographCommentList and routes it to the listeners given at
 * construction, telling a refresh apart from loading a further page. Each request carries a tag,
 * so cancelDataRequest can drop all three kinds at once.
 */
package com.meizu.flyme.flymebbs.interactor;

import android.app.Activity;
import android.content.Context;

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
import com.meizu.flyme.flymebbs.interfaces.OnPhotographCommentGetListener;
import com.meizu.flyme.flymebbs.presenter.PhotographCommentPresenterImpl;
import com.meizu.flyme.flymebbs.utils.AsyncCommentManager;
import com.meizu.flyme.flymebbs.utils.FlymeJsonRequest;
import com.meizu.flyme.flymebbs.utils.FlymeStringRequest;
import com.meizu.flyme.flymebbs.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PhotographCommentInteractorImpl implements PhotographCommentInteractor {
    /**
     * Public tag on list requests; PhotographDetailInteractorImpl cancels under the same string,
     * so its cancel also reaches list loads queued here on the same queue.
     */
    public static final String COMMENT_TAG = "PhotographCommentInteractorImpl";
    private static final String REQUEST_PHOTOGRAPH_COMMENT_DISPRAISE_TAG = "request_photograph_comment_dispraise_tag";
    private static final String REQUEST_PHOTOGRAPH_COMMENT_PRAISE_TAG = "request_photograph_comment_praise_tag";
    private RequestQueue mRequestQueue;
    private OnPhotographCommentGetListener mOnGetListener;
    private Context mContext;
    /**
     * Optional; on every reply with code 200 it receives the total comment count, before the list
     * listener hears anything.
     */
    private PhotographCommentPresenterImpl.OnCommentCountListner mOnCommentCountListner;

    /**
     * The queue is taken from the application class rather than created here, so requests from
     * this object sit alongside any others added to that queue.
     */
    public PhotographCommentInteractorImpl(Context context, OnPhotographCommentGetListener onGetListener, PhotographCommentPresenterImpl.OnCommentCountListner onCommentCountListner) {
        this.mOnGetListener = onGetListener;
        this.mOnCommentCountListner = onCommentCountListner;
        this.mContext = context;
        mRequestQueue = FlymebbsApplication.getHttpRequestQueue();
    }

    @Override
    public void postPhotographComment(Activity activity, String targetId, String replyCommentId, String content, String source, OnCommentComplete onCommentComplete) {
        // If the manager is already busy, the call is dropped and onCommentComplete is never
        // invoked, so a caller must not wait on it for a second post made while one is running.
        if (!AsyncCommentManager.getInstance().isWorking()) {
            AsyncCommentManager.getInstance().PostPhotographText(activity, targetId, replyCommentId, content, source, 1, onCommentComplete);
        }
    }

    @Override
    public void postPraise(String accessToken, final String commentId, final int type, final int position, final OnCommentActionCallback onCommentActionCallback) {
        // commentId must parse as a long, because every outcome path, success or failure, calls
        // Long.parseLong on it, and a non-numeric id throws inside the callback.
        Request<String> stringRequest = new FlymeStringRequest(1, "https://bbs-api.example/comment/action", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.d("onResponse: " + response);
                // A null body triggers no callback at all; only parsed replies and Volley errors
                // reach onCommentActionCallback.
                if (response != null) {
                    final BaseEntity baseEntity = new BaseEntity();
                    // Code and message are read inside the callback handed to parse, not right
                    // after the call, so they reflect the parsed reply.
                    baseEntity.parse(response, new BaseEntity.UiCallBack(){
                        @Override
                        public void run() {
                            if (onCommentActionCallback != null) {
                                // Only code 200 counts as success; type and position are never
                                // sent to the server and are echoed unchanged to
                                // onPraiseSuccessed, e.g. type 1 and position 3 come back as 1 and
                                // 3.
                                if (baseEntity.getCode() == 200) {
                                    onCommentActionCallback.onPraiseSuccessed(Long.parseLong(commentId), type, position);
                                }else{
                                    onCommentActionCallback.onPraiseFailed(Long.parseLong(commentId), baseEntity.getCode(), baseEntity.getMessage());
                                }
                            }
                        }

                    });
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.d("onErrorResponse: " + error.getMessage());
                if (onCommentActionCallback != null) {
                    // Transport errors report code -1 with a null message, the same shape the list
                    // loader uses for its own non-server failures.
                    onCommentActionCallback.onPraiseFailed(Long.parseLong(commentId), -1, null);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("access_token", accessToken);
                params.put("target_id", commentId);
                params.put("type", "2");
                params.put("action", "1");
                return params;
            }
        };
        // Tagged apart from list loads and dispraise, so cancelDataRequest can cancel each kind by
        // its own tag.
        stringRequest.setTag(REQUEST_PHOTOGRAPH_COMMENT_PRAISE_TAG);
        mRequestQueue.add(stringRequest);
    }

    @Override
    public void postDispraise(String accessToken, final String commentId, final int type, final int position, final OnCommentActionCallback onCommentActionCallback) {
        // Mirrors postPraise but sends action 2 and reports through the dispraise callbacks; the
        // same numeric-id rule for commentId applies.
        Request<String> stringRequest = new FlymeStringRequest(1, "https://bbs-api.example/comment/action", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.d("onResponse: " + response);
                if (response != null) {
                    final BaseEntity baseEntity = new BaseEntity();
                    baseEntity.parse(response, new BaseEntity.UiCallBack(){
                        @Override
                        public void run() {
                            if (onCommentActionCallback != null) {
                                if (baseEntity.getCode() == 200) {
                                    onCommentActionCallback.onDispraiseSuccessed(Long.parseLong(commentId), type, position);
                                }else{
                                    onCommentActionCallback.onDispraiseFailed(Long.parseLong(commentId), baseEntity.getCode(), baseEntity.getMessage());
                                }
                            }
                        }

                    });
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.d("onErrorResponse: " + error.getMessage());
                if (onCommentActionCallback != null) {
                    onCommentActionCallback.onDispraiseFailed(Long.parseLong(commentId), -1, null);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("access_token", accessToken);
                params.put("target_id", commentId);
                params.put("type", "2");
                params.put("action", "2");
                return params;
            }
        };
        stringRequest.setTag(REQUEST_PHOTOGRAPH_COMMENT_DISPRAISE_TAG);
        mRequestQueue.add(stringRequest);
    }

    @Override
    public void getPhotographComemntData(String target_id, long last_position, String accessToken) {
        String url = "";
        // last_position -1 marks a refresh: the server is asked from position 0, and the same -1
        // later selects onRefreshSuccessed over the paging callbacks. Example: -1 requests
        // last_position=0, while 40 requests last_position=40.
        if (last_position != -1) {
            url = String.format("https://bbs-api.example/comment/lists?target_id=%1$s&type=1&last_position=%2$s", target_id, last_position, accessToken);
        } else {
            url = String.format("https://bbs-api.example/comment/lists?target_id=%1$s&type=1&last_position=%2$s", target_id, 0, accessToken);
        }
        // logged before the access token is appended
        LogUtils.d("url" + url);
        // A null token leaves access_token out of the query; an empty string still appends the
        // parameter with no value.
        if (accessToken != null) {
            url = url + "&access_token=" + accessToken;
        }
        // Copied into a final local so the anonymous callback can tell which mode this request was
        // made in.
        final long lastPositon = last_position;
        Request<JSONObject> request = new FlymeJsonRequest(url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject json) {
                LogUtils.d("response:" + json);
                if (json != null) {
                    final PhotographCommentList commentList = new PhotographCommentList();
                    commentList.parse(json, new BaseEntity.UiCallBack() {
                        @Override
                        public void run() {
                            if (mOnGetListener != null) {
                                if(commentList.getCode() == 200) {
                                    // The count goes out first on every successful reply, refresh
                                    // or page, before any list callback.
                                    if (mOnCommentCountListner != null) {
                                        mOnCommentCountListner.onCommentCountResult(commentList.commentCount);
                                    }
                                    if (lastPositon == -1) {
                                        // Refresh replies deliver the plain list together with the
                                        // wonderful-comment list and its count; paging replies
                                        // deliver only the plain list.
                                        mOnGetListener.onRefreshSuccessed(commentList.list, commentList.mWonderfulCommentList, commentList.mWonderfulCommentCount);
                                    } else {
                                        // An empty page is reported through onLoadNoNewData
                                        // instead of onSuccessed, so the listener never receives
                                        // an empty page while paging.
                                        if(!commentList.list.isEmpty()){
                                            mOnGetListener.onSuccessed(commentList.list);
                                        }else{
                                            mOnGetListener.onLoadNoNewData();
                                        }
                                    }
                                }else{
                                    mOnGetListener.onFailed(commentList.getCode(), commentList.getMessage());
                                }
                            }
                        }
                    });
                } else {
                    mOnGetListener.onFailed(-1, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.d("mErrorListener error :" + error.toString());
                //// TODO: 需要区分网络异常和返回状态失败情况
                if (mOnGetListener != null) {
                    mOnGetListener.onFailed(-1, null);
                }

            }
        });
        request.setTag(COMMENT_TAG);
        mRequestQueue.add(request);
    }

    @Override
    public void cancelDataRequest() {
        // Cancelling by tag also drops requests that any other object queued under these tags; the
        // three calls are independent and their order does not matter.
        mRequestQueue.cancelAll(COMMENT_TAG);
        mRequestQueue.cancelAll(REQUEST_PHOTOGRAPH_COMMENT_DISPRAISE_TAG);
        mRequestQueue.cancelAll(REQUEST_PHOTOGRAPH_COMMENT_PRAISE_TAG);
    }
}
