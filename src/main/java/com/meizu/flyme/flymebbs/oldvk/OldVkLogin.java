package com.meizu.flyme.flymebbs.oldvk;

import android.accounts.AccountManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.common.widget.EmptyView;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.activity.LoginActivity;
import com.meizu.flyme.flymebbs.activity.LoginWebViewClient;
import com.meizu.flyme.flymebbs.activity.ReloadClickListener;

/**
 * Sets up LoginActivity: its account manager, auth token type and views, then loads the sign-in
 * page. The page redirects to the callback URL that LoginWebViewClient turns into an account.
 */
public class OldVkLogin {

    public static final String LOGIN_PAGE_URL = "https://forumapi.example/oauth/login";

    /** Intent extra with the auth token type the account framework asks for. */
    public static final String ARG_AUTH_TYPE = "AUTH_TYPE";

    public static final String DEFAULT_AUTH_TOKEN_TYPE = "com.meizu.flyme.flymeosbbs";

    public static void start(LoginActivity activity) {
        activity.mAccountManager = AccountManager.get(activity);
        String authTokenType = activity.getIntent().getStringExtra(ARG_AUTH_TYPE);
        activity.mAuthTokenType = TextUtils.isEmpty(authTokenType) ? DEFAULT_AUTH_TOKEN_TYPE : authTokenType;

        activity.setContentView(R.layout.activity_login);
        activity.mWebView = (WebView) activity.findViewById(R.id.login_webview);
        activity.mLoadingView = (RelativeLayout) activity.findViewById(R.id.listview_loading_layout);
        activity.mEmptyView = (TextView) activity.findViewById(R.id.listview_empty_layout_textview);
        activity.mNoNetView = (EmptyView) activity.findViewById(R.id.listview_no_internet_layout_textview);
        activity.mEmptyCustomView = (EmptyView) activity.findViewById(R.id.listview_empty_layout_customview);

        // a failed page shows the empty view; tapping it reloads the page
        activity.mEmptyView.setText(R.string.login_page_load_fail);
        activity.mEmptyView.setOnClickListener(new ReloadClickListener(activity));
        activity.mEmptyView.setVisibility(View.GONE);
        activity.mNoNetView.setVisibility(View.GONE);
        activity.mEmptyCustomView.setVisibility(View.GONE);

        WebSettings settings = activity.mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        activity.mWebView.setWebViewClient(new LoginWebViewClient(activity));
        activity.mWebView.loadUrl(LOGIN_PAGE_URL);
    }
}
