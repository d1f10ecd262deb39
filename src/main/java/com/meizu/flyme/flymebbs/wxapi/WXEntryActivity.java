/*
 * Receives callbacks from the WeChat SDK without showing anything. The intent it is started with,
 * or any intent delivered later, goes to handleIntent on ShareWeChatUtil's API object with this
 * activity as handler. The activity then finishes.
 */
package com.meizu.flyme.flymebbs.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.meizu.flyme.flymebbs.share.ShareWeChatUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * WeChat calls this activity back with the result of a share; the result goes to ShareWeChatUtil.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareWeChatUtil.getInstance().getWxApi().handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent just delivered.
        setIntent(intent);
        ShareWeChatUtil.getInstance().getWxApi().handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        ShareWeChatUtil.getInstance().onReq(req);
    }

    @Override
    public void onResp(BaseResp resp) {
        ShareWeChatUtil.getInstance().onResp(resp);
    }
}
