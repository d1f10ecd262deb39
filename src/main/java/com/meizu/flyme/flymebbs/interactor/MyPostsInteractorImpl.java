/*
 * Fetches the signed-in user's thread list, or another user's, from the forum threads endpoint and
 * hands it to an OnGetListener, with a local cache behind the user's own list. Network calls go
 * through the shared Volley queue, and parsed results come back through a BaseEntity.UiCallBack.
 * Pages of the user's own threads are written to MyPostTable by insertCache so the offline
 * branches can serve them through readCache. Both cache helpers post their work to the handler
 * from AsyncHandler.getHandler, and readCache re-posts its callback to the UI handler.
 * cancelDataRequest cancels tagged requests and nulls the listener, resolver and context, so
 * callbacks that arrive later find null fields and report nothing.
 */
package com.meizu.flyme.flymebbs.interactor;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meizu.flyme.flymebbs.bean.BaseEntity;
import com.meizu.flyme.flymebbs.bean.MyPostList;
import com.meizu.flyme.flymebbs.bean.Post;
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

public class MyPostsInteractorImpl implements MyPostsInteractor{

    /**
     * The friend methods use it to check login and read the access token when the request is
     * built; cancelDataRequest sets it to null.
     */
    private Context mContext;
    /**
     * Receives every result; each callback checks it for null because cancelDataRequest clears it
     * while requests or cache work may still be pending.
     */
    private OnGetListener mOnGetListener;
    private RequestQueue mRequestQueue;
    /**
     * These tags let cancelDataRequest drop queued refresh and load-more requests; the friend
     * refresh request is given no tag.
     */
    private static final String REQUEST_LAST_TAG = "request_last_tag";
    private static final String REQUEST_MORE_TAG = "request_more_tag";
    /**
     * readCache and insertCache run their database work on this handler, and results are handed
     * back through AsyncHandler.getUiHandler.
     */
    private Handler mHandler;
    private ContentResolver mContentResolver;
    /**
     * Buffer reused by readCache: it is cleared and refilled on every cache read, and the offline
     * branches pass this same list object to the listener.
     */
    private List<Post> mPostList;

    public MyPostsInteractorImpl(Context context,OnGetListener onGetListener){
        mContext = context;
        mOnGetListener = onGetListener;
        mRequestQueue = FlymebbsApplication.getHttpRequestQueue();
        mHandler = AsyncHandler.getHandler();
        mPostList = new ArrayList<Post>();
        mContentResolver = mContext.getContentResolver();
    }

