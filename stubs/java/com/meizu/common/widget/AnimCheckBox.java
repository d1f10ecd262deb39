// Stand-in for the maker's SDK class com.meizu.common.widget.AnimCheckBox, written from the app's callers.
package com.meizu.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * The check box of a list row in multi-choice mode.
 */
public class AnimCheckBox extends CheckBox {

    public AnimCheckBox(Context context) {
        super(context);
    }

    public AnimCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
