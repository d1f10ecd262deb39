/*
 * Loads one forum thread's detail and its pages of comments from the forum API, and sends comment
 * praise and dispraise, collect, favour and attachment-lookup requests through the shared Volley
 * queue. Each outcome goes to the listener given to the constructor or to the callback passed with
 * the call. Most response listeners parse on the handler from AsyncHandler.getHandler() and then
 * post the listener call to the UI handler. A successful detail load is written to the post-detail
 * content-provider table keyed by tid, and getPostDetailData with isFirst false reads that cached
 * row instead of the network. Every request is tagged so cancelDataRequest can cancel them; it
 * then nulls the handler, context, resolver and callbacks that later responses check.
 */
package com.meizu.flyme.flymebbs.interactor;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meizu.flyme.flymebbs.bean.Attachment;
import com.meizu.flyme.flymebbs.bean.BaseEntity;
import com.meizu.flyme.flymebbs.bean.CommentList;
import com.meizu.flyme.flymebbs.bean.PostDetail;
import com.meizu.flyme.flymebbs.core.ApiClient;
import com.meizu.flyme.flymebbs.core.FlymebbsApplication;
import com.meizu.flyme.flymebbs.db.FlymebbsDataContract;
import com.meizu.flyme.flymebbs.interfaces.OnCommentActionCallback;
import com.meizu.flyme.flymebbs.interfaces.OnCommentComplete;
import com.meizu.flyme.flymebbs.interfaces.OnPostCollectedCallback;
import com.meizu.flyme.flymebbs.interfaces.OnPostFavourCallback;
import com.meizu.flyme.flymebbs.interfaces.OnPostGetListener;
import com.meizu.flyme.flymebbs.interfaces.OnQueryAttachmentCallback;
import com.meizu.flyme.flymebbs.presenter.PostDetailPresenterImpl2;
import com.meizu.flyme.flymebbs.utils.AsyncCommentManager;
import com.meizu.flyme.flymebbs.utils.AsyncHandler;
import com.meizu.flyme.flymebbs.utils.FlymeJsonRequest;
import com.meizu.flyme.flymebbs.utils.FlymeStringRequest;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.utils.Statistics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One instance serves one detail screen. Several fields are written by the public calls and read
 * later by anonymous listeners, so a field can change between sending a request and handling its
 * response.
 */
public class PostDetailInteractorImpl implements PostDetailInteractor {
    /**
     * Used as the label argument of the statistics event sent when the detail is fetched from the
     * network.
     */
    private static String TAG = PostDetailInteractorImpl.class.getSimpleName();
    private ContentResolver mContentResolver;
    private Context mContext;
    /**
     * There is one tag per request kind, and cancelDataRequest cancels by each of them. Volley
     * matches tags by reference, and the queue is shared. These tags are constant strings, so
     * cancelling also removes matching requests that another instance of this class added.
     */
    private final static String REQUEST_DETAIL_TAG = "request_detail_tag";
    private final static String REQUEST_COMMENT_TAG = "request_comment_tag";
    private final static String REQUEST_COLLECTED_TAG = "request_collected_tag";
    private final static String REQUEST_COLLECTED_CANCEL_TAG = "request_collected_cancel_tag";
    private final static String REQUEST_FAVOUR_TAG = "request_favour_tag";
    private final static String REQUEST_FAVOUR_CANCEL_TAG = "request_favour_cancel_tag";
    private final static String REQUEST_ATTACHMENT_TAG = "request_attachment_tag";

    /**
     * Praise and dispraise use separate tags, even though both go to the same comment/action
     * endpoint.
     */
    private final static String REQUEST_COMMENT_PRAISE_TAG = "request_comment_praise_tag";
    private final static String REQUEST_COMMENT_DISPRAISE_TAG = "request_comment_dispraise_tag";

