/*
 * Loads the hot-post list for a listener, either from the network through the shared Volley queue
 * or from a local content-provider cache, and keeps that cache filled with the most recently
 * fetched page. Load-more and refresh requests differ only in the page number and in which success
 * listener they use. Both responses go to parseHot, which runs on the AsyncHandler handler: it
 * parses the JSON, replaces the cached rows with the new page, then posts the matching listener
 * callback to the UI handler. Cache reads go through readFromDB on the same handler. mPage is
 * shared page state that resetPage returns to 1, and onDestroy must run last because later
 * callbacks check the listener and resolver it clears.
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
import com.meizu.flyme.flymebbs.bean.Hot;
import com.meizu.flyme.flymebbs.bean.HotList;
import com.meizu.flyme.flymebbs.core.ApiClient;
import com.meizu.flyme.flymebbs.core.FlymebbsApplication;
import com.meizu.flyme.flymebbs.db.FlymebbsDataContract;
import com.meizu.flyme.flymebbs.interfaces.OnPostListGetListener;
import com.meizu.flyme.flymebbs.utils.AsyncHandler;
import com.meizu.flyme.flymebbs.utils.FlymeJsonRequest;
import com.meizu.flyme.flymebbs.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 精品责任类
 * 主要实现网络加载和更新内容数据库
 */
public class HotListInteractorImpl implements HotListInteractor {
    private static final String TAG = "HotListInteractorImpl";
    //请求成功标志
    private final int mOnSuccess = 0;
    //下拉刷新接口请求 不需要使用分页加载
    private int mPage = 1;
    //Request TAG
    private static final String HOT_LIST_ACTION = "HotListInteractorImpl";
    //每页最多请求帖子数量20/page
    private final int COUNT = 20;

    private RequestQueue mRequestQueue;
    private OnPostListGetListener mOnGetListener;
    /**
     * Holds the posts of the latest load. parseHot and readFromDB each replace it with a new list
     * before filling it, and insertIntoDB writes whatever it holds at that moment.
     */
    private ArrayList<Hot> mHotList;
    private Context mContext;
    private Handler mHandler;
    private ContentResolver mContentResolver;


    /**
     * Keeps the application context rather than the activity, and takes the request queue from the
     * application and the worker handler from AsyncHandler.
     */
    public HotListInteractorImpl(Activity activity, OnPostListGetListener listener) {
        mOnGetListener = listener;
        mContext = activity.getApplicationContext();
        mHotList = new ArrayList<>();
        mRequestQueue = FlymebbsApplication.getHttpRequestQueue();
        mHandler = AsyncHandler.getHandler();
        mContentResolver = mContext.getContentResolver();
    }

    /**
     * With isLoadMore true, requests the page in mPage, e.g. mPage 2 gives page=2&count=20; a
     * non-null url is appended as the access_token query value. With isLoadMore false nothing is
     * sent, and the page at mPage is read from the cache with an empty string, so readFromDB takes
     * its offset-paging branch.
     */
    @Override
    public void getHotList(boolean isLoadMore, String url) {
        if (isLoadMore) {
            String hotUrl = String.format("https://forumapi.flymeos.com/thread/hotThreads?page=%1$s&count=%2$s", mPage, COUNT);
            if (url != null) {
                hotUrl += "&access_token=" + url;
            }
            // Responses go to mOnSuccessListener, so parseHot reports them through onSuccessed.
            // The tag lets onDestroy cancel the request.
            Request<JSONObject> request = new FlymeJsonRequest(hotUrl, mOnSuccessListener, mErrorListener);
            request.setTag(HOT_LIST_ACTION);
            mRequestQueue.add(request);
            LogUtils.d("getHotList url: " + hotUrl);
        } else {
            //从数据库读取缓存的帖子数据
            readFromDB("");
        }

    }

