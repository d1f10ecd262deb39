package com.meizu.flyme.flymebbs.interfaces;

import com.meizu.flyme.flymebbs.bean.MyPraiseList;

/**
 * Likes received: a refreshed first page, a further page, no more pages, or a failure code.
 */
public interface OnMyPraiseListener {
    void onLoadRefreshSuccessed(MyPraiseList myPraiseList);

    void onLoadMoreSuccessed(MyPraiseList myPraiseList);

    void onLoadSucceedButNoMore();

    void onLoadFailed(int code, String message);
}
