package com.meizu.flyme.flymebbs.interactor;

/**
 * Photo albums of a user; a null viewUid means the logged-in user's own.
 */
public interface MyPhotosInteractor {
    void getMoreData(boolean isFromLocal, String accessToken, String viewUid, int lastPosition);

    void getRefreshData(boolean isFromLocal, String accessToken, String viewUid);

    void onDestroy();
}
