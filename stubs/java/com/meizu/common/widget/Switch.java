// Stand-in for the maker's SDK class com.meizu.common.widget.Switch, written from the app's callers.
package com.meizu.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An on/off switch; callers use only the CompoundButton members.
 */
public class Switch extends android.widget.Switch {

    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
