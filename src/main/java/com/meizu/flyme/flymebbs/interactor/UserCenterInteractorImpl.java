package com.meizu.flyme.flymebbs.interactor;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.bean.Author;
import com.meizu.flyme.flymebbs.bean.BaseEntity;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.core.FlymebbsApplication;
import com.meizu.flyme.flymebbs.interfaces.OnAuthorExtraInfoCallback;
import com.meizu.flyme.flymebbs.interfaces.OnUserRegisterCallback;
import com.meizu.flyme.flymebbs.interfaces.onLoginListener;
import com.meizu.flyme.flymebbs.utils.FlymeStringRequest;
import com.meizu.flyme.flymebbs.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterInteractorImpl implements UserCenterInteractor {
    private static String TAG = UserCenterInteractorImpl.class.getSimpleName();
    /**登录接口回调*/
    private onLoginListener mOnLoginListener;
    /**用户组回调接口*/
    private OnAuthorExtraInfoCallback mOnAuthorExtraInfoCallback;
    /**用户签到回调接口*/
    private OnUserRegisterCallback mOnUserRegisterCallback;
    /** 请求队列*/
    private RequestQueue mRequestQueue;
    private Context mContext;
    private String registerDays = "0";
    public UserCenterInteractorImpl(Context context,onLoginListener onLoginListener,OnAuthorExtraInfoCallback callback) {
        mContext = context;
        mOnLoginListener = onLoginListener;
        mOnAuthorExtraInfoCallback = callback;
        mRequestQueue = FlymebbsApplication.getHttpRequestQueue();
    }


    /** 通过code换取access_token和用户的信息*/
    private Response.Listener<String> mIdentifyTokenAndUserInfoSuccessListener = new Response.Listener<String>(){

        @Override
        public void onResponse(String response) {
            LogUtils.d("mIdentifyTokenAndUserInfoSuccessListener response received");
            try {
                JSONObject jsonObject = new JSONObject(response);

                int code = Integer.parseInt(jsonObject.optString("code"));
                LogUtils.d("code is:"+code);
                if (code != 200){
                    LogUtils.d("mIdentifyTokenAndUserInfoSuccessListener code != 200 :");
                    if (mOnLoginListener != null){
                        mOnLoginListener.onLoginFailed(jsonObject.optString("message"));
                    }
                }else {
                    Author author = new Author();
                    JSONObject data = jsonObject.optJSONObject("data");

                    author.setAuthorname(data.optString("nickname"));
                    author.setAuthorimgurl(data.optString("avatar"));
                    author.setUid(data.optString("uid"));
                    //设置AccessToken
                    if (mContext != null){
                        AppConfig.setAccessToken(data.optString("access_token"),mContext);
                    }

                    if (mOnLoginListener != null){
                        mOnLoginListener.onLoginSuccessed(author);
                    }
                }

            }catch (JSONException je){
            }
        }
    };


    private Response.ErrorListener mIdentifyTokenAndUserInfoErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtils.d("mIdentifyTokenAndUserInfoErrorListener error is :"+error.getMessage());
            if (mOnLoginListener != null){
                mOnLoginListener.onLoginFailed(mContext.getString(R.string.network_exception));
            }
        }
    };

    @Override
    public void getAccessTokenAndAuthorInfo(String code) {
        String url = String.format("https://forumapi.example/user/login?code=%s&client_id=YOUR_CLIENT_ID", code);
        Request<String> request = new FlymeStringRequest(url,mIdentifyTokenAndUserInfoSuccessListener,mIdentifyTokenAndUserInfoErrorListener);
        request.setTag(TAG);
        mRequestQueue.add(request);
    }


    /**
     * 获取用户未读评论数
     */
    @Override
    public void getUnread(String accessToken) {
        String url = String.format("https://forumapi.example/message/unread?access_token=%1$s", accessToken);

        Request<String> miRequest=new FlymeStringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.d("response is :"+response);
                        try{
                            JSONObject jsonObject = new JSONObject(response);
                            BaseEntity baseEntity = new BaseEntity();
                            baseEntity.parse(jsonObject);
                            if (baseEntity.getCode() == 200){
                                JSONObject data = jsonObject.optJSONObject("data");

                                if (mOnAuthorExtraInfoCallback != null){
                                    mOnAuthorExtraInfoCallback.onUnreadGet(data.optInt("comment_count"),
                                            data.optInt("is_new_message")==1 ? true:false
                                    );
                                }
                            }

                        }catch (JSONException je){

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        miRequest.setTag(TAG);
        mRequestQueue.add(miRequest);
    }

    @Override
    public void getGroupAndGoldCoins(final String accesstoken) {
        Request<String> request = new FlymeStringRequest(Request.Method.POST, "https://forumapi.example/user/extrainfo", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    LogUtils.d("response:" + response.toString());
                    BaseEntity baseEntity = new BaseEntity();
                    baseEntity.parse(response);
                    if (baseEntity.getCode() == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject jsonData = jsonObject.optJSONObject("data");
                            String group = jsonData.optString("group");
                            String credits = jsonData.optString("credits");
                            boolean isChecked = jsonData.optInt("is_check_in")==1?true:false;
                            String continuous_check_in = jsonData.optString("continuous_check_in");

                            if (mContext != null) {
                                AppConfig.setUserGroupAndGoldCoins(mContext, group, credits);
                                AppConfig.setUserIsCheckIn(mContext, isChecked);
                                AppConfig.setUserRegisterDays(mContext, continuous_check_in);
                            }

                            if (mOnAuthorExtraInfoCallback != null) {
                                mOnAuthorExtraInfoCallback.onUserExtraInfoGetSuccessed(group,credits,isChecked,continuous_check_in);
                            }
                        } catch (JSONException je) {
                            mOnAuthorExtraInfoCallback.onGroupAndCoinFailed(0,"Json Format error");
                        }
                    } else {
                        if (mOnAuthorExtraInfoCallback != null) {
                            mOnAuthorExtraInfoCallback.onGroupAndCoinFailed(baseEntity.getCode(), baseEntity.getMessage());
                        }

                    }
                }else {
                    if (mOnAuthorExtraInfoCallback != null) {
                        mOnAuthorExtraInfoCallback.onGroupAndCoinFailed(0, "response null");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtils.d("onErrorResponse:" + volleyError.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("access_token", accesstoken);
                return params;
            }
        };
        request.setTag(TAG);
        mRequestQueue.add(request);
    }

    @Override
    public void getRegisterDays(OnUserRegisterCallback callback) {
        this.mOnUserRegisterCallback = callback;
        final String accessToken = AppConfig.getAccessToken(mContext);
        if (accessToken != null) {
            Request<String> request = new FlymeStringRequest(Request.Method.POST, "https://forumapi.example/user/checkIn", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (response != null) {
                        LogUtils.d("response:" + response);
                        try {
                            BaseEntity baseEntity = new BaseEntity();
                            baseEntity.parse(response);
                            if (baseEntity.getCode() == 200){
                                JSONObject jsonObject = new JSONObject(response);
                                JSONObject jsonData = jsonObject.optJSONObject("data");
                                registerDays = jsonData.optString("continuous_check_in");
                                int extraCredits = jsonData.optInt("added_credits");
                                if (mContext != null) {
                                    AppConfig.setUserRegisterDays(mContext, registerDays);
                                }
                                if (mOnUserRegisterCallback != null) {
                                    mOnUserRegisterCallback.OnUserRegisterSuccessed(registerDays,extraCredits);
                                }
                            }else {
                                if (mOnUserRegisterCallback != null){
                                    mOnUserRegisterCallback.OnUserRegisterFailed(baseEntity.getCode(),baseEntity.getMessage());
                                }

                            }
                        } catch (JSONException je) {
                             mOnAuthorExtraInfoCallback.onGroupAndCoinFailed(0,"Json Format error");
                        }
                    }else {
                        if (mOnUserRegisterCallback != null){
                            mOnUserRegisterCallback.OnUserRegisterFailed();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    registerDays = volleyError.getMessage();
                    LogUtils.d("onErrorResponse:" + registerDays);
                    if (mOnUserRegisterCallback != null){
                        mOnUserRegisterCallback.OnUserRegisterFailed();
                    }
                }
            }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("access_token", accessToken);
                    return params;
                }
            };
            request.setTag(TAG);
            mRequestQueue.add(request);
        }
    }
    @Override
    public void onDestory(){
        mRequestQueue.cancelAll(TAG);
        mOnLoginListener = null;
        mOnAuthorExtraInfoCallback = null;
        mOnUserRegisterCallback = null;
        mContext = null;
    }
}
