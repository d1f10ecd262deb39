// Stand-in for the WeChat SDK's IWXAPI implementation: WeChat is another program, so sendReq keeps the request.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

public class WXApiImpl implements IWXAPI {
    static final String WECHAT_PACKAGE = "com.tencent.mm";
    /** Extra read by handleIntent in this stand-in: WeChat's result code for the last request. */
    public static final String EXTRA_ERR_CODE = "wx_err_code";
    public static final String EXTRA_ERR_STR = "wx_err_str";
    public static final String EXTRA_TRANSACTION = "wx_transaction";

    private final Context mContext;
    private String mAppId;
    private boolean mRegistered;
    private final List<BaseReq> mSentReqs = new ArrayList<BaseReq>();

    WXApiImpl(Context context, String appId) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mAppId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        if (appId == null || appId.length() == 0) {
            return false;
        }
        mAppId = appId;
        mRegistered = true;
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return wechatPackage() != null;
    }

    @Override
    public boolean isWXAppSupportAPI() {
        return isWXAppInstalled();
    }

    @Override
    public int getWXAppSupportAPI() {
        PackageInfo info = wechatPackage();
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Keeps the request (see getSentReqs/getLastReq). Answers false when the app is not registered
     * or the request lacks what WeChat needs.
     */
    @Override
    public synchronized boolean sendReq(BaseReq req) {
        if (req == null) {
            return false;
        }
        mSentReqs.add(req);
        return mRegistered && req.checkArgs();
    }

    /** Delivers WeChat's answer (the extras named above) to the handler. */
    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
            return false;
        }
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
        resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        handler.onResp(resp);
        return true;
    }

    public synchronized List<BaseReq> getSentReqs() {
        return new ArrayList<BaseReq>(mSentReqs);
    }

    public synchronized BaseReq getLastReq() {
        return mSentReqs.isEmpty() ? null : mSentReqs.get(mSentReqs.size() - 1);
    }

    public String getAppId() {
        return mAppId;
    }

    private PackageInfo wechatPackage() {
        try {
            return mContext.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