    /**
     * This is the application-wide queue from FlymebbsApplication. It is never nulled here, so
     * requests can still be added after cancelDataRequest.
     */
    private RequestQueue mRequestQueue;
    /**
     * Each callback field keeps only the most recent callback. If a method is called twice before
     * the first response arrives, both responses go to the second callback, because the listeners
     * read the field when the response comes, not when the request was made.
     */
    private OnPostCollectedCallback mOnPostCollectedCancleCallback;
    /**
     * Collect and cancel-collect use separate fields, so a pending collect response and a pending
     * cancel response each reach the callback of their own kind.
     */
    private OnPostCollectedCallback mOnPostCollectedCallback;
    private OnPostFavourCallback mOnPostFavourCallback;
    private OnPostFavourCallback mOnPostFavourCancleCallback;
    private OnQueryAttachmentCallback mOnQueryAttachmentCallback;
    /**
     * Receives detail, comment-page and cache results. Every delivery checks it for null, because
     * cancelDataRequest clears it.
     */
    private OnPostGetListener mOnPostGetListener;
    /**
     * Responses are parsed and the database is touched on this handler. When it is null, which
     * happens after cancelDataRequest, the handler-based listeners drop responses and
     * readCacheData does nothing.
     */
    private Handler mHandler;

    /**
     * The context must not be null, because its resolver is fetched right away. readCacheData and
     * postCollectedCancel cast it to Activity to reach runOnUiThread, so those paths need an
     * Activity here.
     */
    public PostDetailInteractorImpl(Context context, OnPostGetListener listener) {
        this.mContext = context;
        this.mRequestQueue = FlymebbsApplication.getHttpRequestQueue();
        this.mOnPostGetListener = listener;
        mContentResolver = mContext.getContentResolver();
        mHandler = AsyncHandler.getHandler();
    }

