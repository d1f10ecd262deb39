package com.meizu.flyme.flymebbs.interfaces;

import java.util.List;

/**
 * Paged list callbacks: a load-more page, a refreshed first page, a failure, or no new data.
 */
public interface OnGetListener<T> {
    void onSuccessed(List<T> list);

    void onRefreshSuccessed(List<T> list);

    void onFailed(int errorCode, String errorMsg);

    void onLoadNoNewData();
}
