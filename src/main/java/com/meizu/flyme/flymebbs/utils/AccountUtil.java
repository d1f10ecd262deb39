package com.meizu.flyme.flymebbs.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meizu.flyme.flymebbs.activity.LoginActivity;
import com.meizu.flyme.flymebbs.bean.Author;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.core.FlymebbsApplication;
import com.meizu.flyme.flymebbs.interactor.UserCenterInteractorImpl;
import com.meizu.flyme.flymebbs.interfaces.onLoginListener;



/**
 * The signed-in state. Signing in runs in two steps: LoginActivity stores the account (type
 * ACCOUNT_TYPE) with its "access_token" in AccountManager; that token is then sent as the code
 * to user/login, whose forum token and user go to AppConfig.
 */
public class AccountUtil {

    private static final String TAG = "AccountUtil";

    public static final String ACCOUNT_TYPE = "com.meizu.flyme.flymeosbbs";
    private static final String KEY_ACCOUNT_TOKEN = "access_token";
    /** The failure message for a user who left the sign-in screen. */
    public static final String LOGIN_CANCEL = "cancel";

    private static PendingLogin sPendingLogin;

    /** True when a forum token is stored. */
    public static boolean CheckUserLoginOrNot(Context context) {
        return context != null && !TextUtils.isEmpty(AppConfig.getAccessToken(context));
    }

    /** The signed-in user as stored at sign-in (empty fields when nobody is signed in). */
    public static Author getAuthorInfo(Context context) {
        return AppConfig.getAuthor(context);
    }

    /**
     * Opens the sign-in screen; the listener hears onGetCodeSuccessed once the account is there,
     * then onLoginSuccessed with the user, or onLoginFailed ("cancel" when the user backed out).
     */
    public static void login(Activity activity, onLoginListener listener) {
        if (activity == null) {
            return;
        }
        if (sPendingLogin != null) {
            sPendingLogin.finish();
        }
        sPendingLogin = new PendingLogin(activity, listener, readAccountToken(activity));
        sPendingLogin.start();
    }

    /** Forgets the signed-in user on this device (token, user data and the stored account). */
    public static void UserLogout(Context context) {
        if (context == null) {
            return;
        }
        AppConfig.setAccessToken(null, context);
        AppConfig.setAuthor(context, null);
        removeAccounts(context);
        BrocastController.sendUserDataChangeBroadcast(context);
    }

    /** Tells the server that the token is no longer used; the answer is not needed. */
    public static void logout(String accessToken) {
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }
        String url = String.format(Constants.USER_LOGOUT, accessToken);
        Request<String> request = new FlymeStringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.d(TAG, "logout answered");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.d(TAG, "logout failed: " + error);
            }
        });
        request.setTag(TAG);
        FlymebbsApplication.getHttpRequestQueue().add(request);
    }

    public static void DeleteUserCoinAndGroup(Context context) {
        AppConfig.clearUserGroupAndGoldCoins(context);
    }

    public static void DeleteUserRegister(Context context) {
        AppConfig.clearUserRegister(context);
    }

    /** A token without a user id is left from an unfinished sign-in: sign out so it is redone. */
    public static void checkLoginButAuthorIdIsEmpty(Activity activity) {
        if (CheckUserLoginOrNot(activity) && "0".equals(AppConfig.getAuthorUid(activity))) {
            UserLogout(activity);
        }
    }

    /** The receiver hears every sign-in and sign-out (BrocastController.ACTION_USER_DATA_CHANGE). */
    public static void registerUserChanger(Context context, BroadcastReceiver receiver) {
        if (context != null && receiver != null) {
            context.registerReceiver(receiver, new IntentFilter(BrocastController.ACTION_USER_DATA_CHANGE));
        }
    }

    public static void unregisterUserChanger(Context context, BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // was not registered
        }
    }

    private static Account getAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        return accounts.length == 0 ? null : accounts[0];
    }

    private static String readAccountToken(Context context) {
        Account account = getAccount(context);
        return account == null ? null : AccountManager.get(context).getUserData(account, KEY_ACCOUNT_TOKEN);
    }

    private static void removeAccounts(Context context) {
        AccountManager manager = AccountManager.get(context);
        for (Account account : manager.getAccountsByType(ACCOUNT_TYPE)) {
            if (Build.VERSION.SDK_INT >= 22) {
                manager.removeAccountExplicitly(account);
            } else {
                manager.removeAccount(account, null, null);
            }
        }
    }

    /**
     * One sign-in under way: watches LoginActivity; when it closes (or the calling screen is back
     * in front) a new account token means success.
     */
    private static class PendingLogin implements Application.ActivityLifecycleCallbacks {
        private final Activity mActivity;
        private final Application mApplication;
        private final onLoginListener mListener;
        private final String mTokenBefore;
        private boolean mLoginShown;
        private boolean mDone;

        PendingLogin(Activity activity, onLoginListener listener, String tokenBefore) {
            mActivity = activity;
            mApplication = activity.getApplication();
            mListener = listener;
            mTokenBefore = tokenBefore;
        }

        void start() {
            mApplication.registerActivityLifecycleCallbacks(this);
            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
        }

        void finish() {
            if (!mDone) {
                mDone = true;
                mApplication.unregisterActivityLifecycleCallbacks(this);
            }
        }

        private void onLoginScreenClosed() {
            if (mDone) {
                return;
            }
            finish();
            if (sPendingLogin == this) {
                sPendingLogin = null;
            }
            String code = readAccountToken(mActivity);
            if (TextUtils.isEmpty(code) || code.equals(mTokenBefore)) {
                if (mListener != null) {
                    mListener.onLoginFailed(LOGIN_CANCEL);
                }
                return;
            }
            if (mListener != null) {
                mListener.onGetCodeSuccessed();
            }
            requestForumToken(mActivity, code, getAccount(mActivity), mListener);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (activity instanceof LoginActivity) {
                mLoginShown = true;
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activity == mActivity && mLoginShown) {
                onLoginScreenClosed();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activity instanceof LoginActivity && activity.isFinishing()) {
                onLoginScreenClosed();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity instanceof LoginActivity) {
                onLoginScreenClosed();
            } else if (activity == mActivity) {
                finish();
            }
        }
    }

    /** Trades the account token for the forum token and user; stores them and tells the listener. */
    private static void requestForumToken(Context context, String code, final Account account,
                                          final onLoginListener listener) {
        final Context appContext = context.getApplicationContext();
        new UserCenterInteractorImpl(appContext, new onLoginListener<Author>() {
            @Override
            public void onLoginSuccessed(Author author) {
                author.setAuthoraccount(account == null ? "" : account.name);
                AppConfig.setAuthor(appContext, author);
                BrocastController.sendUserDataChangeBroadcast(appContext);
                if (listener != null) {
                    listener.onLoginSuccessed(author);
                }
            }

            @Override
            public void onLoginFailed(String errorString) {
                if (listener != null) {
                    listener.onLoginFailed(errorString);
                }
            }

            @Override
            public void onGetCodeSuccessed() {
            }
        }, null).getAccessTokenAndAuthorInfo(code);
    }
}
