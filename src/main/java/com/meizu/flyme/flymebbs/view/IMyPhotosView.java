/*
 * Declares the calls a photo list screen takes while paging: a refreshed first page, an appended
 * page, an end-of-data signal or a coded failure, plus hiding the pull header and load-more
 * footer.
 */
package com.meizu.flyme.flymebbs.view;

import com.meizu.flyme.flymebbs.bean.MyPhoto;

import java.util.List;

/**
 * View callbacks of a photo album list.
 */
public interface IMyPhotosView {
    public void onRefreshData(List<MyPhoto> myPhotoList);

    public void onLoadMoreData(List<MyPhoto> myPhotoList);

    public void onLoadNoMoreData();

    public void onLoadFail(int resultCode, String message);

    public void hideListViewHeader();

    public void hideListViewFooter();
}
