/*
 * Loads the recommended photo album feed one page at a time, either from the server or from a
 * local content-provider cache, and sends likes and like cancellations for single albums.
 * PhotographChosenList parses remote feed replies, and its UiCallBack runs the outcome checks. A
 * refresh replaces the whole cached table, and each further page is appended to it. readFromDB
 * handles local reads, treating MAX_DISPLAY_ORDER as a refresh. Like results go to the listener
 * passed with each call, not the one held in the field.
 */
package com.meizu.flyme.flymebbs.interactor;

import android.content.ContentResolver;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meizu.flyme.flymebbs.bean.BaseEntity;
import com.meizu.flyme.flymebbs.bean.PhotographChosenList;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.core.FlymebbsApplication;
import com.meizu.flyme.flymebbs.db.FlymebbsDataContract;
import com.meizu.flyme.flymebbs.interfaces.OnPhotographChosenListener;
import com.meizu.flyme.flymebbs.utils.AccountUtil;
import com.meizu.flyme.flymebbs.utils.FlymeJsonRequest;
import com.meizu.flyme.flymebbs.utils.FlymeStringRequest;
import com.meizu.flyme.flymebbs.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PhotographChosenInteractorImpl implements PhotographChosenInteractor {

    private static final String REQUEST_FAVOUR_TAG = "request_favour_tag";
    private static final String REQUEST_FAVOUR_CANCEL_TAG = "request_favour_cancel_tag";
    private static final String REQUEST_GET_PHOTOGRAPH_CHOSEN_TAG = "request_photograph_chosen_tag";
    /**
     * readFromDB reads this sentinel as a refresh and any other value as a load-more.
     * getLatestPhotographChosen passes it for a local load.
     */
    public static final int MAX_DISPLAY_ORDER = 100000;
    Context mContext;
    OnPhotographChosenListener mOnPhotographChosenListener;
    ContentResolver mContentResolver;
    RequestQueue mRequestQueue;

    /**
     * Handles the reply for a further page. On code 200, a non-empty page is shown and then
     * cached, and an empty one marks the end of the feed. Any other code fails with the server's
     * code and message.
     */
    private Response.Listener<JSONObject> mLoadmoreSuccessListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {


            LogUtils.d("dbg",response.toString());
            final PhotographChosenList photographChosenList = new PhotographChosenList();
            photographChosenList.parse(response,new BaseEntity.UiCallBack() {

                @Override
                public void run() {
                    // If either the listener or the resolver is null, the parsed page is dropped
                    // without any callback.
                    if (mOnPhotographChosenListener != null && mContentResolver != null) {
                        if (photographChosenList.getCode() == 200) {
                            if (photographChosenList.list != null && !photographChosenList.list.isEmpty()) {
                                // The listener is told before the page is added to the cache.
                                mOnPhotographChosenListener.onLoadMoreSuccessed(photographChosenList);
                                photographChosenList.insertToDB(mContentResolver);
                            } else {
                                mOnPhotographChosenListener.onLoadSucceedButNoMore();
                            }
                        } else {
                            mOnPhotographChosenListener.onLoadFailed(photographChosenList.getCode(), photographChosenList.getMessage());
                        }

                    }
                }
            });

        }
    };

    /**
     * A network or HTTP error on a page load is reported as code -1 with no message.
     */
    private Response.ErrorListener mLoadmoreErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {

            if (mOnPhotographChosenListener != null) {
                mOnPhotographChosenListener.onLoadFailed(-1, null);
            }
        }
    };

    /**
     * Handles a first-page reply. On code 200 with items, the cached table is emptied and refilled
     * with this page before the listener is told. With no items, the cache is kept and
     * onLoadRefreshSuccessed still receives the empty list.
     */
    private Response.Listener<JSONObject> mRefreshSuccessListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            LogUtils.d("dbg",response.toString());
            final PhotographChosenList hotographChosenList = new PhotographChosenList();
            hotographChosenList.parse(response, new BaseEntity.UiCallBack() {

                @Override
                public void run() {
                    if (mContentResolver != null && mOnPhotographChosenListener != null) {
                        if (hotographChosenList.getCode()==200) {
                            if (hotographChosenList.list != null && !hotographChosenList.list.isEmpty()) {
                                // A null selection deletes every cached row, so afterwards the
                                // cache holds exactly this page.
                                mContentResolver.delete(FlymebbsDataContract.PhotographChosenTable.CONTENT_URI, null, null);
                                hotographChosenList.insertToDB(mContentResolver);
                            }
                            mOnPhotographChosenListener.onLoadRefreshSuccessed(hotographChosenList);
                        } else {
                            mOnPhotographChosenListener.onLoadFailed(hotographChosenList.getCode(), hotographChosenList.getMessage());
                        }
                    }
                }
            });

        }
    };

    /**
     * A failed refresh gets the same -1 mapping as a failed page load.
     */
    private Response.ErrorListener mLoadRefreshErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {

            if (mOnPhotographChosenListener != null) {
                mOnPhotographChosenListener.onLoadFailed(-1, null);
            }
        }
    };

    public PhotographChosenInteractorImpl(Context context, OnPhotographChosenListener onPhotographChosenListener) {
        mContext = context;
        mOnPhotographChosenListener = onPhotographChosenListener;
        // The queue belongs to the application, so this object only adds to it, and onDestroy
        // leaves it untouched.
        mRequestQueue = FlymebbsApplication.getHttpRequestQueue();
        // The resolver is taken once here and serves both the cache writes in the reply handlers
        // and readFromDB.
        mContentResolver = mContext.getContentResolver();
    }

    @Override
    public void getMorePhotographChosen(boolean isLocal,  long displayOrder) {
        // Each remote page asks for 20 items at the given display order. For displayOrder 1234,
        // the query is display_order=1234&count=20, and for a signed-in user &access_token= plus
        // the stored token is appended.
        if (!isLocal){
            StringBuilder url = new StringBuilder(String.format("https://api.bbs.example/album/recommend?display_order=%1$s&count=20"
                    , "" + displayOrder ));
            if (AccountUtil.CheckUserLoginOrNot(mContext)){
                url.append("&access_token=").append(AppConfig.getAccessToken(mContext));
            }
            Request<JSONObject> jsonObjectRequest = new FlymeJsonRequest(url.toString(), mLoadmoreSuccessListener, mLoadmoreErrorListener);
            jsonObjectRequest.setTag(REQUEST_GET_PHOTOGRAPH_CHOSEN_TAG);
            mRequestQueue.add(jsonObjectRequest);
        }else{
            // In local mode, a displayOrder equal to MAX_DISPLAY_ORDER is reported as a refresh,
            // not as a further page.
            readFromDB(displayOrder);
        }
    }

    @Override
    public void getLatestPhotographChosen(boolean isLocal) {
        if (!isLocal){
            // The first page sends no paging parameters, so the token, when present, starts the
            // query string with '?' instead of '&'.
            StringBuilder url = new StringBuilder("https://api.bbs.example/album/recommend");
            if (AccountUtil.CheckUserLoginOrNot(mContext)){
                url.append("?access_token=").append(AppConfig.getAccessToken(mContext));
            }
            Request<JSONObject> jsonObjectRequest = new FlymeJsonRequest(url.toString(), mRefreshSuccessListener, mLoadRefreshErrorListener);
            jsonObjectRequest.setTag(REQUEST_GET_PHOTOGRAPH_CHOSEN_TAG);
            mRequestQueue.add(jsonObjectRequest);
        }else{
            // A local refresh reads with the sentinel, so an empty cache ends as failure code -2.
            readFromDB(MAX_DISPLAY_ORDER);
        }
    }
    /**
     * Reads cached rows for displayOrder and reports from the UiCallBack. Rows found go to the
     * refresh or load-more callback according to the sentinel. If none are found, a refresh fails
     * with -2 and a load-more is treated as the end of the feed. For example, readFromDB(100000)
     * on an empty table calls onLoadFailed(-2, null), and readFromDB(50) calls
     * onLoadSucceedButNoMore().
     */
    private void readFromDB(final long displayOrder){

        final PhotographChosenList hotographChosenList = new PhotographChosenList();
        hotographChosenList.readFromDB(displayOrder,mContentResolver, new BaseEntity.UiCallBack() {
            
            @Override
            public void run() {
                if (mOnPhotographChosenListener!=null){
                    if (hotographChosenList.list!=null&&!hotographChosenList.list.isEmpty()){
                        if (displayOrder==MAX_DISPLAY_ORDER){
                            mOnPhotographChosenListener.onLoadRefreshSuccessed(hotographChosenList);
                        }else{
                            mOnPhotographChosenListener.onLoadMoreSuccessed(hotographChosenList);
                        }
                    }else{
                        if (displayOrder==MAX_DISPLAY_ORDER){
                            mOnPhotographChosenListener.onLoadFailed(-2,null);
                        }else{
                            mOnPhotographChosenListener.onLoadSucceedButNoMore();
                        }
                    }
                }
            }
        });
    }


    /**
     * The listener, the resolver and any requests already queued are all left as they are.
     */
    @Override
    public void onDestroy() {

    }

    @Override
    public void postFavour(final String accessToken, final String albumId, final OnPhotographChosenListener onPhotographChosenListener) {
        Request<String> request = new FlymeStringRequest(Request.Method.POST, "https://api.bbs.example/like/index", new
                Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.d("onResponse: " +response);
                        if (response != null) {
                            // BaseEntity parses the body and then runs the callback, where the
                            // code check happens.
                            final BaseEntity baseEntity = new BaseEntity();
                            baseEntity.parse(response,new BaseEntity.UiCallBack() {

                                @Override
                                public void run() {
                                    if (onPhotographChosenListener!=null){
                                        if (baseEntity.getCode()==200){
                                            onPhotographChosenListener.onFavourSuccessed(albumId);
                                        }else{
                                            onPhotographChosenListener.onFavourFailed(albumId ,baseEntity.getCode(),
                                                    baseEntity.getMessage());
                                        }
                                    }
                                }
                            });
                        }else{
                            onPhotographChosenListener.onFavourFailed(albumId ,-1,null);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.d( "onErrorResponse: " + error.getMessage());
                if (onPhotographChosenListener != null) {
                    onPhotographChosenListener.onFavourFailed(albumId ,-1,null);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("access_token", accessToken);
                params.put("target_id", albumId);
                params.put("type","1");
                return params;
            }
        };
        // The tag lets requests of this one kind be removed from the shared queue with cancelAll.
        request.setTag(REQUEST_FAVOUR_TAG);
        mRequestQueue.add(request);

    }

    @Override
    public void cancelPostFavour(final String accessToken, final String albumId, final OnPhotographChosenListener onPhotographChosenListener) {
        Request<String> request = new FlymeStringRequest(Request.Method.POST, "https://api.bbs.example/like/cancel", new
                Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.d("onResponse: " +response);
                        if (response != null) {
                            final BaseEntity baseEntity = new BaseEntity();
                            baseEntity.parse(response,new BaseEntity.UiCallBack() {
                                
                                @Override
                                public void run() {
                                    if (onPhotographChosenListener!=null){
                                        if (baseEntity.getCode()==200){
                                            onPhotographChosenListener.onFavourCancelSuccessed(albumId);
                                        }else{
                                            onPhotographChosenListener.onFavourCancelFailed(albumId ,baseEntity.getCode
                                                    (), baseEntity.getMessage());
                                        }
                                    }
                                }
                            });
                        }else{
                            onPhotographChosenListener.onFavourCancelFailed(albumId ,-1,null);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.d( "onErrorResponse: " + error.getMessage());
                if (onPhotographChosenListener != null) {
                    onPhotographChosenListener.onFavourCancelFailed(albumId ,-1,null);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("access_token", accessToken);
                params.put("target_id", albumId);
                params.put("type","1");
                return params;
            }
        };
        // A separate tag keeps cancellations apart from likes, so either kind can be cancelled
        // without affecting the other.
        request.setTag(REQUEST_FAVOUR_CANCEL_TAG);
        mRequestQueue.add(request);
    }

}
