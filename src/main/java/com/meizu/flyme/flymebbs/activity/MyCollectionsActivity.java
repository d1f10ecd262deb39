/*
 * Shows a list of collected posts with pull-to-refresh, paged loading and a multi-choice mode for
 * deleting several entries at once. The presenter fetches pages and answers through the view
 * callbacks: setCollections replaces the list, onLoadMoreData appends to it, and onLoadFail and
 * hideRecycleView handle errors and empty results. These callbacks fill the adapter and switch the
 * list between content, empty and no-network views. The adapter's last position is a footer, so
 * counts and loops use getItemCount() minus one. A delete goes through a bottom confirmation sheet
 * to the presenter, and its deleteCollections or deleteFail callback ends the action mode.
 */
package com.meizu.flyme.flymebbs.activity;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.MultiChoiceView;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.common.util.ResourceUtils;
import com.meizu.common.widget.PullRefreshLayout;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.adapter.MyCollectionsAdapter;
import com.meizu.flyme.flymebbs.bean.Collection;
import com.meizu.flyme.flymebbs.bean.Post;
import com.meizu.flyme.flymebbs.core.ApiClient;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.presenter.MyCollectionsPresenterImpl;
import com.meizu.flyme.flymebbs.presenter.MyCollectsPresenter;
import com.meizu.flyme.flymebbs.utils.DensityUtil;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.utils.UIController;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.utils.ViewUtils;
import com.meizu.flyme.flymebbs.utils.fresco.FrescoUtils;
import com.meizu.flyme.flymebbs.view.IMyCollectionsView;
import com.meizu.flyme.flymebbs.widget.NetworkSettingDialog;
import com.meizu.flyme.flymebbs.widget.RefreshRecyclerView;

