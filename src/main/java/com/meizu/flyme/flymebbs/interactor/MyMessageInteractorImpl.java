/*
 * Fetches the signed-in user's message list over Volley, parses it, and has AppMessageConfig store
 * it before telling the OnMyMessageListener. getMyMessage queues a tagged request, and the two
 * listener fields handle its outcome. A network error reports code -2. A parsed code other than
 * 200 reports that code and the server message. A 200 response with a non-null list goes through
 * the save observable: its onNext reports success and its onError reports failure.
 */
package com.meizu.flyme.flymebbs.interactor;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meizu.flyme.flymebbs.bean.MyMessageList;
import com.meizu.flyme.flymebbs.core.AppMessageConfig;
import com.meizu.flyme.flymebbs.core.FlymebbsApplication;
import com.meizu.flyme.flymebbs.interfaces.OnMyMessageListener;
import com.meizu.flyme.flymebbs.utils.FlymeJsonRequest;
import com.meizu.flyme.flymebbs.utils.LogUtils;

import org.json.JSONObject;

import rx.Subscriber;
import rx.functions.Action1;

public class MyMessageInteractorImpl implements MyMessageInteractor {
    OnMyMessageListener mOnMyMessageListener;
    Context mContext;
    RequestQueue mRequestQueue;

    private static final String TAG = "MyNewsInteractorImpl";

    public MyMessageInteractorImpl(OnMyMessageListener listener, Context context) {
        this.mOnMyMessageListener = listener;
        this.mContext = context;
        this.mRequestQueue = FlymebbsApplication.getHttpRequestQueue();
    }

    @Override
    public void getMyMessage(String uid, String accessToken) {
        // The positional specifiers put uid first and accessToken second, whatever order the
        // format string uses them in.
        String url = String.format("https://api.example/message/myMessages?uid=%1$s&access_token=%2$s", uid, accessToken);
        Request<JSONObject> jsonObjectRequest = new FlymeJsonRequest(url,
                mSuccessListener, mErrorListener);
        // The tag lets a caller drop this request from the shared queue with cancelAll(TAG).
        jsonObjectRequest.setTag(TAG);
        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * One listener instance serves every request made by this object, so it reads only the
     * response it is given and the fields set in the constructor.
     */
    Response.Listener<JSONObject> mSuccessListener = new   Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            LogUtils.d("dev",response.toString());
            final MyMessageList myMessageList = new MyMessageList();
            // The emitted Integer is ignored; the branch reads the code and list fields that
            // parsing filled in.
            myMessageList.getParsed(response).subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer integer) {
                    if(myMessageList.getCode()==200){
                        // When the code is 200 but the list is null, neither listener method is
                        // called.
                        if (myMessageList.list !=null){
                            // Success is reported only after the save observable emits, so the
                            // listener sees the list after it has been handed over for storage;
                            // onCompleted does nothing.
                            AppMessageConfig.getSetMyMessageObservable(myMessageList,mContext).subscribe(new Subscriber<Integer>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    Log.e(TAG, "Observable error", e);
                                    // On this path the reported code is the parsed 200, paired
                                    // with the server message.
                                    mOnMyMessageListener.onGetMyMessageFailed(myMessageList.getCode(),myMessageList.getMessage());
                                }

                                @Override
                                public void onNext(Integer integer) {
                                    mOnMyMessageListener.onGetMyMessageSuccessed(myMessageList);
                                }
                            });
                        }
                    }else{
                        mOnMyMessageListener.onGetMyMessageFailed(myMessageList.getCode(),myMessageList.getMessage());
                    }
                }
            });
        }
    };
    Response.ErrorListener mErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            // The value -2 keeps transport failures apart from server codes, and the message is an
            // empty string rather than null.
            mOnMyMessageListener.onGetMyMessageFailed(-2,"");
        }
    };

}
