/*
 * Loads the home recommendation feed in pages of 20, either from the network or from a
 * content-provider cache, and reports to an OnfinishedListener. Two request kinds share the Volley
 * queue, a load-more request and a pull-to-refresh request, each with its own tag, listeners and
 * parse method. Both parse methods run on the background handler, copy the page into a reused
 * list, post the callback to the UI handler, rewrite the cache only for a first-page request, and
 * then record the last item's display_order as the paging cursor. readCacheData pages through the
 * cached table with the same cursor when there is no network.
 */
package com.meizu.flyme.flymebbs.interactor;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meizu.flyme.flymebbs.bean.Recommend;
import com.meizu.flyme.flymebbs.bean.RecommendList;
import com.meizu.flyme.flymebbs.core.FlymebbsApplication;
import com.meizu.flyme.flymebbs.db.FlymebbsDataContract;
import com.meizu.flyme.flymebbs.interfaces.OnfinishedListener;
import com.meizu.flyme.flymebbs.utils.AsyncHandler;
import com.meizu.flyme.flymebbs.utils.FlymeJsonRequest;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.utils.Statistics;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetIndexRecommedDataInteractorImpl implements
        GetIndexRecommedDataInteractor {

    /**
     * Sent with the enter_indexfragment statistics event by both request methods.
     */
    private static String TAG = "GetRecommedDataInteractorImpl";
    /**
     * Page size for cache reads only; the network URLs carry count=20 in their own text, so
     * changing this value does not change the server page size.
     */
    private static final int COUNT = 20;
    /**
     * Reused result lists, cleared and refilled on each successful parse and handed to the
     * listener as the same object; the refresh and load-more paths each have their own list, so
     * one kind of response does not overwrite the other's.
     */
    private ArrayList<Recommend> pullRefreshrecommends;
    private ArrayList<Recommend> recommends;
    private Context mContext;
    private RequestQueue mRequestQueue;

    private OnfinishedListener mOnfinishedListener;
    private Handler mHandler;
    /**
     * Tags for the two request kinds; onDestroy cancels both by these values.
     */
    private static String GETRECOEMMENDREQUEST = "getRecommendDataRequest";
    private static String GETREFRESHDATAQUEST = "getRefreshDataRequest";

    /**
     * Paging cursor returned by getLastDisplayOrder: set by getRecommendData before it sends, then
     * to the last item's display_order after each successful network parse or non-empty cache
     * read.
     */
    private String currentDisplayOrder = null;

    // 最近一次请求使用的 display_order
    private String tempDisplayOrder = null;

    /**
     * Used for cache writes and set to null in onDestroy; readCacheData queries through mContext's
     * resolver instead of this field.
     */
    private ContentResolver mContentResolver;

    /**
     * Context, request queue and worker handler come from application-wide accessors, so the
     * instance holds only the listener passed in.
     */
    public GetIndexRecommedDataInteractorImpl(Activity activity, final OnfinishedListener
            onfinishedListener) {

        this.mOnfinishedListener = onfinishedListener;

        mContext = FlymebbsApplication.getContext();
        mRequestQueue = FlymebbsApplication.getHttpRequestQueue();

        pullRefreshrecommends = new ArrayList<Recommend>();
        recommends = new ArrayList<Recommend>();
        mHandler = AsyncHandler.getHandler();

        mContentResolver = mContext.getContentResolver();

    }

    // 获取更多的数据 true 网络获取 false 从本地数据库获取
    @Override
    public void getRecommendData(String lastDisplayOrder, boolean networkAvailable) {

        if (networkAvailable) { // 从网络拉取最新数据

            LogUtils.d("getRecommendData getLastDisplayOrder--------------------:"
                    + getLastDisplayOrder());
            // The cursor takes the requested value before sending, so a failed request leaves
            // getLastDisplayOrder at the page that was asked for; tempDisplayOrder keeps it so the
            // parse can tell a first page (empty value) from a later one.
            setLastDisplayOrder(lastDisplayOrder);
            tempDisplayOrder = lastDisplayOrder;
            // With lastDisplayOrder "500" the query becomes count=20&display_order=500; the server
            // returns the page that follows that cursor.
            String url = String.format("https://api.forum.example/recommend/index?count=20&display_order=%1$s",
                    lastDisplayOrder);
            LogUtils.d("getRecommendData begin to read onlinedata lastDisplayOrder:"
                    + lastDisplayOrder);
            LogUtils.d("getRecommendData requesturl:" + url);
            Request<JSONObject> request = new FlymeJsonRequest(url,
                    mSuccessListener, mErrorListener);
            request.setTag(GETRECOEMMENDREQUEST);
            mRequestQueue.add(request);
            // One statistics event is logged per network request, from both request methods.
            Statistics.getInstance().onEvent("enter_indexfragment", TAG);
        } else { // 从本地数据库拿取数据

            LogUtils.d("getRecommendData begin to read cachedata lastDisplayOrder:"
                    + lastDisplayOrder);
            readCacheData(lastDisplayOrder);
        }

    }

    @Override
    public void getLatestRecommendData(String lastDisplayOrder) {

        tempDisplayOrder = lastDisplayOrder;
        String url = String.format("https://api.forum.example/recommend/index?count=20&display_order=%1$s",
                lastDisplayOrder);
        LogUtils.d("getLatestRecommendData requesturl:" + url);
        Request<JSONObject> request = new FlymeJsonRequest(url,
                mRefreshSuccessListener, mRefreshErrorListener);
        request.setTag(GETREFRESHDATAQUEST);
        mRequestQueue.add(request);
        Statistics.getInstance().onEvent("enter_indexfragment", TAG);

    }

    private Response.Listener<JSONObject> mRefreshSuccessListener = new Response
            .Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            LogUtils.d("mRefreshSuccessListener response:" + response.toString());
            // Hands off to the background handler at once; all parsing and callbacks happen there.
            ParsePullRefreshRecommendData(response);

        }
    };

    private Response.ErrorListener mRefreshErrorListener = new Response
            .ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Failures call the listener directly from the listener's thread with the error's
            // text, without going through the background or UI handler.
            LogUtils.d("mRefreshErrorListener error:" + error.toString());
            if (mOnfinishedListener != null) {
                mOnfinishedListener.onGetRefreshDataFail(error.toString());
            }
        }
    };


    private Response.Listener<JSONObject> mSuccessListener = new Response
            .Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            LogUtils.d("mSuccessListener response:" + response.toString());
            ParseRecommendData(response);

        }
    };

    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtils.d("mErrorListener error:" + error.toString());
            if (mOnfinishedListener != null) {
                mOnfinishedListener.onGetRecommendDataFail(error.toString());
            }
        }
    };

    private void ParsePullRefreshRecommendData(final JSONObject response) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != response) {
                    RecommendList recommendList = new RecommendList();

                    recommendList.parse(response);
                    // Outcomes: code 200 with items replaces pullRefreshrecommends and reports
                    // success; code 200 with no items reports success-but-empty, passing the list
                    // as the previous refresh left it; any other code reports the server code; a
                    // null response posts nothing.
                    if (recommendList.getCode() == 200) {

                        if (recommendList.mRecommendList != null && !
                                recommendList.mRecommendList.isEmpty()) {

                            // The listener receives this same list object, which the next
                            // successful refresh clears and refills on the worker thread.
                            pullRefreshrecommends.clear();
                            pullRefreshrecommends.addAll(recommendList.mRecommendList);
                            LogUtils.d("ParsePullRefreshRecommendData pullRefreshrecommends.size" +
                                    "():" + pullRefreshrecommends.size());

                            AsyncHandler.getUiHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mOnfinishedListener != null) {

                                        mOnfinishedListener.onGetRefreshDataSuccess
                                                (pullRefreshrecommends);
                                    }
                                }
                            });

                            // 防止加载更多的数据，更新DB
                            if (TextUtils.isEmpty(tempDisplayOrder) && mContentResolver != null) {
                                // 刷新数据清除原来拉取的老版本数据
                                mContentResolver.delete(FlymebbsDataContract.Recommend.CONTENT_URI, null, null);
                                // The cache is rewritten only for a first-page request: a refresh
                                // sent with display_order "500" leaves the table alone, while one
                                // sent with an empty value deletes every row and stores this page.
                                InsertIntoDB(pullRefreshrecommends);
                            }

                            // The list is non-empty in this branch, so index size-1 is valid; with
                            // 20 items the twentieth item's display_order becomes the cursor for
                            // the next load.
                            int pullRefreshRecommendsCount = pullRefreshrecommends.size();
                            String display_order = pullRefreshrecommends.get
                                    (pullRefreshRecommendsCount - 1).display_order;
                            setLastDisplayOrder(display_order);

                        } else {
                            AsyncHandler.getUiHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mOnfinishedListener != null) {
                                        mOnfinishedListener
                                                .onGetRefreshDataSuccessButEmpty
                                                        (pullRefreshrecommends);
                                    }
                                }
                            });
                        }
                    } else {
                        AsyncHandler.getUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (mOnfinishedListener != null) {
                                    mOnfinishedListener.onGetRefreshDataFailedByNetworkUnusual
                                            (recommendList.getCode());
                                }
                            }
                        });
                    }

                }
            }
        });

    }


    /**
     * 两种情况从网络拉取最新数据，和加载更多数据
     */
    private void ParseRecommendData(final JSONObject response) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                if (null != response) {
                    // Mirrors the refresh parse, but fills recommends and reports through the
                    // onGetRecommendData callbacks.
                    final RecommendList recommendList = new RecommendList();

                    recommendList.parse(response);
                    if (recommendList.getCode() == 200) {

                        if (recommendList.mRecommendList != null && !
                                recommendList.mRecommendList.isEmpty()) {

                            recommends.clear();
                            recommends.addAll(recommendList.mRecommendList);

                            AsyncHandler.getUiHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mOnfinishedListener != null) {
                                        mOnfinishedListener.onGetRecommendDataSuccess
                                                (recommends);
                                    }
                                }
                            });

                            // 防止加载更多的数据，更新DB
                            if (TextUtils.isEmpty(tempDisplayOrder) && mContentResolver != null) {
                                mContentResolver.delete(FlymebbsDataContract.Recommend.CONTENT_URI, null, null);
                                // Same first-page rule as the refresh parse: only a request sent
                                // with an empty display_order replaces the cached rows.
                                InsertIntoDB(recommends);
                            }

                            int recommendCount = recommends.size();
                            String display_order = recommends.get
                                    (recommendCount - 1).display_order;
                            // Advances the cursor past this page so the next load-more request
                            // starts after its last item.
                            setLastDisplayOrder(display_order);
                        } else { // 刷新一页数据或者从某个开始刷新数据，如果都为空数据

                            AsyncHandler.getUiHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mOnfinishedListener != null) {
                                        mOnfinishedListener.onGetRecommendDataSuccessButEmpty
                                                (recommends);
                                    }
                                }
                            });
                        }
                    } else {
                        AsyncHandler.getUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (mOnfinishedListener != null) {
                                    mOnfinishedListener.onGetRecommendDataFailedByNetworkUnusual
                                            (recommendList.getCode());
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 数据插入或者更新数据操作
     * 注意：插入数据的时候在子线程中调用
     */
    private void InsertIntoDB(final ArrayList<Recommend> recommendsTemp) {

        // Copies nine fields of each item into ContentValues and saves it through putRecommend
        // keyed by tid, so a tid already in the table is updated in place rather than added again;
        // each row sends its own change notification.
        for (Recommend moreRecommend : recommendsTemp) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("tid",
                    moreRecommend.tid);
            contentValues.put("subject",
                    moreRecommend.subject);
            contentValues.put("big_image",
                    moreRecommend.big_image);

            contentValues.put(
                    "description",
                    moreRecommend.description);

            contentValues.put("author",
                    moreRecommend.author);

            contentValues.put("view_count",
                    moreRecommend.view_count);

            contentValues.put("created_on",
                    moreRecommend.created_on);
            contentValues.put("convert_time",
                    moreRecommend.convert_time);
            contentValues.put(
                    "display_order",
                    moreRecommend.display_order);

            // Insert Recommend item in database

            putRecommend(contentValues, String.valueOf(moreRecommend.tid));
        }
    }

    /**
     * 先按 tid 更新，没有更新到记录时插入；成功时通知数据变化
     */
    private synchronized boolean putRecommend(ContentValues contentValues,
                                              String tid) {
        // Update-then-insert under the instance lock: for a tid "42" already cached, update
        // returns 1 and the insert is skipped; for a new tid, update returns 0 and the insert adds
        // the row. Returns false when neither changed a row, as when the resolver has been set to
        // null.
        int recordReplace = 0;
        Uri iuri = null;
        if (contentValues != null && mContentResolver != null) {
            recordReplace += mContentResolver.update(FlymebbsDataContract.Recommend.CONTENT_URI, contentValues,
                    "tid=?", new String[]{tid});
        }

        if (recordReplace <= 0 && mContentResolver != null) {
            iuri = mContentResolver.insert(FlymebbsDataContract.Recommend.CONTENT_URI,
                    contentValues);
        }
        if (iuri != null || recordReplace > 0) {
            if (mContentResolver != null) {
                // notifyChange with syncToNetwork false tells content observers of the URI to
                // reload.
                mContentResolver.notifyChange(FlymebbsDataContract.Recommend.CONTENT_URI, null, false);
            }
            return true;
        }
        return false;
    }

    // 读取缓存数据
    // displayorder 为空：按 _id 递增读取前 COUNT 条数据
    // displayorder 不为空：读取 display_order 小于它的 COUNT 条数据
    public void readCacheData(final String displayorder) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String sortOrder;
                String selection = null;
                String[] selectionArgs = null;
                if (TextUtils.isEmpty(displayorder)) { // 还没有加载更多数据的场景

                    // With COUNT 20 this is "_id asc limit 20 offset 0"; the row limit is carried
                    // inside the sort-order argument.
                    sortOrder = "_id"
                            + " asc limit " +
                            COUNT + " offset " + "0";
                    selection = null;
                } else { // 已经加载过更多数据

                    selection = " display_order"
                            + " < ?";
                    selectionArgs = new String[]{displayorder};
                    // Paging continues below the cursor, highest first: for displayorder "500" it
                    // returns up to 20 rows whose display_order is under 500, in descending order,
                    // and the last of them becomes the next cursor.
                    sortOrder = "display_order" + " desc limit " + COUNT;
                }

                // 本地缓存数据集合
                final ArrayList<Recommend> mRecommends = new ArrayList<Recommend>();

                LogUtils.d("readCacheData sortOrder:" + sortOrder);

                Cursor cursor = mContext.getContentResolver().query(
                        FlymebbsDataContract.Recommend.CONTENT_URI, null, selection, selectionArgs,
                        sortOrder);

                LogUtils.d("readCacheData cursor.getcount:" + (cursor != null ? cursor.getCount() : 0));

                // Non-empty result: each row becomes a Recommend, the list is posted to
                // onGetCacheDataSuccess and the cursor advances.
                if (cursor != null && cursor.getCount() > 0) {

                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        Recommend item = new Recommend();
                        item.tid = cursor
                                .getString(cursor
                                        .getColumnIndex("tid"));
                        item.author = cursor
                                .getString(cursor
                                        .getColumnIndex("author"));

                        item.created_on = cursor
                                .getString(cursor
                                        .getColumnIndex("created_on"));

                        item.big_image = cursor
                                .getString(cursor
                                        .getColumnIndex("big_image"));

                        item.subject = cursor
                                .getString(cursor
                                        .getColumnIndex("subject"));

                        item.view_count = cursor
                                .getLong(cursor
                                        .getColumnIndex("view_count"));

                        item.description = cursor
                                .getString(cursor
                                        .getColumnIndex("description"));

                        item.display_order = cursor
                                .getString(cursor
                                        .getColumnIndex("display_order"));


                        mRecommends.add(item);

                        cursor.moveToNext();
                    }

                    AsyncHandler.getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mOnfinishedListener != null) {
                                mOnfinishedListener.onGetCacheDataSuccess(mRecommends);
                            }
                        }
                    });

                    // 每次加载明确更新lastDisplayOrder,不仅网络拉取数据成功的时候更新lastDisplayOrder
                    // 缓存数据读取的时候更新lastDisplayOrder，解决错误情况的case
                    int mRecommendsCount = mRecommends.size();

                    LogUtils.d("readCacheData mRecommends mRecommendsCount:" + mRecommendsCount);

                    // Every row was added to the list and getCount() is above zero here, so the
                    // list holds at least one item and size-1 is valid.
                    String display_order = mRecommends.get(mRecommendsCount - 1).display_order;
                    setLastDisplayOrder(display_order);
                    LogUtils.d("readCacheData success firstDisplayOrder:" + mRecommends.get(0)
                            .display_order);
                    LogUtils.d("readCacheData success lastDisplayOrder:" + display_order);

                } else {

                    // Empty or null result: an empty displayorder means the first cached page had
                    // nothing and reports onGetCacheDataEmptyListener; otherwise paging ran past
                    // the end and reports onGetMoreCacheDataFailListener. The cursor keeps its
                    // value in both cases.
                    if (TextUtils.isEmpty(displayorder)) {
                        AsyncHandler.getUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (mOnfinishedListener != null) {
                                    mOnfinishedListener.onGetCacheDataEmptyListener();
                                }
                            }
                        });
                        LogUtils.d("readCacheData success but data was empty lastDisplayOrder:" +
                                getLastDisplayOrder());
                    } else {
                        AsyncHandler.getUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (mOnfinishedListener != null) {
                                    mOnfinishedListener.onGetMoreCacheDataFailListener();
                                }
                            }
                        });

                        LogUtils.d("readCacheData error lastDisplayOrder:" + getLastDisplayOrder());
                    }
                }
                // The list is complete before this close, so the posted runnable never touches the
                // cursor.
                if (cursor != null) {
                    cursor.close();
                }
            }
        });


    }

    @Override
    public String getLastDisplayOrder() {
        return currentDisplayOrder;
    }

    public void setLastDisplayOrder(String lastDisplayOrder) {
        currentDisplayOrder = lastDisplayOrder;
    }

    @Override
    public void onDestroy() {

        // Cancels both request tags and drops the listener and resolver; work already queued on
        // the worker still runs but skips its callbacks and cache writes when it reaches the null
        // checks.
        mRequestQueue.cancelAll(GETRECOEMMENDREQUEST);
        mRequestQueue.cancelAll(GETREFRESHDATAQUEST);
        mOnfinishedListener = null;
        mContentResolver = null;
    }

}
