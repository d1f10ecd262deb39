package com.meizu.flyme.flymebbs.interactor;

/**
 * All forums, from the network or from the cache.
 */
public interface ForumInteractor {
    void getForumData(boolean isNetWorkOk, String access_token, String model);

    void onDestroy();
}
