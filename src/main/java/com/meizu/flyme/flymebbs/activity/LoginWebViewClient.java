/*
 * Drives the login WebView for LoginActivity. Every navigation is intercepted: ordinary URLs load
 * back into the same view. A URL that starts with the callback address is decoded, cut down to the
 * account JSON and passed to the activity, which stores the account and finishes. The page
 * callbacks switch between the loading, error and WebView panels.
 */
package com.meizu.flyme.flymebbs.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class LoginWebViewClient extends WebViewClient {

    private static final String CALLBACK_URL = "https://callback.example";
    private static final String AUTHORIZATION_CODE = "?access_token=";

    final LoginActivity activity;
    /**
     * Reset when each page starts and set by onReceivedError; onPageFinished reads it to pick the
     * panel to show.
     */
    boolean hasError = false;

    public LoginWebViewClient(LoginActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.startsWith(CALLBACK_URL)) {
            try {
                // Decoding happens before slicing, so the offset below counts characters of the
                // decoded URL; if decoding throws, the raw URL is sliced instead.
                url = URLDecoder.decode(url, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // A callback without the token query (error or cancelled login) carries no account:
            // the empty param fails to parse and the login ends with an error
            final int start = CALLBACK_URL.length() + AUTHORIZATION_CODE.length() + 1;
            // Skip the callback prefix and query key to get the account JSON
            final String param = url.length() > start ? url.substring(start) : "";
            Intent intent = activity.updateOrInsertAccount(param,activity.mAuthTokenType);
            activity.finishLogin(intent);
        } else {
            view.loadUrl(url);
        }
        // Returning true means the WebView never loads a URL by itself; ordinary pages load only
        // through the explicit loadUrl call.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.mLoadingView.setVisibility(View.VISIBLE);
        activity.mEmptyView.setVisibility(View.GONE);
        activity.mWebView.setVisibility(View.GONE);
        hasError = false;
        super.onPageStarted(view, url, favicon);

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.mLoadingView.setVisibility(View.GONE);
        if (hasError){
            activity.mEmptyView.setVisibility(View.VISIBLE);
            activity.mWebView.setVisibility(View.GONE);
        }else{
            activity.mEmptyView.setVisibility(View.GONE);
            activity.mWebView.setVisibility(View.VISIBLE);
        }

        super.onPageFinished(view, url);

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        hasError = true;
        activity.mWebView.setVisibility(View.GONE);
        activity.mLoadingView.setVisibility(View.GONE);
        activity.mEmptyView.setVisibility(View.VISIBLE);
    }
}
