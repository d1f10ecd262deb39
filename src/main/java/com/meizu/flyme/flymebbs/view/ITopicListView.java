/*
 * Contract for a paged post list, like the hot-topic one but with an overload that also says
 * whether posts may be edited, a no-more-data state that carries the publish permission, and a
 * hook for the first refresh.
 */
package com.meizu.flyme.flymebbs.view;

import com.meizu.flyme.flymebbs.bean.Post;

import java.util.List;

public interface ITopicListView {
    public void addListView(List<Post> topic, boolean enablePostEditable);

    public void addListView(List<Post> topic);

    public void clearData();

    public void showNoMoreDataView(boolean publishPermission);

    public void showEmptyView(String message);

    public void showNoNetWorkView();

    public void hideListviewHeader();

    public void hideListviewFooter();

    public int getListviewSize();

    public void onFail(int errorCode, String message);

    public void notifyFirstRefresh();
}
