package com.meizu.flyme.flymebbs.utils;

import java.util.Map;

/**
 * Usage events and page timings. There is no analytics service here, so they are written to the
 * log.
 */
public class Statistics {

    private static final String TAG = "Statistics";
    private static Statistics sInstance;

    public static synchronized Statistics getInstance() {
        if (sInstance == null) {
            sInstance = new Statistics();
        }
        return sInstance;
    }

    public void onEvent(String event, String page) {
        onEvent(event, page, null);
    }

    public void onEvent(String event, String page, Map<String, String> properties) {
        LogUtils.d(TAG, "event " + event + " page " + page + (properties == null ? "" : " " + properties));
    }

    public void onPageStart(String page) {
        LogUtils.d(TAG, "page start " + page);
    }

    public void onPageEnd(String page) {
        LogUtils.d(TAG, "page end " + page);
    }
}