    /**
     * Always asks for page 1 whatever mPage holds, and answers through onRefreshSuccessed. mPage
     * is not reset here, but a non-empty response still advances it in parseHot.
     */
    @Override
    public void getLatestHotData(String url) {
        String hotUrl = String.format("https://forumapi.flymeos.com/thread/hotThreads?page=%1$s&count=%2$s", "1", COUNT);
        if (url != null) {
            hotUrl += "&access_token=" + url;
        }
        Request<JSONObject> request = new FlymeJsonRequest(hotUrl, mOnRefreshSuccessListener, mErrorListener);
        request.setTag(HOT_LIST_ACTION);
        mRequestQueue.add(request);
        LogUtils.d("getLatestHotData url: " + hotUrl);
    }

    @Override
    public void resetPage() {
        mPage = 1;
    }

    /**
     * After this call, posted runnables still run but find the listener null and skip their
     * callbacks.
     */
    @Override
    public void onDestroy() {
        mRequestQueue.cancelAll(HOT_LIST_ACTION);
        mOnGetListener = null;
        // Clearing the resolver under the object's lock waits for any running insertHotPostCaCheDB
        // or deleteDB, which hold the same lock and check the field for null. No database write
        // starts after this block.
        synchronized (this) {
            mContentResolver = null;
        }
    }


