/*
 * Shows a paged, pull-to-refresh list of PhotographChosen items and is the view that
 * PhotographChosenPresenterImpl reports back to. The presenter is built in onCreate. initView, run
 * from onViewCreated, wires the adapter and RefreshRecyclerView and then starts the first
 * pull-down refresh. Later refreshes come from the pull gesture, reconnection, refreshData and a
 * successful login. Presenter callbacks replace the adapter contents on refresh, append on load
 * more, and settle the header, the footer or an error placeholder. The adapter receives the
 * fragment twice, through the interfaces it implements, including SearchLabelView.Customize for
 * styling label views.
 */
package com.meizu.flyme.flymebbs.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.common.widget.PullRefreshLayout;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.adapter.PhotographChosenAdapter;
import com.meizu.flyme.flymebbs.bean.PhotographChosen;
import com.meizu.flyme.flymebbs.presenter.PhotographChosenPresenter;
import com.meizu.flyme.flymebbs.presenter.PhotographChosenPresenterImpl;
import com.meizu.flyme.flymebbs.receiver.NetworkStatusManager;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.view.IPhotographChosenView;
import com.meizu.flyme.flymebbs.widget.NetworkExceptionDialog;
import com.meizu.flyme.flymebbs.widget.NetworkSettingDialog;
import com.meizu.flyme.flymebbs.widget.RefreshRecyclerView;
import com.meizu.flyme.flymebbs.widget.SearchLabelView;

import java.util.List;

