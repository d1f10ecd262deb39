/*
 * Loads reply lists from the forum's user threads endpoint through the shared Volley queue and
 * hands the results to one OnGetListener. It serves both the logged-in user's own replies and
 * another user's replies. The two own-list methods can read a local content-provider table instead
 * of the network. Their network success paths keep that table as a cache: a first-page refresh
 * wipes and rewrites it, and a later page appends to it. MyReplyList parses each response and runs
 * the listener logic in its callback. cancelRequest drops pending requests and nulls the listener
 * and resolver, which silences later listener calls and stops cache writes.
 */
package com.meizu.flyme.flymebbs.interactor;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meizu.flyme.flymebbs.bean.BaseEntity;
import com.meizu.flyme.flymebbs.bean.MyReply;
import com.meizu.flyme.flymebbs.bean.MyReplyList;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.core.FlymebbsApplication;
import com.meizu.flyme.flymebbs.db.FlymebbsDataContract;
import com.meizu.flyme.flymebbs.interfaces.OnGetListener;
import com.meizu.flyme.flymebbs.utils.AccountUtil;
import com.meizu.flyme.flymebbs.utils.AsyncHandler;
import com.meizu.flyme.flymebbs.utils.FlymeJsonRequest;
import com.meizu.flyme.flymebbs.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyReplyInteractorImpl implements MyReplyInteractor {
    /**
     * Each request gets one of these tags so that cancelRequest can drop first-page and next-page
     * requests with cancelAll.
     */
    private static final String REQUEST_LAST_TAG = "request_last_tag";
    private static final String REQUEST_MORE_TAG = "request_more_tag";
    private RequestQueue mRequestQueue;
    private OnGetListener mOnGetListener;
    private ContentResolver mContentResolver;
    private Context mContext;
    /**
     * Buffer for own-reply results. Each successful own-list response clears and refills it, and
     * this same list object is handed to the listener, so its contents are replaced on the next
     * successful response.
     */
    private List<MyReply> mMyReplyList;
    /**
     * Comes from AsyncHandler.getHandler(). insertCache posts its database inserts to this handler
     * instead of running them inside the response callback.
     */
    private Handler mHandler;

    public MyReplyInteractorImpl(Context context, OnGetListener onGetListener) {
        mOnGetListener = onGetListener;
        mRequestQueue = FlymebbsApplication.getHttpRequestQueue();
        mHandler = AsyncHandler.getHandler();
        mMyReplyList = new ArrayList<MyReply>();
        mContentResolver = context.getContentResolver();
        mContext = context;
    }

    /**
     * Refreshes the user's own reply list from the first page. With useCache it reads the cached
     * table instead, passing "-1", which readCache treats as the first-page marker.
     */
    @Override
    public void getMyReplyLastData(String access_token, boolean useCache) {
        if (!useCache) {
            String url = "https://forumapi.example/user/threads?access_token=" +
                    access_token + "&type=reply";
            // The access token is masked so it does not end up in the log
            LogUtils.d("url:" + url.replace("access_token=" + access_token, "access_token=***"));
            FlymeJsonRequest request = new FlymeJsonRequest(url,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(final JSONObject response) {
                            if (response != null) {
                                LogUtils.d("response:" + response.toString());
                                final MyReplyList replyList = new MyReplyList();
                                replyList.parse(response, new BaseEntity.UiCallBack() {
                                    @Override
                                    public void run() {
                                        LogUtils.d("response:" + replyList.toString());
                                        // On code 200 the cache is replaced, not merged. A refresh
                                        // that returns no replies leaves the table empty and still
                                        // calls onRefreshSuccessed, with an empty list.
                                        if (replyList.getCode() == 200) {
                                            mMyReplyList.clear();
                                            // cancelRequest nulls both fields, so a response
                                            // arriving after cancelling neither touches the cache
                                            // nor calls back.
                                            if (mContentResolver != null
                                                    && mOnGetListener != null) {
                                                if (replyList.list == null ||
                                                        replyList.list.isEmpty()) {
                                                    mContentResolver.delete(
                                                            FlymebbsDataContract.MyReplyTable.CONTENT_URI, null, null);
                                                } else {
                                                    mMyReplyList.addAll(replyList.list);
                                                    // The delete runs here synchronously while the
                                                    // inserts are only posted to mHandler, so rows from
                                                    // an earlier refresh are gone before the new rows
                                                    // are written.
                                                    mContentResolver.delete(FlymebbsDataContract
                                                            .MyReplyTable.CONTENT_URI, null, null);
                                                    // insertCache snapshots the list before posting, so
                                                    // clearing mMyReplyList on a later response cannot
                                                    // change what this call writes.
                                                    insertCache(mMyReplyList);
                                                }
                                                mOnGetListener.onRefreshSuccessed(mMyReplyList);
                                            }
                                        } else if (mOnGetListener != null) {
                                            // Any code other than 200 is passed on together with
                                            // the server's message.
                                            mOnGetListener.onFailed(
                                                    replyList.getCode(), replyList.getMessage());
                                        }
                                    }
                                });
                            } else if (mOnGetListener != null) {
                                // A null response body is reported as code -1 with no message, the
                                // same result the error listener gives.
                                mOnGetListener.onFailed(-1, null);
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LogUtils.d("getMyReplyLastData onErrorResponse :" + error.toString());
                            if (mOnGetListener != null) {
                                mOnGetListener.onFailed(-1, null);
                            }
                        }
                    }
            );
            request.setTag(REQUEST_LAST_TAG);
            mRequestQueue.add(request);
        } else {
            readCache("-1");
        }
    }

    /**
     * Loads the first page of replies by the user view_uid. The access token is added only when
     * someone is logged in. Nothing is read from or written to the cache, and the parsed list goes
     * straight to onRefreshSuccessed without an empty check.
     */
    @Override
    public void getReplyLastData(String access_token, String view_uid) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("https://forumapi.example/user/threads")
                .append("?type=reply").append("&view_uid=").append(view_uid);
        if (AccountUtil.CheckUserLoginOrNot(mContext)) {
            urlBuilder.append("&access_token=").append(AppConfig.getAccessToken(mContext));
        }
        FlymeJsonRequest request = new FlymeJsonRequest(urlBuilder.toString(),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(final JSONObject response) {
                        final MyReplyList replyList = new MyReplyList();
                        replyList.parse(response, new BaseEntity.UiCallBack() {
                            @Override
                            public void run() {
                                if (mOnGetListener != null) {
                                    if (replyList.getCode() == 200) {
                                        mOnGetListener.onRefreshSuccessed(replyList.list);
                                    } else {
                                        mOnGetListener.onFailed(
                                                replyList.getCode(), replyList.getMessage());
                                    }
                                }
                            }
                        });
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (mOnGetListener != null) {
                    mOnGetListener.onFailed(-1, null);
                }
            }
        }
        );
        // Shares the first-page tag with getMyReplyLastData, so cancelRequest cancels both kinds
        // of request together.
        request.setTag(REQUEST_LAST_TAG);
        mRequestQueue.add(request);
    }

    /**
     * Loads the next page of the user's own replies after lastPostion; when lastPostion is null,
     * the last_position parameter is left out of the URL. With useCache it reads the cached table
     * at that position instead.
     */
    @Override
    public void getMyReplyMoreData(String access_token, String lastPostion, boolean useCache) {
        if (!useCache) {
            String url = "https://forumapi.example/user/threads?access_token=" +
                    access_token + "&type=reply";
            if (lastPostion != null) {
                url = url + "&last_position=" + lastPostion;
            }
            // The access token is masked so it does not end up in the log
            LogUtils.d("url:" + url.replace("access_token=" + access_token, "access_token=***"));
            FlymeJsonRequest request = new FlymeJsonRequest(url,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(final JSONObject response) {
                            if (response != null) {
                                LogUtils.d("response:" + response.toString());
                                final MyReplyList replyList = new MyReplyList();
                                replyList.parse(response, new BaseEntity.UiCallBack() {
                                    @Override
                                    public void run() {
                                        LogUtils.d("response:" + replyList.toString());
                                        // Unlike the first-page path, this guard also wraps the
                                        // error branch, so after cancelRequest even a non-200 code
                                        // is not reported.
                                        if (mOnGetListener != null && mContentResolver != null) {
                                            if (replyList.getCode() == 200) {
                                                mMyReplyList.clear();
                                                // A code-200 response with an empty page means there
                                                // is nothing after lastPostion, and it is reported
                                                // as onLoadNoNewData rather than as a failure.
                                                if (replyList.list == null || replyList.list.isEmpty()) {
                                                    mOnGetListener.onLoadNoNewData();
                                                } else {
                                                    mMyReplyList.addAll(replyList.list);
                                                    mOnGetListener.onSuccessed(mMyReplyList);
                                                    // Rows are appended without a delete, so the cache
                                                    // table grows page by page behind the first page
                                                    // that a refresh wrote.
                                                    insertCache(mMyReplyList);
                                                }
                                            } else {
                                                mOnGetListener.onFailed(
                                                        replyList.getCode(), replyList.getMessage());
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LogUtils.d("getMyReplyMoreData onErrorResponse :" + error.toString());
                            if (mOnGetListener != null) {
                                mOnGetListener.onFailed(-1, null);
                            }
                        }
                    }
            );
            request.setTag(REQUEST_MORE_TAG);
            mRequestQueue.add(request);
        } else {
            readCache(lastPostion);
        }
    }

    /**
     * Loads the next page of view_uid's replies. It follows the same URL rules as
     * getReplyLastData, adds last_position when that value is non-null, and caches nothing.
     */
    @Override
    public void getReplyMoreData(String access_token, String lastPostion, String view_uid) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("https://forumapi.example/user/threads")
                .append("?type=reply").append("&view_uid=").append(view_uid);
        if (AccountUtil.CheckUserLoginOrNot(mContext)) {
            urlBuilder.append("&access_token=").append(AppConfig.getAccessToken(mContext));
        }
        if (lastPostion != null) {
            urlBuilder.append("&last_position=").append(lastPostion);
        }
        FlymeJsonRequest request = new FlymeJsonRequest(urlBuilder.toString(),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(final JSONObject response) {
                        if (response != null) {
                            final MyReplyList replyList = new MyReplyList();
                            replyList.parse(response, new BaseEntity.UiCallBack() {
                                @Override
                                public void run() {
                                    if (mOnGetListener != null) {
                                        if (replyList.getCode() == 200) {
                                            if (replyList.list == null || replyList.list.isEmpty()) {
                                                mOnGetListener.onLoadNoNewData();
                                            } else {
                                                mOnGetListener.onSuccessed(replyList.list);
                                            }
                                        } else {
                                            mOnGetListener.onFailed(
                                                    replyList.getCode(), replyList.getMessage());
                                        }
                                    }
                                }
                            });
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.d("getMyReplyMoreData onErrorResponse :" + error.toString());
                if (mOnGetListener != null) {
                    mOnGetListener.onFailed(-1, null);
                }
            }
        }
        );
        request.setTag(REQUEST_MORE_TAG);
        mRequestQueue.add(request);
    }

    @Override
    public void cancelRequest() {
        mRequestQueue.cancelAll(REQUEST_MORE_TAG);
        mRequestQueue.cancelAll(REQUEST_LAST_TAG);
        //增加唯一指定标识Tag，以便后台可以批量取消请求队列中还未被执行的请求
        // PS：已经被执行的无法停止
        mOnGetListener = null;
        // With the listener and resolver null, callbacks of requests already running skip the
        // listener. An insertCache loop still in progress also stops inserting its remaining rows.
        mContentResolver = null;
    }

    /**
     * Reads cached replies through MyReplyList.readCache and routes them by position. "-1" means a
     * refresh: an empty result calls onFailed(-2, null) and a non-empty one calls
     * onRefreshSuccessed. Any other position calls onLoadNoNewData when the result is empty and
     * onSuccessed otherwise. For example, readCache("-1") on an empty table reports code -2.
     */
    protected void readCache(final String lastPosition) {
        final MyReplyList myReplyList = new MyReplyList();
        myReplyList.readCache(lastPosition, mContentResolver, new BaseEntity.UiCallBack() {
            @Override
            public void run() {
                if (mOnGetListener != null) {
                    if (myReplyList.list == null || myReplyList.list.isEmpty()) {
                        if (lastPosition.equals("-1")) {
                            mOnGetListener.onFailed(-2, null);
                        } else {
                            mOnGetListener.onLoadNoNewData();
                        }
                    } else {
                        if (lastPosition.equals("-1")) {
                            mOnGetListener.onRefreshSuccessed(myReplyList.list);
                        } else {
                            mOnGetListener.onSuccessed(myReplyList.list);
                        }
                    }
                }
            }
        });
    }

    /**
     * Writes one row per reply with pid, tid, created_on, convert_time, content and subject, doing
     * the work on mHandler rather than on the caller's thread.
     */
    protected void insertCache(final List<MyReply> list) {
        // mMyReplyList is cleared and refilled by the next response, possibly before the posted
        // runnable runs, so the runnable iterates over this snapshot instead.
        final List<MyReply> copy = new ArrayList<MyReply>(list);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MyReply reply : copy) {
                    ContentValues cv = new ContentValues();
                    cv.put("pid", reply.pid);
                    cv.put("tid", reply.tid);
                    cv.put("created_on", reply.created_on);
                    cv.put("convert_time", reply.convert_time);
                    cv.put("content", reply.content);
                    cv.put("subject", reply.subject);
                    // The field is read again for each row, so a cancelRequest during the loop
                    // stops the remaining inserts.
                    ContentResolver resolver = mContentResolver;
                    if (resolver != null) {
                        resolver.insert(FlymebbsDataContract.MyReplyTable.CONTENT_URI, cv);
                    }
                }
            }
        });
    }
}
