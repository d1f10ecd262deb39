/*
 * Fetches a post's highlighted comment list, sends like and dislike actions on single comments,
 * looks up attachment download links and hands comment posting to AsyncCommentManager. Each fetch
 * or action builds a Volley request against the forum API, tags it and adds it to the shared
 * queue. The response is parsed into a bean, and the bean's code picks the listener or callback to
 * call: 200 means success, and -1 stands for a transport error or an empty body. The comment list
 * and both vote actions share one tag and attachment lookups use another, so cancelDataRequest can
 * drop all pending work. The attachment callback is kept in a field, so only the one from the
 * latest query receives results.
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
import com.meizu.flyme.flymebbs.bean.Attachment;
import com.meizu.flyme.flymebbs.bean.BaseEntity;
import com.meizu.flyme.flymebbs.bean.CommentList;
import com.meizu.flyme.flymebbs.core.FlymebbsApplication;
import com.meizu.flyme.flymebbs.interfaces.OnCommentActionCallback;
import com.meizu.flyme.flymebbs.interfaces.OnCommentComplete;
import com.meizu.flyme.flymebbs.interfaces.OnGetListener;
import com.meizu.flyme.flymebbs.interfaces.OnQueryAttachmentCallback;
import com.meizu.flyme.flymebbs.utils.AsyncCommentManager;
import com.meizu.flyme.flymebbs.utils.AsyncHandler;
import com.meizu.flyme.flymebbs.utils.FlymeJsonRequest;
import com.meizu.flyme.flymebbs.utils.FlymeStringRequest;
import com.meizu.flyme.flymebbs.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PostWonderfulCommentInteractorImpl implements PostWonderfulCommentInteractor {
    private Context mContext;
    private OnGetListener mOnGetListener;
    private RequestQueue mRequestQueue;
    private static final String WONDERFUL_COMMENT_TAG = "PostWonderfulCommentInteractorImpl";
    private static final String REQUEST_ATTACHMENT_TAG = "request_attachment_tag";
    /**
     * Overwritten by each queryAttachmentUrl call and read only when results arrive, so a response
     * to an earlier query is reported to the callback of the most recent one.
     */
    private OnQueryAttachmentCallback mOnQueryAttachmentCallback;
    /**
     * Handler from AsyncHandler.getHandler(); attachment responses are parsed on it before their
     * outcome is posted to the UI handler.
     */
    private Handler mHandler;

    public PostWonderfulCommentInteractorImpl(Context context, OnGetListener onGetListener) {
        this.mOnGetListener = onGetListener;
        this.mContext = context;
        // The queue and handler are taken from static accessors rather than created per instance,
        // so every instance adds to the same queue.
        mRequestQueue = FlymebbsApplication.getHttpRequestQueue();
        mHandler = AsyncHandler.getHandler();
    }

    @Override
    public void postComment(Activity activity, String tid, String replyPid, String text, String model, OnCommentComplete onCommentComplete) {
        // 是否已经存在
        if (!AsyncCommentManager.getInstance().isWorking()) {
            // When the manager is already busy the call returns without posting, and
            // onCommentComplete is not called here, so a second request while one is sending is
            // dropped.
            AsyncCommentManager.getInstance().post(activity, tid, replyPid, text, null, model, onCommentComplete);
        }
    }

    @Override
    public void getPostComemntData(String postId, final int page, String accessToken) {
        String url;
        // page -1 marks a refresh: the server is asked for page 1, but the result goes to
        // onRefreshSuccessed instead of the paging callbacks. For example, page 3 yields page=3 in
        // the query and page -1 yields page=1; type is always 1.
        if (page != -1) {
            url = String.format("https://forumapi.flymeos.com/comment/wonderfulComments?target_id=%1$s&type=%2$s&page=%3$s", postId, 1, page);
        } else {
            url = String.format("https://forumapi.flymeos.com/comment/wonderfulComments?target_id=%1$s&type=%2$s&page=%3$s", postId, 1, 1);
        }
        // A null token leaves the parameter off, so the request is sent without it.
        if (accessToken != null) {
            url += "&access_token=" + accessToken;
        }
        // Masks the token before logging; with a null token the search string is never found and
        // the URL is logged unchanged.
        LogUtils.d("url " + url.replace("&access_token=" + accessToken, "&access_token=***"));
        Request<JSONObject> request = new FlymeJsonRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.d("response:" + response);
                if (response != null) {
                    final CommentList commentList = new CommentList();
                    commentList.parse(response, new BaseEntity.UiCallBack() {

                        @Override
                        public void run() {
                            if (mOnGetListener != null) {
                                // On 200 a refresh always delivers the list, even an empty one,
                                // while a paged load with no items reports onLoadNoNewData instead
                                // of onSuccessed.
                                if (commentList.getCode() == 200) {
                                    if (page == -1) {
                                        mOnGetListener.onRefreshSuccessed(commentList.list);
                                    } else if (!commentList.list.isEmpty()) {
                                        mOnGetListener.onSuccessed(commentList.list);
                                    } else {
                                        mOnGetListener.onLoadNoNewData();
                                    }
                                } else {
                                    mOnGetListener.onFailed(commentList.getCode(), commentList.getMessage());
                                }
                            }
                        }
                    });
                } else {
                    // A null body is reported as code -1 with no message, the same values the
                    // error listener uses.
                    mOnGetListener.onFailed(-1, null);
                }
            }
        }, mErrorListener);
        request.setTag(WONDERFUL_COMMENT_TAG);
        mRequestQueue.add(request);
    }

    /**
     * Shared by every comment-list fetch; any Volley error, whatever its cause, becomes
     * onFailed(-1, null).
     */
    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtils.d("mErrorListener error :" + error.toString());
            if (mOnGetListener != null) {
                mOnGetListener.onFailed(-1, null);
            }
        }
    };

    /**
     * Sends a like as a POST to comment/action with action 1. comment_id must parse as a long,
     * because every outcome reports it through Long.parseLong, which throws NumberFormatException
     * otherwise.
     */
    @Override
    public void postPraise(final String accessToken, final String comment_id, final OnCommentActionCallback onCommentActionCallback) {
        Request<String> request = new FlymeStringRequest(Request.Method.POST, "https://forumapi.flymeos.com/comment/action", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                LogUtils.d("onResponse: " + response);
                // With a null body neither praise callback is called.
                if (response != null) {
                    final BaseEntity baseEntity = new BaseEntity();
                    baseEntity.parse(response, new BaseEntity.UiCallBack() {
                        @Override
                        public void run() {
                            if (onCommentActionCallback != null) {
                                if (baseEntity.getCode() == 200) {
                                    // The two -1 arguments are passed on every success; no count
                                    // from the response is forwarded.
                                    onCommentActionCallback.onPraiseSuccessed(Long.parseLong(comment_id), -1, -1);
                                } else {
                                    onCommentActionCallback.onPraiseFailed(Long.parseLong(comment_id), baseEntity.getCode(), baseEntity.getMessage());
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
                    onCommentActionCallback.onPraiseFailed(Long.parseLong(comment_id), -1, null);
                }
            }
        }) {

            // Volley calls this when building the request body, so these are form fields rather
            // than query parameters; type 1 matches the type used in the comment-list URL.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("access_token", accessToken);
                paramsMap.put("target_id", comment_id);
                paramsMap.put("type", "1");
                paramsMap.put("action", "1");
                return paramsMap;
            }

        };

        // Sharing the comment-list tag means cancelDataRequest also drops a like still in flight,
        // and its callback never fires.
        request.setTag(WONDERFUL_COMMENT_TAG);
        mRequestQueue.add(request);
    }

    /**
     * Same request as postPraise but with action 2, reporting through the dispraise callbacks;
     * commentId must likewise parse as a long.
     */
    @Override
    public void postDispraise(final String accessToken, final String commentId, final OnCommentActionCallback onCommentActionCallback) {
        Request<String> request = new FlymeStringRequest(Request.Method.POST, "https://forumapi.flymeos.com/comment/action", new Response.Listener<String>() {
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
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("access_token", accessToken);
                paramsMap.put("target_id", commentId);
                paramsMap.put("type", "1");
                paramsMap.put("action", "2");
                return paramsMap;
            }

        };

        request.setTag(WONDERFUL_COMMENT_TAG);
        mRequestQueue.add(request);
    }

    @Override
    public void cancelDataRequest() {
        // Both tags must be cancelled because attachment lookups carry their own tag; a cancelled
        // Volley request delivers neither a response nor an error, so no listener hears about it.
        mRequestQueue.cancelAll(WONDERFUL_COMMENT_TAG);
        mRequestQueue.cancelAll(REQUEST_ATTACHMENT_TAG);
    }

    @Override
    public void queryAttachmentUrl(String accessToken, final String attachId, OnQueryAttachmentCallback onQueryAttachmentCallback) {
        String url = String.format("https://forumapi.flymeos.com/attachment/download?access_token=%1$s&attach_id=%2$s", accessToken, attachId);
        this.mOnQueryAttachmentCallback = onQueryAttachmentCallback;
        // Here the mask pattern includes the trailing '&', which matches because access_token is
        // always followed by attach_id in this URL.
        LogUtils.d("queryAttachmentUrl url" + url.replace("access_token=" + accessToken + "&", "access_token=***&"));

        Request<String> request = new FlymeStringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.d("onResponse: " + response);
                // Parsing moves off Volley's delivery thread onto the AsyncHandler handler, and
                // each outcome is then posted back to the UI handler; if mHandler is null the
                // response is dropped without any callback.
                if (mHandler != null) {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (response != null) {
                                final Attachment attachment = new Attachment();
                                attachment.parse(response);
                                // Only code 200 yields fileName and url; any other code forwards
                                // the parsed code and message.
                                if (attachment.getCode() == 200) {
                                    AsyncHandler.getUiHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mOnQueryAttachmentCallback != null) {
                                                mOnQueryAttachmentCallback.onQueryAttachmentSuccessed(attachment.fileName, attachment.url);
                                            }
                                        }
                                    });
                                } else {
                                    AsyncHandler.getUiHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mOnQueryAttachmentCallback != null) {
                                                mOnQueryAttachmentCallback.onQueryAttachmentFailed(attachment.getCode(), attachment.getMessage());
                                            }
                                        }
                                    });
                                }
                            } else {
                                AsyncHandler.getUiHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mOnQueryAttachmentCallback != null) {
                                            mOnQueryAttachmentCallback.onQueryAttachmentFailed(-1, null);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.d("onErrorResponse: " + error.getMessage());
                // Errors skip both handlers and call the callback directly, on the thread Volley
                // uses to deliver errors.
                if (mOnQueryAttachmentCallback != null) {
                    mOnQueryAttachmentCallback.onQueryAttachmentFailed(-1, null);
                }
            }
        });

        request.setTag(REQUEST_ATTACHMENT_TAG);
        mRequestQueue.add(request);
    }
}
