/*
 * Loads private messages for one conversation and paged system messages through Volley when the
 * network is available, and otherwise serves the rows cached in the MyWhisperTable provider, where
 * each row's ownership is the other user's id or "-1" for system messages. Each online response is
 * parsed by WhisperMessageList.parse, whose callback reports the outcome to the single
 * OnWhisperListener and only then rewrites the cache. A first page replaces the cached rows of its
 * ownership, and later pages are appended. Sending posts a form, then stores the sent message
 * under the id the server returns. Every request carries the same tag, the class's simple name.
 */
package com.meizu.flyme.flymebbs.interactor;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meizu.flyme.flymebbs.bean.BaseEntity;
import com.meizu.flyme.flymebbs.bean.WhisperMessage;
import com.meizu.flyme.flymebbs.bean.WhisperMessageList;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.core.FlymebbsApplication;
import com.meizu.flyme.flymebbs.db.FlymebbsDataContract;
import com.meizu.flyme.flymebbs.interfaces.OnWhisperListener;
import com.meizu.flyme.flymebbs.receiver.NetworkStatusManager;
import com.meizu.flyme.flymebbs.utils.FlymeJsonRequest;
import com.meizu.flyme.flymebbs.utils.FlymeStringRequest;
import com.meizu.flyme.flymebbs.utils.LogUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WhisperInteractorImpl implements WhisperInteractor {
    Context mContext;
    OnWhisperListener mOnWhisperListener;
    /**
     * Next system page to request, starting at 1. It moves to the fetched page plus one only after
     * a successful, non-empty page, so a failed or empty page leaves it unchanged and the same
     * page is requested next time.
     */
    int mSystemWhisperIndex = 1; //系统消息分页获取

    /**
     * The resolver and request queue come from the application object, not from the passed
     * context, which is only stored.
     */
    public WhisperInteractorImpl(OnWhisperListener listener, Context context) {
        mOnWhisperListener = listener;
        mContext = context;
        mContentResolver = FlymebbsApplication.getContext().getContentResolver();
        mRequestQueue = FlymebbsApplication.getHttpRequestQueue();
    }

    @Override
    public void getSystemWhisper(final int unreadCount) {
        // Online, a page of system messages is requested; offline, cached system rows are read
        // instead and no request is made.
        if (NetworkStatusManager.getInstance().isNetworkAvailable(true)) {
            String access_token = AppConfig.getAccessToken(FlymebbsApplication
                    .getContext());
            // The URL uses this copy, taken at call time. The callback below uses the same
            // copy.
            final int mNumIndex = mSystemWhisperIndex;
            // The access token travels in the query string, and the page number is the copy taken
            // above, not the live field.
            String requestUrl = "https://board.example/message/systemList?access_token="
                    + access_token + "&page=" + mNumIndex;
            FlymeJsonRequest request = new FlymeJsonRequest(requestUrl,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject json) {
                            LogUtils.d("wxl", json.toString());
                            final WhisperMessageList list = new WhisperMessageList();
                            // All result handling runs in the callback that parse invokes once the
                            // JSON has been read, so the list is filled before it is reversed or
                            // numbered.
                            list.parse(json, new BaseEntity.UiCallBack() {
                                @Override
                                public void run() {
                                    // The page is reversed before ids are assigned, so ids rise
                                    // along the reversed order.
                                    Collections.reverse(list.mWhisperMessageList);
                                    if (list.getCode() == 200) {
                                        for (int i = 0; i < list.mWhisperMessageList.size(); i++) {
                                            // System messages get synthetic ids: page p, position
                                            // i gives Integer.MAX_VALUE - 20p + i. Page 1 yields
                                            // MAX-20 to MAX-1 and page 2 yields MAX-40 to MAX-21,
                                            // so later pages get lower ids; the ranges stay apart
                                            // only while a page holds at most 20 messages.
                                            list.mWhisperMessageList.get(i).setId(Integer.MAX_VALUE -
                                                    mNumIndex * 20 + i);
                                        }
                                        // The listener is called before the cache is cleared or
                                        // written, so its call completes before any database work
                                        // starts.
                                        mOnWhisperListener.OnGetWhisperSuccessed(list);
                                        if (mNumIndex == 1) {
                                            //由于系统消息没有物理id,这里获取第一页时清空数据库
                                            mContentResolver.delete(FlymebbsDataContract.MyWhisperTable.CONTENT_URI,
                                                    "ownership=?", new
                                                            String[]{"-1"});
                                        }
                                        // An empty page writes nothing and does not advance the
                                        // page index.
                                        if (!list.mWhisperMessageList.isEmpty()) {
                                            list.insertToDB(mContentResolver, "-1");
                                            mSystemWhisperIndex = mNumIndex + 1;
                                        }
                                    } else {
                                        // The third argument "-1" marks the failure as coming from
                                        // the system list.
                                        mOnWhisperListener.OnGetWhisperFailed(list.getCode(), list
                                                .getMessage(), "-1");
                                    }
                                }
                            });
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any Volley error, including timeouts and HTTP error statuses, is reported as
                    // code -2 with an empty message.
                    mOnWhisperListener.OnGetWhisperFailed(-2, "", "-1");
                }
            });
            // The shared tag groups this request with all others from this class in the queue.
            request.setTag(TAG_REQUEST);
            mRequestQueue.add(request);
        } else {
            // The unread count is passed, as a string, in the argument slot where getWhisper
            // passes lastPosition; offline there is no failure callback, only success.
            final WhisperMessageList whisperMessageList = new WhisperMessageList();
            whisperMessageList.readFromDB(mContentResolver, "-1", String.valueOf(unreadCount), new BaseEntity
                    .UiCallBack() {
                @Override
                public void run() {
                    mOnWhisperListener.OnGetWhisperSuccessed(whisperMessageList);
                }
            });
        }
    }

    @Override
    public void getWhisper(final String uidString, final String lastPosition) {
        if (NetworkStatusManager.getInstance().isNetworkAvailable(true)) {
            String accessToken = AppConfig.getAccessToken(FlymebbsApplication.getContext());
            // Positional specifiers place the token, the target user id and lastPosition in that
            // order.
            String requestUrl = String.format(
                    "https://board.example/message/privateMessages?access_token=%1$s&to_uid=%2$s&last_position=%3$s",
                    accessToken, uidString, lastPosition);
            FlymeJsonRequest request = new FlymeJsonRequest(requestUrl,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject json) {
                            LogUtils.d("wxl", json.toString());
                            final WhisperMessageList list = new WhisperMessageList();
                            list.parse(json, new BaseEntity.UiCallBack() {
                                @Override
                                public void run() {
                                    // Only code 200 counts as success; any other code from the
                                    // body is passed on with its message.
                                    if (list.getCode() == 200) {
                                        mOnWhisperListener.OnGetWhisperSuccessed(list);
                                        // When lastPosition is "0" the cached rows for this user
                                        // are deleted before the new ones go in, so that page
                                        // replaces the conversation's cache; TextUtils.equals
                                        // treats a null position as unequal, so it appends.
                                        if (TextUtils.equals(lastPosition, "0")) {
                                            mContentResolver.delete
                                                    (FlymebbsDataContract.MyWhisperTable.CONTENT_URI,
                                                            "ownership=?", new
                                                                    String[]{uidString});
                                        }
                                        // Pages after the first, and non-empty first pages, are
                                        // appended under this user's id.
                                        if (!list.mWhisperMessageList.isEmpty()) {
                                            list.insertToDB(mContentResolver, uidString);
                                        }
                                    } else {
                                        // Unlike the system list, failures here pass an empty
                                        // third argument.
                                        mOnWhisperListener.OnGetWhisperFailed(list
                                                .getCode(), list.getMessage(), "");
                                    }
                                }
                            });
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mOnWhisperListener.OnGetWhisperFailed(-2, "", "");
                }
            });
            request.setTag(TAG_REQUEST);
            mRequestQueue.add(request);
        } else {
            // Offline, the cached rows for this user are read using the same lastPosition, and
            // success is always reported.
            final WhisperMessageList whisperMessageList = new WhisperMessageList();
            whisperMessageList.readFromDB(mContentResolver, uidString, lastPosition, new
                    BaseEntity.UiCallBack() {
                        @Override
                        public void run() {
                            mOnWhisperListener.OnGetWhisperSuccessed(whisperMessageList);
                        }
                    });
        }
    }

    @Override
    public void getWhisperLatest(final String uidString, final String lastPosition) {
        if (NetworkStatusManager.getInstance().isNetworkAvailable(true)) {
            String accessToken = AppConfig.getAccessToken(FlymebbsApplication.getContext());
            String url = String.format(
                    "https://board.example/message/privateMessages?access_token=%1$s&to_uid=%2$s&unread=1",
                    accessToken, uidString);
            FlymeJsonRequest request = new FlymeJsonRequest(url,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject json) {
                            LogUtils.d("wxl", json.toString());
                            final WhisperMessageList whisperMessageList = new
                                    WhisperMessageList();
                            whisperMessageList.parse(json, new BaseEntity.UiCallBack() {
                                @Override
                                public void run() {
                                    if (whisperMessageList.getCode() == 200) {
                                        // Success goes to a separate latest-messages callback,
                                        // while failures share OnGetWhisperFailed with getWhisper.
                                        mOnWhisperListener.OnGetLatestWhisperSuccessed(whisperMessageList);
                                        if (!whisperMessageList.mWhisperMessageList.isEmpty()) {
                                            whisperMessageList.insertToDB(mContentResolver, uidString);
                                        }
                                    } else {
                                        mOnWhisperListener.OnGetWhisperFailed(whisperMessageList
                                                .getCode(), whisperMessageList.getMessage(), "");
                                    }
                                }
                            });
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mOnWhisperListener.OnGetWhisperFailed(-2, "", "");
                }
            });
            request.setTag(TAG_REQUEST);
            mRequestQueue.add(request);
        }

    }

    @Override
    public void sendWhisper(final String uidString, final WhisperMessage message) {
        FlymeStringRequest stringRequest = new FlymeStringRequest(Request.Method.POST,
                "https://board.example/message/send", new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                final BaseEntity baseEntity = new BaseEntity();
                // BaseEntity reads the status code and message from the raw response string; the
                // callback then parses the same string again to reach the data object.
                baseEntity.parse(response, new BaseEntity.UiCallBack() {
                    @Override
                    public void run() {
                        LogUtils.d("wxl", response);
                        if (baseEntity.getCode() == 200) {
                            try {
                                JSONObject json = new JSONObject(response);
                                // The server-assigned id is read from data.id; optLong yields 0
                                // when the id key is absent.
                                long id = json.optJSONObject("data").optLong("id");
                                ContentValues values = new ContentValues();
                                // The cached row holds a copy carrying the new id, while the
                                // listener receives the caller's original message together with
                                // the id.
                                WhisperMessage sentMessage = new WhisperMessage(message);
                                sentMessage.setId(id);
                                // Columns are the message id, the conversation's user id as
                                // ownership, and the message as JSON text.
                                values.put("id", id);
                                values.put("ownership", uidString);
                                values.put("data", sentMessage
                                        .convertToJson().toString());
                                if (mContentResolver != null) {
                                    mContentResolver
                                            .insert(FlymebbsDataContract.MyWhisperTable.CONTENT_URI,
                                                    values);
                                }
                                // Reached only when the response parses as JSON; on a
                                // JSONException the trace is printed and neither listener method
                                // is called.
                                mOnWhisperListener.OnSendWhisperSuccessed(uidString,
                                        message, id);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            mOnWhisperListener.OnSendWhisperFailed(baseEntity.getCode(), baseEntity
                                    .getMessage(), uidString, message);
                        }
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mOnWhisperListener.OnSendWhisperFailed(-2, "",
                        uidString, message);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                String accessToken = AppConfig.getAccessToken(FlymebbsApplication.getContext());
                params.put("access_token", accessToken);
                params.put("to_uid", uidString);
                params.put("content", message.getContent());
                return params;
            }
        };
        stringRequest.setTag(TAG_REQUEST);
        mRequestQueue.add(stringRequest);
    }

    /**
     * Application-wide queue; every request built here is added to it.
     */
    RequestQueue mRequestQueue;
    /**
     * Tag set on every request this class enqueues.
     */
    private static final String TAG_REQUEST = WhisperInteractorImpl.class.getSimpleName();
    /**
     * Resolver used for all cache reads, deletes and inserts.
     */
    ContentResolver mContentResolver;
}
