/*
 * Fetches the user's collected threads from the forum API, mirrors them into the MyCollectionTable
 * provider table, and cancels collections on the server and in that table. Network loads go
 * through a Volley queue owned by this object, and only parsed results with code 200 count as
 * success for the OnGetListener. Offline loads read the table 20 rows at a time into the shared
 * mPostList on the AsyncHandler handler, then report from the UI handler. Deletes post the ids as
 * one comma-joined form field and report through OnCollectionsDeleteListener. onDestory cancels
 * this object's requests and nulls the listeners and resolver, so callbacks that check them
 * afterwards do nothing.
 */
package com.meizu.flyme.flymebbs.interactor;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.meizu.flyme.flymebbs.bean.BaseEntity;
import com.meizu.flyme.flymebbs.bean.Collection;
import com.meizu.flyme.flymebbs.bean.MyCollectionList;
import com.meizu.flyme.flymebbs.db.FlymebbsDataContract;
import com.meizu.flyme.flymebbs.interfaces.OnCollectionsDeleteListener;
import com.meizu.flyme.flymebbs.interfaces.OnGetListener;
import com.meizu.flyme.flymebbs.utils.AsyncHandler;
import com.meizu.flyme.flymebbs.utils.FlymeJsonRequest;
import com.meizu.flyme.flymebbs.utils.FlymeStringRequest;
import com.meizu.flyme.flymebbs.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏
 */

public class MyCollectionsInteractorImpl implements MyCollectionsInteractor {

    /**
     * Every request queued by this class carries this tag, which lets onDestory cancel all of them
     * with one cancelAll call.
     */
    private static final String TAG = "MyCollectionsInteractorImpl";
    Context mContext;
    private ContentResolver mContentResolver;
    /**
     * This is the buffer for offline reads, shared between readCache, which clears and refills it,
     * and the callbacks that pass it on. The listener receives this same list object each time
     * rather than a new one.
     */
    private List<Collection> mPostList;
    OnGetListener mOnGetListener;
    /**
     * Cache inserts, cache reads and the parsing of delete responses are posted to this handler.
     * Listener calls from those paths are then posted on to AsyncHandler.getUiHandler().
     */
    Handler mHandler;
    OnCollectionsDeleteListener mCollectionsDeleteListener;
    private RequestQueue mRequestQueue;

    public MyCollectionsInteractorImpl(Context context,
                                       OnGetListener listener,
                                       OnCollectionsDeleteListener deleteListener) {
        mContext = context;
        mOnGetListener = listener;
        mHandler = AsyncHandler.getHandler();
        mCollectionsDeleteListener = deleteListener;
        mPostList = new ArrayList<>();
        mContentResolver = mContext.getContentResolver();
        // The queue is created and started per instance, which is why onDestory can stop it
        // outright.
        mRequestQueue = Volley.newRequestQueue(context);
    }

