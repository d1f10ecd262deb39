package com.meizu.flyme.flymebbs.interfaces;

import java.util.List;
import com.meizu.flyme.flymebbs.bean.PhotoGraphComment;

/**
 * Results of the album comment list: a refresh also brings the wonderful comments and their count.
 */
public interface OnPhotographCommentGetListener {
    void onSuccessed(List<PhotoGraphComment> list);

    void onRefreshSuccessed(List<PhotoGraphComment> list, List<PhotoGraphComment> wonderfulList, long wonderfulCount);

    void onFailed(int errorCode, String errorInfo);

    void onLoadNoNewData();
}
