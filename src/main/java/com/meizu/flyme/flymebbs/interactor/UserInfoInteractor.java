/*
 * Sends a follow/unfollow request and a profile request for another user through the application's
 * shared Volley queue, and reports each outcome to the single OnFriendInfoCallback given at
 * construction. followFriend posts form parameters to one of two endpoints and maps the parsed
 * server code to followSuccess or followFail. getFriendInfo builds a query URL, parses the JSON
 * reply into a FriendInfo and maps it to getFriendInfoSuccess or getFriendInfoError. Both methods
 * return at once, and all results arrive later through the callback.
 */
package com.meizu.flyme.flymebbs.interactor;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meizu.flyme.flymebbs.bean.BaseEntity;
import com.meizu.flyme.flymebbs.bean.FriendInfo;
import com.meizu.flyme.flymebbs.core.FlymebbsApplication;
import com.meizu.flyme.flymebbs.interfaces.OnFriendInfoCallback;
import com.meizu.flyme.flymebbs.utils.AccountUtil;
import com.meizu.flyme.flymebbs.utils.FlymeJsonRequest;
import com.meizu.flyme.flymebbs.utils.FlymeStringRequest;
import com.meizu.flyme.flymebbs.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用于获取好友信息等，访问网络获取数据等操作
 */
public class UserInfoInteractor {
    Context mContext;
    /**
     * Taken from the application when the object is built, so every request from every instance
     * goes into the same queue.
     */
    private RequestQueue mRequestQueue = FlymebbsApplication.getHttpRequestQueue();
    private OnFriendInfoCallback mCallback;

    public UserInfoInteractor(Context context,OnFriendInfoCallback callback){
        mCallback = callback;
        mContext = context;
    }

    /**
     * willFollow picks the endpoint, true for create and false for cancel, and the same value is
     * passed back on success so the caller knows which action succeeded.
     */
    public void followFriend(String uid, final boolean willFollow , final String accessToken){
        StringBuilder url;
        if (willFollow){
            url = new StringBuilder("https://forumapi.example/attention/create");
        }else {
            url = new StringBuilder("https://forumapi.example/attention/cancel");
        }
        Request<String> request = new FlymeStringRequest(Request.Method.POST ,
                url.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.d("devlog",response);

                        final BaseEntity baseEntity = new BaseEntity();
                        // The result check runs inside the UiCallBack that BaseEntity.parse is
                        // given, not right after parse, so callers are notified only from that
                        // callback.
                        baseEntity.parse(response, new BaseEntity.UiCallBack(){

                            @Override
                            public void run() {
                                // Only code 200 counts as success; any other code, together with
                                // the server message, goes to followFail unchanged.
                                if (baseEntity.getCode() == 200){
                                    mCallback.followSuccess(willFollow);
                                }else {
                                    mCallback.followFail(baseEntity.getCode(),baseEntity.getMessage());
                                }
                            }
                        });

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // -2 marks a transport failure, as opposed to a code the server returned
                        // in its response body.
                        mCallback.followFail(-2,"volley error");
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("access_token", accessToken);
                params.put("attention_uid",uid);
                return params;
            }
        };
        mRequestQueue.add(request);
    }


    public void getFriendInfo(final String uid ,String accessToken){
        String url = "https://forumapi.example/user/extrainfo?view_uid="+uid;
        // The token is added only when AccountUtil reports a logged-in user; otherwise the profile
        // is requested with view_uid alone.
        if (AccountUtil.CheckUserLoginOrNot(mContext)){
            url+= "&access_token="+accessToken;
        }

        FlymeJsonRequest request = new FlymeJsonRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                FriendInfo friendInfo = new FriendInfo();
                friendInfo.parse(response);
                // Set after parse, so the uid the caller asked for overrides whatever parse wrote
                // to this field.
                friendInfo.uid = uid;
                if (friendInfo.getCode() == 200){
                    mCallback.getFriendInfoSuccess(friendInfo);
                }else {
                    // A non-200 reply becomes text such as "error code: 404", while a network
                    // failure passes Volley's own message, which may be null.
                    mCallback.getFriendInfoError("error code: " + friendInfo.getCode());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mCallback.getFriendInfoError(error.getMessage());
            }
        });

        mRequestQueue.add(request);
    }

}