public class PhotographChosenFragment extends BaseFragment
        implements IPhotographChosenView, RefreshRecyclerView.OnLoadMoreListener, SearchLabelView.Customize {
    private static final String TAG = PhotographChosenFragment.class.getSimpleName();
    /**
     * Created in onCreate, before any view exists, so initView and every refresh path can call it;
     * onDestroy releases it.
     */
    PhotographChosenPresenter mPhotographChosenPresenter;
    PhotographChosenAdapter mPhotographChosenAdapter;
    PullRefreshLayout mPullRefreshLayout;
    RefreshRecyclerView mRecycleView;
    NetworkExceptionDialog mNetworkExceptionDialog;
    /**
     * Set from getActivity in onViewCreated, before initView builds the adapter;
     * customizeSearchLabelView reads resources through it, so labels can only be styled after that
     * point.
     */
    Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPhotographChosenPresenter = new PhotographChosenPresenterImpl(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContext = getActivity();
        initView(view);
    }

    @Override
    public void customizeSearchLabelView(TextView labelView) {
        labelView.setSingleLine();//不换行
        labelView.setBackground(ContextCompat.getDrawable(mContext,R.drawable.photograph_chosen_bg_color));
        labelView.setTextColor(mContext.getResources()
                .getColorStateList(R.color.photograph_chosen_font_color));
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX,mContext.getResources()
                .getDimensionPixelSize(R.dimen.search_label_font_size));
        labelView.setGravity(Gravity.CENTER);

        int textPaddingLR = mContext.getResources()
                .getDimensionPixelSize(R.dimen.photograph_chosen_label_view_font_left_right_padding);
        labelView.setPadding(textPaddingLR,0,textPaddingLR,0);

        // The margins are set on LinearLayout.LayoutParams, which assumes the label sits in a
        // LinearLayout; the right and bottom margins space neighbouring labels apart.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = mContext.getResources()
                .getDimensionPixelSize(R.dimen.photograph_chosen_label_view_margin_right);
        params.bottomMargin = mContext.getResources()
                .getDimensionPixelSize(R.dimen.photograph_chosen_label_view_margin_bottom);
        labelView.setLayoutParams(params);
    }

    @Override
    public void customizeHotTagView(TextView hotView) {

    }

    private void initView(View v) {
        // Order matters: the adapter and placeholder views must be registered before
        // notifyFirstRefresh shows the first-load state. The presenter request comes last so that
        // its callbacks find mRecycleView and the adapter already assigned.
        mRecycleView = (RefreshRecyclerView) v.findViewById(R.id.index_lv);
        mPullRefreshLayout = (PullRefreshLayout) v.findViewById(R.id.index_swipe_container);
        mPhotographChosenAdapter = new PhotographChosenAdapter(getActivity(),this,this);
        mRecycleView.setAdapter(mPhotographChosenAdapter);
        mRecycleView.setOnLoadMoreListener(this);
        // The empty, loading and no-network views come from BaseFragment and are the ones later
        // swapped in by changeUnexpectedView.
        mRecycleView.setHeader(mPullRefreshLayout, mEmptyView, mLoadingView,mNoNetView);
        mRecycleView.notifyFirstRefresh();
        mPhotographChosenPresenter.onPullDownRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root of fragment_index gets no layout params from a
        // container.
        return inflater.inflate(R.layout.fragment_index, null);
    }

    @Override
    public void setItemFavour(String albumId, int isLike) {
        // isNetworkAvailable(true) gates the request; when it fails the user gets the network
        // settings dialog and no favour call is sent.
        if (!NetworkStatusManager.getInstance().isNetworkAvailable(true)) {
            new NetworkSettingDialog(getActivity()).show();
        }
        else {
            mPhotographChosenPresenter.onFavour(albumId, isLike);
        }
    }

    @Override
    public void onPullUp2LoadMore() {
        // The adapter's display order is passed as the argument for the next-page request.
        mPhotographChosenPresenter.onPullUpLoadMore(mPhotographChosenAdapter.getDisplayOrder());
    }

    @Override
    public void onPullDown2Refresh() {
        // The statistics event is logged on every pull, even when the network check then stops the
        // refresh.
        Statistics.getInstance().onEvent("click_pgc_pulldownrefresh", TAG);
        if (!NetworkStatusManager.getInstance().isNetworkAvailable(true)) {
            new NetworkSettingDialog(getActivity()).show();
        }
        else {
            mPhotographChosenPresenter.onPullDownRefresh();
        }
    }

    @Override
    public void OnLoadMoreData(List<PhotographChosen> dataList) {
        mPhotographChosenAdapter.add(dataList);
    }

    @Override
    public void OnLoadRefreshData(List<PhotographChosen> dataList) {
        // Clearing before adding makes a refresh replace the list rather than extend it. Switching
        // back to mEmptyView keeps a no-network placeholder set by onLoadFail from staying after a
        // successful refresh.
        mPhotographChosenAdapter.clear();
        mPhotographChosenAdapter.add(dataList);
        mRecycleView.changeUnexpectedView(mEmptyView);
    }

    @Override
    public void onLoadSucceedButNoMore() {
        // These null checks cover callbacks that arrive before initView has assigned mRecycleView.
        if(mRecycleView != null)
            mRecycleView.onLoadNoMoreDone();
    }

    @Override
    public void hideListViewFooter() {
        if(mRecycleView != null)
            mRecycleView.onLoadMoreDone();
    }

    @Override
    public void hideListViewHeader() {
        if(mRecycleView != null)
            mRecycleView.onLoadRefreshDone();
    }

    @Override
    public void onLoadFail(int errorCode, String errorMessage) {
        // Returns early when the activity is gone or finishing, since the views and dialogs below
        // need a live activity.
        if(getActivity() == null || getActivity().isFinishing())return;

        // Codes -2 and -1 both end on mNoNetView and differ only in which BaseFragment switch
        // prepares it; any other code becomes text in the empty view.
        if (errorCode == -2) {
            //没有网络
            switchToNoNetView();
            mRecycleView.changeUnexpectedView(mNoNetView);
        }
        else if (errorCode == -1) {
            //网络异常
            switchToNetWorkExceptionView();
            mRecycleView.changeUnexpectedView(mNoNetView);
        }
        else {
            // A null or empty message falls back to non_response_code_msg. If the empty view is
            // still not visible after the switch, the same text is shown in a notice dialog so it
            // is not lost.
            if(TextUtils.isEmpty(errorMessage)){
                errorMessage = getString(R.string.non_response_code_msg);
            }
            mEmptyView.setText(errorMessage);
            mRecycleView.changeUnexpectedView(mEmptyView);
            if(mEmptyView.getVisibility() != View.VISIBLE){
                Utils.showNoticeDialog(getActivity(), errorMessage);
            }
        }
    }

    @Override
    public void showNetErrorDialog() {
        if (getActivity() == null || getActivity().isFinishing()) return;
        // The dialog is created lazily and then reused, so repeated failures show the same
        // instance.
        if (mNetworkExceptionDialog == null) {
            mNetworkExceptionDialog = new NetworkExceptionDialog(getActivity());
        }
        mNetworkExceptionDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPhotographChosenPresenter.onDestroy();
    }

    @Override
    public void netWorkConnected() {
        super.netWorkConnected();
        // Reconnection, refreshData and a successful login all repeat the first-load sequence:
        // show the loading state, then ask the presenter for a pull-down refresh.
        mRecycleView.notifyFirstRefresh();
        mPhotographChosenPresenter.onPullDownRefresh();
    }

    @Override
    public void refreshData() {
        super.refreshData();
        mRecycleView.notifyFirstRefresh();
        mPhotographChosenPresenter.onPullDownRefresh();
    }

    @Override
    public void refreshAfterLoginSuccessed() {
        mRecycleView.notifyFirstRefresh();
        mPhotographChosenPresenter.onPullDownRefresh();
    }

    @Override
    public void onFavourSuccessed(String aid) {
        // aid must be a decimal number string, or Long.parseLong throws NumberFormatException. The
        // adapter gets true here and false on cancel.
        mPhotographChosenAdapter.onFavourStateChange(Long.parseLong(aid), true);
    }

    @Override
    public void onFavourCancelSuccessed(String aid) {
        mPhotographChosenAdapter.onFavourStateChange(Long.parseLong(aid),false);
    }
}
