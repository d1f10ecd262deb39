package com.meizu.flyme.flymebbs.interfaces;

/**
 * Results of praising a post and of cancelling the praise.
 */
public interface OnPostFavourCallback {
    void onFavourSuccessed();

    void onFavourFailed(int code, String msg);

    void onFavourCancelSuccessed();

    void onFavourCancelFailed(int code, String msg);
}