    /**
     * With isOffline false, requests the first page online and, on a non-empty 200 result,
     * replaces the whole cache with it; with isOffline true, reads the first 20 cached rows
     * through readCache using the "-1" marker. Either way the listener gets onRefreshSuccessed,
     * onLoadNoNewData or onFailed.
     */
    @Override
    public void getMyPostLastData(String accesstoken,boolean isOffline) {
        if(!isOffline){
            // There is no last_position, so the server returns the newest page.
            String url = "https://api.bbs.example/user/threads" + "?access_token=" + accesstoken +"&type=thread";
            LogUtils.d("url:"+url);
            Request<JSONObject> jsonRequest = new FlymeJsonRequest(
                    url, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(final JSONObject response) {
                    if (response != null) {
                        LogUtils.d("response:" + response.toString());
                        final MyPostList postList = new MyPostList();
                        postList.parse(response, new BaseEntity.UiCallBack() {
                            @Override
                            public void run() {
                                LogUtils.d("response:" + postList.toString());
                                // The resolver is also required because a refresh rewrites the
                                // cache; after cancelDataRequest both are null and the result is
                                // dropped without a callback.
                                if(mOnGetListener != null && mContentResolver != null){
                                    if(postList.getCode() == 200){
                                        if (postList.postList != null && !postList.postList.isEmpty()) {
                                            // The delete runs here, before insertCache queues its
                                            // inserts, so the table ends up holding only this
                                            // first page; the listener is told before those
                                            // inserts have finished.
                                            mContentResolver.delete(FlymebbsDataContract.MyPostTable.CONTENT_URI, null, null);
                                            insertCache(postList.postList);
                                            mOnGetListener.onRefreshSuccessed(postList.postList);
                                        } else {
                                            // A 200 with no posts leaves the existing cache
                                            // untouched.
                                            mOnGetListener.onLoadNoNewData();
                                        }
                                    }else{
                                        mOnGetListener.onFailed(postList.getCode(),postList.getMessage());
                                    }
                                }
                            }
                        });
                    }else{
                        if(mOnGetListener != null){
                            // -1 with a null message marks a failure with no server code; the
                            // error listener reports the same pair.
                            mOnGetListener.onFailed(-1,null);
                        }
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.d("getMyTopicLastData onErrorResponse:" + error.getMessage());
                    if(mOnGetListener != null){
                        mOnGetListener.onFailed(-1,null);
                    }
                }
            });
            // Lets cancelDataRequest remove this request if it has not been delivered yet.
            jsonRequest.setTag(REQUEST_LAST_TAG);
            mRequestQueue.add(jsonRequest);
        } else{
         // "-1" selects the first-page query in readCache; this callback runs on the UI handler
         // and reads mPostList, which readCache has just filled.
         readCache("-1", new BaseEntity.UiCallBack() {
             @Override
             public void run() {
                 if(mOnGetListener != null){
                     if(mPostList != null && !mPostList.isEmpty()){
                         mOnGetListener.onRefreshSuccessed(mPostList);
                     }else{
                         mOnGetListener.onLoadNoNewData();
                     }
                 }
             }
         });

        }
    }