    /**
     * When isFirst is true, the thread is fetched from the network and cached. When it is false,
     * only the cached row for tip is read. On the network path, isReloadComment chooses between
     * the callback that carries both comment lists and the one that carries only the post itself.
     */
    @Override
    public void getPostDetailData(Context context, final String tip, boolean isFirst, final boolean isReloadComment, String accessToken) {
        LogUtils.d("getPostDetailData :tip " + tip + " isRefresh " + isFirst);
        if (isFirst) {
            // Example: tip "123" with token "abc" gives
            // thread/show?tid=123&access_token=abc&type=h5. With a null token it gives
            // thread/show?tid=123&type=h5.
            String urlPostDetail = String.format("https://forumapi.flymeos.com/thread/show?tid=%1$s", tip);
            if (accessToken != null)
                urlPostDetail += "&access_token=" + accessToken;
            // The type parameter is appended after the optional token, so it is present whether or
            // not the user is signed in.
            urlPostDetail += "&type=h5";

            final String finalRequestUrl = urlPostDetail;

            final FlymeJsonRequest flymeJsonRequest = new FlymeJsonRequest(finalRequestUrl, new Response
                    .Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject response) {
                    LogUtils.d("mDetailSuccessListener onResponse :" + response.toString());
                    // A null handler means the request was cancelled, so the response is dropped
                    // without any callback.
                    if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (response != null) {

                                    // Parsing runs on the AsyncHandler thread. Only the listener
                                    // calls below are posted to the UI handler.
                                    final PostDetail detailPost = new PostDetail();
                                    detailPost.parse(response);
                                    // Any body code other than 200 is reported as a failure with
                                    // the server's own code and message, even when the HTTP
                                    // request succeeded.
                                    if (detailPost.getCode() != 200) {
                                        AsyncHandler.getUiHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mOnPostGetListener != null) {
                                                    mOnPostGetListener.onLoadFailedListener(detailPost.getCode(), detailPost.getMessage());
                                                    // A POST_DELETE code also removes the cached row for
                                                    // this tid. This happens inside the listener null
                                                    // check, so after cancelDataRequest the cache is
                                                    // left as it is.
                                                    if (detailPost.getCode() == ApiClient.ErrCode.POST_DELETE)
                                                        deleteCacheDB(tip);
                                                }
                                            }
                                        });
                                    } else {
                                        // A reload passes the regular and the wonderful comment
                                        // lists along with the post. Otherwise only the post info
                                        // is delivered, and comments are fetched separately
                                        // through getPostDetailReplyData.
                                        if (isReloadComment) {
                                            AsyncHandler.getUiHandler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mOnPostGetListener != null) {
                                                        mOnPostGetListener.onPostLoadSuccessListener(detailPost.commentList, detailPost.wonderfulCommentList, detailPost);
                                                        LogUtils.d("commentlist:" + detailPost.commentList.toString());
                                                    }
                                                }
                                            });
                                        } else {
                                            AsyncHandler.getUiHandler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mOnPostGetListener != null) {
                                                        mOnPostGetListener.onPostDetailInfoSuccessedListener(detailPost);
                                                    }
                                                }
                                            });
                                        }
                                        // The cache is written on the AsyncHandler thread right
                                        // after the UI callback is posted. The write does not wait
                                        // for the callback, and it happens in both success
                                        // branches.
                                        updateCacheDB(detailPost);
                                    }
                                } else {
                                    // A null body is reported as code -1 with no message. Unlike
                                    // the other branches, this call is made from the AsyncHandler
                                    // thread rather than posted to the UI handler.
                                    if (mOnPostGetListener != null) {
                                        mOnPostGetListener.onLoadFailedListener(-1, null);
                                    }
                                }

                            }
                        });

                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and HTTP errors skip the handler and report code -1 with a null
                    // message. The server gave no body code in this case.
                    LogUtils.d("mErrorListener error :" + error.getMessage() + " " + error.getNetworkTimeMs());
                    if (mOnPostGetListener != null) {

                        mOnPostGetListener.onLoadFailedListener(-1, null);
                    }
                }
            });
            // With this tag, cancelDataRequest can abandon a detail fetch that is still in flight.
            flymeJsonRequest.setTag(REQUEST_DETAIL_TAG);
            mRequestQueue.add(flymeJsonRequest);
            // The event is logged only on the network path, each time a detail request is queued.
            Statistics.getInstance().onEvent("enter_postdetailfragment", TAG);
        } else {
            // The cache path never touches the queue, so cancelling tags has no effect on it. Only
            // a null mHandler stops it.
            readCacheData(tip);
        }

    }

    /**
     * AsyncCommentManager is a singleton. If it is already busy, this call is ignored and the
     * listener is never called. It is not tagged, so cancelDataRequest does not cancel it.
     */
    @Override
    public void postComment(Activity activity, String tid, String replyPid, String text, List<String> images, String model, OnCommentComplete listener) {
        if (!AsyncCommentManager.getInstance().isWorking()) {
            AsyncCommentManager.getInstance().post(activity, tid, replyPid, text, images, model, listener);
        }
    }

    /**
     * Sends a form POST that praises a comment. The type and position arguments are only echoed
     * back to onPraiseSuccessed. The type form field is the fixed string "1".
     */
    @Override
    public void postPraise(final String token, final String id, final int type, final int position, final OnCommentActionCallback onCommentActionCallback) {
        final FlymeStringRequest flymeStringRequest = new FlymeStringRequest(Request.Method.POST, "https://forumapi.flymeos.com/comment/action", new Response
                .Listener<String>() {

            @Override
            public void onResponse(final String response) {
                LogUtils.d("onResponse: " + response);
                // A null body produces no callback at all, unlike the other request methods, which
                // report -1.
                if (response != null) {
                    final BaseEntity baseEntity = new BaseEntity();
                    // Unlike the handler-based methods, this one does not go through mHandler. The
                    // code check is done inside the UiCallBack handed to BaseEntity.parse, so
                    // cancelDataRequest does not stop it from running.
                    baseEntity.parse(response, new BaseEntity.UiCallBack() {
                        @Override
                        public void run() {
                            if (onCommentActionCallback != null) {
                                if (baseEntity.getCode() == 200) {
                                    // The id is parsed with Long.parseLong before the callback is
                                    // made. It must be a decimal number string, or a
                                    // NumberFormatException is thrown inside the callback.
                                    onCommentActionCallback.onPraiseSuccessed(Long.parseLong(id),type,position);
                                } else {
                                    onCommentActionCallback.onPraiseFailed(Long.parseLong(id), baseEntity.getCode(), baseEntity.getMessage());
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
                    // A transport error reports code -1 and a null message, keyed by the same
                    // parsed comment id.
                    onCommentActionCallback.onPraiseFailed(Long.parseLong(id), -1, null);
                }
            }
        }) {

            // Volley form-encodes this map into the POST body. Token, target id, type and action
            // are all sent as strings.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("access_token", token);
                map.put("target_id", id);
                map.put("type", "1");
                // Action "1" here and "2" in postDispraise is the only difference between the two
                // request bodies.
                map.put("action", "1");
                return map;
            }


        };
        flymeStringRequest.setTag(REQUEST_COMMENT_PRAISE_TAG);
        mRequestQueue.add(flymeStringRequest);
    }

    /**
     * Mirrors postPraise against the same endpoint, but sends action "2" and reports through the
     * dispraise callbacks. The type and position arguments are again only echoed back on success.
     */
    @Override
    public void postDispraise(final String token, final String id, final int type,final int position, final OnCommentActionCallback onCommentActionCallback) {

        final FlymeStringRequest flymeStringRequest = new FlymeStringRequest(Request.Method.POST, "https://forumapi.flymeos.com/comment/action", new Response
                .Listener<String>() {

            @Override
            public void onResponse(final String response) {
                LogUtils.d("onResponse: " + response);
                if (response != null) {
                    final BaseEntity baseEntity = new BaseEntity();
                    baseEntity.parse(response, new BaseEntity.UiCallBack() {
                        @Override
                        public void run() {
                            if (onCommentActionCallback != null) {
                                if (baseEntity.getCode() == 200) {
                                    // The parsed id, type and position are handed back unchanged,
                                    // so the caller can update the right row of its list.
                                    onCommentActionCallback.onDispraiseSuccessed(Long.parseLong(id),type,position);
                                } else {
                                    onCommentActionCallback.onDispraiseFailed(Long.parseLong(id), baseEntity.getCode(), baseEntity.getMessage());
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
                    onCommentActionCallback.onDispraiseFailed(Long.parseLong(id), -1, null);
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("access_token", token);
                map.put("target_id", id);
                map.put("type", "1");
                // This value is the only field that differs from the praise body.
                map.put("action", "2");
                return map;
            }


        };
        flymeStringRequest.setTag(REQUEST_COMMENT_DISPRAISE_TAG);
        mRequestQueue.add(flymeStringRequest);
    }

    @Override
    public void getPostDetailReplyData(Context context, final String tip, long id, String accessToken) {
        // Page size. Each request asks the server for up to 20 comments after last_position.
        final int count = 20;
        // Example: tip "123" and id 0 give thread/getComments?tid=123&last_position=0&count=20.
        // The access token, when there is one, is appended after this string is copied for
        // logging.
        String urlPostComment = String.format("https://forumapi.flymeos.com/thread/getComments?tid=%1$s&last_position=%2$s&count=%3$s", tip, String.valueOf(id), String.valueOf(count));
        // logged without the access token
        final String logUrl = urlPostComment;
        if (accessToken != null)
            urlPostComment += "&access_token=" + accessToken;
        LogUtils.d("url" + logUrl);
        FlymeJsonRequest jsonObjectRequest = new FlymeJsonRequest(urlPostComment, new Response
                .Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {

                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (response != null) {
                                LogUtils.d("onResponse : response " + response.toString());
                                final CommentList commentList = new CommentList();
                                commentList.parse(response);
                                // Both the code and the list are checked. A 200 with a null or
                                // empty list means there are no more comments, not a failure.
                                if (commentList.getCode() == 200) {
                                    if (commentList.list != null && !commentList.list.isEmpty()) {
                                        AsyncHandler.getUiHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mOnPostGetListener != null) {
                                                    // The presenter's static reload flag is cleared
                                                    // before the page is delivered. This happens only
                                                    // when a non-empty page arrives, so an empty page or
                                                    // an error leaves the flag as it was.
                                                    PostDetailPresenterImpl2.isReloadCommentList = false;
                                                    mOnPostGetListener.onReplyLoadSuccessListener(commentList.list);
                                                    LogUtils.d("onResponse commentlist:" + commentList.list.toString());

                                                }
                                            }
                                        });

                                    } else {
                                        AsyncHandler.getUiHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mOnPostGetListener != null) {
                                                    mOnPostGetListener.onLoadNoMoreCommentListener();
                                                }
                                            }
                                        });

                                    }
                                } else {
                                    // A non-200 code goes to the comment-specific failure
                                    // callback, not onLoadFailedListener, so a failed page does
                                    // not fail the whole screen.
                                    AsyncHandler.getUiHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mOnPostGetListener != null) {
                                                mOnPostGetListener.onLoadCommentFailedListener(commentList.getCode(), commentList.getMessage());
                                            }
                                        }
                                    });

                                }
                            } else {
                                // A null body is posted to the UI handler as code -1, unlike the
                                // detail fetch, which calls the listener directly on the worker
                                // thread.
                                AsyncHandler.getUiHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mOnPostGetListener != null) {
                                            mOnPostGetListener.onLoadCommentFailedListener(-1, null);
                                        }
                                    }
                                });

                            }
                        }
                    });
                }


            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.d("mErrorListener error :" + error.toString());

                        // A transport error is reported directly from the error listener as -1
                        // with a null message.
                        if (mOnPostGetListener != null) {
                            mOnPostGetListener.onLoadCommentFailedListener(-1, null);
                        }

                    }
                });
        jsonObjectRequest.setTag(REQUEST_COMMENT_TAG);
        // 设置给Volley
        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * Deletes every cached detail row whose tid equals id. A null id, or a resolver already
     * cleared by cancelDataRequest, leaves the table untouched.
     */
    private void deleteCacheDB(String id) {
        if (id == null)
            return;
        int count = 0;
        if (mContentResolver != null) {
            // The id is bound as a selection argument rather than joined into the where clause, so
            // any characters in it are matched literally.
            count += mContentResolver.delete(FlymebbsDataContract.PostDetailTable.CONTENT_URI, "tid=?", new String[]{id});
        }
        if (count > 0) {

        }
    }

    /**
     * Upserts the thread into the cache: it tries an update by tid, inserts if no row changed, and
     * notifies observers when either step worked. A null post does nothing.
     */
    private void updateCacheDB(PostDetail mPost) {
        int updateCount = 0;
        if (mPost != null) {
            ContentValues v = new ContentValues();
            v.put("tid", mPost.tid);
            v.put("author", mPost.author);
            v.put("authorid", mPost.authorid);
            // The bean's avatorUrl field maps to the avatar column, and from (below) maps to
            // post_forum.
            v.put("avatar", mPost.avatorUrl);
            v.put("subject", mPost.subject);
            // Long.valueOf gives a boxed Long, so the counts are stored through the Long overload
            // of ContentValues.put.
            v.put("view_count", Long.valueOf(mPost.viewCount));
            v.put("comment_count", Long.valueOf(mPost.commentCount));
            v.put("collect_count", Long.valueOf(mPost.collectedCount));
            v.put("favour_count", Long.valueOf(mPost.favourCount));
            v.put("created_on", mPost.createdOn);
            v.put("convert_time", mPost.convert_time);
            // The flags go through the Integer overload, so is_favour and is_collected are stored
            // as integers.
            v.put("is_favour", Integer.valueOf(mPost.isFavour));
            v.put("is_collected", Integer.valueOf(mPost.isCollected));
            v.put("content", mPost.content);
            v.put("post_forum", mPost.from);

            ContentResolver resolver = mContentResolver;
            if (v != null && resolver != null) {
                // The update matches every row with this tid, so updateCount can be above 1 if
                // duplicate rows exist. Any count above zero counts as success.
                updateCount += resolver.update(FlymebbsDataContract.PostDetailTable
                        .CONTENT_URI, v, "tid=?", new String[]{mPost.tid});
            }
            // no row updated: insert a new one instead
            boolean updateSuccess = updateCount <= 0 ? v != null && resolver != null && resolver.insert(FlymebbsDataContract.PostDetailTable.CONTENT_URI, v) != null ? true : false : true;
            Context context = mContext;
            // Observers of the table's URI are told to reload, and syncToNetwork is false. The
            // call uses the context's resolver, not the cached field, but it is skipped once the
            // context has been nulled.
            if (updateSuccess && context != null)
                context.getContentResolver().notifyChange(FlymebbsDataContract.PostDetailTable.CONTENT_URI, null, false);
        }
    }
    /**
     * Loads the cached thread for id on the AsyncHandler thread. A hit calls
     * onPostLoadSuccessListener with null comment lists, because comments are not cached. A miss
     * reports code -2.
     */
    private void readCacheData(final String id){
        // After cancelDataRequest this returns at once, and neither success nor failure is
        // reported.
        if(mHandler==null)
            return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                PostDetail mPost = null;
                ContentResolver resolver = mContentResolver;
                if(resolver!=null) {
                    Cursor c = resolver.query(FlymebbsDataContract.PostDetailTable.CONTENT_URI, null, "tid=?", new String[]{id}, null);
                    if(c!=null&&c.getCount()>0) {
                        // Only the first matching row is used, even if more than one row has this
                        // tid.
                        c.moveToFirst();
                        mPost = new PostDetail(c);
                        final PostDetail mPostResult = mPost;
                        AsyncHandler.getUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if(mOnPostGetListener!=null){
                                    mOnPostGetListener.onPostLoadSuccessListener(null,null,mPostResult);
                                    LogUtils.d("readCacheData onResponse :" + mPostResult.toString());
                                }
                            }
                        });

                    }else{

                        // The miss path reaches the UI thread by casting the context to Activity,
                        // not through the UI handler. A non-Activity context throws
                        // ClassCastException here, and a null context skips the callback.
                        final Context context = mContext;
                        if (context != null)
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mOnPostGetListener != null){
                                    mOnPostGetListener.onLoadFailedListener(-2, null);
                                }
                            }
                        });


                    }
                    // The cursor is closed in both branches after PostDetail has been built from
                    // it. The UI runnable uses only the built object.
                    if (c != null)
                        c.close();
                }
            }
        });
    }
    /**
     * Sends a form POST that collects thread id for the token's user. The callback is kept in a
     * field, so only the latest collect callback receives the result.
     */
    @Override
    public void postCollected(final String token, final String id,final OnPostCollectedCallback onPostCollectedCallback) {
        mOnPostCollectedCallback = onPostCollectedCallback;
        final FlymeStringRequest flymeStringRequest = new FlymeStringRequest(Request.Method
                .POST, "https://forumapi.flymeos.com/thread/collect", new Response
                .Listener<String>() {

            @Override
            public void onResponse(final String response) {
                LogUtils.d("onResponse: " + response);
                if(mHandler!=null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (response != null) {
                                final BaseEntity baseEntity = new BaseEntity();
                                // This is the one-argument parse, run on the AsyncHandler thread.
                                // The UI handler is used only to deliver the callback.
                                baseEntity.parse(response);
                                if (baseEntity.getCode() == 200) {
                                    AsyncHandler.getUiHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mOnPostCollectedCallback != null) {
                                                mOnPostCollectedCallback.onCollectedSuccessed();
                                            }
                                        }
                                    });

                                } else {
                                    AsyncHandler.getUiHandler().post(new Runnable() {
                                        @Override
                                        public void run() {

                                            if (mOnPostCollectedCallback != null) {
                                                mOnPostCollectedCallback.onCollectedFailed(baseEntity.getCode(), baseEntity.getMessage());
                                            }
                                        }
                                    });
                                }
                            } else {
                                AsyncHandler.getUiHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mOnPostCollectedCallback != null) {

                                            mOnPostCollectedCallback.onCollectedFailed(-1, null);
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
                // A transport error is reported directly as -1 with a null message, without going
                // through mHandler.
                if (mOnPostCollectedCallback != null) {
                    mOnPostCollectedCallback.onCollectedFailed(-1, null);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("access_token", token);
                // The collect endpoint takes a single tid field. The cancel endpoint below uses
                // the plural tids key, but sends the same single id.
                map.put("tid", id);
                return map;
            }
        };
        flymeStringRequest.setTag(REQUEST_COLLECTED_TAG);
        mRequestQueue.add(flymeStringRequest);
    }

    @Override
    public void postCollectedCancel(final String token, final String id,final OnPostCollectedCallback onPostCollectedCancleCallback) {
        mOnPostCollectedCancleCallback = onPostCollectedCancleCallback;
        final FlymeStringRequest flymeStringRequest = new FlymeStringRequest(Request.Method
                .POST, "https://forumapi.flymeos.com/thread/cancelCollect", new Response
                .Listener<String>() {

            @Override
            public void onResponse(final String response) {
                LogUtils.d("onResponse: " + response);


                if(mHandler!=null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (response != null) {
                                final BaseEntity baseEntity = new BaseEntity();
                                baseEntity.parse(response);
                                // The field is copied into a local first, so the null check and
                                // the cast both see the same object even if cancelDataRequest
                                // clears the field meanwhile.
                                final Context context = mContext;
                                if (baseEntity.getCode() == 200) {
                                    if (context != null)
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mOnPostCollectedCancleCallback != null) {
                                                    mOnPostCollectedCancleCallback.onCollectedCancelSuccessed();
                                                }
                                            }
                                        });
                                } else {
                                    if (context != null)
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mOnPostCollectedCancleCallback != null) {
                                                    mOnPostCollectedCancleCallback.onCollectedCancelFailed(baseEntity.getCode(), baseEntity.getMessage());
                                                }
                                            }
                                        });
                                }
                            } else {
                                AsyncHandler.getUiHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mOnPostCollectedCancleCallback != null) {
                                            mOnPostCollectedCancleCallback.onCollectedCancelFailed(-1, null);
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
                LogUtils.d(" onErrorResponse: " + error.getMessage());
                if (mOnPostCollectedCancleCallback != null) {
                    mOnPostCollectedCancleCallback.onCollectedCancelFailed(-1, null);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("access_token", token);
                // The server's cancel endpoint expects the key tids. One thread id is passed as
                // its value.
                map.put("tids", id);
                return map;
            }
        };
        flymeStringRequest.setTag(REQUEST_COLLECTED_CANCEL_TAG);
        mRequestQueue.add(flymeStringRequest);
    }

    /**
     * Sends a form POST that favours the thread. The result goes to the callback stored in
     * mOnPostFavourCallback.
     */
    @Override
    public void postFavour(final String token, final String id, final OnPostFavourCallback onPostFavourCallback) {
        mOnPostFavourCallback = onPostFavourCallback;
        final FlymeStringRequest flymeStringRequest = new FlymeStringRequest(Request.Method
                .POST, "https://forumapi.flymeos.com/thread/favour", new Response
                .Listener<String>() {

            @Override
            public void onResponse(final String response) {
                LogUtils.d("onResponse: " + response);
                if(mHandler!=null){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // TextUtils.isEmpty treats both null and "" as failure -1. The collect
                            // methods check only for null.
                            if (!TextUtils.isEmpty(response)) {
                                final BaseEntity baseEntity = new BaseEntity();
                                baseEntity.parse(response);
                                if (baseEntity.getCode() == 200) {
                                    AsyncHandler.getUiHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mOnPostFavourCallback != null) {

                                                mOnPostFavourCallback.onFavourSuccessed();
                                            }
                                        }
                                    });

                                } else {
                                    AsyncHandler.getUiHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mOnPostFavourCallback != null) {

                                                mOnPostFavourCallback.onFavourFailed(baseEntity.getCode(), baseEntity.getMessage());
                                            }
                                        }
                                    });
                                }
                            } else {

                                AsyncHandler.getUiHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mOnPostFavourCallback != null) {

                                            mOnPostFavourCallback.onFavourFailed(-1, null);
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
                if (mOnPostFavourCallback != null) {
                    mOnPostFavourCallback.onFavourFailed(-1, null);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("access_token", token);
                map.put("tid", id);
                return map;
            }
        };
        flymeStringRequest.setTag(REQUEST_FAVOUR_TAG);
        mRequestQueue.add(flymeStringRequest);
    }

    @Override
    public void postFavourCancel(final String token, final String id, final OnPostFavourCallback onPostFavourCallback) {
        mOnPostFavourCancleCallback = onPostFavourCallback;
        final FlymeStringRequest flymeStringRequest = new FlymeStringRequest(Request.Method
                .POST, "https://forumapi.flymeos.com/thread/cancelFavour", new Response
                .Listener<String>() {

            @Override
            public void onResponse(final String response) {
                LogUtils.d("onResponse: " + response);
                if(mHandler!=null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(response)) {
                                final BaseEntity baseEntity = new BaseEntity();
                                baseEntity.parse(response);
                                if (baseEntity.getCode() == 200) {
                                    AsyncHandler.getUiHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Success calls onFavourCancelSuccessed, guarded by
                                            // the null check, because cancelDataRequest may have
                                            // cleared the field.
                                            if (mOnPostFavourCancleCallback != null)
                                                mOnPostFavourCancleCallback.onFavourCancelSuccessed();
                                        }
                                    });

                                } else {
                                    AsyncHandler.getUiHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mOnPostFavourCancleCallback != null) {
                                                mOnPostFavourCancleCallback.onFavourCancelFailed(baseEntity.getCode(), baseEntity.getMessage());
                                            }
                                        }
                                    });

                                }
                            } else {
                                AsyncHandler.getUiHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mOnPostFavourCancleCallback != null) {
                                            mOnPostFavourCancleCallback.onFavourCancelFailed(-1, null);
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
                if (mOnPostFavourCancleCallback != null) {
                    mOnPostFavourCancleCallback.onFavourCancelFailed(-1, null);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("access_token", token);
                map.put("tid", id);
                return map;
            }
        };
        flymeStringRequest.setTag(REQUEST_FAVOUR_CANCEL_TAG);
        mRequestQueue.add(flymeStringRequest);
    }

    @Override
    public void queryAttachmentUrl(String token, String id, final OnQueryAttachmentCallback onQueryAttachmentCallback) {
        // String.format turns a null token or id into the text "null" in the URL; it does not omit
        // the parameter. Neither value is URL-encoded here.
        String urlString = String.format("https://forumapi.flymeos.com/attachment/download?access_token=%1$s&attach_id=%2$s", token, id);
        mOnQueryAttachmentCallback = onQueryAttachmentCallback;
        LogUtils.d("queryAttachmentUrl attach_id " + id);
        FlymeStringRequest flymeStringRequest = new FlymeStringRequest(urlString, new Response
                .Listener<String>() {

            @Override
            public void onResponse(final String response) {
                LogUtils.d("onResponse: " + response);
                if(mHandler!=null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (response != null) {
                                final Attachment attachment = new Attachment();
                                attachment.parse(response);
                                // Only a body code of 200 passes the parsed fileName and url to
                                // the callback. Any other code passes the server's code and
                                // message.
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
                if (mOnQueryAttachmentCallback != null) {
                    mOnQueryAttachmentCallback.onQueryAttachmentFailed(-1, null);
                }
            }
        });
        // The tag lets cancelDataRequest abandon a lookup that is still in flight.
        flymeStringRequest.setTag(REQUEST_ATTACHMENT_TAG);
        mRequestQueue.add(flymeStringRequest);
    }

    @Override
    public void cancelDataRequest() {
    	LogUtils.d("cancelDataRequest");
        // Cancelling by tag stops Volley from delivering responses that have not been delivered
        // yet. Parsing that has already been posted to mHandler still runs, and it relies on the
        // null checks below.
        mRequestQueue.cancelAll(REQUEST_COLLECTED_TAG);
        mRequestQueue.cancelAll(REQUEST_COLLECTED_CANCEL_TAG);
        mRequestQueue.cancelAll(REQUEST_COMMENT_TAG);
        mRequestQueue.cancelAll(REQUEST_DETAIL_TAG);
        mRequestQueue.cancelAll(REQUEST_FAVOUR_TAG);
        mRequestQueue.cancelAll(REQUEST_FAVOUR_CANCEL_TAG);
        mRequestQueue.cancelAll(REQUEST_ATTACHMENT_TAG);
        mRequestQueue.cancelAll(REQUEST_COMMENT_PRAISE_TAG);
        mRequestQueue.cancelAll(REQUEST_COMMENT_DISPRAISE_TAG);
        // Clearing the handler makes later responses skip parsing and makes readCacheData return
        // at once.
        mHandler = null;
        mOnPostGetListener = null;
        mOnPostCollectedCallback = null;
        mOnPostCollectedCancleCallback = null;
        mOnPostFavourCallback = null;
        mOnPostFavourCancleCallback = null;
        mOnQueryAttachmentCallback = null;
        // Clearing the context also stops postCollectedCancel from delivering a parsed result and
        // stops the cache-miss callback.
        mContext = null;
        // Clearing the resolver makes later calls to deleteCacheDB, updateCacheDB and
        // readCacheData skip all database work.
        mContentResolver = null;

    }
}
