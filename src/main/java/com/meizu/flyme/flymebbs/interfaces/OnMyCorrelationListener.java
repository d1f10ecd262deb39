package com.meizu.flyme.flymebbs.interfaces;

import com.meizu.flyme.flymebbs.bean.MyCorrelation;
import com.meizu.flyme.flymebbs.bean.MyCorrelationList;

import java.util.List;

/**
 * Replies to me: a refreshed first page, a further page, no more pages, or a failure code.
 */
public interface OnMyCorrelationListener {
    void onRefreshSuccessed(MyCorrelationList list);

    void onSuccessed(List<MyCorrelation> list);

    void onLoadSucceedButNoMore();

    void onLoadFailed(int code, String message);
}
