package com.meizu.flyme.flymebbs.activity;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.common.widget.EmptyView;
import com.meizu.flyme.flymebbs.oldvk.OldVkLogin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity handles Flyme accounts login.
 * On success, it creates or updates the account in Android AccountManager
 * with the returned info.
 */
public class LoginActivity extends AccountAuthenticatorActivity {

    private final String TAG = getClass().getSimpleName();
    public static final String KEY_ERROR_MESSAGE = "ERR_MSG";


    public AccountManager mAccountManager;
    public String mAuthTokenType;
    public WebView mWebView;
    public TextView mEmptyView;
    public RelativeLayout mLoadingView;
    public EmptyView mNoNetView;
    public EmptyView mEmptyCustomView;

    private String mAccountType;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        OldVkLogin.start(this);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history and leaves the activity only when there is none.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called when login success.
     * 1. if this is a new account, it will create the account in Android account manager;
     * 2. if this is a already exist account, it will update the account informations;
     *
     * @param result the login response JSON string.
     * @param authTokenType the type of the auth token (see Account Manager Docs).
     * @return Intent
     */
    final Intent updateOrInsertAccount(final String result, final String authTokenType) {
        final Bundle data = new Bundle();
        try {
            // All five fields are read before AccountManager is touched, so a missing key stores
            // nothing. The caller gets an intent carrying KEY_ERROR_MESSAGE instead.
            JSONObject json = new JSONObject(result);
            String oauthToken = json.getString("access_token");
            String oauthRefreshToken = json.getString("refresh_token");
            String phoneNumber = json.getString("phone");
            String id = json.getString("user_id");
            String flymeNumber = json.getString("flyme");

            Account account;
            Account[] accountArray = mAccountManager.getAccountsByType("com.meizu.flyme.flymeosbbs");
            // A new account is created when none of this type exists or the caller is adding one.
            // Otherwise the first existing account is updated.
            if (accountArray.length == 0 || getIntent().getBooleanExtra("IS_ADDING_ACCOUNT", false)) {
                account = new Account(flymeNumber, "com.meizu.flyme.flymeosbbs");
                mAccountManager.addAccountExplicitly(account, null, null);
            } else {
                account = accountArray[0];
            }
            // The stored account name must equal the returned flyme number. Otherwise the caller
            // gets an intent carrying KEY_ERROR_MESSAGE.
            if (!account.name.equals(flymeNumber)) {
                data.putString(KEY_ERROR_MESSAGE, "userid changed, same flyme username in diffrent network");
                final Intent err = new Intent();
                err.putExtras(data);
                return err;
            }
            mAccountManager.setUserData(account, "access_token", oauthToken);
            mAccountManager.setUserData(account, "refresh_token", oauthRefreshToken);
            mAccountManager.setUserData(account, "phone", phoneNumber);
            mAccountManager.setUserData(account, "user_id", id);
            mAccountManager.setUserData(account, "flyme", flymeNumber);
            // The access token is stored both as user data and as the auth token for
            // authTokenType.
            mAccountManager.setAuthToken(account, authTokenType, oauthToken);
            data.putString(AccountManager.KEY_ACCOUNT_NAME, flymeNumber);
            data.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.meizu.flyme.flymeosbbs");
            data.putString(AccountManager.KEY_AUTHTOKEN, oauthToken);
        } catch (JSONException e) {
            e.printStackTrace();
            data.putString(KEY_ERROR_MESSAGE, e.getMessage());
        }
        final Intent res = new Intent();
        res.putExtras(data);
        return res;

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Called when the authentication process completes.
     *
     * @param intent the Intent object created after login success.
     */
    public void finishLogin(Intent intent) {
        // Hands the extras to the authenticator response before the result is set and the activity
        // finishes.
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the WebView from its parent before destroying it, so the layout no longer holds
        // the destroyed view.
        if (mWebView != null) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        mWebView = null;
    }


}
