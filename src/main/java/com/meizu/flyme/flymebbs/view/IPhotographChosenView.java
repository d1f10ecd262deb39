/*
 * Declares the calls a chosen album list screen takes: refreshed or appended pages of
 * PhotographChosen, the end of data, a coded failure, hiding header and footer, network errors,
 * favour changes per album id, and a refresh after login.
 */
package com.meizu.flyme.flymebbs.view;

import java.util.List;
import com.meizu.flyme.flymebbs.bean.PhotographChosen;

/**
 * View callbacks for the chosen album list.
 */
public interface IPhotographChosenView {
    void setItemFavour(String albumId, int isLike);

    void OnLoadMoreData(List<PhotographChosen> dataList);

    void OnLoadRefreshData(List<PhotographChosen> dataList);

    void onLoadSucceedButNoMore();

    void hideListViewFooter();

    void hideListViewHeader();

    void onLoadFail(int errorCode, String errorMessage);

    void showNetErrorDialog();

    void refreshAfterLoginSuccessed();

    void onFavourSuccessed(String albumId);

    void onFavourCancelSuccessed(String albumId);
}
