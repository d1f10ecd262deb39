/*
 * Loads pages of album photos and reports them to an OnGetListener, either from the local
 * content-provider table or from the albums endpoint. getRefreshData fetches the first page and,
 * on code 200, replaces the cached table with it. getMoreData fetches the page after lastPosition
 * and appends a non-empty result to the cache. Local reads apply only when viewUid is empty;
 * otherwise they report no new data at once. Network requests share TAG so that onDestroy can
 * cancel them, and it then nulls the listener, resolver and context, which later callbacks check
 * before use.
 */
package com.meizu.flyme.flymebbs.interactor;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meizu.flyme.flymebbs.bean.BaseEntity;
import com.meizu.flyme.flymebbs.bean.MyPhotoList;
import com.meizu.flyme.flymebbs.core.FlymebbsApplication;
import com.meizu.flyme.flymebbs.db.FlymebbsDataContract;
import com.meizu.flyme.flymebbs.interfaces.OnGetListener;
import com.meizu.flyme.flymebbs.utils.AccountUtil;
import com.meizu.flyme.flymebbs.utils.AsyncHandler;
import com.meizu.flyme.flymebbs.utils.FlymeJsonRequest;
import com.meizu.flyme.flymebbs.utils.LogUtils;

import org.json.JSONObject;

public class MyPhotosInteractorImpl implements MyPhotosInteractor {
    private Context mContext;
    private RequestQueue mRequestQueue;
    private OnGetListener mOnGetListener;
    private ContentResolver mContentResolver;
    private Handler mHandler;
    /**
     * Page size, sent as the count query parameter on both paths.
     */
    private int COUNT = 20;
    private static final String TAG = "MyPhotosInteractorImpl";

    public MyPhotosInteractorImpl(Context context, OnGetListener listener) {
        this.mContext = context;
        this.mOnGetListener = listener;
        mRequestQueue = FlymebbsApplication.getHttpRequestQueue();
        mHandler = AsyncHandler.getHandler();
        mContentResolver = mContext.getContentResolver();
    }

