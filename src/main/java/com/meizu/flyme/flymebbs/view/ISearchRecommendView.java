package com.meizu.flyme.flymebbs.view;

import com.meizu.flyme.flymebbs.bean.SearchLabelInfo;

import java.util.List;

/**
 * The search start screen: hot labels and the no-network view.
 */
public interface ISearchRecommendView {
    void setSearchLabel(List<SearchLabelInfo> labelInfos);

    void showNoNetWorkView();

    void hideNoNetWorkView();
}
