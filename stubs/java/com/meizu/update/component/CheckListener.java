// Stand-in for the update SDK's CheckListener: the result of a version check.
package com.meizu.update.component;

import com.meizu.update.UpdateInfo;

public interface CheckListener {
    int CODE_SUCCESS = 0;
    int CODE_CANCEL = 1;
    int CODE_FAIL = 2;

    /** On CODE_SUCCESS info is never null; otherwise it may be. */
    void onCheckEnd(int code, UpdateInfo info);
}