    /**
     * 加载更多成功返回监听
     */
    private Response.Listener<JSONObject> mOnSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // mOnSuccess is 0, so parseHot routes this response to onSuccessed.
            parseHot(response, mOnSuccess);
        }
    };

    /**
     * 下拉刷新成功返回监听
     */
    private Response.Listener<JSONObject> mOnRefreshSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // Any value other than 0 makes parseHot call onRefreshSuccessed.
            parseHot(response, 1);
        }
    };
    /**
     * 自定义error监听器
     */
    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Every Volley error is reported as code -1 with no message and never reaches
            // parseHot, so mPage and the cache stay as they were.
            LogUtils.d("mErrorListener error: " + error);
            if (mOnGetListener != null) {
                mOnGetListener.onFailed(-1, null);
            }
        }
    };

    /**
     * 解析json数据
     *
     * @param response json
     * @param success  0  加载 1 下拉刷新
     */
    private void parseHot(final JSONObject response, final int success) {
        // All parsing and database work runs on the AsyncHandler handler, and every listener call
        // is posted to the UI handler. A null response posts nothing, so the listener gets no
        // callback at all.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (response != null) {
                    LogUtils.d("response-->" + response.toString());
                    final HotList hotList = new HotList();
                    hotList.parse(response);
                    // Only code 200 counts as success. Any other code goes to onFailed with that
                    // code and the message ApiClient.ErrorMsg gives for it.
                    if (hotList.getCode() == 200) {
                        // Each load fills a new list, and the listener is handed the list of its
                        // own load.
                        mHotList = new ArrayList<>();
                        if (hotList.mHotList != null && hotList.mHotList.size() > 0) {
                            //请求成功当前页加一
                            mPage++;
                            mHotList.addAll(hotList.mHotList);
                            final ArrayList<Hot> pageList = mHotList;
                            //1.清空数据库 2.把当前获取到的帖子信息 存储到数据库hot表中
                            deleteDB();
                            insertIntoDB();

                            if (success == mOnSuccess) {
                                AsyncHandler.getUiHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mOnGetListener != null) {
                                            mOnGetListener.onSuccessed(pageList);
                                        }
                                    }
                                });
                            } else {
                                AsyncHandler.getUiHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mOnGetListener != null) {
                                            mOnGetListener.onRefreshSuccessed(pageList);
                                        }
                                    }
                                });
                            }
                        } else {
                            // A 200 reply with no posts leaves mPage and the cached rows untouched
                            // and reports onLoadNoNewData(false).
                            AsyncHandler.getUiHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mOnGetListener != null) {
                                        mOnGetListener.onLoadNoNewData(false);
                                    }
                                }
                            });
                        }
                    } else {
                        //请求失败 返回错误信息到主线程显示UI页面
                        AsyncHandler.getUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (mOnGetListener != null) {
                                    mOnGetListener.onFailed(hotList.getCode(), ApiClient.ErrorMsg.getMsg(hotList.getCode()));
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 插入数据库
     */
    private synchronized boolean insertHotPostCaCheDB(Hot hot) {
        boolean success = false;
        if (hot != null) {
            ContentValues values = new ContentValues();
            values.put("tid", hot.tid);
            values.put("subject", hot.subject);
            values.put("big_image", hot.big_image);
            values.put("description", hot.description);
            values.put("author", hot.author);
            values.put("view_count", hot.view_count);
            values.put("created_on", hot.created_on);
            values.put("image_position", hot.imagePosition);

            int insertRow = 0;
            if (values != null && mContentResolver != null) {
                insertRow += mContentResolver.update(FlymebbsDataContract.HotMore.CONTENT_URI,
                        values,
                        "tid=?",
                        new String[]{hot.tid});
            }

            if (insertRow > 0) {
                success = true;
            } else {
                if (mContentResolver != null && mContentResolver.insert(FlymebbsDataContract.HotMore.CONTENT_URI, values) != null) {
                    success = true;
                }
            }

            if (success && mContentResolver != null) {
                // Observers of the HotMore URI are told of the change only after a write
                // succeeded; false asks for no network sync.
                mContentResolver.notifyChange(FlymebbsDataContract.HotMore.CONTENT_URI, null, false);
            }
        }
        return success;
    }

    /**
     * 删除数据库中缓存的帖子
     */
    private synchronized void deleteDB() {
        if (mContentResolver != null) {
            mContentResolver.delete(FlymebbsDataContract.HotMore.CONTENT_URI, null, null);
        }
    }

    /**
     * 把数据插入数据库
     */
    private void insertIntoDB() {
        if (mHotList != null) {
            for (Hot hot : mHotList) {
                insertHotPostCaCheDB(hot);
            }
        }
    }

    /**
     * 从数据库读取缓存的帖子
     */
    private void readFromDB(final String maxDisplayOrderInCache) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String selection = null;
                String sortOrder = null;

                mHotList = new ArrayList<>();
                if (TextUtils.isEmpty(maxDisplayOrderInCache)) {
                    sortOrder = "_id asc limit " + COUNT + " offset " + (mPage - 1) * COUNT;
                } else {
                    selection = " display_order < " + maxDisplayOrderInCache;
                    sortOrder = "display_order desc limit " + COUNT;
                }

                // Uses the context's resolver rather than the field, so cache reads still run
                // after onDestroy has cleared mContentResolver.
                Cursor cursor = mContext.getContentResolver().query(
                        FlymebbsDataContract.HotMore.CONTENT_URI,
                        null,
                        selection,
                        null,
                        sortOrder);

                // A null or empty cursor leaves the list empty, which leads to onLoadNoNewData
                // below.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        Hot hot = new Hot();
                        hot.tid = cursor.getString(cursor.getColumnIndex("tid"));
                        hot.author = cursor.getString(cursor.getColumnIndex("author"));
                        hot.created_on = cursor.getString(cursor.getColumnIndex("created_on"));
                        hot.big_image = cursor.getString(cursor.getColumnIndex("big_image"));
                        hot.subject = cursor.getString(cursor.getColumnIndex("subject"));
                        hot.view_count = cursor.getLong(cursor.getColumnIndex("view_count"));
                        hot.description = cursor.getString(cursor.getColumnIndex("description"));
                        hot.imagePosition = cursor.getInt(cursor.getColumnIndex("image_position"));
                        mHotList.add(hot);
                        cursor.moveToNext();
                    }
                }

                if (cursor != null) {
                    cursor.close();
                }

                //当前页加一
                mPage++;
                // Captured so the UI runnable reports this read's list even if a later load
                // replaces mHotList first.
                final ArrayList<Hot> cachedList = mHotList;
                if (mHotList.size() > 0) {
                    AsyncHandler.getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mOnGetListener != null) {
                                mOnGetListener.onSuccessed(cachedList);
                            }
                        }
                    });
                } else {
                    AsyncHandler.getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mOnGetListener != null) {
                                mOnGetListener.onLoadNoNewData(false);
                            }
                        }
                    });
                }
            }
        });
    }
}
