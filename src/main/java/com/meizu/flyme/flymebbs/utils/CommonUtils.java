/*
 * Keeps a static application Context for decoding the app icon, and answers through reflection
 * whether a package is hidden for the current user in guest mode. initContext must run before
 * getAppIconBitmap. The guest-mode check fetches a package-manager object via ReflectHelper with
 * ActivityThread's getPackageManager, finds its getPackageGuestSetting method by name, and caches
 * both in static fields. Only when isGuestMode returns true does it pass the package name and the
 * current user id to that method; otherwise, or on any exception, the answer is false.
 */
package com.meizu.flyme.flymebbs.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meizu.flyme.flymebbs.R;
import com.meizu.reflect.ReflectHelper;

import java.lang.reflect.Method;

/**
 * 常用工具
 */

public class CommonUtils {

    /**
     * Static and replaced on every initContext call; the last context passed in is the one used.
     */
    private static Context mContext;

    public synchronized static void initContext(Context context) {
        mContext = context;
    }

    public static Bitmap getAppIconBitmap() {
        return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.wechat_ic_luancher);
    }

    private static Object mIPackageManager;
    private static Method mGetPackageGuestSettingMethod;
    public static boolean isPackageHiddenInGuestMode(String pkgName) {
        LogUtils.d("VeinsPackageHide", "isPackageHiddenInGuestMode ... packageName = " + pkgName);
        try {
            boolean hide = false;
            if (mIPackageManager == null) {
                mIPackageManager = ReflectHelper.invokeStatic("android.app.ActivityThread", "getPackageManager", null);
            }
            if (mGetPackageGuestSettingMethod == null) {
                // Matches by name only and takes the first public method found, without checking
                // parameter types.
                for (Method method : mIPackageManager.getClass().getMethods()) {
                    if ("getPackageGuestSetting".equals(method.getName())) {
                        mGetPackageGuestSettingMethod = method;
                        break;
                    }
                }
            }
            // If the method lookup found nothing, hide stays false and no guest-mode query is
            // made.
            if (mIPackageManager != null && mGetPackageGuestSettingMethod != null) {
                boolean isGuestMode = (Boolean)ReflectHelper.invoke(mIPackageManager, "isGuestMode", null);
                LogUtils.d("VeinsPackageHide", "isPackageHiddenInGuestMode ... isGuestMode = " + isGuestMode);

                if (isGuestMode) {
                    int userId = (Integer)ReflectHelper.invokeStatic("android.os.UserHandle", "myUserId", null);
                    hide = (Boolean)mGetPackageGuestSettingMethod.invoke(mIPackageManager, pkgName, userId);
                    LogUtils.d("VeinsPackageHide", "isPackageHiddenInGuestMode ... hide = " + hide);
                }
            }

            return hide;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d("VeinsPackageHide", "isPackageHiddenInGuestMode ... Exception: exception = " + e);
        }
        return false;
    }
}
