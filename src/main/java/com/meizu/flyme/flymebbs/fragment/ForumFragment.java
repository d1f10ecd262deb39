/*
 * Shows the forum list in a RefreshListView backed by ForumListAdapter, with loading handled by
 * ForumPresenterImpl, which reports back through the IForumView callbacks. onCreate builds the
 * presenter. onViewCreated relies on the base class having found the status views, then builds the
 * adapter with a width that depends on split mode, registers for account changes and starts the
 * first load with notifyFirstRefresh followed by presenter.onResume. The same pair runs on retry
 * and on reconnect, while account changes and taps on the empty view reload with
 * onLoadForumData(true). onDetach destroys the presenter, releases the adapter and unregisters the
 * account receiver.
 */
package com.meizu.flyme.flymebbs.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.adapter.ForumListAdapter;
import com.meizu.flyme.flymebbs.bean.Author;
import com.meizu.flyme.flymebbs.bean.Forum.Forum;
import com.meizu.flyme.flymebbs.interfaces.onLoginListener;
import com.meizu.flyme.flymebbs.presenter.ForumPresenter;
import com.meizu.flyme.flymebbs.presenter.ForumPresenterImpl;
import com.meizu.flyme.flymebbs.utils.AccountUtil;
import com.meizu.flyme.flymebbs.utils.BitmapManager;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.utils.ViewUtils;
import com.meizu.flyme.flymebbs.view.IForumView;
import com.meizu.flyme.flymebbs.widget.RefreshListView;
import com.meizu.flyme.flymebbs.widget.TokenErrorDialog;

import java.util.List;

public class ForumFragment extends BaseFragment implements View.OnClickListener, IForumView {
    public static final String TAG = "ForumFragment";

    private RefreshListView mForumListView;
    private ForumListAdapter mForumListAdapter;
    private ForumPresenter mForumPresenter;
    private BitmapManager mBitmapManager;
    private int screenWidth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mForumPresenter = new ForumPresenterImpl(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_forum, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must run first, because the base class fills mEmptyView, mLoadingView and mNoNetView,
        // which initView uses.
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        mBitmapManager = getImageCache();
        mBitmapManager.setEnableStackLoad(true);
        // In split mode the adapter gets the split pane width instead of the full screen width.
        if (ViewUtils.isSplitMode(getActivity())) {
            screenWidth = ViewUtils.getSplitModelWidth(getActivity());
        } else {
            screenWidth = ViewUtils.getScreenWidth(getActivity());
        }
        mForumListAdapter = new ForumListAdapter(getActivity(), mBitmapManager, screenWidth);
        mForumListView.setAdapter(mForumListAdapter);
        // Paired with the unregister call in onDetach.
        AccountUtil.registerUserChanger(getActivity(), mUserInfoReceiver);

        mForumListView.notifyFirstRefresh();
        mForumPresenter.onResume();

    }

    protected void initView(View rootView) {
        mForumListView = (RefreshListView) rootView.findViewById(R.id.fragment_forum_listview);
        mForumListView.setUnexpectedView(mEmptyView, mLoadingView, mNoNetView);
        mForumListView.setFooterEnable(false);
        mForumListView.setFocusable(false);
        // Requires fragment_forum to contain listview_empty_layout_textview. A tap on it goes to
        // onClick, which forces a reload.
        mEmptyView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the empty view is routed to this listener, so no other ids are handled.
        if (v.getId() == R.id.listview_empty_layout_textview) {
            mForumPresenter.onLoadForumData(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mForumPresenter != null) {
            mForumPresenter.onDestroy();
        }
        // releaseRes sets the list view to null, after which hideLoadingView becomes a no-op.
        releaseRes();
        AccountUtil.unregisterUserChanger(getActivity(), mUserInfoReceiver);
    }


    public void releaseRes() {
        if (mForumListAdapter != null) {
            mForumListAdapter.releaseRes();
            mForumListAdapter = null;
        }
        mForumListView = null;
        mEmptyView = null;
    }

    private BroadcastReceiver mUserInfoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {
            // Ignores account broadcasts that arrive after the fragment is detached.
            if(isDetached()){
                return;
            }
            mForumPresenter.onLoadForumData(true);
        }
    };

    @Override
    public void setupForumList(List<Forum> forumList) {
        if (mForumListAdapter != null) {
            mForumListAdapter.addAll(forumList);
        }
        // After adding the items, passes the empty view to the list as its current status view in
        // place of the loading or no-network view.
        mForumListView.changeUnexpectedView(mEmptyView);
    }

    @Override
    public void onLoadForumListFail() {
        // Only a failure while offline switches to the no-network view; a failure while online
        // leaves the status view as it is.
        if (!NetWorkUtil.isNetworkConnected(getActivity())) {
            if (mEmptyView != null) {
                mForumListView.changeUnexpectedView(mNoNetView);
            }
        }
    }

    @Override
    public void hideLoadingView() {
        if (mForumListView != null) {
            mForumListView.onLoadRefreshDone();
        }
    }

    @Override
    public void showUserShouldLoginNotice() {
        // All three callbacks are empty, so this fragment takes no action on the dialog's outcome.
        TokenErrorDialog.show(getActivity(), new onLoginListener() {

            @Override
            public void onLoginSuccessed(Author author) {

            }

            @Override
            public void onLoginFailed(String errorMessage) {

            }

            @Override
            public void onGetCodeSuccessed() {

            }
        }, true);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


    @Override
    public void refreshData() {
        super.refreshData();
        // Repeats the initial load sequence; the base class calls it when the no-network view is
        // tapped while online.
        mForumListView.notifyFirstRefresh();
        mForumPresenter.onResume();
    }

    @Override
    public void netWorkConnected() {
        super.netWorkConnected();
        // Called by the base receiver on an offline-to-online change, and reloads the same way as
        // the first load.
        mForumListView.notifyFirstRefresh();
        mForumPresenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page timing that onResume starts under the same TAG.
        Statistics.getInstance().onPageEnd(TAG);

    }

    @Override
    public void onResume() {
        super.onResume();
        Statistics.getInstance().onPageStart(TAG);
    }

}
