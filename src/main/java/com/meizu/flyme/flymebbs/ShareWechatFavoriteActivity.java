package com.meizu.flyme.flymebbs;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Share target that CustomShareUtils puts in the chooser in place of WeChat's own entry: sends the
 * image in "share_image_path" with the title "article_title" to WeChat favourites, then closes.
 */
public class ShareWechatFavoriteActivity extends ShareWechatSessionActivity {

    @Override
    protected int scene() {
        return SendMessageToWX.Req.WXSceneFavorite;
    }
}
