/*
 * Application subclass that sets up process-wide services once in onCreate and exposes them
 * through static getters, among them the application context and a Volley request queue. It also
 * acts as the image library's MemoryTrimmableRegistry: it keeps registered trimmables in a set and
 * trims them when the system reports moderate or worse memory pressure. The static fields stay
 * null until onCreate runs, so callers such as AppMessageConfig rely on the application having
 * been created.
 */
package com.meizu.flyme.flymebbs.core;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.common.renderer.effect.GLRenderManager;
import com.meizu.flyme.flymebbs.oldvk.CrashHandler;
import com.meizu.flyme.flymebbs.receiver.NetworkStatusManager;
import com.meizu.flyme.flymebbs.share.ShareWeChatUtil;
import com.meizu.flyme.flymebbs.utils.CommonUtils;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.squareup.leakcanary.RefWatcher;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import meizu.sdk.compaign.b;

public class FlymebbsApplication extends Application implements MemoryTrimmableRegistry {
    private static String TAG = FlymebbsApplication.class.getSimpleName();

    private static b mTaskManager;

    /**
     * Created on the first registration; as a set, registering the same trimmable twice keeps one
     * entry.
     */
    private Set<MemoryTrimmable> mTrmmables;

    private static RequestQueue queues;

    private static Context sContext;

    private RefWatcher mRefWatcher;

    static {
        sContext = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Installed before any other setup step.
        CrashHandler.install(this);
        LogUtils.d("onCreate");

        // Assigned before the remaining setup, so getContext already returns the application to
        // anything called from here on.
        sContext = this;

        AppConfig.init(sContext);
        PushManager.register(this, "YOUR_PUSH_APP_ID", "YOUR_PUSH_APP_KEY");

        NetworkStatusManager.initContext(sContext);

        queues = Volley.newRequestQueue(sContext);
        queues.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>(){

            @Override
            public void onRequestFinished(Request<Object> request) {
            }
        });
        ShareWeChatUtil.initContext(this);
        CommonUtils.initContext(this);
        mTaskManager = new b(this);
        GLRenderManager.getInstance().initialize(this);
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getContext(){
        return sContext;
    }

    public static RefWatcher getRefWatcher() {
        FlymebbsApplication application = (FlymebbsApplication) FlymebbsApplication.getContext();
        return application.mRefWatcher;
    }

    public static RequestQueue getHttpRequestQueue(){
        return queues;
    }

    public static b getCompaignTaskManager() {
        return mTaskManager;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Every registered trimmable gets the same trim type whatever the level, while the GL
        // renderer below receives every level, including those below this threshold.
        if(level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE) {
            LogUtils.d("onTrimMemory");
            if(mTrmmables != null && mTrmmables.size() > 0) {
                Iterator<MemoryTrimmable> it = mTrmmables.iterator();
                while(it.hasNext()) {
                    MemoryTrimmable trmmable = it.next();
                    trmmable.trim(MemoryTrimType.OnSystemLowMemoryWhileAppInBackground);
                }
            }
        }
        GLRenderManager.getInstance().trimMemory(level);
    }

    @Override
    public void registerMemoryTrimmable(MemoryTrimmable trimmable) {
        LogUtils.d("registerMemoryTrimmable");
        if(mTrmmables == null){
            mTrmmables = new HashSet<MemoryTrimmable>();
        }
        mTrmmables.add(trimmable);
    }

    @Override
    public void unregisterMemoryTrimmable(MemoryTrimmable trimmable) {
        LogUtils.d("unregisterMemoryTrimmable");
        // Unregistering before any registration does nothing.
        if(mTrmmables != null){
            mTrmmables.remove(trimmable);
        }
    }

}
