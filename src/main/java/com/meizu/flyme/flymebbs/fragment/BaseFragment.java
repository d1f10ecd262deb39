/*
 * Base fragment that gives subclasses shared list status views, connectivity tracking and a
 * slide-down no-network notice. onCreate runs the Fresco initialization check. onViewCreated looks
 * up the optional no-network, empty, loading and custom empty views by id, records the current
 * connectivity in isConnected, builds the notice and registers the connectivity receiver on the
 * activity; onDestroy unregisters it. When a broadcast reports a change from disconnected to
 * connected, the receiver hides a showing notice and calls netWorkConnected, one of several empty
 * hooks that subclasses override. setScrollY turns a pixel scroll offset into a list position.
 */
package com.meizu.flyme.flymebbs.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meizu.common.app.SlideNotice;
import com.meizu.common.widget.ContentToastLayout;
import com.meizu.common.widget.EmptyView;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.utils.BitmapManager;
import com.meizu.flyme.flymebbs.utils.DensityUtil;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.fresco.FrescoUtils;
import com.meizu.flyme.flymebbs.widget.observableView.ObservableRecyclerView;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.RecyclerView;

public class BaseFragment extends Fragment {

    public static final String TAG = "BaseFragment";
    public String mTitle;
    private BitmapManager mImageCache;
    public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    public EmptyView mEmptyCustomView;
    public TextView mEmptyView;
    public EmptyView mNoNetView;
    public RelativeLayout mLoadingView;
    public SlideNotice notice;
    public ContentToastLayout toastLayout;
    /**
     * Last known connectivity state. onViewCreated sets it first, and the receiver then compares
     * each broadcast against it to detect a change from offline to online.
     */
    public boolean isConnected = false;


