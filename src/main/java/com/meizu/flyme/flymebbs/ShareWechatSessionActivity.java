package com.meizu.flyme.flymebbs;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.meizu.flyme.flymebbs.share.ShareWeChatUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Share target that CustomShareUtils puts in the chooser in place of WeChat's own entry: sends the
 * image in "share_image_path" with the title "article_title" to a WeChat chat, then closes.
 */
public class ShareWechatSessionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String imagePath = getIntent().getStringExtra("share_image_path");
        String title = getIntent().getStringExtra("article_title");
        if (!TextUtils.isEmpty(imagePath)) {
            ShareWeChatUtil.getInstance().reqToWeChat(scene(), title, imagePath);
        }
        finish();
    }

    /** The WeChat scene this target shares to. */
    protected int scene() {
        return SendMessageToWX.Req.WXSceneSession;
    }
}
