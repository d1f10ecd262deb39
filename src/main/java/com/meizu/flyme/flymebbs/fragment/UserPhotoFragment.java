/*
 * Shows a user's photos in a grid inside UserInfoActivity, under a blank header view whose height
 * is the flexible space dimension. initView builds that header, runs the superclass setup, then
 * points the recycler's scroll callbacks at this fragment and restores any saved scroll offset
 * from the ARG_SCROLL_Y argument. Every scroll change is forwarded through updateFlexibleSpace to
 * the activity, which also receives the recycler when checkHasReachBottom finds the whole list on
 * screen. The adapter is created lazily by the first refresh or load-more callback, and both
 * creation paths pass it the header.
 */
package com.meizu.flyme.flymebbs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.activity.UserInfoActivity;
import com.meizu.flyme.flymebbs.adapter.MyPhotosAdapter2;
import com.meizu.flyme.flymebbs.bean.MyPhoto;
import com.meizu.flyme.flymebbs.utils.DensityUtil;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.utils.UIController;
import com.meizu.flyme.flymebbs.widget.observableView.ObservableScrollViewCallbacks;
import com.meizu.flyme.flymebbs.widget.observableView.ScrollState;
import com.meizu.flyme.flymebbs.widget.observableView.ScrollUtils;

import flyme.support.v7.widget.GridLayoutManager;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class UserPhotoFragment extends MyPhotoFrament implements ObservableScrollViewCallbacks {
    private static final String TAG = "UserPhotoFragment";
    private int flexibleSpaceImageHeight;
    private View headerView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView(View view) {
        // Inflated without a parent, so the layout params are set by hand: full width and exactly
        // flexibleSpaceImageHeight pixels tall.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.recycler_header, null);
        flexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_height);
        headerView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                flexibleSpaceImageHeight));
        super.initView(view);

        // Two header positions; onItemClick subtracts the same 2 to turn an adapter position into
        // a photo index.
        mObservableRecyclerView.setHasHeaderVIew(2);

        // Drops any adapter set so far, so the first data callback builds MyPhotosAdapter2 with
        // headerView.
        mAdapter = null;
        mObservableRecyclerView.setTouchInterceptionViewGroup((ViewGroup) (getActivity()).findViewById(
                R.id.observer_recyclerview_my_photo_root));

        mObservableRecyclerView.setScrollViewCallbacks(this);

        // The pull-to-refresh layout is offset by the header height.
        mPullrefreshlayout.setOffset(flexibleSpaceImageHeight);

        Bundle args = getArguments();
        // Restoring a saved scroll: the runnable waits for a layout pass, when the layout manager
        // can position rows.
        if (args != null && args.containsKey("ARG_SCROLL_Y")) {
            final int scrollY = args.getInt("ARG_SCROLL_Y", 0);
            ScrollUtils.addOnGlobalLayoutListener(mObservableRecyclerView, new Runnable() {
                @Override
                public void run() {
                    // Only the remainder past whole header heights is reapplied to item 0; for
                    // example, height 300 and scrollY 450 give offset 150, so item 0 is placed 150
                    // px above the top.
                    int offset = scrollY % flexibleSpaceImageHeight;
                    RecyclerView.LayoutManager layoutManager = mObservableRecyclerView.getLayoutManager();
                    if (null != layoutManager && layoutManager instanceof LinearLayoutManager) {
                        ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(0, -offset);
                    }
                }
            });
            // The activity is told the saved position right away, before the layout pass runs the
            // runnable.
            updateFlexibleSpace(scrollY, view);
        } else {
            updateFlexibleSpace(0, view);
        }
    }

    @Override
    public void onRefreshData(List<MyPhoto> list) {
        if (mAdapter == null) {
            mAdapter = new MyPhotosAdapter2(mContext, headerView);
            mObservableRecyclerView.setAdapter(mAdapter);
        }
        if (mObservableRecyclerView != null && mAdapter != null) {
            // A refresh replaces the contents: clear first, then add the new page.
            mAdapter.clearData();
            mAdapter.addMyPhotoList(list);
        }
        // Runs after every refresh, whatever the list holds.
        switchToUserPhotoEmptyCustomView();
    }


    public void switchToUserPhotoEmptyCustomView() {
        // 232 dp is converted to pixels for the device density and used as the top padding.
        mEmptyCustomView.setPadding(0, DensityUtil.dip2px(getActivity(), 232), 0, 0);
        mEmptyCustomView.setImageResource(R.drawable.my_photo_empty_icon);
        mEmptyCustomView.setTitle(getString(R.string.my_photos_empty));
        mObservableRecyclerView.changeUnexpectedView(mEmptyCustomView);
    }

    @Override
    public void onLoadMoreData(List<MyPhoto> list) {
        if (mAdapter == null) {
            mAdapter = new MyPhotosAdapter2(mContext, headerView);
            mObservableRecyclerView.setAdapter(mAdapter);
        }
        if (mObservableRecyclerView != null && mAdapter != null) {
            // Load-more appends to what is already shown.
            mAdapter.addMyPhotoList(list);
        }
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long mLastClickTime) {
        if (mAdapter.getItem(position) != null) {
            // Album ids as strings, in adapter order, so position - 2 indexes straight into this
            // list; for example, position 2 opens the first photo.
            ArrayList<String> urlList = new ArrayList<>();
            for (MyPhoto myPhoto : mAdapter.getList()) {
                urlList.add(myPhoto.getAlbum_id() + "");
            }
            // the adapter has two header positions before the photos
            UIController.viewPhotographDetail(mContext, urlList, position - 2);

        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Scroll callbacks can arrive when the fragment has no view; they are ignored then.
        if (getView() == null) {
            return;
        }
        LogUtils.d("wxl", "onScrollChanged:" + scrollY);
        updateFlexibleSpace(scrollY, getView());
    }


    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    @Override
    protected void updateFlexibleSpace(int scrollY, View view) {
        // The host must be UserInfoActivity or the cast throws ClassCastException; a detached
        // fragment gets null and nothing is sent.
        UserInfoActivity activity = (UserInfoActivity) getActivity();
        if (activity != null) {
            activity.onScrollChanged(scrollY, mObservableRecyclerView);
        }
    }

    /**
     * Smallest value of the array; array[0] seeds the scan, so an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    private int findMin(int[] array) {
        int minValue = array[0];
        for (int i : array) {
            minValue = (i < minValue) ? i : minValue;
        }
        return minValue;
    }

    /**
     * Largest value, with the same non-empty precondition as findMin.
     */
    private int findMax(int[] array) {
        int maxValue = array[0];
        for (int i : array) {
            maxValue = (i > maxValue) ? i : maxValue;
        }
        return maxValue;
    }


    @Override
    public void checkHasReachBottom() {
        if (mObservableRecyclerView == null || mObservableRecyclerView.getLayoutManager() == null)
            return;
        // The layout manager must be a GridLayoutManager here, or the cast throws.
        GridLayoutManager gridLayoutManager = (GridLayoutManager) mObservableRecyclerView.getLayoutManager();
        UserInfoActivity userInfoActivity = (UserInfoActivity) getActivity();
        int firstPos = gridLayoutManager.findFirstVisibleItemPosition();
        int lastPos = gridLayoutManager.findLastVisibleItemPosition();
        if (userInfoActivity != null) {
            // Spreads the activity header when every item is on screen or none is visible (-1);
            // for example, with 5 items, first 0 and last 4 qualifies.
            if ((firstPos == 0 && lastPos == mAdapter.getItemCount() - 1) || firstPos == -1) {
                userInfoActivity.spreadWithAnimation(mObservableRecyclerView);
            }
        }
    }

    /**
     * These lifecycle overrides only delegate to the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }
}
