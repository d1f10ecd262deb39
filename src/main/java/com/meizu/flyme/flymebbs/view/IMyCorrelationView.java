/*
 * Callbacks for the replies-to-me list: a refresh delivers a whole MyCorrelationList, loading more
 * delivers further items, and failures carry an error number and message.
 */
package com.meizu.flyme.flymebbs.view;

import com.meizu.flyme.flymebbs.bean.MyCorrelation;
import com.meizu.flyme.flymebbs.bean.MyCorrelationList;

import java.util.List;

/**
 * View callbacks of the replies-to-me list.
 */
public interface IMyCorrelationView {
    public void onLoadSucceedButNoMore();

    public void hideListViewFooter();

    public void onLoadFail(int errno, String errmsg);

    public void hideListViewHeader();

    public void OnLoadRefreshData(MyCorrelationList list);

    public void OnLoadMoreData(List<MyCorrelation> list);
}
