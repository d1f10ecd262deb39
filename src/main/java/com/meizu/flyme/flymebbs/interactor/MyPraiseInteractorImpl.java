/*
 * Loads the likes the signed-in user has received, either from the message/likes endpoint or from
 * the MyPraiseTable cache, and reports them through OnMyPraiseListener. Refresh and load-more each
 * have one shared Volley listener field, both use the same error listener and request tag, so
 * onDestroy cancels every pending request at once. Parsed lists write themselves to the database
 * through MyPraiseList.insertToDB: a refresh with entries first empties the table, while a
 * load-more only appends. Offline reads go through readCache, which uses last_position 0 to choose
 * refresh behaviour.
 */
package com.meizu.flyme.flymebbs.interactor;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meizu.flyme.flymebbs.bean.BaseEntity;
import com.meizu.flyme.flymebbs.bean.MyPraiseList;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.core.FlymebbsApplication;
import com.meizu.flyme.flymebbs.db.FlymebbsDataContract;
import com.meizu.flyme.flymebbs.interfaces.OnMyPraiseListener;
import com.meizu.flyme.flymebbs.utils.AsyncHandler;
import com.meizu.flyme.flymebbs.utils.FlymeJsonRequest;
import com.meizu.flyme.flymebbs.utils.LogUtils;

import org.json.JSONObject;

public class MyPraiseInteractorImpl implements MyPraiseInteractor {
    /**
     * Cleared by onDestroy, so every callback checks it for null before reporting.
     */
    OnMyPraiseListener mOnMyPraiseListener;
    RequestQueue mRequestQueue;
    Handler mHandler;
    ContentResolver mContentResolver;
    Context mContext;

    /**
     * One tag serves refresh and load-more requests alike.
     */
    private static final String REQUEST_MY_PRAISE = "MyPraiseInteractorImpl";
    
    /**
     * Handles refresh responses; parsing completes through a UiCallBack before the outcome is
     * decided.
     */
    Response.Listener<JSONObject> mLoadRefreshSucceededListener = new Response.Listener<JSONObject>() {
        
        @Override
        public void onResponse(JSONObject response) {
            if(response != null){
                LogUtils.d("response:"+response.toString());
                final MyPraiseList myPraiseList = new MyPraiseList();
                myPraiseList.parse(response,new BaseEntity.UiCallBack() {
                    @Override
                    public void run() {
                        if(myPraiseList.getCode() == 200){
                            // After onDestroy the resolver is null, so a code-200 result is then
                            // dropped with no callback.
                            if (mContentResolver != null && mOnMyPraiseListener != null) {
                                if(myPraiseList.list != null && !myPraiseList.list.isEmpty()){
                                    mContentResolver.delete(FlymebbsDataContract.MyPraiseTable.CONTENT_URI, null, null);
                                    myPraiseList.insertToDB(mContentResolver);
                                }
                                // Reported even when the list is empty; in that case the cache
                                // keeps its old rows.
                                mOnMyPraiseListener.onLoadRefreshSuccessed(myPraiseList);
                            }
                        }else if(mOnMyPraiseListener != null){
                            mOnMyPraiseListener.onLoadFailed(myPraiseList.getCode(),myPraiseList.getMessage());
                        }
                    }
                });

            }else{
                if(mOnMyPraiseListener != null){
                    // -1 with no message marks a missing response, and mErrorListener reports the
                    // same pair.
                    mOnMyPraiseListener.onLoadFailed(-1,null);
                }
            }
        }
    };
    
