/*
 * Declares the calls a message list screen takes: show a MyMessageList, report a coded failure,
 * log in again and refresh, and report a like count.
 */
package com.meizu.flyme.flymebbs.view;

import com.meizu.flyme.flymebbs.bean.MyMessageList;

/**
 * View callbacks of the message list.
 */
public interface IMyMessageView {
    public void loginAndRefresh();

    public void setMyMessage(MyMessageList list);

    public void onFail(int code, String message);

    public int getNewLikeCount();
}
