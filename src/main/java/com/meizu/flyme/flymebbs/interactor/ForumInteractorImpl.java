/*
 * Loads the forum list either from the network or, when the caller reports no network, from a
 * content-provider cache, and reports the outcome through a presenter callback. A network request
 * is queued on the shared Volley queue; its response is parsed on the background handler, the
 * result is posted to the UI handler, and on success the cache table is wiped and refilled with
 * each forum's raw JSON. The offline path reads that table back on the same background handler.
 * onDestroy cancels the tagged request and clears the callback and resolver, which the later steps
 * check before use.
 */
package com.meizu.flyme.flymebbs.interactor;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meizu.flyme.flymebbs.bean.Forum.Forum;
import com.meizu.flyme.flymebbs.bean.Forum.ForumList;
import com.meizu.flyme.flymebbs.core.FlymebbsApplication;
import com.meizu.flyme.flymebbs.db.FlymebbsDataContract;
import com.meizu.flyme.flymebbs.presenter.ForumPresenterImpl;
import com.meizu.flyme.flymebbs.utils.AsyncHandler;
import com.meizu.flyme.flymebbs.utils.FlymeJsonRequest;
import com.meizu.flyme.flymebbs.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ForumInteractorImpl implements ForumInteractor {

    /**
     * Tag set on the forum request and passed to cancelAll in onDestroy; both uses read this
     * constant, so pending requests are only cancelled while the two agree.
     */
    public static final String GETFORUMDATAREQUEST = "getForumDataRequest";
    private RequestQueue mRequestQueue;
    /**
     * Receiver of every outcome; onDestroy sets it to null, so each use is guarded by a null check
     * inside the posted runnable.
     */
    private ForumPresenterImpl.OnForumCallBack mOnForumRecommendCallBack;
    /**
     * The cache rewrite in the success listener and the clearing in onDestroy both lock on this
     * instance around this field.
     */
    private ContentResolver mContentResolver;
    /**
     * Background handler from AsyncHandler; JSON parsing and database work run here, and results
     * go back through the UI handler.
     */
    private Handler mHandler;

    private Response.Listener<JSONObject> mForumSuccessedListener = new Response
            .Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            final ForumList forumList = new ForumList();
            // Parsing moves off the listener's thread to the background handler; a null response
            // falls through every branch and produces no callback at all.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != response) {
                        // 解析json
                        forumList.parse(response);
                        final int responsecode = forumList.getCode();
                        LogUtils.d("response:" + response.toString());
                        LogUtils.d("response forumList.getCode():" + responsecode);
                        // Three outcomes: code 200 with a non-empty list is a success and
                        // refreshes the cache, code 200 with a null or empty list reports
                        // onLoadForumListFailed, and any other code passes the server code and
                        // message to the network-anomaly callback.
                        if (responsecode == 200) { // 从接口拿到数据

                            if (forumList.forumList != null && !forumList
                                    .forumList.isEmpty()) {

                                // The callback is posted before the cache rewrite, so the UI can
                                // receive the new list while the old rows are still being
                                // replaced.
                                AsyncHandler.getUiHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mOnForumRecommendCallBack != null) {
                                            mOnForumRecommendCallBack.onLoadForumListSuccesed
                                                    (forumList.forumList);
                                        }
                                    }
                                });

                                // Same lock as onDestroy, so the resolver cannot be nulled between
                                // this check and the delete and inserts; deleting every row first
                                // leaves only the latest download in the table.
                                synchronized (ForumInteractorImpl.this) {
                                    if (mContentResolver != null) {
                                        // 删除缓存数据
                                        mContentResolver.delete(FlymebbsDataContract.Forum.CONTENT_URI, null, null);
                                        //插入从网络拉取的数据
                                        insertForumCacheDB(forumList.forumList);
                                    }
                                }

                            } else {
                                AsyncHandler.getUiHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mOnForumRecommendCallBack != null) {
                                            mOnForumRecommendCallBack.onLoadForumListFailed();
                                        }
                                    }
                                });
                            }
                        } else {
                            AsyncHandler.getUiHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mOnForumRecommendCallBack != null) {
                                        mOnForumRecommendCallBack.
                                                onLoadForumRecommendDataFailedByNetworkUnusual
                                                        (responsecode, forumList.getMessage());
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    };

    private Response.ErrorListener mForumErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Volley failures skip the background handler and call the callback directly from the
            // listener's thread, with no code or message passed on.
            LogUtils.d("error:" + error.getMessage());
            if (mOnForumRecommendCallBack != null) {
                mOnForumRecommendCallBack.onLoadForumRecommendDataFailed();
            }
        }
    };

    /**
     * Only the application context's resolver is kept; the request queue and worker handler come
     * from app-wide accessors.
     */
    public ForumInteractorImpl(Activity context, ForumPresenterImpl.OnForumCallBack
            onForumRecommendCallBack) {
        Context ctx = context.getApplicationContext();
        mRequestQueue = FlymebbsApplication.getHttpRequestQueue();
        this.mOnForumRecommendCallBack = onForumRecommendCallBack;
        mContentResolver = ctx.getContentResolver();
        mHandler = AsyncHandler.getHandler();
    }

    @Override
    public void getForumData(boolean isNetWorkOk, final String access_token, String model) {
        LogUtils.d("getForumData isRefresh " + isNetWorkOk);
        if (isNetWorkOk) {
            String url = "https://api.forum.example/community/index";
            // Query string: with model "m1" and token "t" the URL ends
            // "index?model=m1&access_token=t"; with only the token it ends "index?access_token=t";
            // with neither it stays without a query.
            if(!TextUtils.isEmpty(model)){
                url = url+"?model="+model;
            }
            if (!TextUtils.isEmpty(access_token)) {
                if(!TextUtils.isEmpty(model)){
                    url = url + "&access_token=" + access_token;
                } else {
                    url = url+"?access_token="+access_token;
                }

            }
            // 日志中不输出 access_token
            LogUtils.d("url:" + (TextUtils.isEmpty(access_token) ? url
                    : url.replace(access_token, "***")));

            Request<JSONObject> request = new FlymeJsonRequest(url, mForumSuccessedListener,
                    mForumErrorListener);
            request.setTag(GETFORUMDATAREQUEST);
            mRequestQueue.add(request);
        } else { //从本地缓存拿取数据
            // Offline path: the cache read runs on the background handler rather than on the
            // caller's thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    readForumCacheDB();
                }
            });

        }
    }

    /**
     * 在子线程中执行
     */
    private void insertForumCacheDB(List<Forum> forumList) {
        // One insert per forum, storing only its jsonContent in the forum_content column;
        // readForumCacheDB rebuilds each Forum from that string. The success listener calls this
        // inside its lock, after deleting the old rows.
        for (Forum item : forumList) {
            ContentValues content = new ContentValues();
            content.put("forum_content", item.jsonContent);
            if (mContentResolver != null) {
                mContentResolver.insert(FlymebbsDataContract.Forum.CONTENT_URI, content);
            }
        }
    }

    /**
     * 在子线程中执行
     */
    private void readForumCacheDB() {

        ContentResolver resolver = mContentResolver;
        if (resolver != null) {
            // Whole table with no selection or sort order, so rows come back in the provider's
            // default order.
            Cursor cursor = resolver.query(FlymebbsDataContract.Forum.CONTENT_URI, null, null, null,
                    null);
            // A null cursor ends the read with no callback; a non-null one posts either the
            // success or the failure callback.
            if (null != cursor) {
                final List<Forum> list = new ArrayList<>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    final String forum_content = cursor.getString(cursor.getColumnIndex
                            ("forum_content"));
                    // Rows with a null or empty forum_content are skipped, so a table holding only
                    // such rows reports onLoadCachForumListFailed.
                    if (!TextUtils.isEmpty(forum_content)) {
                        Forum forum = new Forum(forum_content);
                        list.add(forum);
                    }
                    cursor.moveToNext();
                }

                AsyncHandler.getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnForumRecommendCallBack != null) {
                            if (!list.isEmpty()) {
                                mOnForumRecommendCallBack.onLoadCachForumListSuccesed(list);
                            } else {
                                mOnForumRecommendCallBack.onLoadCachForumListFailed();
                            }
                        }
                    }
                });
            }
            // The list is complete before this close, so the posted runnable never touches the
            // cursor.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onDestroy() {

        // Each posted runnable checks for a null callback, so late results are dropped. Nulling
        // the resolver stops cache rewrites that have not started; one in progress completes.
        mRequestQueue.cancelAll(GETFORUMDATAREQUEST);
        mOnForumRecommendCallBack = null;
        synchronized (this) {
            mContentResolver = null;
        }

    }
}