    /**
     * 网络状态变化处理
     */
    public BroadcastReceiver mNetWorkStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d("onReceive NetWork Change Brocast...");
            boolean connected = NetWorkUtil.isNetworkConnected(context);
            if (connected) {
                // The outer check already holds here, so this is true only when isConnected was
                // false. isConnected is updated after each broadcast, so the comparison is
                // against the last known state.
                if (isConnected != connected) {
                    if (notice != null && notice.isShowing()) {
                        LogUtils.d("hideSlideNotice...");
                        hideSlideNotice();
                    }
                    netWorkConnected();
                }
            }
            // Stored after every broadcast, disconnections included. A later connect broadcast
            // then sees false and calls netWorkConnected once, while repeated connected broadcasts
            // do nothing.
            isConnected = connected;
        }
    };

    public void registerNetWorkReceiver() {
        LogUtils.d("onViewCreate-->registerReceiver...");
        IntentFilter filter = new IntentFilter();
        filter.addAction(CONNECTIVITY_CHANGE_ACTION);
        // Registered with the activity rather than the fragment, so onDestroy must unregister it
        // through getActivity() as well.
        getActivity().registerReceiver(mNetWorkStatusReceiver, filter);
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * 获得标题
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Creates one BitmapManager per fragment on the first call and reuses it afterwards; it needs
     * an attached activity.
     */
    public BitmapManager getImageCache() {
        if (mImageCache == null) {
            mImageCache = new BitmapManager(getActivity());
        }
        return mImageCache;
    }

    /**
     * 切换到网络异常的界面上
     */
    public void switchToNetWorkExceptionView() {
        // Requires mNoNetView to be set, meaning the subclass layout must contain
        // listview_no_internet_layout_textview. onViewCreated tolerates a missing view, but this
        // method does not.
        mNoNetView.setImageResource(R.drawable.mz_ic_empty_view_refresh);
        mNoNetView.setTitle(getActivity().getString(R.string.network_exception));
    }

    /**
     * 切换到网络未连接的界面上
     */
    public void switchToNoNetView() {
        mNoNetView.setImageResource(R.drawable.mz_ic_empty_view_no_network);
        mNoNetView.setTitle(getActivity().getString(R.string.network_error));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrescoUtils.checkFrescoInitialize();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Any of these four lookups returns null if the subclass layout lacks the id. Only the
        // no-network view is null-checked below.
        mNoNetView = (EmptyView) view.findViewById(R.id.listview_no_internet_layout_textview);
        mEmptyView = (TextView) view.findViewById(R.id.listview_empty_layout_textview);
        mLoadingView = (RelativeLayout) view.findViewById(R.id.listview_loading_layout);
        mEmptyCustomView = (EmptyView) view.findViewById(R.id.listview_empty_layout_customview);

        if (mNoNetView != null) {
            mNoNetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While still offline, a tap opens the system Settings screen. Once online, it
                    // calls the refreshData hook so the subclass reloads.
                    if (!NetWorkUtil.isNetworkConnected(getActivity())) {
                        //进入设置列表
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        getActivity().startActivity(intent);
                    } else {
                        refreshData();
                    }
                }
            });
        }
        // 初始化网络状态
        isConnected = NetWorkUtil.isNetworkConnected(getActivity());
        initSlideNotice();
        registerNetWorkReceiver();


    }

    private void initSlideNotice() {
        notice = new SlideNotice(getActivity());
        toastLayout = new ContentToastLayout(getActivity());
        toastLayout.setToastType(1);
        toastLayout.setText(getResources().getString(R.string.network_error));
        notice.setCustomView(toastLayout);
        // Converts a 73dp top offset to pixels for the current density, for example 219 px at
        // density 3.0.
        int dp2px = DensityUtil.dip2px(getActivity(), 73);
        notice.setTop(dp2px);

        notice.setOnClickNoticeListener(new SlideNotice.OnClickNoticeListener() {
            @Override
            public void onClick(SlideNotice notice) {
                //进入设置列表
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                // A tap on the notice opens Settings and slides the notice away.
                startActivity(intent);
                notice.slideToCancel();
            }
        });
    }

    public void showSlideNotice() {
        // Shows the notice only when offline and not already showing, so repeated calls do not
        // restart the animation.
        if (!NetWorkUtil.isNetworkConnected(getActivity())) {
            if (notice != null && !notice.isShowing()) {
                notice.slideToShow(true);
            }
        }
    }

    public void hideSlideNotice() {
        if (notice != null && notice.isShowing()) {
            notice.cancelWithoutAnim();
        }
    }

    /**
     * Hook that the receiver calls on an offline-to-online change; it does nothing by default.
     */
    public void netWorkConnected() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d("onVDestory-->unregisterReceiver...");
        if (mNetWorkStatusReceiver != null) {
            try {
                // An IllegalArgumentException reporting "Receiver not registered" is swallowed so
                // destroy does not crash when registration never happened. Any other
                // IllegalArgumentException is rethrown.
                getActivity().unregisterReceiver(mNetWorkStatusReceiver);
            } catch (IllegalArgumentException e) {
                if (e.getMessage().contains("Receiver not registered")) {
                    // Ignore this exception. This is exactly what is desired
                } else {
                    // unexpected, re-throw
                    throw e;
                }
            }

        }

    }

    /**
     * 处理返回事件
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false by default, leaving the key event unconsumed; subclasses override it.
        return false;
    }

    private Toast mToast = null;

    /**
     * Reuses one Toast per fragment. The first call creates it with the given message and
     * duration; later calls only replace the text, so mTime is ignored after the first call.
     */
    public void showToast(String message, int mTime) {
        if (mToast == null) {
            mToast = Toast.makeText(getActivity(), message,
                    mTime);
        } else {
            mToast.setText(message);
        }
        mToast.show();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mToast != null) {
            // Cancels on detach so a pending toast is not left showing after the fragment leaves
            // its activity.
            mToast.cancel();
        }
    }

    public void refreshData() {
        //由子类重写
    }

    public void checkHasReachBottom() {

    }

    /**
     * Assumes every item has the same height as the first visible child. When scrolling down
     * (prevScrollY < scrollY) it splits scrollY into a position and a remainder; for example,
     * scrollY 250 with an item height of 100 gives position 2 and offset 50, applied as -50.
     * Otherwise it goes to position 0 with the whole scrollY as the offset.
     */
    public void setScrollY(int scrollY, int prevScrollY) {

        View view = getView();
        if (view == null) {
            return;
        }

        ObservableRecyclerView recyclerView = (ObservableRecyclerView) view.findViewById(R.id.base_recyeview);

        if (recyclerView == null) return;

        View firstVisibleChild = recyclerView.getChildAt(0);
        if (firstVisibleChild != null) {
            int itemHeight = 0;
            int firstVisiblePosition = 0;
            int offset = scrollY;
            if (prevScrollY < scrollY) {
                itemHeight = firstVisibleChild.getHeight();
                offset = scrollY % itemHeight;
                firstVisiblePosition = scrollY / itemHeight;
            }

            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (null != layoutManager) {
                // Only a LinearLayoutManager is scrolled; other layout managers leave the list
                // where it is.
                if (layoutManager instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(firstVisiblePosition, -offset);
                }
            }
        }
    }

    public void updateFlexibleSpace(int scrollY) {
        // getView() may be null here if the view is not created; subclasses receive that value as
        // it is.
        updateFlexibleSpace(scrollY, getView());
    }

    protected void updateFlexibleSpace(int scrollY, View view) {

    }
}