    // Loads from the network when offline is false, otherwise from the local cache.
    @Override
    public void getMyCollectionsLastData(String token, String lastPosition, String extra, boolean offline) {
        // When online, this requests the first page. When offline, it reads the first cached page
        // through readCache.
        if (!offline) {
            LogUtils.d("Load from network...");
            // A null token produces a URL with no access_token parameter at all.
            String url = token != null ? "https://bbs-api.example/user/collections?access_token=" + token
                    : "https://bbs-api.example/user/collections";

            Request<JSONObject> request = new FlymeJsonRequest(
                    url,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response != null) {
                                LogUtils.d("response:" + response.toString());
                                LogUtils.d("onResponse-->Handler-->run()");
                                final MyCollectionList postList = new MyCollectionList();
                                // The outcome is inspected inside the callback that parse
                                // receives, not after parse returns.
                                postList.parse(response, new BaseEntity.UiCallBack() {
                                    @Override
                                    public void run() {
                                        LogUtils.d("postList.getCode()= " + postList.getCode());
                                        // Only code 200 is success. Any other code reaches
                                        // onFailed with the server's own code and message.
                                        if (postList.getCode() == 200) {
                                            // Both the listener and the resolver must still be
                                            // set. After onDestory has nulled them, a successful
                                            // response is dropped with no callback.
                                            if (mOnGetListener != null && mContentResolver != null) {
                                                if (postList.collectionList != null
                                                        && !postList.collectionList.isEmpty()) {

                                                    LogUtils.d("mPostList.addAll(postList.postList)-->" + postList.collectionList.size());
                                                    // A non-empty first page replaces the whole cache.
                                                    // Every row is deleted at once, and the new rows are
                                                    // only posted for insertion. As a result, the
                                                    // listener below can be notified before the inserts
                                                    // have run.
                                                    mContentResolver.delete(
                                                            FlymebbsDataContract.MyCollectionTable.CONTENT_URI,
                                                            null, null);

                                                    insertCache(postList.collectionList);
                                                    LogUtils.d("mOnGetListener.onRefreshSuccessed(mPostList)-->" + postList.collectionList.size());
                                                    mOnGetListener.onRefreshSuccessed(postList.collectionList);
                                                } else {
                                                    // An empty or null list still counts as success and
                                                    // goes to onSuccessed, possibly as null. The
                                                    // existing cache is left untouched.
                                                    LogUtils.d("OnGetListener.onSuccessed(mPostList)-->" + (postList.collectionList != null ? postList.collectionList.size() : 0));
                                                    mOnGetListener.onSuccessed(postList.collectionList);
                                                }
                                            }
                                        } else {
                                            LogUtils.d("OnGetListener.onFailed-->" + (postList.collectionList != null ? postList.collectionList.size() : 0));
                                            if (mOnGetListener != null) {
                                                mOnGetListener.onFailed(postList.getCode(), postList.getMessage());
                                            }
                                        }
                                    }
                                });

                            } else {
                                // A null body is reported as code -1, which is the same code the
                                // error listener uses for transport failures.
                                if (mOnGetListener != null) {
                                    mOnGetListener.onFailed(-1, null);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LogUtils.d("getMyCollectionsLastData onErrorResponse error:" + error.toString());
                            if (mOnGetListener != null) {
                                mOnGetListener.onFailed(-1, null);
                            }
                        }
                    });

            request.setTag(TAG);
            mRequestQueue.add(request);
        } else {
            LogUtils.d("readCache....");
            // The value "-1" tells readCache to take the first 20 rows by _id instead of applying
            // an id bound.
            readCache("-1",
                    new BaseEntity.UiCallBack() {
                        @Override
                        public void run() {
                            if (mOnGetListener != null) {
                                // An empty cache is reported as code -2. This keeps "nothing
                                // cached" apart from the -1 network failures.
                                if (mPostList != null && mPostList.size() > 0) {
                                    mOnGetListener.onRefreshSuccessed(mPostList);
                                } else {
                                    mOnGetListener.onFailed(-2, null);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Loads the page after lastPosition. Online, it adds last_position to the query. Offline, it
     * reads up to 20 cached rows whose id column is below lastPosition.
     */
    @Override
    public void getMyCollectionsMoreData(String token, String lastPosition, boolean offline) {
        if (!offline) {
            // Unlike the first-page request, this URL always carries access_token, even when token is
            // null.
            String url = "https://bbs-api.example/user/collections?access_token=" + token;

            // A null lastPosition leaves out last_position, so the query is the same as the
            // first-page one.
            if (lastPosition != null) {
                url += "&last_position=" + lastPosition;
            }
            LogUtils.d("getMyTopicMoreData last_position-->" + lastPosition);
            Request<JSONObject> request = new FlymeJsonRequest(
                    url,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response != null) {
                                LogUtils.d("response:" + response.toString());
                                MyCollectionList postList = new MyCollectionList();
                                postList.parse(response, new BaseEntity.UiCallBack() {
                                    @Override
                                    public void run() {
                                        LogUtils.d("response:" + postList.toString());
                                        if (mOnGetListener != null) {
                                            if (postList.getCode() == 200) {
                                                if (postList.collectionList != null
                                                        && !postList.collectionList.isEmpty()) {
                                                    // Rows of later pages are appended to the cache
                                                    // without clearing it, so the cache grows with each
                                                    // page loaded. The listener is called before the
                                                    // inserts are posted.
                                                    mOnGetListener.onSuccessed(postList.collectionList);
                                                    insertCache(postList.collectionList);
                                                } else {
                                                    // A 200 response with no rows marks the end of the
                                                    // list. It is reported through onLoadNoNewData, not
                                                    // as a failure.
                                                    mOnGetListener.onLoadNoNewData();
                                                }
                                            } else {
                                                mOnGetListener.onFailed(
                                                        postList.getCode(),
                                                        postList.getMessage());
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LogUtils.d("getMyCollectionsMoreData onErrorResponse-->" + error.getMessage());
                            if (mOnGetListener != null) {
                                mOnGetListener.onFailed(-1, null);
                            }
                        }
                    });

            request.setTag(TAG);
            mRequestQueue.add(request);
        } else {
            // lastPosition is passed through as is, and any value other than "-1" becomes the id
            // bound in readCache.
            readCache(lastPosition,
                    new BaseEntity.UiCallBack() {
                        @Override
                        public void run() {
                            if (mOnGetListener != null) {
                                // This mirrors the first-page offline path, except that rows go to
                                // onSuccessed. No rows again yields code -2.
                                if (mPostList != null && mPostList.size() > 0){
                                    mOnGetListener.onSuccessed(mPostList);
                                }else {
                                    mOnGetListener.onFailed(-2, null);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Cancels collections on the server. On code 200 it also removes the matching cache rows by
     * tid. topicIdList supplies the ids that are sent and deleted, while topicList is only handed
     * back to onDeleteSuccessed.
     */
    @Override
    public void deleteMyCollectionsData(String token, List topicIdList, final List<Collection> topicList) {
        String url = "https://bbs-api.example/thread/cancelCollect";
        LogUtils.d("deleteMyCollectionsData....");
        final List<String> tids = new ArrayList<>();
        final StringBuilder tidsBuilder = new StringBuilder();
        // Joins the ids with no trailing comma. For example, [11, 12, 13] becomes "11,12,13", and
        // an empty list leaves the builder empty.
        for (int i = 0; i < topicIdList.size(); i++) {
            if (i < topicIdList.size() - 1) {
                tidsBuilder.append(topicIdList.get(i)).append(",");
            } else {
                tidsBuilder.append(topicIdList.get(i));
            }
        }
        LogUtils.d("tids = " + tidsBuilder.toString());
        // This is a POST request, so Volley sends the map from getParams below as the form-encoded
        // body.
        Request<String> request = new FlymeStringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.d("Delete Collections onResponse: " + response);
                        if (response != null) {
                            // The body is parsed on mHandler, and each listener call is posted on
                            // from there to the UI handler.
                            mHandler.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                JSONObject obj = new JSONObject(response);
                                                // optInt gives 0 when "code" is missing or not
                                                // numeric. Such a body therefore goes to
                                                // onDeleteFailed with code 0.
                                                final int code = obj.optInt("code");
                                                final String msg = obj.optString("message");
                                                if (code == 200) {
                                                    AsyncHandler.getUiHandler().post(
                                                            new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (mCollectionsDeleteListener != null) {
                                                                        mCollectionsDeleteListener.onDeleteSuccessed(
                                                                                topicList);
                                                                    }
                                                                }
                                                            });
                                                    // The cache rows are deleted on mHandler after the
                                                    // success callback has only been queued. The UI may
                                                    // therefore hear of success before the rows are
                                                    // gone.
                                                    deleteCache(topicIdList);
                                                } else {
                                                    AsyncHandler.getUiHandler().post(
                                                            new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (mCollectionsDeleteListener != null) {
                                                                        mCollectionsDeleteListener.onDeleteFailed(code, msg);
                                                                    }
                                                                }
                                                            });
                                                }
                                            } catch (JSONException e) {
                                                // Unparseable JSON is reported as code 0 with no
                                                // message, the same code that a missing "code" field
                                                // produces.
                                                e.printStackTrace();
                                                AsyncHandler.getUiHandler().post(
                                                        new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (mCollectionsDeleteListener != null) {
                                                                    mCollectionsDeleteListener.onDeleteFailed(0, null);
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
                        LogUtils.d("getCategory  onErrorResponse: " + error.getMessage());
                        mCollectionsDeleteListener.onDeleteFailed(0, null);
                    }
                }) {
            // Volley calls this when it builds the body. By then tidsBuilder is already complete,
            // because it is filled before the request is queued.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                LogUtils.d("----------M Map--------------");
                Map<String, String> map = new HashMap<>();
                map.put("access_token", token);
                map.put("tids", tidsBuilder.toString());
                return map;
            }
        };

        request.setTag(TAG);
        mRequestQueue.add(request);

    }

    /**
     * Writes each Collection as one row, on mHandler. The columns match the ones readCache reads
     * back. The resolver check is repeated for each row, so an onDestory that runs part way
     * through the loop stops the remaining inserts.
     */
    protected void insertCache(final List<Collection> list) {
        LogUtils.d("insertCache....");
        mHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        for (Collection post : list) {
                            ContentValues cv = new ContentValues();
                            cv.put("id", post.getId());
                            cv.put("tid", post.getTid());
                            cv.put("author", post.getAuthor());
                            cv.put("author_id", post.getAuthorId());
                            cv.put("author_avatar", post.getAuthorAvatar());
                            cv.put("subject", post.getSubject());
                            // The thumbnails are stored as JSON array text in the "data" column,
                            // and readCache rebuilds them with parseThumbnail.
                            cv.put("data", post.thumbnailToJsonArray().toString());
                            cv.put("convert_time", post.getConvert_time());
                            cv.put("created_on", post.getCreated_on());
                            if (mContentResolver != null)
                                mContentResolver.insert(FlymebbsDataContract.MyCollectionTable.CONTENT_URI, cv);
                        }
                    }
                });
    }

    /**
     * Issues one provider delete per tid, using a "tid=?" selection on the caller's thread. An
     * empty list deletes nothing.
     */
    protected void deleteCache(List<String> tids) {
        for (String tid : tids) {
            if (mContentResolver != null)
                mContentResolver.delete(
                        FlymebbsDataContract.MyCollectionTable.CONTENT_URI,
                        "tid=?",
                        new String[]{tid});
        }
    }

    /**
     * Runs on mHandler. It clears mPostList, queries up to 20 rows, rebuilds a Collection from
     * each row, closes the cursor and then posts uiRun to the UI handler. The callback therefore
     * reads mPostList only after the read has finished.
     */
    protected void readCache(final String lastPosition, final BaseEntity.UiCallBack uiRun) {
        LogUtils.d("ReadCache....");
        mHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        Cursor cursor = null;
                        // Clearing first means the list holds only this read's rows. Any caller
                        // still holding the list from an earlier callback will see its contents
                        // change.
                        mPostList.clear();
                        if (mContentResolver != null) {
                            // lastPosition must not be null here, because equals is called on it.
                            // The first-page path always passes "-1".
                            if (lastPosition.equals("-1")){
                                LogUtils.d("astPosition.equals -1");
                                // The row limit and the zero offset are passed inside the
                                // sort-order argument, after the _id ordering.
                                cursor = mContentResolver.query(
                                        FlymebbsDataContract.MyCollectionTable.CONTENT_URI,
                                        null,
                                        null,
                                            null ,
                                        "_id asc limit 20 offset 0");

                            }else {
                                LogUtils.d("is not -1");
                                // Later pages take rows whose id column is below lastPosition,
                                // with lastPosition bound as a selection argument. They are
                                // ordered by _id ascending and capped at 20.
                                cursor = mContentResolver.query(
                                        FlymebbsDataContract.MyCollectionTable.CONTENT_URI,
                                        null,
                                        "id<?",
                                        new String[]{lastPosition},
                                        "_id asc limit 20");
                            }
                        }

                        // If the resolver was null or the query returned null, the method returns
                        // here and uiRun is never posted. In that case the listener gets no
                        // callback at all.
                        if (cursor == null) {
                            LogUtils.d("cursor is null");
                            return;
                        } else {
                            // On an empty cursor, moveToFirst leaves it after the last row. The
                            // loop is then skipped, and an empty mPostList is reported.
                            cursor.moveToFirst();
                            while (!cursor.isAfterLast()) {
                                LogUtils.d("for read Cache ....");
                                Collection collection = new Collection();
                                // tid and id are read as long values and turned back into their
                                // decimal strings. For example, a stored 4567 becomes "4567".
                                collection.setTid(String.valueOf(cursor.getLong(cursor.getColumnIndex("tid"))));
                                collection.setId(String.valueOf(cursor.getLong(cursor.getColumnIndex("id"))));
                                collection.setSubject(cursor.getString(cursor.getColumnIndex("subject")));
                                collection.setCreated_on(cursor.getString(cursor.getColumnIndex("created_on")));
                                collection.setConvert_time(cursor.getString(cursor.getColumnIndex("convert_time")));
                                collection.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
                                collection.setAuthorId(cursor.getString(cursor.getColumnIndex("author_id")));
                                collection.parseThumbnail(cursor.getString(cursor.getColumnIndex("data")));

                                collection.setAuthorAvatar(cursor.getString(cursor.getColumnIndex("author_avatar")));

                                mPostList.add(collection);
                                cursor.moveToNext();
                            }
                        }
                        cursor.close();
                        AsyncHandler.getUiHandler().post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        uiRun.run();
                                    }
                                });
                    }
                });
    }


    /**
     * Cancels the requests tagged TAG and stops this instance's queue. It then nulls the context,
     * both listeners and the resolver. Callbacks that check these fields ignore anything that
     * arrives later.
     */
    @Override
    public void onDestory() {
        mRequestQueue.cancelAll(TAG);
        mRequestQueue.stop();
        mContext = null;
        mOnGetListener = null;
        mCollectionsDeleteListener = null;
        mContentResolver = null;
    }
}
