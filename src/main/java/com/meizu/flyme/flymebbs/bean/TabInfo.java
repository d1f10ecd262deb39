package com.meizu.flyme.flymebbs.bean;

import android.os.Bundle;

/**
 * One pager tab: its tag, its title, the fragment class it shows and that fragment's arguments.
 */
public class TabInfo {
    public final String tag;
    public final String title;
    public final Class<?> clss;
    public final Bundle args;

    public TabInfo(String tag, String title, Class<?> clss, Bundle args) {
        this.tag = tag;
        this.title = title;
        this.clss = clss;
        this.args = args;
    }
}
