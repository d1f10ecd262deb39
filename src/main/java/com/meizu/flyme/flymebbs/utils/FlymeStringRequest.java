/*
 * Volley string request that sets its retry policy at construction, with a longer timeout when the
 * device is on 2G. Both constructors call init after super. accident reports a random failure to
 * the listener it is given and cancels the request.
 */
package com.meizu.flyme.flymebbs.utils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.meizu.flyme.flymebbs.receiver.NetworkStatusManager;

import java.util.Random;

public class FlymeStringRequest extends StringRequest {
    public static final int RETRY_POLICY_TIME_OUT_WIFI = 10000;
    public static final int RETRY_POLICY_TIME_OUT_2G = 30000;

    public FlymeStringRequest(final int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {

        super(method, url, listener,errorListener);
        // Calling init after super lets its policy override the one Volley sets.
        init();
    }

    public FlymeStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {

        super(url, listener,errorListener);
        init();
    }

    public void accident(Response.ErrorListener errorListener){
        // Only draws of 7, 8 or 9 out of 0 to 9 trigger the error and cancel, roughly 30% of
        // calls.
        if(new Random().nextInt(10) > 6){
            errorListener.onErrorResponse(new VolleyError("accident happened"));
            cancel();
        }
    }

    // network type 2 is 2G, which gets a longer timeout
    private void init(){
        // Any network type other than 2G, including an unknown one, falls into the 10 s branch
        // with a single retry.
        if(NetworkStatusManager.getInstance().getNetworkType() == NetworkStatusManager.NETWORK_2G) {
            setRetryPolicy(new DefaultRetryPolicy( RETRY_POLICY_TIME_OUT_2G, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }else{
            setRetryPolicy(new DefaultRetryPolicy( RETRY_POLICY_TIME_OUT_WIFI, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }
    }
}