    @Override
    public void getMoreData(boolean isFromLocal, String accessToken, String viewUid, final int lastPosition) {
        if (isFromLocal) {
            // Only the current user's own albums are cached locally
            if (!TextUtils.isEmpty(viewUid)) {
                mOnGetListener.onLoadNoNewData();
            } else {
                final MyPhotoList myPhotoList = new MyPhotoList();
                // The list is read only inside the callback, after readFromDB has filled it.
                myPhotoList.readFromDB(mContentResolver, lastPosition, new BaseEntity.UiCallBack() {
                    @Override
                    public void run() {
                        if (mOnGetListener != null) {
                            if (myPhotoList.list != null && !myPhotoList.list.isEmpty()) {
                                mOnGetListener.onSuccessed(myPhotoList.list);
                            } else {
                                // An empty local page is reported as no new data, whereas
                                // getRefreshData treats an empty cache as failure -2.
                                mOnGetListener.onLoadNoNewData();
                            }
                        }
                    }
                });
            }
            return;
        }
        StringBuilder url = new StringBuilder(String.format("https://api.example/user/albums", accessToken, lastPosition));
        // count goes first so every later parameter can start with '&'. With viewUid "42", a
        // logged-in user and lastPosition 40, the query becomes
        // ?count=20&view_uid=42&access_token=…&last_position=40.
        url.append("?count=" + COUNT);

        if (!TextUtils.isEmpty(viewUid)) {
            url.append("&view_uid=").append(viewUid);
        }
        // The token is sent only when AccountUtil reports a login, so an anonymous view carries
        // just count and view_uid.
        if (AccountUtil.CheckUserLoginOrNot(mContext)) {
            url.append("&access_token=").append(accessToken);
        }

        if (lastPosition != -1) {
            url.append("&last_position=" + lastPosition);
        }
        // The regex replaces everything up to the next '&' after access_token= with ***, so the
        // logged URL keeps the other parameters readable.
        LogUtils.d("response:" + url.toString().replaceAll("access_token=[^&]*", "access_token=***"));
        Request<JSONObject> jsonObjectRequest = new FlymeJsonRequest(url.toString(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    LogUtils.d("response:" + response.toString());
                    final MyPhotoList list = new MyPhotoList();
                    list.parse(response, new BaseEntity.UiCallBack() {
                        @Override
                        public void run() {
                            if (mOnGetListener != null) {
                                // A 200 response with no items reports no new data; any other code
                                // passes the server's code and message to onFailed.
                                if (list.getCode() == 200) {
                                    if (list.list != null && !list.list.isEmpty()) {
                                        mOnGetListener.onSuccessed(list.list);
                                        // Rows are inserted without clearing first, so each loaded
                                        // page extends the cache that getRefreshData last reset.
                                        list.insertToDB(mContentResolver);
                                    } else {
                                        mOnGetListener.onLoadNoNewData();
                                    }
                                } else {
                                    mOnGetListener.onFailed(list.getCode(), list.getMessage());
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
                if (mOnGetListener != null) {
                    // -1 marks a network error, with a null message.
                    mOnGetListener.onFailed(-1, null);
                }
            }
        });
        jsonObjectRequest.setTag(TAG);
        mRequestQueue.add(jsonObjectRequest);

    }

    @Override
    public void getRefreshData(boolean isFromLocal, String accessToken, String viewUid) {

        if (isFromLocal) {
            // Only the current user's own albums are cached locally
            if (!TextUtils.isEmpty(viewUid)) {
                mOnGetListener.onLoadNoNewData();
            } else {
                final MyPhotoList myPhotoList = new MyPhotoList();
                // Position -1 reads from the start of the cached table.
                myPhotoList.readFromDB(mContentResolver,-1, new BaseEntity.UiCallBack() {
                    @Override
                    public void run() {
                        if (mOnGetListener != null) {
                            if (myPhotoList.list!=null&&!myPhotoList.list.isEmpty()) {
                                mOnGetListener.onRefreshSuccessed(myPhotoList.list);
                            }else{
                                // An empty or missing cache is reported as failure -2, so the
                                // caller can tell it apart from the -1 network failure.
                                mOnGetListener.onFailed(-2,null);
                            }
                        }
                    }
                });
            }
            return;
        }
        StringBuilder url = new StringBuilder(String.format("https://api.example/user/albums", accessToken));
        url.append("?count=").append(COUNT);

        if (!TextUtils.isEmpty(viewUid)) {
            url.append("&view_uid=").append(viewUid);
        }
        if (AccountUtil.CheckUserLoginOrNot(mContext)) {
            url.append("&access_token=").append(accessToken);
        }
        LogUtils.d("url:" + url.toString().replaceAll("access_token=[^&]*", "access_token=***"));
        Request<JSONObject> jsonObjectRequest = new FlymeJsonRequest(url.toString(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    LogUtils.d("response:" + response.toString());
                    final MyPhotoList list = new MyPhotoList();
                    list.parse(response, new BaseEntity.UiCallBack() {
                        @Override
                        public void run() {
                            // The resolver is checked as well because onDestroy nulls it and this
                            // branch uses it to delete and insert.
                            if (mOnGetListener != null && mContentResolver != null) {
                                if (list.getCode() == 200) {
                                    // All cached rows are deleted before the insert, so after a
                                    // refresh the table holds only this first page; a 200 response
                                    // with an empty list therefore leaves the cache empty.
                                    mContentResolver.delete(FlymebbsDataContract.MyPhotoTable.CONTENT_URI, null, null);
                                    list.insertToDB(mContentResolver);
                                    mOnGetListener.onRefreshSuccessed(list.list);
                                } else {
                                    mOnGetListener.onFailed(list.getCode(), list.getMessage());
                                }
                            }
                        }
                    });
                } else {
                    if (mOnGetListener != null) {
                        // A null response is reported the same way as a network error.
                        mOnGetListener.onFailed(-1, null);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.d("getMyTopicLastData onErrorResponse:" + error.getMessage());
                if (mOnGetListener != null) {
                    mOnGetListener.onFailed(-1, null);
                }
            }
        });
        jsonObjectRequest.setTag(TAG);
        mRequestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onDestroy() {
        // TAG is a static constant and the queue comes from the application, so this also cancels
        // album requests started by any other instance of this class.
        mRequestQueue.cancelAll(TAG);
        // Clearing the listener and resolver makes any callback still running skip its work
        // instead of reporting to a destroyed caller.
        this.mOnGetListener = null;
        this.mContentResolver = null;
        this.mContext = null;
    }
}