    /**
     * Entries from load-more responses are appended to the cache without a delete, and an empty
     * list is reported as onLoadSucceedButNoMore rather than as a failure.
     */
    Response.Listener<JSONObject> mLoadMoreSucceededListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            if(response != null){
                final MyPraiseList myPraiseList = new MyPraiseList();
                myPraiseList.parse(response,new BaseEntity.UiCallBack() {
                    @Override
                    public void run() {
                        if(myPraiseList.getCode() == 200){
                            if (mContentResolver != null && mOnMyPraiseListener != null) {
                                if(myPraiseList.list != null && !myPraiseList.list.isEmpty()){
                                    myPraiseList.insertToDB(mContentResolver);
                                    mOnMyPraiseListener.onLoadMoreSuccessed(myPraiseList);
                                }else{
                                    mOnMyPraiseListener.onLoadSucceedButNoMore();
                                }
                            }
                        }else if(mOnMyPraiseListener != null){
                            mOnMyPraiseListener.onLoadFailed(myPraiseList.getCode(),myPraiseList.getMessage());
                        }
                    }
                });

            }else{
                if(mOnMyPraiseListener != null){
                    mOnMyPraiseListener.onLoadFailed(-1,null);
                }
            }

        }
    };

    Response.ErrorListener mErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtils.d("MyPraiseInteractorImpl onErrorResponse:" +  error.getMessage());
            if (mOnMyPraiseListener != null) {
                mOnMyPraiseListener.onLoadFailed(-1,null);
            }
        }
    };
    

    
    public MyPraiseInteractorImpl(Context context,OnMyPraiseListener onMyPraiseListener){
        mContext = context;
        mOnMyPraiseListener = onMyPraiseListener;
        mRequestQueue = FlymebbsApplication.getHttpRequestQueue();
        mHandler = AsyncHandler.getHandler();
        mContentResolver = context.getContentResolver();
    }

    @Override
    public void getMoreMyPraise(boolean isOffline,int last_position) {
        if(!isOffline){
            // The token fills %1$s and the position is appended after it, so last_position 37
            // gives a query ending in "&last_position=37".
            String url = String.format("https://api.bbs.example/message/likes?access_token=%1$s", AppConfig.getAccessToken(mContext))+ "&last_position=" + last_position;
            Request<JSONObject> request = new FlymeJsonRequest(url, mLoadMoreSucceededListener, mErrorListener);
            request.setTag(REQUEST_MY_PRAISE);
            mRequestQueue.add(request);

        }else{
            // Offline, the position is handed to readCache; a value of 0 would take its refresh
            // branch.
            readCache(last_position);
        }
    }

    @Override
    public void getRefreshMyPraise(boolean isOffline) {
        if(!isOffline){
            String url = String.format("https://api.bbs.example/message/likes?access_token=%1$s", AppConfig.getAccessToken(mContext));
            Request<JSONObject> request = new FlymeJsonRequest(url, mLoadRefreshSucceededListener, mErrorListener);
            request.setTag(REQUEST_MY_PRAISE);
            mRequestQueue.add(request);

        }else{
            // 0 selects the refresh branch in readCache.
            readCache(0);
        }
    }

    // last_position 0 means a refresh, anything else loads more
    private void readCache(final int last_position){
        // readFromDB receives the position as text (37 becomes "37"), and the callback then
        // decides the outcome from last_position and the list.
        final MyPraiseList myPraiseList = new MyPraiseList();
        myPraiseList.readFromDB(mContentResolver, "" + last_position, new BaseEntity.UiCallBack() {
            @Override
            public void run() {

                if(mOnMyPraiseListener != null){
                    if(last_position  == 0){
                        if(myPraiseList.list != null && !myPraiseList.list.isEmpty()){
                            mOnMyPraiseListener.onLoadRefreshSuccessed(myPraiseList);
                        }else{
                            // -2 tells the listener the cache was empty, which sets it apart from
                            // the -1 used for network failures.
                            mOnMyPraiseListener.onLoadFailed(-2,null);
                        }
                    }else{
                        if(myPraiseList.list != null && !myPraiseList.list.isEmpty()){
                            mOnMyPraiseListener.onLoadMoreSuccessed(myPraiseList);
                        }else{
                            // An empty cached page after the first is treated as the end of the
                            // list.
                            mOnMyPraiseListener.onLoadSucceedButNoMore();
                        }
                    }
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        // Cancels first so no more Volley responses arrive, then nulls the fields so callbacks
        // still queued in parse find no listener or resolver.
        mRequestQueue.cancelAll(REQUEST_MY_PRAISE);
        mOnMyPraiseListener = null;
        mContentResolver = null;
        mContext = null;
    }
}
