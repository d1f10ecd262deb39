package com.meizu.flyme.flymebbs.presenter;

import com.meizu.flyme.flymebbs.bean.Collection;

import java.util.List;

/**
 * Contract of the collections screen: refresh, load more, remove, teardown through onDestory.
 */
public interface MyCollectsPresenter {
    public void refreshMyCollection(String favId, String dateTime, boolean isFirstTimeLoad);

    public void onLoadMore(String lastId);

    public void deleteMyCollection(String accessToken, List<String> deleteIdList, List<Collection> collectionsList);

    public void onDestory();
}
