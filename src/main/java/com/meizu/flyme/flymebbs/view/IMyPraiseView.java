/*
 * Declares the calls a likes-received screen takes: a refreshed or appended MyPraiseList, a
 * success with nothing further, a coded failure, and a request to refresh.
 */
package com.meizu.flyme.flymebbs.view;

import com.meizu.flyme.flymebbs.bean.MyPraiseList;

/**
 * View callbacks of the likes-received list.
 */
public interface IMyPraiseView {
    public void refreshData();

    public void onLoadRefreshData(MyPraiseList myPraiseList);

    public void onLoadMoreData(MyPraiseList myPraiseList);

    public void onLoadSucceedButNoMore();

    public void onLoadFail(int code, String errorMessage);
}
