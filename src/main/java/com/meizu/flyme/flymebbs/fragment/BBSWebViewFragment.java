/*
 * Takes a Uri from the fragment arguments, loads it into a WebView once the view exists, and
 * destroys the WebView along with the view. onKeyDown uses the back key for page history while
 * there is any and otherwise defers to the base class. sharePost builds a plain-text send intent
 * from the current page, falling back to the starting Uri.
 */
package com.meizu.flyme.flymebbs.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.interfaces.IPostWebView;

/**
 * Shows a link that is not a forum post in a WebView. Back goes back inside the page history
 * first; sharing sends the page title and URL.
 */
public class BBSWebViewFragment extends BaseFragment implements IPostWebView {

    public static final String TAG = "BBSWebViewFragment";
    private static final String ARG_URI = "uri";

    private WebView mWebView;
    private Uri mUri;

    public static BBSWebViewFragment newInstance(Uri uri) {
        BBSWebViewFragment fragment = new BBSWebViewFragment();
        Bundle args = new Bundle();
        // Stored as a Parcelable in the arguments, so the Uri survives the fragment being
        // recreated.
        args.putParcelable(ARG_URI, uri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUri = getArguments().getParcelable(ARG_URI);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bbs_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWebView = (WebView) view.findViewById(R.id.bbs_webview);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links stay inside this WebView.
        mWebView.setWebViewClient(new WebViewClient());
        // With no argument the WebView stays blank instead of failing.
        if (mUri != null) {
            mWebView.loadUrl(mUri.toString());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // mWebView is null before onViewCreated and after onDestroyView, so in those states back
        // falls through to the base handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void sharePost() {
        String url = null;
        String title = null;
        if (mWebView != null) {
            url = mWebView.getUrl();
            title = mWebView.getTitle();
        }
        // getUrl can be null before a page has started loading, so the argument Uri is used then.
        // For example, title T and url U give subject T and text "T U".
        if (TextUtils.isEmpty(url) && mUri != null) {
            url = mUri.toString();
        }
        // With no URL there is nothing to share, so no chooser is shown.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, url);
        }
        startActivity(Intent.createChooser(intent, getString(R.string.share_to)));
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            // Loading is stopped before destroy. Nulling the field afterwards lets onKeyDown and
            // sharePost see that the view is gone.
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }
}
