// Stand-in for the maker's SDK class com.meizu.common.renderer.effect.GLRenderManager, written from the app's callers.
package com.meizu.common.renderer.effect;

import android.content.Context;

/**
 * The shared GL effect renderer. Here it only keeps its state: whether it was initialised and the
 * last memory-trim level it was told of.
 */
public class GLRenderManager {

    private static GLRenderManager sInstance;

    private Context mContext;
    private int mTrimLevel;

    private GLRenderManager() {
    }

    public static synchronized GLRenderManager getInstance() {
        if (sInstance == null) {
            sInstance = new GLRenderManager();
        }
        return sInstance;
    }

    public void initialize(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void trimMemory(int level) {
        mTrimLevel = level;
    }
}
