/*
 * Callbacks for the collections screen: showing loaded, refreshed and appended collections, the
 * list indicators, empty and failure states, removal results, and closing the screen.
 */
package com.meizu.flyme.flymebbs.view;

import com.meizu.flyme.flymebbs.bean.Collection;
import com.meizu.flyme.flymebbs.bean.Post;

import java.util.List;

/**
 * View callbacks of the collections screen: list states, removal and leaving the screen.
 */
public interface IMyCollectionsView {
    public void setCollections(List<Collection> collectionList);

    public void deleteCollections(List<Collection> deleteCollections);

    public void onLoadSucceedButNoMore();

    public void showEmpty();

    /**
     * The one query here: lets the caller read how many items the list holds.
     */
    public int getListViewDataSize();

    public void onLoadFail();

    public void onRefreshData(List<Post> list);

    public void onLoadMoreData(List<Collection> collectionList);

    public void hideListViewHeader();

    public void hideListViewFooter();

    public void onLoadNoMoreData();

    public void hideRecycleView();

    public void showEmptyView(String message);

    /**
     * Receives the error code of a failed removal.
     */
    public void deleteFail(int errorCode);

    public void exitActivity();
}