    /**
     * Fetches another user's first page by view_uid without touching the cache; the access token
     * is taken from AppConfig and added only when AccountUtil reports a logged-in user.
     */
    @Override
    public void getFriendPostLastData(String accesstoken, String friend_id) {  //另外一种json解析
        StringBuilder url = new StringBuilder();
        url.append("https://api.bbs.example/user/threads");
        url.append("?type=thread").append("&view_uid=").append(friend_id);
        if (AccountUtil.CheckUserLoginOrNot(mContext)) {
            url.append("&access_token=").append(AppConfig.getAccessToken(mContext));
        }
        FlymeJsonRequest flymeJsonRequest = new FlymeJsonRequest(url.toString(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MyPostList postList = new MyPostList();
                // The one-argument parse is used here, so the result is checked right after it
                // returns rather than inside a UiCallBack.
                postList.parse(response);

                if(mOnGetListener != null){
                    if(postList.getCode() == 200){
                        if(postList.postList != null && !postList.postList.isEmpty()){
                            mOnGetListener.onRefreshSuccessed(postList.postList);
                        }else{
                            mOnGetListener.onLoadNoNewData();
                        }
                    }else{
                        mOnGetListener.onFailed(postList.getCode(),postList.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if(mOnGetListener != null){
                    mOnGetListener.onFailed(-1,null);
                }
            }
        });

        // Added without a tag, so cancelDataRequest does not remove it; the null check on
        // mOnGetListener still stops callbacks after cancellation.
        mRequestQueue.add(flymeJsonRequest);
    }

    /**
     * Loads the page after last_position for the user's own threads. Online, a non-empty 200
     * result is reported with onSuccessed and appended to the cache; offline, readCache returns up
     * to 20 cached rows with tid below last_position.
     */
    @Override
    public void getMyPostMoreData(String accesstoken, String last_position,boolean isOffline) {
        if(!isOffline){
            String url = "https://api.bbs.example/user/threads" +"?access_token=" + accesstoken +"&type=thread";
            // A null last_position leaves the parameter off, giving the same URL as the refresh
            // request; "1050" yields a URL ending in "&type=thread&last_position=1050".
            if(last_position != null){
                url = url + "&last_position=" + last_position;
            }
            LogUtils.d("url:" + url);

            Request<JSONObject> jsonRequest = new FlymeJsonRequest(
                    url, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(final JSONObject response) {
                    if (response != null) {
                        LogUtils.d("response:" + response.toString());
                        final MyPostList postList = new MyPostList();
                        postList.parse(response,new BaseEntity.UiCallBack() {
                            @Override
                            public void run() {
                                LogUtils.d("response:" + postList.toString());
                                if(mOnGetListener != null){
                                    if(postList.getCode() == 200){
                                        if (postList.postList != null && !postList.postList.isEmpty()) {
                                            mOnGetListener.onSuccessed(postList.postList);
                                            // Appends without clearing the table, so the cache
                                            // grows as the user pages down after a refresh.
                                            insertCache(postList.postList);
                                        } else {
                                            mOnGetListener.onLoadNoNewData();
                                        }
                                    }else{
                                        mOnGetListener.onFailed(postList.getCode(),postList.getMessage());
                                    }
                                }
                            }
                        });
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.d("getMyPostMoreData onErrorResponse:" + error.getMessage());
                    if(mOnGetListener != null){
                        mOnGetListener.onFailed(-1,null);
                    }
                }
            });
            // Shares the load-more tag with getFriendMoreData, so one cancelAll removes both kinds
            // of pending page request.
            jsonRequest.setTag(REQUEST_MORE_TAG);
            mRequestQueue.add(jsonRequest);
        } else{
            // Offline, last_position is passed straight to readCache as the tid bound.
            readCache(last_position, new BaseEntity.UiCallBack() {
                @Override
                public void run() {
                    if(mOnGetListener != null){
                        if(mPostList != null && !mPostList.isEmpty()){
                            mOnGetListener.onSuccessed(mPostList);
                        }else{
                            mOnGetListener.onLoadNoNewData();
                        }
                    }
                }
            });

        }
    }

    /**
     * Loads another user's next page after last_position; like getFriendPostLastData, it uses the
     * AppConfig token only for a logged-in user and never writes the cache. last_position is
     * always appended here, so a null value becomes the text "null" in the query string.
     */
    @Override
    public void getFriendMoreData(String accesstoken, String last_position, String friend_id) {
        StringBuilder url = new StringBuilder();
        url.append("https://api.bbs.example/user/threads");
        url.append("?last_position=").append(last_position);
        url.append("&type=thread").append("&view_uid=").append(friend_id);
        if (AccountUtil.CheckUserLoginOrNot(mContext)) {
            url.append("&access_token=").append(AppConfig.getAccessToken(mContext));
        }

        Request<JSONObject> jsonRequest = new FlymeJsonRequest(
                url.toString(), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject response) {
                    LogUtils.d("response:" + response.toString());
                    final MyPostList postList = new MyPostList();
                    postList.parse(response,new BaseEntity.UiCallBack() {
                        @Override
                        public void run() {
                            if(mOnGetListener != null){
                                if(postList.getCode() == 200){
                                    if (postList.postList != null && !postList.postList.isEmpty()) {
                                        mOnGetListener.onSuccessed(postList.postList);
                                    } else {
                                        mOnGetListener.onLoadNoNewData();
                                    }
                                }else{
                                    mOnGetListener.onFailed(postList.getCode(),postList.getMessage());
                                }
                            }
                        }
                    });

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(mOnGetListener != null){
                    mOnGetListener.onFailed(-1,null);
                }
            }
        });
        // Tagged, unlike the friend refresh request, so cancelDataRequest cancels it.
        jsonRequest.setTag(REQUEST_MORE_TAG);
        mRequestQueue.add(jsonRequest);
    }

