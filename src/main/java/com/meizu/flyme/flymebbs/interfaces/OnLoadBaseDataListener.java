package com.meizu.flyme.flymebbs.interfaces;

/**
 * Result of loading one piece of data.
 */
public interface OnLoadBaseDataListener<T> {
    void onSuccessed(T data);

    void onFailed(int errorCode, String msg);
}
