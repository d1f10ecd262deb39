/*
 * Loads home feed items either from a JSON endpoint through a shared Volley request queue or from
 * cached rows read through a ContentResolver, and reports each outcome to an OnfinishedListener. A
 * network load hands the response to the handler from AsyncHandler.getHandler(), where it is
 * parsed into HomeInfo items. The list is then posted to the listener on the UI handler, and when
 * the display order is empty the four cache tables are replaced with the new items. A cache load
 * reads banner, forum, hot and recommended rows back into HomeInfo items and reports them to the
 * same listener. mDisplayOrder, mHomeInfos and showChosenView are shared between these paths, and
 * onDestroy cancels tagged requests and clears the listener and resolver so late work does
 * nothing.
 */
package com.meizu.flyme.flymebbs.interactor;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meizu.flyme.flymebbs.bean.BannerRecommend;
import com.meizu.flyme.flymebbs.bean.Forum.RecommendForum;
import com.meizu.flyme.flymebbs.bean.HomeInfo;
import com.meizu.flyme.flymebbs.bean.HomeInfoList;
import com.meizu.flyme.flymebbs.bean.Hot;
import com.meizu.flyme.flymebbs.bean.Recommend;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.core.FlymebbsApplication;
import com.meizu.flyme.flymebbs.db.FlymebbsDataContract;
import com.meizu.flyme.flymebbs.interfaces.OnfinishedListener;
import com.meizu.flyme.flymebbs.utils.AsyncHandler;
import com.meizu.flyme.flymebbs.utils.FlymeJsonRequest;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeInteractorImpl implements HomeInteractor{

    private static String TAG = "HomeInteractorImpl";

    /**
     * Request tags; onDestroy cancels every queued request carrying either one, so each load path
     * must keep setting its tag.
     */
    private static String GETHOMEREQUEST = "getHomeRequest";
    private static String GETREFRESHDATAQUEST = "getRefreshDataRequest";

    /**
     * Page size for cache reads: each query asks for at most 20 rows.
     */
    private static final int COUNT = 20;
    /**
     * Set to true once a hot-post cache read finds rows and never set back in this class; a later
     * recommended-post read adds its section header only while it is true, so readCacheData must
     * read hot posts before recommended posts.
     */
    private boolean showChosenView = false;

    private Context mContext;
    private RequestQueue mRequestQueue;
    private Handler mHandler;
    /**
     * Display order of the most recent get call, not necessarily of the request whose response is
     * being parsed; an empty value at parse time is what lets rewriteCache replace the cache.
     */
    private String mDisplayOrder;
    /**
     * Nulled by onDestroy; every callback checks it at the moment it runs on the UI handler, so
     * posts queued before destruction become no-ops.
     */
    private OnfinishedListener mOnfinishedListener;

    /**
     * Success route for getLatestHomeData's request; parsing is moved off this callback onto
     * mHandler.
     */
    private Response.Listener<JSONObject> mRefreshSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            LogUtils.d("mRefreshSuccessListener response:" + response.toString());
            parsePullRefreshHomeData(response);
        }
    };

    /**
     * Failure route for the refresh request; the listener gets only the VolleyError's text, not a
     * status code.
     */
    private Response.ErrorListener mRefreshErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtils.d("mRefreshErrorListener error:" + error.toString());
            if (mOnfinishedListener != null) {
                mOnfinishedListener.onGetRefreshDataFail(error.toString());
            }
        }
    };

    /**
     * Success route for getHomeData's request, leading to parseHomeData.
     */
    private Response.Listener<JSONObject> mSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            LogUtils.d("mSuccessListener response:" + response.toString());
            parseHomeData(response);
        }
    };

    /**
     * Failure route for getHomeData, reported through the recommend-data failure callback rather
     * than the refresh one.
     */
    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtils.d("mErrorListener error:" + error.toString());
            if (mOnfinishedListener != null) {
                mOnfinishedListener.onGetRecommendDataFail(error.toString());
            }
        }
    };

    /**
     * Items of the last non-empty successful parse from either request. It starts as an empty
     * list, and the ...ButEmpty callbacks hand out this field as it stands, so they receive the
     * previous parse's items or, before any, an empty list.
     */
    private ArrayList<HomeInfo> mHomeInfos = new ArrayList<HomeInfo>();

    /**
     * Uses the application context and the shared request queue, and takes the resolver from that
     * context, so the cache work does not go through the activity passed in.
     */
    public HomeInteractorImpl(Activity activity, OnfinishedListener listener) {
        mOnfinishedListener = listener;
        mContext = FlymebbsApplication.getContext();
        mRequestQueue = FlymebbsApplication.getHttpRequestQueue();
        mHandler = AsyncHandler.getHandler();
        mContentResolver = mContext.getContentResolver();
    }

    @Override
    public void getHomeData(String displayOrder, boolean loadNetData) {
        // Stored before either branch, so a later parse or cache rewrite sees this order.
        mDisplayOrder = displayOrder;
        if (loadNetData) {
            // The model is URL-encoded only when it is non-empty; an empty value goes into the
            // query string unchanged.
            String model = Utils.getModel();
            try {
                if (!TextUtils.isEmpty(model)) {
                    model = URLEncoder.encode(model,"utf-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // display_order is inserted into the URL as given, without encoding.
            String requestUrl = String.format("https://api.example/home/index?display_order=%1$s&model=%2$s",
                    displayOrder, model);
            // url without imei and token, safe to log
            String logUrl = requestUrl;
            // IMEI and token are added only together: a non-empty token plus an IMEI that
            // checkImeiIllegal does not reject switch to the longer URL; otherwise the request
            // carries display order and model only.
            String imei = Utils.getPhoneIMEI(mContext);
            String access_token = AppConfig.getAccessToken(mContext);
           if (!TextUtils.isEmpty(access_token) && !Utils.checkImeiIllegal(imei)) {
               try {
                   // If encoding throws here, requestUrl keeps the shorter URL built above.
                   requestUrl = String.format("https://api.example/home/index?display_order=%1$s&imei=%2$s&access_token=%3$s&model=%4$s",
                           displayOrder, URLEncoder.encode(imei, "utf-8"),
                           URLEncoder.encode(access_token, "utf-8"),model);
               } catch (UnsupportedEncodingException e) {
                   e.printStackTrace();
               }
            }
            // Responses come back through mSuccessListener and mErrorListener, which lead to
            // parseHomeData and the recommend-data callbacks.
            FlymeJsonRequest requst = new FlymeJsonRequest(requestUrl, mSuccessListener, mErrorListener);
            requst.setTag(GETHOMEREQUEST);
            mRequestQueue.add(requst);
            // Counted on every network load, before it is known whether the request succeeds.
            Statistics.getInstance().onEvent("enter_homefragment", TAG);
            LogUtils.d("getHomeData DisplayOrder--------------------:"+mDisplayOrder);
            LogUtils.d("getHomeData requesturl--------------------:"+logUrl);
        } else {
            LogUtils.d("getHomeData begin to read cachedata lastDisplayOrder:" + displayOrder);
            // With loadNetData false nothing is requested; readCacheData answers through the cache
            // callbacks instead.
            readCacheData(displayOrder);
        }
    }

    /**
     * Builds the same request as getHomeData but routes it to the refresh listeners under its own
     * tag, so its outcome arrives through the refresh callbacks of OnfinishedListener.
     */
    @Override
    public void getLatestHomeData(String displayOrder, boolean loadNetData) {
        mDisplayOrder = displayOrder;
        if (loadNetData) {
            String model = Utils.getModel();
            try {
                if (!TextUtils.isEmpty(model)) {
                    model = URLEncoder.encode(model,"utf-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String requestUrl = String.format("https://api.example/home/index?display_order=%1$s&model=%2$s",
                    displayOrder, model);
            // url without imei and token, safe to log
            String logUrl = requestUrl;
            String imei = Utils.getPhoneIMEI(mContext);
            String access_token = AppConfig.getAccessToken(mContext);
            if (!TextUtils.isEmpty(access_token) && !Utils.checkImeiIllegal(imei)) {
                try {
                    requestUrl = String.format("https://api.example/home/index?display_order=%1$s&imei=%2$s&access_token=%3$s&model=%4$s",
                            displayOrder, URLEncoder.encode(imei, "utf-8"),
                            URLEncoder.encode(access_token, "utf-8"), model);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            LogUtils.d("getLatestHomeData requestUrl--------------------:" + logUrl);
            FlymeJsonRequest requst = new FlymeJsonRequest(requestUrl, mRefreshSuccessListener, mRefreshErrorListener);
            requst.setTag(GETREFRESHDATAQUEST);
            mRequestQueue.add(requst);
            Statistics.getInstance().onEvent("enter_homefragment", TAG);
        } else {
            // Shares the cache path with getHomeData, so a cache read from here reports through
            // the same cache callbacks.
            readCacheData(displayOrder);
        }
    }

    /**
     * Cleared by onDestroy inside synchronized(this); the synchronized insert methods lock the
     * same monitor, so the field cannot change during one of their runs.
     */
    private ContentResolver mContentResolver;

    /**
     * Parses a refresh response on mHandler and reports on the UI handler. A null response posts
     * nothing at all. Code 200 with items replaces mHomeInfos, reports success, rewrites the cache
     * and may broadcast; code 200 with no items reports empty; any other code, for example 404,
     * goes to onGetRefreshDataFailedByNetworkUnusual.
     */
    private void parsePullRefreshHomeData(final JSONObject response) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (response != null) {
                     final HomeInfoList homeInfoList = new HomeInfoList();
                     homeInfoList.parse(response);
                     if (homeInfoList.getCode() == 200) {
                         if (homeInfoList.mHomeInfoList != null && !homeInfoList.mHomeInfoList.isEmpty()) {
                             // Each successful parse fills a new list, and the listener is
                             // handed the list of its own parse.
                             mHomeInfos = new ArrayList<HomeInfo>();
                             if (homeInfoList.mHomeInfoList != null) {
                                 mHomeInfos.addAll(homeInfoList.mHomeInfoList);
                             }
                             final ArrayList<HomeInfo> homeInfos = mHomeInfos;
                             AsyncHandler.getUiHandler().post(new Runnable() {
                                 @Override
                                 public void run() {
                                     if (mOnfinishedListener != null) {
                                         mOnfinishedListener.onGetRefreshDataSuccess(homeInfos);
                                     }
                                 }
                             });
                             // Runs after the success post is queued, so the UI may show the items
                             // before the cache is rewritten; both use the same list.
                             rewriteCache(homeInfos);
                             // new_message must be non-empty and parse to a number above zero; for
                             // example "3" sends the broadcast, while "0" sends nothing.
                             if (!TextUtils.isEmpty(homeInfoList.new_message)) {
                                 if (Integer.valueOf(homeInfoList.new_message) > 0) {
                                     Intent intent = new Intent(" com.meizu.flyme.flymebbs.MSG_CHANGE_RECEIVER");
                                     mContext.sendBroadcast(intent);
                                 }
                             }
                         } else {
                             AsyncHandler.getUiHandler().post(new Runnable() {
                                 @Override
                                 public void run() {
                                     if (mOnfinishedListener != null) {
                                         // Receives mHomeInfos as it stands, not the empty parse
                                         // result, since this branch leaves the field untouched.
                                         mOnfinishedListener.onGetRefreshDataSuccessButEmpty(mHomeInfos);
                                     }
                                 }
                             });
                         }
                     } else {
                         AsyncHandler.getUiHandler().post(new Runnable() {

                             @Override
                             public void run() {
                                 if (mOnfinishedListener != null) {
                                     mOnfinishedListener.onGetRefreshDataFailedByNetworkUnusual(homeInfoList.getCode());
                                 }
                             }
                         });
                     }
                }
            }
        });
    }

    /**
     * Same flow as parsePullRefreshHomeData for getHomeData's responses, reporting through the
     * recommend-data callbacks instead of the refresh ones.
     */
    private void parseHomeData(final JSONObject response) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (response != null) {
                     final HomeInfoList homeInfoList = new HomeInfoList();
                     homeInfoList.parse(response);
                     // Only code 200 counts as success; the code is whatever HomeInfoList.parse
                     // read from the response.
                     if (homeInfoList.getCode() == 200) {
                        if (homeInfoList.mHomeInfoList != null && !homeInfoList.mHomeInfoList.isEmpty()) {
                            mHomeInfos = new ArrayList<HomeInfo>();
                            if (homeInfoList.mHomeInfoList != null) {
                                mHomeInfos.addAll(homeInfoList.mHomeInfoList);
                            }
                            final ArrayList<HomeInfo> homeInfos = mHomeInfos;
                            AsyncHandler.getUiHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mOnfinishedListener != null) {
                                        mOnfinishedListener.onGetRecommendDataSuccess(homeInfos);
                                    }

                                }
                            });
                            rewriteCache(homeInfos);
                            LogUtils.d("parseHomeData homeInfoList.new_message :" + homeInfoList.new_message);
                            if (!TextUtils.isEmpty(homeInfoList.new_message)) {
                                if (Integer.valueOf(homeInfoList.new_message) > 0) {
                                Intent intent = new Intent(" com.meizu.flyme.flymebbs.MSG_CHANGE_RECEIVER");
                                mContext.sendBroadcast(intent);
                                }
                            }
                        } else {
                            AsyncHandler.getUiHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mOnfinishedListener != null) {
                                        mOnfinishedListener.onGetRecommendDataSuccessButEmpty(mHomeInfos);
                                    }
                                }
                            });
                        }
                     }  else {
                         AsyncHandler.getUiHandler().post(new Runnable() {

                             @Override
                             public void run() {
                                 if (mOnfinishedListener != null) {
                                     mOnfinishedListener.onGetRecommendDataFailedByNetworkUnusual(homeInfoList.getCode());
                                 }

                             }
                         });
                     }


                }
            }
        });
    }

    /**
     * The cache rewrite both home parses share. The resolver is copied once because onDestroy may
     * clear the field meanwhile.
     */
    private void rewriteCache(ArrayList<HomeInfo> homeInfos) {
        final ContentResolver resolver = mContentResolver;
        // Only a load whose latest display order is empty rewrites the cache; loads with a
        // non-empty order leave the tables as they are. All four tables are emptied before
        // inserting, so afterwards the cache holds only this response's items.
        if (TextUtils.isEmpty(mDisplayOrder) && resolver != null) {
            resolver.delete(FlymebbsDataContract.Recommend.CONTENT_URI,null,null);
            resolver.delete(FlymebbsDataContract.Hot.CONTENT_URI,null,null);
            resolver.delete(FlymebbsDataContract.Banner.CONTENT_URI,null,null);
            resolver.delete(FlymebbsDataContract.RecommendForumTable.CONTENT_URI,null,null);
            // The insert methods read mContentResolver again for each item, so if onDestroy clears
            // it after the deletes, the inserts write nothing.
            insertIntoDB(homeInfos);
        }
    }

    /**
     * Dispatches each item to the table for its dataType; an item with any other dataType is
     * skipped and not cached.
     */
    private void insertIntoDB(ArrayList<HomeInfo> homeInfos) {
        for (HomeInfo info : homeInfos) {
            switch (info.dataType) {
                // recommend post
                case 0:
                    insertRecommendCaCheDB(info.recommend);
                    break;
                // hot post
                case 10:
                    insertHotPostCaCheDB(info.hot);
                    break;
                // banner
                case 4:
                    insertBannerCacheDB(info.bannerList);
                    break;
                // recommended forums
                case 5:
                    insertForumCacheDB(info.subForumList);
                    break;
            }
        }
    }

    /**
     * Updates the hot row with the same tid and inserts only when no row matched. Because
     * rewriteCache empties the table first, the update normally matches nothing, and a tid that
     * appears twice in one response is updated on its second occurrence instead of creating a
     * second row. Observers are notified only after a successful update or insert.
     */
    private synchronized boolean insertHotPostCaCheDB(Hot hot) {
        ContentValues values = new ContentValues();
        boolean success = true;
        values.put("tid", hot.tid);
        values.put("subject", hot.subject);
        values.put("big_image", hot.big_image);
        values.put("description", hot.description);
        values.put("author", hot.author);
        values.put("view_count", hot.view_count);
        values.put("created_on", hot.created_on);
        values.put("image_position", hot.imagePosition);

        int count = 0;
        if (values != null && mContentResolver != null) {
            count += mContentResolver.update(FlymebbsDataContract.Hot.CONTENT_URI, values,
                    "tid=?",
                    new String[]{hot.tid});
        }
        // Example: update returns 1 for an existing tid, so success stays true and nothing is
        // inserted; update returns 0, so success depends on insert returning a non-null Uri, and a
        // null resolver gives false.
        if (count > 0) {
            success = true;
        } else {
            success = mContentResolver != null && mContentResolver.insert(FlymebbsDataContract.Hot.CONTENT_URI, values) != null;
        }
        if (success && mContentResolver != null) {
            mContentResolver.notifyChange(FlymebbsDataContract.Hot.CONTENT_URI, null, false);
        }
        return success;
    }

    /**
     * Same update-then-insert as insertHotPostCaCheDB for recommended posts, also storing
     * convert_time and display_order, which readRecommendPostCacheData reads back and pages on.
     */
    private synchronized boolean insertRecommendCaCheDB(Recommend recommend) {
        ContentValues values = new ContentValues();
        boolean success = true;
        values.put("tid", recommend.tid);
        values.put("subject", recommend.subject);
        values.put("big_image", recommend.big_image);
        values.put("description", recommend.description);
        values.put("author", recommend.author);
        values.put("view_count", recommend.view_count);
        values.put("created_on", recommend.created_on);
        values.put("convert_time", recommend.convert_time);
        values.put("display_order", recommend.display_order);
        values.put("image_position", recommend.imagePosition);

        int count = 0;
        if (values != null && mContentResolver != null) {
            count += mContentResolver.update(FlymebbsDataContract.Recommend.CONTENT_URI, values,
                    "tid=?",
                    new String[]{recommend.tid});
        }
        if (count > 0) {
            success = true;
        } else {
            success = mContentResolver != null && mContentResolver.insert(FlymebbsDataContract.Recommend.CONTENT_URI, values) != null;
        }
        if (success && mContentResolver != null) {
           mContentResolver.notifyChange(FlymebbsDataContract.Recommend.CONTENT_URI, null, false);
        }
        return success;
    }

    /**
     * Inserts one row per banner with no update step, so a banner repeated in one response is
     * stored twice; no change notification is sent.
     */
    private synchronized void insertBannerCacheDB(List<BannerRecommend> bannerList) {
        for (BannerRecommend bannerRecommend : bannerList) {
            ContentValues values = new ContentValues();
            values.put("imageurl", bannerRecommend.image);
            values.put("postid", bannerRecommend.postId);
            values.put("link_url", bannerRecommend.linkUrl);
            if (mContentResolver != null) {
                mContentResolver.insert(FlymebbsDataContract.Banner.CONTENT_URI, values);
            }
        }
    }

    /**
     * Same as insertBannerCacheDB for recommended forums: plain inserts and no notification.
     */
    private synchronized void insertForumCacheDB(List<RecommendForum> recommendForums) {
        for (RecommendForum recommendForum : recommendForums) {
            ContentValues values = new ContentValues();
            values.put("forum_id", recommendForum.subForumId);
            values.put("name", recommendForum.subForumName);
            values.put("icon_url", recommendForum.iconUrl);
            if (mContentResolver != null) {
                mContentResolver.insert(FlymebbsDataContract.RecommendForumTable.CONTENT_URI, values);
            }
        }
    }

    /**
     * Builds the cached feed on mHandler. An empty displayOrder means a first-page read: banner,
     * forum, hot and recommended items are appended in that order, and hot must precede
     * recommended because readHotPostCacheData sets showChosenView. A non-empty displayOrder reads
     * only the next page of recommended posts below that order.
     */
    private void readCacheData(final String displayOrder) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final ArrayList<HomeInfo> homeInfoList = new ArrayList<HomeInfo>();
                if (TextUtils.isEmpty(displayOrder)) {
                    HomeInfo homeInfo = readBannerCacheData();
                    if (homeInfo != null) {
                        homeInfoList.add(homeInfo);
                    }
                    HomeInfo forumHomeInfo = readForumCacheData();
                    if (forumHomeInfo != null) {
                        homeInfoList.add(forumHomeInfo);
                    }
                    // Passing null selects the first page, read by _id.
                    ArrayList<HomeInfo> hotPostList = readHotPostCacheData(null);
                    LogUtils.d("readCacheData hotPostList :" + hotPostList.size());
                    if (!hotPostList.isEmpty()) {
                        homeInfoList.addAll(hotPostList);
                    }
                    ArrayList<HomeInfo> recommendPostList = readRecommendPostCacheData(null);
                    LogUtils.d("readCacheData recommendPostList :" + recommendPostList.size());
                    if (!recommendPostList.isEmpty()) {
                        homeInfoList.addAll(recommendPostList);
                    }
                } else {
                    ArrayList<HomeInfo> recommendPostList = readRecommendPostCacheData(displayOrder);
                    if (!recommendPostList.isEmpty()) {
                        homeInfoList.addAll(recommendPostList);
                    }
                }
                // Callback choice: items with an empty order go to onGetCacheRefreshDataSuccess
                // and items with an order to onGetCacheDataSuccess; no items with an empty order
                // give onGetCacheDataEmptyListener, and no items with an order give
                // onGetMoreCacheDataFailListener.
                if (!homeInfoList.isEmpty()) {
                    AsyncHandler.getUiHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            if (mOnfinishedListener != null) {
                                if (TextUtils.isEmpty(displayOrder)) {
                                    mOnfinishedListener.onGetCacheRefreshDataSuccess(homeInfoList);
                                } else {
                                    mOnfinishedListener.onGetCacheDataSuccess(homeInfoList);
                                }
                            }
                        }
                    });
                } else {
                    if (TextUtils.isEmpty(displayOrder)) {
                        AsyncHandler.getUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (mOnfinishedListener != null) {
                                    mOnfinishedListener.onGetCacheDataEmptyListener();
                                }

                            }
                        });
                    } else {
                        AsyncHandler.getUiHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                if (mOnfinishedListener != null) {
                                    mOnfinishedListener.onGetMoreCacheDataFailListener();
                                }
                            }
                        });
                    }


                }
            }
        });
    }

    /**
     * Returns hot rows framed for display: an itemType 6 item, one item per row, and an itemType 9
     * item at the end; an empty or null cursor gives an empty list. It queries through mContext's
     * resolver, not mContentResolver, so it does not depend on the field onDestroy clears.
     */
    public ArrayList<HomeInfo> readHotPostCacheData(String lastDisplayOrder) {
        String where = null;
        String[] whereArgs = null;
        String limit;
        // The LIMIT and OFFSET ride in the sort-order argument of query. An empty order takes the
        // first 20 rows by _id ascending; an order such as "500" takes rows with display_order
        // below 500, highest first, at most 20.
        if (TextUtils.isEmpty(lastDisplayOrder)) {
            limit = "_id asc limit " + COUNT + " offset " + 0;
        } else {
            where = " display_order < ?";
            whereArgs = new String[]{lastDisplayOrder};
            limit = "display_order desc limit " + COUNT;
        }
        ArrayList<HomeInfo>  homeInfos = new ArrayList<HomeInfo>();
        Cursor cursor = mContext.getContentResolver().query(FlymebbsDataContract.Hot.CONTENT_URI, null, where, whereArgs, limit);
       if (cursor != null && cursor.getCount() > 0) {
           // section header for hot posts
           HomeInfo homeInfo = new HomeInfo();
           homeInfo.itemType = 6;
           homeInfos.add(homeInfo);
           cursor.moveToFirst();
           while(!cursor.isAfterLast()) {
               Hot hot = new Hot();
               hot.tid = cursor.getString(cursor.getColumnIndex("tid"));
               hot.author = cursor.getString(cursor.getColumnIndex("author"));
               hot.created_on = cursor.getString(cursor.getColumnIndex("created_on"));
               hot.big_image = cursor.getString(cursor.getColumnIndex("big_image"));
               hot.subject = cursor.getString(cursor.getColumnIndex("subject"));
               hot.view_count = cursor.getLong(cursor.getColumnIndex("view_count"));
               hot.description = cursor.getString(cursor.getColumnIndex("description"));
               hot.imagePosition = cursor.getInt(cursor.getColumnIndex("image_position"));
               HomeInfo info = new HomeInfo();
               info.dataType = 10;
               // Rows without big_image get itemType 13, and rows with one get 12.
               if(TextUtils.isEmpty(hot.big_image)){
                   info.itemType = 13;
               }else{
                   info.itemType = 12;
               }
               info.hot = hot;
               homeInfos.add(info);
                cursor.moveToNext();
           }
           HomeInfo footerInfo = new HomeInfo();
           footerInfo.itemType = 9;
           homeInfos.add(footerInfo);
           // Set only when rows were found, so an empty hot table leaves the recommended header
           // off.
           showChosenView = true;

       }
       if (cursor != null) {
           cursor.close();
       }

       return homeInfos;
    }

    /**
     * Same paging as readHotPostCacheData over the recommended table. The itemType 7 header is
     * added only when showChosenView is true, and no closing item is appended.
     */
    public ArrayList<HomeInfo> readRecommendPostCacheData(String lastDisplayOrder) {
        String where = null;
        String[] whereArgs = null;
        String limit;
        if (TextUtils.isEmpty(lastDisplayOrder)) {
            limit = "_id asc limit " + COUNT + " offset " + 0;
        } else {
            where = " display_order < ?";
            whereArgs = new String[]{lastDisplayOrder};
            limit = "display_order desc limit " + COUNT;
        }
        ArrayList<HomeInfo>  homeInfos = new ArrayList<HomeInfo>();
        Cursor cursor = mContext.getContentResolver().query(FlymebbsDataContract.Recommend.CONTENT_URI, null, where, whereArgs, limit);
        if (cursor != null && cursor.getCount() > 0) {
            if (showChosenView) {
                // section header for recommended posts
                HomeInfo homeInfo = new HomeInfo();
                homeInfo.itemType = 7;
                homeInfos.add(homeInfo);
            }
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                Recommend recommend = new Recommend();
                recommend.tid = cursor.getString(cursor.getColumnIndex("tid"));
                recommend.author= cursor.getString(cursor.getColumnIndex("author"));
                recommend.created_on = cursor.getString(cursor.getColumnIndex("created_on"));
                recommend.convert_time = cursor.getString(cursor.getColumnIndex("convert_time"));
                recommend.big_image = cursor.getString(cursor.getColumnIndex("big_image"));
                recommend.subject = cursor.getString(cursor.getColumnIndex("subject"));
                recommend.view_count = cursor.getLong(cursor.getColumnIndex("view_count"));
                recommend.description = cursor.getString(cursor.getColumnIndex("description"));
                recommend.display_order = cursor.getString(cursor.getColumnIndex("display_order"));
                recommend.imagePosition = cursor.getInt(cursor.getColumnIndex("image_position"));
                HomeInfo info = new HomeInfo();
                info.dataType = 0;
                // Example: no big_image gives itemType 3; an image with imagePosition 1 gives 2;
                // an image with any other imagePosition, such as 0, gives 1.
                if (TextUtils.isEmpty(recommend.big_image)) {
                    info.itemType = 3;
                } else {
                    if (recommend.imagePosition == 1) {
                        info.itemType = 2;
                    } else {
                        info.itemType = 1;
                    }

                }
                info.recommend = recommend;
                homeInfos.add(info);
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return homeInfos;
    }

    /**
     * Collects every cached banner into one HomeInfo with dataType and itemType 4. It returns null
     * when the table is empty or the resolver has been cleared, and readCacheData then adds
     * nothing.
     */
    private HomeInfo readBannerCacheData() {
        HomeInfo homeInfo = null;
        List<BannerRecommend>  bannerList = new ArrayList<BannerRecommend>();
        ContentResolver resolver = mContentResolver;
        if (resolver != null) {
            Cursor cursor = resolver.query(FlymebbsDataContract.Banner.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                // On an empty cursor isAfterLast is true right away, so the loop body does not
                // run.
                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {
                    BannerRecommend banner = new  BannerRecommend();
                    banner.image = cursor.getString(cursor.getColumnIndex("imageurl"));
                    banner.postId = cursor.getLong(cursor.getColumnIndex("postid"));
                    banner.linkUrl = cursor.getString(cursor.getColumnIndex("link_url"));
                    bannerList.add(banner);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }
        if (!bannerList.isEmpty()) {
            homeInfo = new HomeInfo();
            homeInfo.dataType = 4;
            homeInfo.itemType = 4;
            homeInfo.bannerList = bannerList;
        }
        return homeInfo;
    }

    /**
     * Same as readBannerCacheData for forums, with dataType and itemType 5; each row is turned
     * into an item by RecommendForum's cursor constructor.
     */
    private HomeInfo readForumCacheData() {
        HomeInfo homeInfo = null;
        List<RecommendForum>  recommendForumList = new ArrayList<RecommendForum>();
        ContentResolver resolver = mContentResolver;
        if (resolver != null) {
            Cursor cursor = resolver.query(FlymebbsDataContract.RecommendForumTable.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {
                    RecommendForum recommendForum = new RecommendForum(cursor);
                    recommendForumList.add(recommendForum);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }
        if (!recommendForumList.isEmpty()) {
            homeInfo = new HomeInfo();
            homeInfo.dataType = 5;
            homeInfo.itemType = 5;
            homeInfo.subForumList = recommendForumList;
        }
        return homeInfo;
    }

    /**
     * Cancels both tagged requests, then clears the listener so callbacks already posted find
     * null. The resolver is cleared under the same lock as the insert methods, so an insert in
     * progress finishes with the resolver it started with.
     */
    @Override
    public void onDestroy() {
        mRequestQueue.cancelAll(GETHOMEREQUEST);
        mRequestQueue.cancelAll(GETREFRESHDATAQUEST);
        mOnfinishedListener = null;
        synchronized (this) {
            mContentResolver = null;
        }
    }
}