import flyme.support.v7.widget.DefaultItemAnimator;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;
import flyme.support.v7.widget.TwoStateTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 */
public class MyCollectionsActivity extends BaseAppCompatActivity implements View.OnClickListener, IMyCollectionsView, RefreshRecyclerView.OnLoadMoreListener {
    private static final String TAG = "MyCollectionsActivity";
    private RefreshRecyclerView mMyCollectionsRecycleView;
    private MyCollectionsAdapter mMyCollectionsAdapter;
    /**
     * Holds the same list object last passed to setCollections, so removals and appends made here
     * also apply to that list; it stays null until a non-empty first page arrives.
     */
    private List<Collection> mTopicList;
    private PullRefreshLayout mSwipeRefreshLayout;
    private TextView mTopicDate;
    private RelativeLayout myCollectionsItem;
    private MultiChoiceView mMultiChoiceView;
    private ActionMode mActionMode;
    private List<Post> mDeleteList = new ArrayList<>();
    private MyCollectsPresenter mMyCollectsPresenter;
    private String mAccessToken;
    /**
     * Passed unchanged, together with mCount, to every refreshMyCollection call; neither value is
     * reassigned in this class.
     */
    private String mLastPosition = "-1";
    private String mCount;
    private TwoStateTextView mTwoStateTextView;
    /**
     * Set to true only by the select-all button and cleared by resetSelectedStatus; while true,
     * one is subtracted from the list's checked count before it is compared with the number of
     * collections.
     */
    private Boolean mHasSelected = false;
    /**
     * The delete menu item, looked up in onCreateActionMode; it is null before the first action
     * mode starts, and the selection callbacks enable it only while something is selected.
     */
    MenuItem mItem;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks the window to split the action bar when narrow, so the multi-choice menu can sit in
        // a bar at the bottom.
        getWindow().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
        FrescoUtils.checkFrescoInitialize();
        setContentView(R.layout.activity_my_collects_2);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(ResourceUtils.createBlurDrawable(
                getResources().getDrawable(R.drawable.flymebbs_top_view_bg), 0.5f, 0));
        actionBar.setTitle(getResources().getString(R.string.my_collection));
        actionBar.setDisplayHomeAsUpEnabled(true);
        initView();
        // The presenter is created after initView, and its first fetch happens in onResume, which
        // runs after onCreate returns.
        mMyCollectsPresenter = new MyCollectionsPresenterImpl(this, this);
    }


    private void initView() {
        // The row layout is inflated without a parent, only so that its date view can be held in
        // mTopicDate; onDestroyActionMode makes that view visible again.
        myCollectionsItem = (RelativeLayout) getLayoutInflater().inflate(R.layout.my_colloctions_recycle_list_item, null);
        mMyCollectionsRecycleView = (RefreshRecyclerView) findViewById(R.id.my_collections_list_recycle);
        mEmptyView.setText(getString(R.string.my_collection_empty_tip));
        mSwipeRefreshLayout = (PullRefreshLayout) findViewById(R.id.collections_swiperefreshlayout_recycle);
        mTopicDate = (TextView) myCollectionsItem.findViewById(R.id.topic_date_recycle);
        // The top offset is the action bar height plus the status bar height; on KitKat and later
        // it becomes the refresh layout's top margin, so the list starts below both bars.
        int actionBarHeight = getResources().getDimensionPixelSize(
                R.dimen.mz_action_bar_default_height) + getResources()
                .getDimensionPixelSize(R.dimen.status_bar_height);
        if (Utils.hasKitkat()) {
            ViewUtils.setMargins(mSwipeRefreshLayout, mMyCollectionsRecycleView.getPaddingLeft(), actionBarHeight, mMyCollectionsRecycleView.getPaddingRight(), mMyCollectionsRecycleView.getPaddingBottom());
        }
        mMyCollectionsRecycleView.setOnLoadMoreListener(this);
        mNoNetView.setPadding(mNoNetView.getPaddingLeft(), mNoNetView.getPaddingTop(),
                mNoNetView.getPaddingRight(), 0);
        // Hands the refresh, empty, loading, no-network and custom-empty views (the last four are
        // inherited fields) to the list, which then shows one of them through
        // changeUnexpectedView.
        mMyCollectionsRecycleView.setHeader(mSwipeRefreshLayout, mEmptyView, mLoadingView, mNoNetView, mEmptyCustomView);
        mMyCollectionsRecycleView.setItemAnimator(new DefaultItemAnimator());
        mMyCollectionsRecycleView.setOnItemClickListener(new MzRecyclerView.OnItemClickListener() {

            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                // Taps on the footer position, the last one, are ignored; any other row opens the
                // detail screen for the post id of that collection.
                if (mMyCollectionsAdapter != null && position != mMyCollectionsAdapter.getItemCount() - 1) {
                    Statistics.getInstance().onEvent("action_click_mycollectionsactivity_item", TAG);
                    Collection collection = mMyCollectionsAdapter.getItem(position);
                    if (collection != null) {
                        // 跳转到帖子详情界面
                        UIController.showPostDetail(MyCollectionsActivity.this, collection.getTid());
                    }
                }
            }
        });
        mMyCollectionsRecycleView.setOnItemLongClickListener(new MzRecyclerView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(RecyclerView parent, View view, int position, long id) {
                return false;
            }
        });
        mMyCollectionsRecycleView.setChoiceMode(4);
        mMyCollectionsRecycleView.setEnableDragSelection(true);
        mMyCollectionsRecycleView.setMultiChoiceModeListener(new MzRecyclerView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(final ActionMode mode, int position,
                                                  long id, boolean checked) {
                // Both counts exclude the footer. For example, with 5 collections the adapter
                // reports 6 items, so totalCount is 5; if select-all has set mHasSelected and the
                // list reports 6 checked, checkedCount becomes 5.
                int checkedCount = mMyCollectionsRecycleView.getCheckedItemCount();
                int totalCount = mMyCollectionsAdapter.getItemCount() - 1;
                if (mHasSelected) {
                    checkedCount -= 1;
                }
                String result = getResources().getString(R.string.mz_action_bar_multi_choice_title,
                        checkedCount);
                // With nothing selected, delete is disabled and the "none selected" title is
                // shown; otherwise the title is the formatted count.
                if (checkedCount == 0) {

                    mItem.setEnabled(false);
                    mMultiChoiceView.setTitle(getResources().getString(R.string.my_collection_selected_none));
                } else {
                    mItem.setEnabled(true);
                    mMultiChoiceView.setTitle(result);

                }
                // The two-state button receives the raw checked count, not the value reduced for
                // mHasSelected.
                final int checkedNum = mMyCollectionsRecycleView.getCheckedItemCount();
                mTwoStateTextView.setSelectedCount(checkedNum);
                // When every collection counts as checked, the select-all button changes its label
                // to the deselect text, so the next tap clears the selection.
                if (totalCount == checkedCount) {
                    ((TextView) mMultiChoiceView.getSelectAllView()).setText(getResources().getString(R.string.my_collection_checked_none));
                } else {
                    ((TextView) mMultiChoiceView.getSelectAllView()).setText(getResources().getString(R.string.my_collection_checked_all));
                }
            }

            @Override
            public boolean onCreateActionMode(final ActionMode actionMode, Menu menu) {
                // Kept so that finishActionMode and the delete sheet can close the mode later from
                // callbacks outside this listener.
                mActionMode = actionMode;
                mMultiChoiceView = new MultiChoiceView(MyCollectionsActivity.this);
                mTwoStateTextView = (TwoStateTextView) mMultiChoiceView
                        .getSelectAllView();
                // Button 0 of the multi-choice bar simply finishes the mode; onDestroyActionMode
                // then restores the list.
                mMultiChoiceView.setOnItemClickListener(0,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                actionMode.finish();
                            }
                        });
                // The total given here is the adapter count including the footer, while the other
                // comparisons in this listener use the count without it.
                mTwoStateTextView.setTotalCount(mMyCollectionsAdapter.getItemCount());
                mMultiChoiceView.setOnItemClickListener(1,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // Toggles the selection: if fewer than all collections are
                                // selected, it checks everything and sets mHasSelected; otherwise
                                // it unchecks everything and clears the flag. With 5 collections
                                // and 3 checked, 5 != 3, so everything gets checked.
                                int totalCount = mMyCollectionsAdapter.getItemCount() - 1;
                                int checkedCount = mMyCollectionsRecycleView.getCheckedItemCount();
                                int selectedCount = mHasSelected ? checkedCount - 1 : checkedCount;
                                if (totalCount != selectedCount) {
                                    mMyCollectionsRecycleView.checkedAll();
                                    mItem.setEnabled(true);
                                    mHasSelected = true;
                                    if (view instanceof TextView) {
                                        ((TextView) view).setText(getResources().getString(R.string.my_collection_checked_none));
                                    }
                                } else {
                                    mMyCollectionsRecycleView.unCheckedAll();
                                    resetSelectedStatus();
                                    mItem.setEnabled(false);
                                    if (view instanceof TextView) {
                                        ((TextView) view).setText(getResources().getString(R.string.my_collection_checked_all));
                                    }
                                    // After a full deselect, the count passed to the title format
                                    // is zero, although the title check below uses the list's own
                                    // checked count.
                                    totalCount = 0;
                                }
                                String result = getResources()
                                        .getString(
                                                R.string.mz_action_bar_multi_choice_title,
                                                totalCount);
                                if (mMyCollectionsRecycleView.getCheckedItemCount() == 0) {
                                    mMultiChoiceView.setTitle(getResources().getString(R.string.my_collection_selected_none));
                                } else {
                                    mMultiChoiceView.setTitle(result);
                                }
                                mTwoStateTextView.setSelectedCount(mMyCollectionsRecycleView.getCheckedItemCount());

                            }

                        });
                actionMode.setCustomView(mMultiChoiceView);
                getMenuInflater().inflate(R.menu.menu_recycler_multi, menu);
                // mItem is assigned here, so the selection callbacks can enable or disable delete
                // only after this menu exists.
                mItem = menu.findItem(R.id.action_settings_delete);
                // While choosing items, pull-to-refresh and the load-more footer are disabled and
                // checkboxes are shown; on KitKat and later, bottom padding keeps the last rows
                // clear of the split action bar.
                mSwipeRefreshLayout.setEnabled(false);
                mMyCollectionsAdapter.enableCheckBox(true);
                mMyCollectionsAdapter.getFooterView().setEnabled(false);
                if (Utils.hasKitkat()) {
                    mMyCollectionsRecycleView.setPadding(mMyCollectionsRecycleView.getPaddingLeft(), mMyCollectionsRecycleView.getPaddingTop(), mMyCollectionsRecycleView.getPaddingRight(), getResources().getDimensionPixelOffset(R.dimen.collection_list_bottom_padding));
                }
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_settings_delete:
                        mActionMode = mode;
                        List<Collection> deleteList = new ArrayList<Collection>();
                        List<String> idList = new ArrayList<String>();
                        // Walks only the real collection positions, skipping the footer, and
                        // gathers each checked Collection and its post id into two lists of
                        // matching order.
                        for (int i = 0; i < mMyCollectionsAdapter.getItemCount() - 1; i++) {
                            if (mMyCollectionsRecycleView.isItemChecked(i)) {
                                deleteList
                                        .add(mMyCollectionsAdapter.getItem(i));
                                idList.add(mMyCollectionsAdapter.getItem(i)
                                        .getTid());
                            }
                        }
                        // The confirmation sheet is shown only when at least one collection exists
                        // and is checked; otherwise a notice asks the user to select something
                        // first.
                        if (mMyCollectionsAdapter.getItemCount() > 1 && deleteList.size() > 0) {
                            showPopWindow(deleteList.size(), idList, deleteList);
                        } else {
                            showNeedSelectDeleteItemDialog();
                        }
                        break;
                }
                // Returns false for every item, including delete, so the mode stays open until the
                // delete result or the sheet closes it.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Reverses what onCreateActionMode set up: refresh and footer enabled again,
                // checkboxes hidden, select-all flag cleared and the bottom padding set back to
                // zero.
                mSwipeRefreshLayout.setEnabled(true);
                mTopicDate.setVisibility(View.VISIBLE);
                mMyCollectionsAdapter.enableCheckBox(false);
                resetSelectedStatus();
                mMyCollectionsAdapter.getFooterView().setEnabled(true);
                mMyCollectionsRecycleView.setPadding(mMyCollectionsRecycleView.getPaddingLeft(), mMyCollectionsRecycleView.getPaddingTop(), mMyCollectionsRecycleView.getPaddingRight(), 0);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The Up arrow behaves like Back; other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void setCollections(List<Collection> collectionList) {
        if (collectionList != null && !collectionList.isEmpty()) {
            if (mMyCollectionsAdapter == null) {
                mMyCollectionsAdapter = new MyCollectionsAdapter(MyCollectionsActivity.this);
                mMyCollectionsRecycleView.setAdapter(mMyCollectionsAdapter);
                mMyCollectionsAdapter.addCollections(collectionList);
            } else {
                mMyCollectionsAdapter.clear();
                mMyCollectionsAdapter.addCollections(collectionList);
            }
            if (mMyCollectionsRecycleView != null) {
                mMyCollectionsRecycleView.onLoadMoreDone();
            }
            mTopicList = collectionList;
        }
        // Runs for empty input as well, so the list is always told to use mEmptyView as its
        // fallback view.
        mMyCollectionsRecycleView.changeUnexpectedView(mEmptyView);
    }

    @Override
    public void deleteCollections(List<Collection> deleteCollections) {
        // Selection is cleared and the mode finished before rows are removed, so the checked
        // positions never point at rows that no longer exist.
        mMyCollectionsRecycleView.unCheckedAll();
        finishActionMode();
        mMyCollectionsAdapter.deleteCollections(deleteCollections);
        if (null != mTopicList) {
            mTopicList.removeAll(deleteCollections);
        }
        // A count of one or less means only the footer is left, so pulling is switched off.
        if (mMyCollectionsAdapter.getItemCount() <= 1) {
            mSwipeRefreshLayout.setEnablePull(false);
        }
        mMyCollectionsAdapter.getFooterView().setVisibility(View.GONE);
        // After a successful delete, the list is put back into first-load state and the first page
        // is fetched again.
        mMyCollectionsRecycleView.notifyFirstRefresh();
        mMyCollectsPresenter.refreshMyCollection(mLastPosition, mCount, true);
    }

    @Override
    public void onLoadSucceedButNoMore() {
        if (mMyCollectionsRecycleView != null) {
            mMyCollectionsRecycleView.onLoadNoMoreDone();
        }
    }

    @Override
    public void showEmpty() {
    }

    @Override
    public int getListViewDataSize() {
        return 0;
    }

    @Override
    public void onLoadFail() {
        // Load-more is ended first. When the device is offline, the no-network view is shown; when
        // it is online, the inherited network-exception switch runs and then the same view is
        // shown.
        mMyCollectionsRecycleView.onLoadNoMoreDone();
        if (!MyCollectionsActivity.this.isFinishing()) {
            if (!NetWorkUtil.isNetworkConnected(this)) {
                mMyCollectionsRecycleView.changeUnexpectedView(mNoNetView);
            }
        }
        if (!MyCollectionsActivity.this.isFinishing()) {
            if (NetWorkUtil.isNetworkConnected(this)) {
                switchToNetWorkExceptionView();
                mMyCollectionsRecycleView.changeUnexpectedView(mNoNetView);
            }
        }
    }

    @Override
    public void refreshData() {
        super.refreshData();
        mMyCollectionsRecycleView.notifyFirstRefresh();
        mMyCollectsPresenter.refreshMyCollection(mLastPosition, mCount, true);
    }

    @Override
    public void onRefreshData(List<Post> list) {
    }

    @Override
    public void onLoadMoreData(List<Collection> collectionList) {
        if (mMyCollectionsAdapter == null) {
            mMyCollectionsAdapter = new MyCollectionsAdapter(MyCollectionsActivity.this);
            mMyCollectionsRecycleView.setAdapter(mMyCollectionsAdapter);
        }
        mMyCollectionsAdapter.addCollections(collectionList);
        if (mMyCollectionsRecycleView != null) {
            mMyCollectionsRecycleView.onLoadMoreDone();
        }
        if (mTopicList != null) {
            mTopicList.addAll(collectionList);
        }
        mMyCollectionsRecycleView.changeUnexpectedView(mEmptyView);
    }


    @Override
    protected void onResume() {
        super.onResume();
        Statistics.getInstance().onPageStart(TAG);
        // Loads only while no adapter exists, so coming back from a post detail keeps the current
        // list and scroll position.
        if (mMyCollectionsAdapter == null) {
            mMyCollectionsRecycleView.notifyFirstRefresh();
            mMyCollectsPresenter.refreshMyCollection(mLastPosition, mCount, true);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        Statistics.getInstance().onPageEnd(TAG);
    }

    @Override
    public void hideListViewHeader() {
        // Ends only the pull-down refresh indicator.
        if (mMyCollectionsRecycleView != null) {
            mMyCollectionsRecycleView.onLoadRefreshDone();
        }
    }

    @Override
    public void hideListViewFooter() {

        // Ends the load-more state only when the adapter and its footer exist.
        if (mMyCollectionsAdapter != null && mMyCollectionsRecycleView != null
                && mMyCollectionsAdapter.getFooterView() != null) {
            mMyCollectionsRecycleView.onLoadMoreDone();

        }
    }

    @Override
    public void onLoadNoMoreData() {

    }

    @Override
    public void hideRecycleView() {
        // When no adapter exists, a new one is created, attached to the list and cleared.
        if (mMyCollectionsAdapter == null) {
            mMyCollectionsAdapter = new MyCollectionsAdapter(MyCollectionsActivity.this);
            mMyCollectionsRecycleView.setAdapter(mMyCollectionsAdapter);
            mMyCollectionsAdapter.clear();
        } else {
            mMyCollectionsAdapter.clear();
        }
        // With a connection, an empty result shows the custom empty view; without one, it shows
        // the no-network view.
        if (NetWorkUtil.isNetworkConnected(this)) {
            switchToMyCollectionsEmptyCustomView();
        } else {
            mMyCollectionsRecycleView.changeUnexpectedView(mNoNetView);
        }
    }

    public void switchToMyCollectionsEmptyCustomView() {
        // Sets a 73 dp top offset, an icon and a title on the custom empty view, then makes it the
        // list's visible fallback.
        mEmptyCustomView.setPadding(0, DensityUtil.dip2px(this, 73), 0, 0);
        mEmptyCustomView.setImageResource(R.drawable.my_collections_empty_icon);
        mEmptyCustomView.setTitle(getString(R.string.my_collections_empty));
        mMyCollectionsRecycleView.changeUnexpectedView(mEmptyCustomView);
    }

    @Override
    public void onPullUp2LoadMore() {
        if (mMyCollectionsAdapter != null && mMyCollectionsAdapter.getItemCount() > 1) {
            Collection lastPostItem = mMyCollectionsAdapter.getItem(mMyCollectionsAdapter.getItemCount() - 2);
            mMyCollectsPresenter.onLoadMore(lastPostItem.getId());
        }
    }

    @Override
    public void onPullDown2Refresh() {
        mMyCollectsPresenter.refreshMyCollection(mLastPosition, mCount, false);
        if (mMyCollectionsRecycleView != null) {
            mMyCollectionsRecycleView.unCheckedAll();
        }
        if (mMultiChoiceView != null) {
            mMultiChoiceView.setTitle(getResources().getString(R.string.my_collection_selected_none));
            ((TextView) mMultiChoiceView.getSelectAllView()).setText(getResources().getString(R.string.my_collection_checked_all));
        }
        resetSelectedStatus();
        // Offline pulls open the network settings dialog in addition to the request.
        if (!NetWorkUtil.isNetworkConnected(MyCollectionsActivity.this)) {
            showSettingDialog();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the empty-layout text view starts a reload; other clicks do nothing.
            case R.id.listview_empty_layout_textview:
                mMyCollectsPresenter.refreshMyCollection(mLastPosition, mCount, false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the presenter release its work when the screen is destroyed.
        mMyCollectsPresenter.onDestory();
    }


    /**
     * Created on first use and reused, so repeated offline actions reuse one dialog instance.
     */
    NetworkSettingDialog mSettingDialog;
    /**
     * The builder is kept and reused; each showPopWindow call sets new items and listener on it
     * before showing.
     */
    AlertDialog.Builder mDeleteDialog;

    private void showSettingDialog() {
        if (null == mSettingDialog) {
            mSettingDialog = new NetworkSettingDialog(this);
        }
        mSettingDialog.show();
    }

    private void showNeedSelectDeleteItemDialog() {
        Utils.showNoticeDialog(this, getResources().getString(R.string.needselete_delete_item));
    }

    @Override
    public void showEmptyView(String string) {
        // Shows the given message in the empty view, but only when both views exist.
        if (mMyCollectionsRecycleView != null && mEmptyView != null) {
            mEmptyView.setText(string);
            mMyCollectionsRecycleView.changeUnexpectedView(mEmptyView);
        }
    }

    @Override
    public void netWorkConnected() {
        super.netWorkConnected();
        mMyCollectionsRecycleView.notifyFirstRefresh();
        if (mMyCollectsPresenter != null) {
            if (mMyCollectionsAdapter != null) {
                if (mMyCollectionsAdapter.getItemCount() <= 1) {
                    mMyCollectsPresenter.refreshMyCollection(mLastPosition, mCount, true);
                }
            } else {
                mMyCollectsPresenter.refreshMyCollection(mLastPosition, mCount, true);
            }
        }
    }

    @Override
    public void deleteFail(int errorCode) {
        if (errorCode == -1) {
            Utils.showNoticeDialog(this, getResources().getString(R.string.collected_delete_fail));
            resetSelectedStatus();
            finishActionMode();
        } else if (errorCode == -2) {
            resetSelectedStatus();
            finishActionMode();
        } else if (errorCode == ApiClient.ErrCode.DELETE_POST_LIMIT) {
            Utils.showNoticeDialog(this, ApiClient.ErrorMsg.getMsg(errorCode));
            resetSelectedStatus();
            finishActionMode();
        } else {
            Utils.showNoticeDialog(this, getResources().getString(R.string.delete_collection_fail_network_error));
            resetSelectedStatus();
            finishActionMode();
        }
    }

    /**
     * Clearing the flag makes later checked counts be used without the one-item reduction.
     */
    void resetSelectedStatus() {
        mHasSelected = false;
    }

    @Override
    public void exitActivity() {
        finish();
    }

    /**
     * Builds a two-entry bottom sheet: entry 0 shows the formatted delete text with the count,
     * entry 1 is cancel. idList and deleteList go unchanged to the presenter.
     */
    private void showPopWindow(final int count, final List idList, final List deleteList) {
        ColorStateList[] textList = new ColorStateList[2];
        textList[0] = getResources().getColorStateList(R.color.collection_delete_item);
        textList[1] = getResources().getColorStateList(R.color.collection_cancel_item);
        CharSequence[] items = new CharSequence[2];
        items[0] = String.format(getString(R.string.collection_delete_mult_item), count);
        items[1] = getResources().getString(R.string.collection_cancel_item);
        if (mDeleteDialog == null) {
            mDeleteDialog = new AlertDialog.Builder(MyCollectionsActivity.this, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert_ShowAtBottom);
        }
        mDeleteDialog.setIconAttribute(android.R.attr.alertDialogIcon)
                .setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only entry 0 acts. Online, it sends the access token, ids and
                        // collections to the presenter, whose callback later finishes the mode.
                        // Offline, it finishes the mode at once and opens the network settings
                        // dialog. Entry 1 does nothing further.
                        switch (which) {
                            case 0:
                                if (NetWorkUtil.isNetworkConnected(MyCollectionsActivity.this)) {
                                    mMyCollectsPresenter
                                            .deleteMyCollection(
                                                    AppConfig.getAccessToken(MyCollectionsActivity.this),
                                                    idList, deleteList);
                                } else {
                                    if (mActionMode != null) {
                                        mActionMode.finish();
                                    }
                                    showSettingDialog();
                                }
                                break;
                        }
                    }
                }
        ).show();
    }

    /**
     * Safe to call before any action mode has started, because it does nothing while mActionMode
     * is null.
     */
    void finishActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }
}
