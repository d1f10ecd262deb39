/*
 * Builds a custom share chooser by querying the activities that accept ACTION_SEND for a MIME
 * type, sorting them, and wrapping each one in a LabeledIntent. Three WeChat share screens are
 * rerouted to this app's own activities. A listener passed to each call can drop entries, adjust
 * each intent, take over showing the chooser, or handle the case where nothing is left. The single
 * shared instance keeps a busy flag, so a share call made while another is still building its list
 * is ignored.
 */
package com.meizu.flyme.flymebbs.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.utils.ShareDisplayNameComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomShareUtils {
    public static final int TYPE_SINA_WEIBO = 0;
    public static final int TYPE_WECHAT_TIMELINE = 1;
    public static final int TYPE_WECHAT_SESSION = 2;
    public static final int TYPE_WECHAT_FAVORITE = 3;
    public static final int TYPE_OTHERS = 4;

    public static final String PACKAGE_NAME_WECHAT = "com.tencent.mm";
    public static final String PACKAGE_NAME_SINA_WEIBO = "com.sina.weibo";
    public static final String PACKAGE_NAME_SINA_WEIBO_PRO = "com.sina.weibopro";
    public static final String PACKAGE_NAME_MZ_WEIBO_SHARE = "com.meizu.weiboshare";
    public static final String PACKAGE_NAME_MZ_CONTACT = "com.meizu.mzsnssyncservice";

    public static final String ACTIVITY_NAME_BLUE_TOOTH = "com.android.bluetooth.opp.BluetoothOppLauncherActivity";
    public static final String ACTIVITY_NAME_WECHAT_SESSION = "com.tencent.mm.ui.tools.ShareImgUI";
    public static final String ACTIVITY_NAME_WECHAT_TIMELINE = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    public static final String ACTIVITY_NAME_WECHAT_FAVORITE = "com.tencent.mm.ui.tools.AddFavoriteUI";

    public static final String ACTIVITY_NAME_CUSTOM_SHARE_WECHAT_SESSION = "com.meizu.flyme.flymebbs.ShareWechatSessionActivity";
    public static final String ACTIVITY_NAME_CUSTOM_SHARE_WECHAT_TIMELINE = "com.meizu.flyme.flymebbs.ShareWechatTimelineActivity";
    public static final String ACTIVITY_NAME_CUSTOM_SHARE_WECHAT_FAVORITE = "com.meizu.flyme.flymebbs.ShareWechatFavoriteActivity";
    public static final String ACTIVITY_NAME_CUSTOM_SHARE_WX_ENTRY = "com.meizu.flyme.flymebbs.wxapi.WXEntryActivity";

    public static final String MIME_TYPE_IMAGE = "image/*";
    public static final String MIME_TYPE_TEXT = "text/plain";

    private static CustomShareUtils sInstance;

    /**
     * Created lazily on first use; the method is synchronized so that concurrent first calls still
     * get one instance.
     */
    public static synchronized CustomShareUtils getInstance() {
        if (sInstance == null) {
            sInstance = new CustomShareUtils();
        }
        return sInstance;
    }

    private CustomShareUtils() {
    }

    public interface OnCustomShareListener {

        /**
         * @param i resolveInfo
         * @return 拦截分享
         */
        boolean onEscapeShare(ResolveInfo i);

        /**
         * 如果要做自定义分享跳转的这里setComponent.(对微信分享做了特殊处理，其他的按照手机内置分享activityname)
         *
         * @param intent     intent
         * @param i          resolveinfo，补充的朋友圈分享为null
         * @param shareType  微信的分享场景为 1~3，其他的为 TYPE_OTHERS;
         *                   <p/>
         *                   {@link CustomShareUtils#TYPE_SINA_WEIBO}
         *                   {@link CustomShareUtils#TYPE_WECHAT_TIMELINE}
         *                   {@link CustomShareUtils#TYPE_WECHAT_SESSION}
         *                   {@link CustomShareUtils#TYPE_WECHAT_FAVORITE}
         *                   {@link CustomShareUtils#TYPE_OTHERS}
         */
        void onCustomShare(Intent intent, ResolveInfo i, int shareType);

        /**
         * 决定createChooser
         *
         * @param intents 待展示的分享intent列表
         * @return true 表示已自行处理，不再创建默认分享框
         */
        boolean onCreateChooser(List<Intent> intents);

        /**
         * 分享分享应用出现异常时的可以拦截自己处理
         */
        boolean onCreateChooserFailed();
    }

    /**
     * Busy flag that is false only while share is building its list. A call to share that finds it
     * false returns at once, without querying or calling the listener.
     */
    private boolean mIsLastShareDone = true;

    /**
     * @param activity         当前activity
     * @param type             分享的MIME类型
     * @param listener         分享回调
     */
    public void share(Activity activity, String type, OnCustomShareListener listener) {
        // The check and the set happen together, so a second share call during the build (for
        // example from a double tap) is dropped rather than queued.
        if (mIsLastShareDone) {
            mIsLastShareDone = false;
        } else {
            return;
        }
        // 获取系统的分享的应用resolveinfos
        Intent testShareIntent = new Intent(Intent.ACTION_SEND);
        testShareIntent.setType(type);
        PackageManager pm = activity.getPackageManager();
        // The result holds every activity that can receive an ACTION_SEND of this type, and it
        // drives the loop below.
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(testShareIntent, 0);

        if (!resolveInfos.isEmpty()) {
            // 栈获取的应用信息都在resolveinfos中
            List<Intent> targetedShareIntents = new ArrayList<>();

            // 进行排序操作
            ShareDisplayNameComparator nc = new ShareDisplayNameComparator(activity.getPackageManager());
            Collections.sort(resolveInfos, nc);
            // The list returned by resortResolveInfos replaces the sorted one, so the loop and the
            // chooser order follow its order.
            resolveInfos = nc.resortResolveInfos(resolveInfos);

            // 是否使用了圈子分享
            boolean hasUseSessionShare = false;
            // 是否使用了朋友圈分享
            boolean hasUseTimelineShare = false;
            // 如果使用了圈子分享 它的位置在第几个
            int indexWechatSession = -1;
            // 循环获取重新排序之后的分享
            for (int i = 0; i < resolveInfos.size(); i++) {
                ResolveInfo info = resolveInfos.get(i);
                String packageName = info.activityInfo.packageName;
                String activityName = info.activityInfo.name;
                // 默认使用系统的分享标签
                CharSequence title = info.loadLabel(pm);
                LogUtils.d("wechat CustomShareUtils packageName = " + packageName + ", activityName = " + activityName + ", label = " + title);
                // When the listener returns true, the entry gets no intent, no onCustomShare call
                // and no place in the chooser.
                if (listener.onEscapeShare(info)) {
                    // 如果需要拦截分享，继续循环获取
                    continue;
                }
                Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
                targetedShareIntent.setType(type);
                // 为分享设置intent
                if (ACTIVITY_NAME_WECHAT_TIMELINE.equals(activityName)) {
                    // 使用次级分享：朋友圈
                    packageName = activity.getPackageName();
                    title = activity.getString(R.string.pengyouquan);
                    targetedShareIntent.setComponent(new ComponentName(packageName, ACTIVITY_NAME_CUSTOM_SHARE_WECHAT_TIMELINE));
                    listener.onCustomShare(targetedShareIntent, info, TYPE_WECHAT_TIMELINE);
                    hasUseTimelineShare = true;
                } else if (ACTIVITY_NAME_WECHAT_SESSION.equals(activityName)) {
                    title = activity.getString(R.string.wechat_session);
                    // 使用次级分享：微信会话
                    packageName = activity.getPackageName();
                    targetedShareIntent.setComponent(new ComponentName(packageName, ACTIVITY_NAME_CUSTOM_SHARE_WECHAT_SESSION));
                    listener.onCustomShare(targetedShareIntent, info, TYPE_WECHAT_SESSION);
                    hasUseSessionShare = true;
                    // 记录圈子分享的位置
                    indexWechatSession = (targetedShareIntents.size() + 1);
                } else if (ACTIVITY_NAME_WECHAT_FAVORITE.equals(activityName)) {
                    // 使用次级分享：收藏
                    packageName = activity.getPackageName();
                    title = activity.getString(R.string.wechat_favorite);
                    targetedShareIntent.setComponent(new ComponentName(packageName, ACTIVITY_NAME_CUSTOM_SHARE_WECHAT_FAVORITE));
                    listener.onCustomShare(targetedShareIntent, info, TYPE_WECHAT_FAVORITE);
                    indexWechatSession = (targetedShareIntents.size() + 1);
                } else {
                    // 直接进行系统分享
                    targetedShareIntent.setComponent(new ComponentName(packageName,
                        activityName));
                    // Every other target keeps its own package and activity, so the chooser
                    // launches it directly.
                    listener.onCustomShare(targetedShareIntent, info, TYPE_OTHERS);
                }
                // The label is the system label for ordinary targets, or the string resource that
                // replaced it for the three WeChat screens; the icon resource is 0.
                targetedShareIntents.add(new LabeledIntent(targetedShareIntent, packageName, title, 0));

            }
            // 如果使用了圈子分享却没有使用朋友圈分享，我们需要将朋友圈分享补充上去
            if (hasUseSessionShare && !hasUseTimelineShare && indexWechatSession >= 0) {
                Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
                targetedShareIntent.setType(MIME_TYPE_IMAGE);
                String packageName = activity.getPackageName();
                CharSequence title = activity.getString(R.string.pengyouquan);
                targetedShareIntent.setComponent(new ComponentName(packageName, ACTIVITY_NAME_CUSTOM_SHARE_WECHAT_TIMELINE));
                // 补充的分享没有对应的ResolveInfo
                listener.onCustomShare(targetedShareIntent, null, TYPE_WECHAT_TIMELINE);
                // 插入第二个位置
                targetedShareIntents.add(1, new LabeledIntent(targetedShareIntent, packageName, title, 0));
            }
            if (!targetedShareIntents.isEmpty()) {
                // The flag is reset whether the listener showed the list itself or the default
                // chooser was used.
                if (!listener.onCreateChooser(targetedShareIntents)) {
                    // 创建分享框 source
                    createChooser(activity, targetedShareIntents);
                }
                mIsLastShareDone = true;
                return;
            }
        }
        // Reached when the query found no targets, or when the listener skipped every one of them.
        if (!listener.onCreateChooserFailed()) {
            // 分享出现异常，统一来处理(source all)
            createChooserFailed(activity);
        }
        mIsLastShareDone = true;
    }

    public void createChooser(Activity activity, List<Intent> targetedShareIntents) {
        LogUtils.d("wechat CustomShareUtils  createChooser targetIntents.size():" + targetedShareIntents.size());
        LogUtils.d("wechat CustomShareUtils  createChooser targetIntents:" + targetedShareIntents.toString());
        if (targetedShareIntents != null && !targetedShareIntents.isEmpty() && activity != null) {
            // 最后一个作为选择器的目标，其余作为初始intents
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size() - 1), activity.getString(R.string.menu_share));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
            activity.startActivity(chooserIntent);

        }
        // 标记本次分享已完成
        mIsLastShareDone = true;
    }

    public void createChooserFailed(Activity activity) {
        // Nothing is shown for a null activity or one that is finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
    }
}
