package com.meizu.flyme.flymebbs.interactor;

/**
 * Paged post list of one forum, from the network or the cache.
 */
public interface PostListInteractor {
    void getTopicList(String fid, boolean isOnLine, String token);

    void getLatestTopicData(String fid, String token);

    void resetPage();

    void onDestroy();
}
