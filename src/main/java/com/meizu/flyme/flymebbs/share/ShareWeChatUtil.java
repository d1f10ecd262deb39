/*
 * Wraps the WeChat SDK in a lazily created singleton whose constructor derives an app id, creates
 * the IWXAPI and registers with it. initContext must be called before the first getInstance,
 * because the constructor and getSignInfo read the static Context. The two reqToWeChat overloads
 * build a webpage message or a local image message, then send it to the scene the caller chooses.
 * onResp maps the SDK's response code to a result string and a numeric type, and logs both.
 */
package com.meizu.flyme.flymebbs.share;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.utils.BitmapUtil;
import com.meizu.flyme.flymebbs.utils.ImageUtil;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.utils.MD5Util;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ShareWeChatUtil {

    /**
     * Static, so the instance and the static signature helpers share it; it stays null until
     * initContext is called.
     */
    private static Context mContext;

    public static void initContext(Context context) {
        mContext = context;
    }

    private static ShareWeChatUtil sInstance;

    /**
     * The first call runs the constructor, which registers with WeChat, so the Context must
     * already be set.
     */
    public static synchronized ShareWeChatUtil getInstance() {
        if (sInstance == null) {
            sInstance = new ShareWeChatUtil();
        }
        return sInstance;
    }
    // 这个api用来和微信进行打交道。
    private IWXAPI mWxApi;
    // 是否已向微信注册应用。
    private boolean mIsAppRegistered;

    private String mWxAppId;

    /**
     * Registration is attempted only once here; if it fails, ensureRegister retries it before each
     * send.
     */
    private ShareWeChatUtil() {
        regToWeChat();
    }

    private void regToWeChat() {
        mWxAppId = getWxAppId();
        mWxApi = WXAPIFactory.createWXAPI(mContext, mWxAppId);
        mIsAppRegistered = mWxApi.registerApp(mWxAppId);
    }

    private Activity mDecorActivity;

    public void setDecorActivity(Activity decorActivity) {
        mDecorActivity = decorActivity;
    }

    /**
     * The scene value is copied into req.scene unchanged. The bitmap becomes the thumbnail of a
     * webpage message that points at url.
     */
    public boolean reqToWeChat(int scene, String url, String title, String desc, Bitmap bitmap) {
        LogUtils.d("wechat ShareWeChatUtil mWxApi.isWXAppSupportAPI() = " + mWxApi.isWXAppSupportAPI());
        LogUtils.d("wechat ShareWeChatUtil mWxApi.isWXAppInstalled() = " + mWxApi.isWXAppInstalled());
        LogUtils.d("wechat ShareWeChatUtil mWxApi.getWXAppSupportAPI() = " + mWxApi.getWXAppSupportAPI());
        LogUtils.d("wechat ShareWeChatUtil reqToWeChat scene = " + scene);
        LogUtils.d("wechat ShareWeChatUtil reqToWeChat url = " + url);
        LogUtils.d("wechat ShareWeChatUtil reqToWeChat title = " + title);
        LogUtils.d("wechat ShareWeChatUtil reqToWeChat desc = " + desc);
        ensureRegister();
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        msg.setThumbImage(bitmap);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds is used as the request's transaction id, so two sends
        // in the same millisecond share an id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;
        boolean sendReq = mWxApi.sendReq(req);
        LogUtils.d("wechat ShareWeChatUtil mWxApi.sendReq() = " + sendReq);
        return sendReq;
    }

    /**
     * 分享本地图片到微信
     * @param scene              分享场景
     * @param title              标题，同时用作描述
     * @param shareImageRealPath 图片的本地路径
     * @return sendReq的结果
     */
    public boolean reqToWeChat(int scene, String title, String shareImageRealPath) {
        LogUtils.d("wechat ShareWeChatUtil mWxApi.isWXAppSupportAPI() = " + mWxApi.isWXAppSupportAPI());
        LogUtils.d("wechat ShareWeChatUtil mWxApi.isWXAppInstalled() = " + mWxApi.isWXAppInstalled());
        LogUtils.d("wechat ShareWeChatUtil mWxApi.getWXAppSupportAPI() = " + mWxApi.getWXAppSupportAPI());
        LogUtils.d("wechat ShareWeChatUtil scene = " + scene);
        LogUtils.d("wechat ShareWeChatUtil imagePath = " + shareImageRealPath);
        ensureRegister();
        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(shareImageRealPath);

        WXMediaMessage msg = new WXMediaMessage(imgObj);
        msg.title = title;
        // The thumbnail is decoded from the same file and turned into bytes; the Bitmap is then
        // recycled, because the message keeps only the bytes.
        Bitmap thumb = BitmapUtil.getWxShareThumb(shareImageRealPath);
        msg.thumbData = ImageUtil.Bitmap2Bytes(thumb);
        thumb.recycle();
        // The title is reused as the description, so both fields carry the same text.
        msg.description = title;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;
        // The return value only tells whether the SDK accepted the request. The actual share
        // outcome comes back later through onResp.
        boolean isOpenWx = mWxApi.sendReq(req);
        LogUtils.d("wechat ShareWeChatUtil mWxApi.sendReq() :" + isOpenWx);
        return isOpenWx;
    }

    /**
     * Calls registerApp again only while the last attempt has not succeeded; once it returns true,
     * later calls do nothing.
     */
    private void ensureRegister() {
        if (!mIsAppRegistered) {
            mIsAppRegistered = mWxApi.registerApp(mWxAppId);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onResp(BaseResp resp) {
        // The type becomes 1 only for ERR_OK and stays 0 for cancel, denial and unknown codes.
        // Both the type and the result string are only written to the log.
        int type = 0;
        String result;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                LogUtils.d("wechat ShareWeChatUtils BaseResp.ErrCode.ERR_OK ");
                result = mContext.getString(R.string.share_success);
                type = 1;
                break;

            case BaseResp.ErrCode.ERR_USER_CANCEL:
                LogUtils.d("wechat ShareWeChatUtils BaseResp.ErrCode.ERR_USER_CANCEL ");
                result = mContext.getString(R.string.share_cancel);
                break;

            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                LogUtils.d("wechat ShareWeChatUtils BaseResp.ErrCode.ERR_AUTH_DENIED ");
                result = mContext.getString(R.string.share_deny);
                break;

            default:
                LogUtils.d("wechat ShareWeChatUtils R.string.share_unknown ");
                result = mContext.getString(R.string.share_unknown);
                break;

        }
        LogUtils.d("wechat ShareWeChatUtils onResp result :" + result);
        LogUtils.d("wechat ShareWeChatUtils onResp type :" + type);
    }

    public void onReq(BaseReq req) {
    }

    public IWXAPI getWxApi() {
        return mWxApi;
    }

    /**
     * Takes the first signing certificate of this app's package, hashes its bytes with MD5 and
     * returns the hash as a hex string. Any exception along the way is printed, and the method
     * returns null.
     */
    public static String getSignInfo() {
        String sign = null;
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature sig = info.signatures[0];
            byte[] signatureCode = sig.toByteArray();
            byte[] array = MD5Util.MD5Encode(signatureCode);
            sign = MD5Util.byteArrayToHexString(array);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sign;
    }

    /**
     * The signature hash is compared with three fixed values, and the match only chooses which
     * label is logged. A null or unmatched hash falls through to the last branch, and every branch
     * returns the same appId literal.
     */
    public static String getWxAppId() {
        String sign = getSignInfo();
        LogUtils.d("wechat ShareWeChatUtil sign = " + sign);
        String appId = "YOUR_WX_APP_ID";
        if (TextUtils.equals("bb5ed7a337672386e74ea965540736c5", sign)) {
            LogUtils.d("wechat ShareWeChatUtil DEBUG ... wxAppId = " + appId);
        } else if (TextUtils.equals("8ddb342f2da5408402d7568af21e29f9", sign)) {
            LogUtils.d("wechat ShareWeChatUtil ENG ... wxAppId = " + appId);
        } else if (TextUtils.equals("c4aa9b9deb124fe4bae4c2ffdc05fac6", sign)) {
            LogUtils.d("wechat ShareWeChatUtil USER ... wxAppId = " + appId);
        } else {
            LogUtils.d("wechat ShareWeChatUtil PRD ... wxAppId = " + appId);
        }
        return appId;
    }
}
