package com.meizu.flyme.flymebbs.utils.fresco;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.meizu.flyme.flymebbs.core.FlymebbsApplication;

/**
 * Screens call this before inflating Drawee views: Fresco is shut down when MainActivity goes
 * away and must be initialised again before the next use.
 */
public class FrescoUtils {

    public static void checkFrescoInitialize() {
        if (!Fresco.hasBeenInitialized() && FlymebbsApplication.getContext() != null) {
            FrescoManager.init(FlymebbsApplication.getContext());
        }
    }
}
