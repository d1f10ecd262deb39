/*
 * Declares the calls an album grid screen takes: first and further pages of PhotoGraph, empty and
 * failure states, the end of data, favour changes per album id, network dialogs, a refresh after
 * login, and closing.
 */
package com.meizu.flyme.flymebbs.view;

import java.util.List;
import com.meizu.flyme.flymebbs.bean.PhotoGraph;

/**
 * View callbacks for the latest album grid and the tag album grid.
 */
public interface IPhotoGraphLatestView {
    /**
     * The tag name, description and icon come with the first page so a tag screen can fill its
     * header; hasHeadView reports whether such a header exists.
     */
    void setPhotoGraphData(List<PhotoGraph> photoGraphs, String tagName, String tagDesc, String tagIcon);

    void onLoadFail(int code, String message);

    void onLoadMoreData(List<PhotoGraph> photoGraphs);

    void hideListviewHeader();

    void hideListviewFooter();

    void clearData();

    void showEmptyView(int code);

    void hideEmptyView();

    void onLoadNoMoreDone();

    void onLoadNoMoreData();

    int getListViewDataSize();

    void onFavourSuccessed(String albumId);

    void onFavourCancelSuccessed(String albumId);

    void setItemFavour(String albumId, int isLike);

    void showNetErrorDialog();

    void refreshDataAfterLogin();

    void showNoNetDialog();

    void exitActivity();

    boolean hasHeadView();
}
