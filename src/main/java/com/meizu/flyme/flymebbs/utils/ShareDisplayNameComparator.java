/*
 * Orders share targets by the label the PackageManager loads for them, and rebuilds a target list
 * with one package's activities moved ahead of the rest. compare needs the PackageManager given to
 * the constructor. resortResolveInfos takes out the entries of PACKAGE_WECHAT and places those
 * whose activity names appear in WECHAT_ORDER in that order. The other entries of that package
 * follow, and then everything else in the order it arrived.
 */
package com.meizu.flyme.flymebbs.utils;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.meizu.flyme.flymebbs.share.CustomShareUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Orders share targets by their shown label; resortResolveInfos then brings WeChat's targets to
 * the front, session first.
 */
public class ShareDisplayNameComparator implements Comparator<ResolveInfo> {
    private static final String PACKAGE_WECHAT = "com.tencent.mm";
    private static final String[] WECHAT_ORDER = {
            CustomShareUtils.ACTIVITY_NAME_WECHAT_SESSION,
            CustomShareUtils.ACTIVITY_NAME_WECHAT_TIMELINE,
            CustomShareUtils.ACTIVITY_NAME_WECHAT_FAVORITE
    };

    private final Collator mCollator = Collator.getInstance();
    private final PackageManager mPackageManager;

    public ShareDisplayNameComparator(PackageManager packageManager) {
        mPackageManager = packageManager;
        // PRIMARY strength compares base letters only, so "Mail" and "mail" are equal.
        mCollator.setStrength(Collator.PRIMARY);
    }

    @Override
    public int compare(ResolveInfo a, ResolveInfo b) {
        CharSequence labelA = a.loadLabel(mPackageManager);
        CharSequence labelB = b.loadLabel(mPackageManager);
        // A null label falls back to the activity's class name.
        String textA = labelA != null ? labelA.toString() : a.activityInfo.name;
        String textB = labelB != null ? labelB.toString() : b.activityInfo.name;
        return mCollator.compare(textA, textB);
    }

    /**
     * Returns a new list: WeChat's targets first (session, timeline, favorite, then any other of
     * its activities), then the rest in their given order.
     */
    public List<ResolveInfo> resortResolveInfos(List<ResolveInfo> resolveInfos) {
        List<ResolveInfo> result = new ArrayList<ResolveInfo>();
        if (resolveInfos == null) {
            return result;
        }
        List<ResolveInfo> others = new ArrayList<ResolveInfo>();
        List<ResolveInfo> wechat = new ArrayList<ResolveInfo>();
        for (ResolveInfo info : resolveInfos) {
            // Entries without activityInfo go to others, so the name loop below never meets them.
            if (info.activityInfo != null && PACKAGE_WECHAT.equals(info.activityInfo.packageName)) {
                wechat.add(info);
            } else {
                others.add(info);
            }
        }
        for (String name : WECHAT_ORDER) {
            for (int i = 0; i < wechat.size(); i++) {
                if (name.equals(wechat.get(i).activityInfo.name)) {
                    // Each order name takes only the first match; removing it and breaking at once
                    // keeps the shifted indexes harmless. E.g. [X, timeline, session] gives
                    // [session, timeline, X].
                    result.add(wechat.remove(i));
                    break;
                }
            }
        }
        // Includes a second copy of an ordered activity, which the loop above leaves in place.
        result.addAll(wechat);
        result.addAll(others);
        return result;
    }
}
