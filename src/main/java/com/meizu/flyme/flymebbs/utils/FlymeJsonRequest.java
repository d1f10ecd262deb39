/*
 * Volley JSON request that fixes its retry policy when it is constructed, choosing the timeout
 * from the current network type. Each constructor passes its arguments to JsonObjectRequest and
 * then calls init, so the policy applies from the start. accident can fail a request at random
 * through the listener it is given.
 */
package com.meizu.flyme.flymebbs.utils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meizu.flyme.flymebbs.receiver.NetworkStatusManager;

import java.util.Random;

import org.json.JSONObject;

public class FlymeJsonRequest extends JsonObjectRequest {
    /**
     * Timeouts in milliseconds: 10 s on other networks and 30 s on 2G.
     */
    public static final int RETRY_POLICY_TIME_OUT_WIFI = 10000;
    public static final int RETRY_POLICY_TIME_OUT_2G = 30000;

    public FlymeJsonRequest(final int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener,errorListener);
        // init runs after super so that its policy replaces Volley's default.
        init();
    }

    public FlymeJsonRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener,errorListener);
        init();
    }

    public FlymeJsonRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A null body makes JsonObjectRequest issue a GET.
        super(url, null, listener,errorListener);
        init();
    }

    public void accident(Response.ErrorListener errorListener){
        // nextInt(10) yields 0 to 9, and only 7, 8 and 9 pass, so about 3 calls in 10 report an
        // error to the listener and cancel the request; otherwise nothing happens.
        if(new Random().nextInt(10) > 6){
            errorListener.onErrorResponse(new VolleyError("accident happened"));
            cancel();
        }
    }

    // network type 2 is 2G, which gets a longer timeout
    private void init(){
        if(NetworkStatusManager.getInstance().getNetworkType() == NetworkStatusManager.NETWORK_2G) {
            // One retry is allowed. With Volley's backoff the timeout grows by itself times the
            // multiplier, for example 30 s to 60 s on the retry.
            setRetryPolicy(new DefaultRetryPolicy( RETRY_POLICY_TIME_OUT_2G, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }else{
            setRetryPolicy(new DefaultRetryPolicy( RETRY_POLICY_TIME_OUT_WIFI, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }
    }
}
