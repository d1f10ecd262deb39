/*
 * Declares the operations for the latest album list and the per-tag album lists. Each load takes
 * connectivity from the caller as a flag; the tag variants add a tag id, and paging adds the last
 * album id.
 */
package com.meizu.flyme.flymebbs.presenter;

import android.content.Context;
import com.meizu.flyme.flymebbs.bean.PhotoGraph;

/**
 * Latest and tag album lists: refresh, paging and praise.
 */
public interface PhotoGraphLatestPresenter {
    /**
     * The praise state is passed as an int, isLike.
     */
    void onFavour(String albumId, int isLike);

    void onRefreshPhotoGraph(boolean isNetWorkConnected);

    void onGetTagPhotoGraph(int tagId, boolean isNetWorkConnected);

    void onPullUp2LoadMore(String albumId, boolean isNetWorkConnected);

    void onPullUp2LoadMoreforTag(int tagId, String albumId, boolean isNetWorkConnected);

    void onPullDown2RefreshforTag(int tagId, boolean isNetWorkConnected);

    void onPullDown2Refresh(boolean isNetWorkConnected);

    void onDestroy();

    void onPhotoItemClickListener(Context context, PhotoGraph photoGraph);
}
