package com.meizu.flyme.flymebbs.interactor;

import com.meizu.flyme.flymebbs.bean.Collection;

import java.util.List;

/**
 * The user's collections: first page, further pages, removal, teardown through onDestory.
 */
public interface MyCollectionsInteractor {
    void getMyCollectionsLastData(String token, String lastPosition, String extra, boolean offline);

    void getMyCollectionsMoreData(String token, String lastPosition, boolean offline);

    void deleteMyCollectionsData(String token, List topicIdList, List<Collection> topicList);

    void onDestory();
}
