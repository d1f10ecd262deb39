/*
 * Loads the user's related-thread messages page by page, from the forum API or from the
 * MyCorrelationTable cache, and reports through OnMyCorrelationListener. Refresh and load-more use
 * separate pairs of response listeners. Each records the page it requested, so mPage, which
 * getCurrentPage returns, moves only when a page with rows arrives. A successful page 1 clears the
 * cached table before insertToDB stores its rows. The queue is shared through FlymebbsApplication,
 * so onDestroy only cancels this tag and nulls the listener and resolver, which the callbacks
 * check.
 */
package com.meizu.flyme.flymebbs.interactor;

import android.content.ContentResolver;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meizu.flyme.flymebbs.bean.BaseEntity;
import com.meizu.flyme.flymebbs.bean.MyCorrelation;
import com.meizu.flyme.flymebbs.bean.MyCorrelationList;
import com.meizu.flyme.flymebbs.core.FlymebbsApplication;
import com.meizu.flyme.flymebbs.db.FlymebbsDataContract;
import com.meizu.flyme.flymebbs.interfaces.OnMyCorrelationListener;
import com.meizu.flyme.flymebbs.utils.FlymeJsonRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyCorrelationInteractorImpl implements MyCorrelationInteractor {

    /**
     * Both kinds of request carry this tag, so onDestroy can cancel them with one call without
     * touching the rest of the shared queue.
     */
    public static final String GETCORRELATIONREQUEST = "getCorrelationRequest";

    private Context mContext;

    private ContentResolver mContentResolver;

    private RequestQueue mRequestQueue;

    private OnMyCorrelationListener mOnCorrelationListener;

    /**
     * This is the last page that actually delivered rows. Empty pages and failures leave it
     * unchanged.
     */
    private int mPage = 0;
    /**
     * This is the page asked for by the latest call of either kind. The load-more listener and
     * readFromDB read it.
     */
    private int mTempPage = 0;
    /**
     * Only getLatestCorrelation sets this field. A load-more call made while a refresh is pending
     * therefore cannot change the page that the refresh commits.
     */
    private int mRefreshPage = 0;

    List<MyCorrelation> mList;

    public static final int COUNT = 20;

    private Response.Listener<JSONObject> mRefreshSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            final MyCorrelationList correlationList = new MyCorrelationList();
            correlationList.parse(response, new BaseEntity.UiCallBack() {
                @Override
                public void run() {
                    if (mContentResolver == null || mOnCorrelationListener == null) {
                        return;
                    }

                    if (correlationList.getCode() == 200) {

                        if (correlationList.mCorrelationList != null
                                && !correlationList.mCorrelationList.isEmpty()) {

                            mOnCorrelationListener.onRefreshSuccessed(correlationList);
                            // For example, a refresh of page 1 that returns rows sets mPage to 1,
                            // empties the table and then inserts that page.
                            mPage = mRefreshPage;

                            // Only page 1 clears the table. Any other page is added to the rows
                            // already cached.
                            if (mPage == 1) {
                                mContentResolver.delete(FlymebbsDataContract.MyCorrelationTable.CONTENT_URI, null, null);
                            }

                            correlationList.insertToDB(mContentResolver);
                        } else {
                            // An empty refresh still goes to onRefreshSuccessed, but it leaves
                            // mPage and the cache unchanged.
                            mOnCorrelationListener.onRefreshSuccessed(correlationList);
                        }
                    } else {
                        mOnCorrelationListener.onLoadFailed(correlationList.getCode(), correlationList.getMessage());
                    }

                }
            });

        }
    };

    private Response.ErrorListener mRefreshErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (mOnCorrelationListener != null) {
                mOnCorrelationListener.onLoadFailed(-1, null);
            }
        }
    };

    private Response.Listener<JSONObject> mSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            final MyCorrelationList correlationList = new MyCorrelationList();
            correlationList.parse(response, new BaseEntity.UiCallBack() {
                @Override
                public void run() {
                    if (mOnCorrelationListener == null || mContentResolver == null) {
                        return;
                    }

                    if (correlationList.getCode() == 200) {
                        if (correlationList.mCorrelationList != null
                                && !correlationList.mCorrelationList.isEmpty()) {

                            mOnCorrelationListener.onSuccessed(correlationList.mCorrelationList);
                            // This commits mTempPage, the page of the latest call, not necessarily
                            // the page this response was requested for.
                            mPage = mTempPage;

                            if (mPage == 1) {
                                mContentResolver.delete(FlymebbsDataContract.MyCorrelationTable.CONTENT_URI, null, null);
                            }

                            correlationList.insertToDB(mContentResolver);
                        } else {
                            // An empty load-more page means there is nothing more to load. mPage
                            // keeps its previous value.
                            mOnCorrelationListener.onLoadSucceedButNoMore();
                        }
                    } else {
                        mOnCorrelationListener.onLoadFailed(correlationList.getCode(), correlationList.getMessage());
                    }

                }
            });
        }
    };

    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (mOnCorrelationListener != null) {
                mOnCorrelationListener.onLoadFailed(-1, null);
            }
        }
    };

    public MyCorrelationInteractorImpl(Context context, OnMyCorrelationListener listener) {
        mOnCorrelationListener = listener;
        mContext = context;
        // The queue belongs to the application, which is why onDestroy cancels by tag but does not
        // stop the queue.
        mRequestQueue = FlymebbsApplication.getHttpRequestQueue();
        mContentResolver = mContext.getContentResolver();
        mList = new ArrayList<>();
    }

    @Override
    public int getCurrentPage() {
        return mPage;
    }

    /**
     * Sets both page fields before branching, so either the network refresh or the cache read
     * commits this page.
     */
    @Override
    public void getLatestCorrelation(String token, int page, boolean isNetwork) {
        mTempPage = page;
        mRefreshPage = page;
        if (isNetwork) {

            // Without a token, the page parameter is dropped from the URL as well as the token.
            String url = token != null
                    ? "https://bbs-api.example/message/thread?access_token=" + token + "&page=" + page
                    : "https://bbs-api.example/message/thread";

            Request<JSONObject> request = new FlymeJsonRequest(
                    url,
                    mRefreshSuccessListener,
                    mRefreshErrorListener);

            request.setTag(GETCORRELATIONREQUEST);

            mRequestQueue.add(request);
        } else {
            readFromDB();
        }

    }

    /**
     * Sets only mTempPage. A pending refresh keeps its own page in mRefreshPage.
     */
    @Override
    public void getCorrelation(String token, int page, boolean isNetwork) {
        mTempPage = page;
        if (isNetwork) {
            String url = token != null
                    ? "https://bbs-api.example/message/thread?access_token=" + token + "&page=" + page
                    : "https://bbs-api.example/message/thread";

            Request<JSONObject> request = new FlymeJsonRequest(
                    url,
                    mSuccessListener,
                    mErrorListener);

            request.setTag(GETCORRELATIONREQUEST);

            mRequestQueue.add(request);
        } else {
            readFromDB();
        }

    }

    /**
     * Reads the cached rows for mTempPage. Page 1 is reported as a refresh and later pages as more
     * data. An empty page 1 gives code -2, and an empty later page means there is no more.
     */
    private void readFromDB() {
        final MyCorrelationList correlationList = new MyCorrelationList();
        correlationList.readFromDB(mContentResolver, mTempPage, new BaseEntity.UiCallBack() {
            @Override
            public void run() {
                if (mOnCorrelationListener != null) {
                    if (correlationList.mCorrelationList != null && !correlationList.mCorrelationList.isEmpty()) {
                        mPage = mTempPage;
                        if (mTempPage == 1) {
                            mOnCorrelationListener.onRefreshSuccessed(correlationList);
                        } else {
                            mOnCorrelationListener.onSuccessed(correlationList.mCorrelationList);
                        }
                    } else {
                        if (mTempPage == 1) {
                            mOnCorrelationListener.onLoadFailed(-2, null);
                        } else {
                            mOnCorrelationListener.onLoadSucceedButNoMore();
                        }
                    }
                }

            }
        });
    }

    @Override
    public void onDestroy() {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(GETCORRELATIONREQUEST);
        }

        mOnCorrelationListener = null;
        mContentResolver = null;
        mContext = null;
    }
}
