/*
 * Runs forum searches over Volley: it loads the suggested search keywords and pages through post
 * and user results for a keyword. Every request carries the tag given to the constructor, so
 * onDestroy cancels this instance's pending searches before clearing the listener. Post and user
 * searches read and advance one shared page counter, which starts at 1, moves forward only after a
 * 200 response and goes back to 1 through reset.
 */
package com.meizu.flyme.flymebbs.interactor;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meizu.flyme.flymebbs.bean.BaseEntity;
import com.meizu.flyme.flymebbs.bean.SearchLabelInfoList;
import com.meizu.flyme.flymebbs.bean.SearchPostList;
import com.meizu.flyme.flymebbs.bean.SearchUserList;
import com.meizu.flyme.flymebbs.core.FlymebbsApplication;
import com.meizu.flyme.flymebbs.interfaces.OnSearchListener;
import com.meizu.flyme.flymebbs.utils.FlymeJsonRequest;
import com.meizu.flyme.flymebbs.utils.LogUtils;

import java.net.URLEncoder;

import org.json.JSONObject;

public class SearchInteractorImpl implements SearchInteractor {
    Context mContext;
    OnSearchListener mOnSearchListener;
    RequestQueue mRequestQueue;
    /**
     * Request tag chosen by the caller; onDestroy cancels by it.
     */
    String TAG;

    public SearchInteractorImpl(Context context, OnSearchListener onSearchListener, String tag) {
        mContext = context;
        mOnSearchListener = onSearchListener;
        mRequestQueue = FlymebbsApplication.getHttpRequestQueue();
        this.TAG = tag;
    }

    @Override
    public void getSearchLabel() {
        Request<JSONObject> searchLabelRequest = new FlymeJsonRequest("https://forumapi.flymeos.com/search/searchkey", new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                final SearchLabelInfoList mSearchLabelInfoList = new SearchLabelInfoList();
                mSearchLabelInfoList.parse(response, new BaseEntity.UiCallBack() {

                    @Override
                    public void run() {
                        LogUtils.d("wxl", response.toString());
                        // Only a 200 result reaches the listener; other codes and the network
                        // errors below are ignored, so the caller gets no callback on failure.
                        if (mSearchLabelInfoList.getCode() == 200) {
                            mOnSearchListener.OnGetSearchLabelSuccessed(mSearchLabelInfoList);
                        }
                    }
                });
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        searchLabelRequest.setTag(TAG);
        mRequestQueue.add(searchLabelRequest);
    }

    @Override
    public void getMoreSearchPost(String keyWord) {
        // count is fixed at 20 and page is the shared counter. A fresh instance asks for page=1 on
        // its first call, and after a 200 the next call asks for page=2.
        String url = String.format("https://forumapi.flymeos.com/search/index?keyword=%1$s&count=20&page=%2$s", UrlEncode(keyWord), "" + page);
        LogUtils.d("wxl", url);
        Request<JSONObject> searchPostRequest = new FlymeJsonRequest(url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                final SearchPostList mSearchPostList = new SearchPostList();
                mSearchPostList.parse(response, new BaseEntity.UiCallBack() {

                    @Override
                    public void run() {
                        LogUtils.d("wxl", response.toString());
                        if (mSearchPostList.getCode() == 200) {
                            mOnSearchListener.OnLoadMorePostOnSuccessed(mSearchPostList);
                            // Advancing only on success means a failed load retries the same page
                            // on the next call.
                            page++;
                        } else {
                            mOnSearchListener.onLoadFailed(mSearchPostList.getCode(), mSearchPostList.getMessage());
                        }
                    }
                });
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mOnSearchListener.onLoadFailed(-1, null);
            }
        });
        searchPostRequest.setTag(TAG);
        mRequestQueue.add(searchPostRequest);
    }

    private static String UrlEncode(String str) {
        // Single-argument URLEncoder.encode uses the platform default charset and turns spaces
        // into '+', so "a b" becomes a+b.
        return URLEncoder.encode(str);
    }

    /**
     * Shared by getMoreSearchPost and getMoreSearchUser, so switching between them without reset
     * continues from wherever the other left off.
     */
    int page = 1;

    @Override
    public void getMoreSearchUser(String keyWord) {
        String url = String.format("https://forumapi.flymeos.com/search/searchuser?username=%1$s&count=20&page=%2$s", UrlEncode(keyWord), "" + page);
        LogUtils.d("wxl", url);
        Request<JSONObject> searchUserRequest = new FlymeJsonRequest(url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                final SearchUserList mSearchUserList = new SearchUserList();
                mSearchUserList.parse(response, new BaseEntity.UiCallBack() {
                    @Override
                    public void run() {
                        LogUtils.d("wxl", response.toString());
                        if (mSearchUserList.getCode() == 200) {
                            mOnSearchListener.OnLoadMoreUserSuccessed(mSearchUserList);
                            page++;
                        } else {
                            mOnSearchListener.onLoadFailed(mSearchUserList.getCode(), mSearchUserList.getMessage());
                        }
                    }
                });

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.d("wxl", error.getMessage());
                mOnSearchListener.onLoadFailed(-1, null);
            }
        });
        searchUserRequest.setTag(TAG);
        mRequestQueue.add(searchUserRequest);

    }

    @Override
    public void reset() {
        // Call before starting a new keyword so its first request asks for page 1.
        page = 1;
    }

    @Override
    public void onDestroy() {
        // Cancelling first stops Volley from delivering pending responses, whose callbacks would
        // otherwise use the listener cleared below.
        mRequestQueue.cancelAll(TAG);
        mContext = null;
        mOnSearchListener = null;
    }

}