    @Override
    public void cancelDataRequest() {
        LogUtils.d("cancelDataRequest");
        // Cancelling by tag stops Volley from delivering these responses; the fields are nulled
        // afterwards so callbacks already in flight through parse or the handlers find a null
        // listener or resolver and stop.
        mRequestQueue.cancelAll(REQUEST_LAST_TAG);
        mRequestQueue.cancelAll(REQUEST_MORE_TAG);
        mOnGetListener = null;
        mContentResolver = null;
        mContext = null;
    }

    // "-1" reads the first page; otherwise reads the posts with tid below lastPosition
    protected void readCache(final String lastPosition, final BaseEntity.UiCallBack uiRun){
        // The query runs on mHandler; if the resolver is null or the query returns no cursor,
        // uiRun is never called and the caller gets no callback.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mContentResolver != null){
                    mPostList.clear();
                    Cursor cursor;
                    if (lastPosition.equals("-1")) {
                        // The limit and offset ride in the sort-order argument, so each read
                        // yields at most 20 rows ordered by _id.
                        cursor = mContentResolver.query(FlymebbsDataContract.MyPostTable.CONTENT_URI, null, null, null, "_id asc limit 20 offset 0");
                    } else {
                        // For example, lastPosition "1050" binds to tid<1050 and returns the first
                        // 20 such rows by _id.
                        cursor = mContentResolver.query(FlymebbsDataContract.MyPostTable.CONTENT_URI, null, "tid<?", new String[]{lastPosition}, "_id asc limit 20");
                    }
                    if(cursor != null) {
                        // On an empty cursor moveToFirst leaves it after the last row, so the loop
                        // body is skipped and mPostList stays empty.
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            Post post = new Post();
                            // tid and fid are stored as numbers and turned back into strings for
                            // Post; the data column holds the thumbnail JSON written by
                            // insertCache.
                            post.setTid(String.valueOf(cursor.getLong(cursor.getColumnIndex("tid"))));
                            post.setFid(String.valueOf(cursor.getLong(cursor.getColumnIndex("fid"))));
                            post.setSubject(cursor.getString(cursor.getColumnIndex("subject")));
                            post.setCreated_on(cursor.getString(cursor.getColumnIndex("created_on")));
                            post.setConvert_time(cursor.getString(cursor.getColumnIndex("convert_time")));
                            post.setForum_color(cursor.getString(cursor.getColumnIndex("forum_color")));
                            post.setView_count(cursor.getLong(cursor.getColumnIndex("view_count")));
                            post.setForum_name(cursor.getString(cursor.getColumnIndex("forum_name")));
                            post.parseThumbnail(cursor.getString(cursor.getColumnIndex("data")));
                            mPostList.add(post);
                            cursor.moveToNext();
                        }
                        cursor.close();
                        // uiRun runs on the UI handler only after mPostList is complete, and the
                        // caller reads that list directly, not a copy.
                        AsyncHandler.getUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                uiRun.run();
                            }
                        });
                    }
                }
            }
        });
    }

    protected void insertCache(final List<Post> list){
        // Inserts each post on mHandler, one insert per row; rows reached after cancelDataRequest
        // are skipped because the resolver is checked for every post.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Post post : list) {
                    ContentValues cv = new ContentValues();
                    cv.put("fid", post.getFid());
                    cv.put("tid", post.getTid());
                    cv.put("subject", post.getSubject());
                    cv.put("created_on", post.getCreated_on());
                    cv.put("convert_time", post.getConvert_time());
                    cv.put("forum_color", post.getForum_color());
                    cv.put("view_count", post.getView_count());
                    cv.put("forum_name", post.getForum_name());
                    // Thumbnails are stored as a JSON array string, which readCache turns back
                    // into thumbnails with parseThumbnail.
                    cv.put("data", post.thumbnailToJsonArray().toString());

                    if (mContentResolver != null) {
                        mContentResolver.insert(FlymebbsDataContract.MyPostTable.CONTENT_URI, cv);
                    }
                }
            }

            });
        }
}
