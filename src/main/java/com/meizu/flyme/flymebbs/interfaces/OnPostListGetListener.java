/*
 * Listener for list results of type T: refresh and load success, each with a flagged overload,
 * failure, and no-new-data.
 */
package com.meizu.flyme.flymebbs.interfaces;

import java.util.List;

public interface OnPostListGetListener<T> {

    void onRefreshSuccessed(List<T> list);

    void onRefreshSuccessed(List<T> list, boolean showToast);

    void onSuccessed(List<T> list);

    void onSuccessed(List<T> list, boolean isFriend);

    void onFailed(int errorCode, String errorMsg);

    void onLoadNoNewData(boolean isRefresh);
}
