/*
 * Loads a photograph album's detail either from the network or from a local content-provider
 * cache, and sends like and unlike requests for it. A refresh fetches the album through the Volley
 * queue taken from FlymebbsApplication, reports it to the listener given at construction, then
 * writes it into the cache table. A non-refresh read queries that table on a background handler
 * and posts the result back to the UI thread. The two favour methods share one callback field, so
 * the callback set by the latest call receives replies from both. cancelDataRequest drops every
 * tag this class queues under, plus the comment tag.
 */
package com.meizu.flyme.flymebbs.interactor;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meizu.flyme.flymebbs.bean.BaseEntity;
import com.meizu.flyme.flymebbs.bean.PhotographDetailInfo;
import com.meizu.flyme.flymebbs.core.FlymebbsApplication;
import com.meizu.flyme.flymebbs.db.FlymebbsDataContract.PhotoGraphDetailTable;
import com.meizu.flyme.flymebbs.interfaces.OnLoadBaseDataListener;
import com.meizu.flyme.flymebbs.interfaces.OnPostFavourCallback;
import com.meizu.flyme.flymebbs.utils.AsyncHandler;
import com.meizu.flyme.flymebbs.utils.FlymeJsonRequest;
import com.meizu.flyme.flymebbs.utils.FlymeStringRequest;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.utils.Statistics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PhotographDetailInteractorImpl implements PhotographDetailInteractor {
    /**
     * Same string as PhotographCommentInteractorImpl.COMMENT_TAG; nothing here is queued under it,
     * it is only cancelled, so this class can also stop comment list loads queued on the same
     * queue.
     */
    public static final String COMMENT_TAG = "PhotographCommentInteractorImpl";
    private Context mContext;
    private RequestQueue mRequestQueue;
    private static final String PHOTOGRAPH_DETAIL_TAG = "photograph_detail_tag";
    private static final String FAVOUR_TAG = "favour_tag";
    private static final String FAVOUR_CANCEL_TAG = "favour_cancel_tag";
    /**
     * Receives both network and cache results through the same onSuccessed/onFailed pair, so only
     * the failure code tells the sources apart: -1 for network paths, -2 for a cache miss.
     */
    private OnLoadBaseDataListener mOnLoadBaseDataListener;
    /**
     * Taken from mContext once in the constructor; both cache methods query and write through it.
     */
    private ContentResolver mContentResolver;
    /**
     * Overwritten by each postFavour and postFavourCancel call; a reply that arrives after a newer
     * call goes to the newer callback.
     */
    private OnPostFavourCallback mOnPhotographFavourCallback;

    /**
     * context supplies the ContentResolver and, on a cache miss, is cast to Activity to reach the
     * UI thread, so it must be an Activity whenever isRefresh is false.
     */
    public PhotographDetailInteractorImpl(Context context, OnLoadBaseDataListener onLoadBaseDataListener) {
        this.mContext = context;
        this.mOnLoadBaseDataListener = onLoadBaseDataListener;
        mRequestQueue = FlymebbsApplication.getHttpRequestQueue();
        mContentResolver = mContext.getContentResolver();
    }

    @Override
    public void getPhotographDetail(String album_id, boolean isRefresh, String access_token) {
        LogUtils.d("getPhotographDetail isRefresh:" + isRefresh);
        // true goes to the network and refreshes the cache on success; false reads only the cache
        // and never reaches the network, even when the cache has no row.
        if (isRefresh) {
            String url = String.format("https://bbs-api.example/album/show?album_id=%1$s", album_id);
            // logged before the access token is appended
            LogUtils.d("url:" + url);
            // Unlike the comment loader, an empty token is also left out, since TextUtils.isEmpty
            // treats null and empty alike.
            if (!TextUtils.isEmpty(access_token)) {
                url = url + "&access_token=" + access_token;
            }
            Request<JSONObject> detailRequest = new FlymeJsonRequest(url, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject json) {
                    if (json != null) {
                        LogUtils.d("onResponse:" + json.toString());
                        final PhotographDetailInfo detailInfo = new PhotographDetailInfo();
                        detailInfo.parse(json, new BaseEntity.UiCallBack() {
                            @Override
                            public void run() {
                                if (mOnLoadBaseDataListener != null) {
                                    LogUtils.d("info:" + detailInfo.toString());
                                    // Only code 200 counts; the statistics event, the listener and
                                    // the cache write run in that order, so the listener sees the
                                    // data before it is stored, and a failed reply never touches
                                    // the cache.
                                    if (detailInfo.getCode() == 200) {
                                        Statistics.getInstance().onEvent("enter_pgdetailactivity", "PhotographDetailActivity");
                                        mOnLoadBaseDataListener.onSuccessed(detailInfo);
                                        insertCacheDB(detailInfo);
                                    } else {
                                        mOnLoadBaseDataListener.onFailed(detailInfo.getCode(), detailInfo.getMessage());
                                    }
                                }
                            }
                        });
                    } else {
                        // A null JSON body is reported as code -1 with no message, the same as the
                        // Volley error path below.
                        if (mOnLoadBaseDataListener != null) {
                            mOnLoadBaseDataListener.onFailed(-1, null);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.d("onErrorResponse:" + error.getMessage());
                    //// TODO: 需要区分网络异常和返回状态失败情况
                    if (mOnLoadBaseDataListener != null) {
                        mOnLoadBaseDataListener.onFailed(-1, null);
                    }
                }
            });
            detailRequest.setTag(PHOTOGRAPH_DETAIL_TAG);
            mRequestQueue.add(detailRequest);
        } else {
            readCacheDB(album_id);
        }
    }

    @Override
    public void postFavour(String accessToken, final String tid, OnPostFavourCallback onPhotographFavourCallback) {
        // Stored in the shared field rather than captured, so the listeners read whichever
        // callback the field holds when the reply arrives, not necessarily this one.
        mOnPhotographFavourCallback = onPhotographFavourCallback;
        Request<String> stringRequest = new FlymeStringRequest(1, "https://bbs-api.example/like/index", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A null or empty body reports -1 with a null message instead of being parsed.
                if (!TextUtils.isEmpty(response)) {
                    LogUtils.d("onResponse:" + response.toString());
                    final BaseEntity entity = new BaseEntity();
                    entity.parse(response, new BaseEntity.UiCallBack(){

                        @Override
                        public void run() {
                            if(entity.getCode() == 200){
                                if(mOnPhotographFavourCallback != null){
                                    mOnPhotographFavourCallback.onFavourSuccessed();
                                }
                            }else{
                                if(mOnPhotographFavourCallback != null){
                                    mOnPhotographFavourCallback.onFavourFailed(entity.getCode(), entity.getMessage());
                                }
                            }
                        }

                    });
                } else {
                    if (mOnPhotographFavourCallback != null) {
                        mOnPhotographFavourCallback.onFavourFailed(-1, null);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.d("onErrorResponse: " + error.getMessage());
                if (mOnPhotographFavourCallback != null) {
                    mOnPhotographFavourCallback.onFavourFailed(-1, null);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sends token, target id and type 1; postFavourCancel sends the same three fields
                // and differs only in endpoint, tag and which callbacks it calls.
                Map<String, String> params = new HashMap<String, String>();
                params.put("access_token", accessToken);
                params.put("target_id", tid);
                params.put("type", "1");
                return params;
            }
        };
        stringRequest.setTag(FAVOUR_TAG);
        mRequestQueue.add(stringRequest);
    }

    @Override
    public void postFavourCancel(String accessToken, final String tid, OnPostFavourCallback onPhotographFavourCallback) {
        mOnPhotographFavourCallback = onPhotographFavourCallback;
        // Mirrors postFavour against the cancel endpoint, reporting through the cancel variants of
        // the shared callback.
        Request<String> stringRequest = new FlymeStringRequest(1, "https://bbs-api.example/like/cancel", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    LogUtils.d("onResponse:" + response.toString());
                    final BaseEntity entity = new BaseEntity();
                    entity.parse(response, new BaseEntity.UiCallBack(){

                        @Override
                        public void run() {
                            if(entity.getCode() == 200){
                                if(mOnPhotographFavourCallback != null){
                                    mOnPhotographFavourCallback.onFavourCancelSuccessed();
                                }
                            }else{
                                if(mOnPhotographFavourCallback != null){
                                    mOnPhotographFavourCallback.onFavourCancelFailed(entity.getCode(), entity.getMessage());
                                }
                            }
                        }

                    });
                } else {
                    if (mOnPhotographFavourCallback != null) {
                        mOnPhotographFavourCallback.onFavourCancelFailed(-1, null);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.d("onErrorResponse: " + error.getMessage());
                if (mOnPhotographFavourCallback != null) {
                    mOnPhotographFavourCallback.onFavourCancelFailed(-1, null);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("access_token", accessToken);
                params.put("target_id", tid);
                params.put("type", "1");
                return params;
            }
        };
        stringRequest.setTag(FAVOUR_CANCEL_TAG);
        mRequestQueue.add(stringRequest);
    }

    @Override
    public void cancelDataRequest() {
        // Cancelling by tag also drops anything else queued under these tags on the same queue.
        mRequestQueue.cancelAll(FAVOUR_TAG);
        mRequestQueue.cancelAll(FAVOUR_CANCEL_TAG);
        mRequestQueue.cancelAll(PHOTOGRAPH_DETAIL_TAG);
        mRequestQueue.cancelAll(COMMENT_TAG);
    }


    /**
     * Runs the query on the handler from AsyncHandler.getHandler() so the provider read happens
     * there rather than on the calling thread; results go back to the UI thread, through the UI
     * handler on a hit and through the Activity on a miss.
     */
    protected void readCacheDB(final String tid) {
        AsyncHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // With no resolver nothing is reported, so the listener gets neither callback.
                if (mContentResolver != null) {
                    Cursor cursor = mContentResolver.query(PhotoGraphDetailTable.CONTENT_URI,
                            null, "album_id=?", new String[]{tid}, null);
                    // Only the first matching row is used; a null cursor or zero rows counts as a
                    // miss and is reported as code -2.
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        // The info is built while the cursor is still open; close runs only after
                        // either branch has posted its Runnable.
                        final PhotographDetailInfo detailInfo = new PhotographDetailInfo(cursor);
                        AsyncHandler.getUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (mOnLoadBaseDataListener != null) {
                                    mOnLoadBaseDataListener.onSuccessed(detailInfo);
                                }
                            }
                        });
                    } else {
                        if (mContext != null) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mOnLoadBaseDataListener != null) {
                                        mOnLoadBaseDataListener.onFailed(-2, null);
                                    }
                                }
                            });
                        }
                    }
                    // Closes the cursor on both the hit and miss paths; a null cursor skips this.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
    }


    /**
     * Upserts the album row: update by album_id first, insert only if no row changed, then notify
     * observers of the table. Example: the first fetch of an album updates 0 rows, inserts, sets
     * row to 1 and notifies; a later fetch updates 1 row and skips the insert. A null info writes
     * nothing.
     */
    protected void insertCacheDB(PhotographDetailInfo info) {
        if (info != null) {
            ContentValues values = new ContentValues();
            values.put("album_id", info.album_id);
            values.put("author", info.author);
            values.put("authorid", info.authorID);
            values.put("comment_count", info.commentCount);
            values.put("favour_count", info.favourCount);
            values.put("create_on", info.createOn);
            values.put("description", info.description);
            values.put("images", info.images);
            values.put("is_favour", info.isFavour);
            // Tags go in as the text of convertTagsToJson(), the only field converted before it is
            // stored.
            values.put("tags", info.convertTagsToJson().toString());
            int row = 0;
            if (values != null && mContentResolver != null) {
                row = mContentResolver.update(PhotoGraphDetailTable.CONTENT_URI, values,
                        "album_id=?", new String[]{String.valueOf(info.album_id)});
            }
            // If insert returns null, row stays 0 and no change is announced below.
            if (row <= 0 && mContentResolver != null) {
                if (mContentResolver.insert(PhotoGraphDetailTable.CONTENT_URI, values) != null) {
                    row = 1;
                }
            }
            if ((row != 0) && (mContext != null)) {
                // The notification goes through mContext's resolver rather than mContentResolver,
                // though both come from the same context; a null observer and false for sync reach
                // observers registered on the table URI.
                mContext.getContentResolver().notifyChange(PhotoGraphDetailTable.CONTENT_URI, null, false);
            }
        }
    }
}
