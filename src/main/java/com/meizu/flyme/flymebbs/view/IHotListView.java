/*
 * Contract for a paged list of hot topics. Results are appended with addListView and
 * getListViewSize reports how many are shown. The other methods switch to the empty, no-network or
 * no-more-data states, close the header or footer indicators, or report an error code and message.
 */
package com.meizu.flyme.flymebbs.view;

import com.meizu.flyme.flymebbs.bean.Hot;

import java.util.List;

public interface IHotListView {
    public void addListView(List<Hot> topic);

    public void clearData();

    public int getListViewSize();

    public void showEmptyView(String message);

    public void showNoNetWorkView();

    public void showNoMoreDataView();

    public void hideListViewHeader();

    public void hideListViewFooter();

    public void onFail(int errorCode, String message);
}
