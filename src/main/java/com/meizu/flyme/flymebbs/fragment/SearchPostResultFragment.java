/*
 * Shows post search results for a keyword in a load-more list with pull-down disabled, and is the
 * view that SearchPresenterImpl reports to. The keyword is captured in onCreate from the search
 * field handed over by setmSearchToolbarVIew, and initView sends the first request. Each
 * OnLoadMorePost batch is appended and settles the list footer. It also shows a custom empty view
 * when nothing has been found and re-enables the toolbar search button. resetAndSearch starts over
 * with a new keyword, and tapping a result opens the post detail.
 */
package com.meizu.flyme.flymebbs.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.common.widget.PullRefreshLayout;
import com.meizu.common.widget.SearchEditText;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.adapter.SearchPostAdapter;
import com.meizu.flyme.flymebbs.bean.SearchPost;
import com.meizu.flyme.flymebbs.bean.SearchPostList;
import com.meizu.flyme.flymebbs.bean.SearchUserList;
import com.meizu.flyme.flymebbs.presenter.SearchPresenter;
import com.meizu.flyme.flymebbs.presenter.SearchPresenterImpl;
import com.meizu.flyme.flymebbs.utils.AsyncHandler;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.UIController;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.view.ISearchResultView;
import com.meizu.flyme.flymebbs.widget.NetworkSettingDialog;
import com.meizu.flyme.flymebbs.widget.RefreshRecyclerView;

import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

public class SearchPostResultFragment extends BaseFragment
        implements ISearchResultView, RefreshRecyclerView.OnLoadMoreListener ,MzRecyclerView.OnItemClickListener{

    SearchPresenter mSearchPresenter;
    SearchPostAdapter mSearchPostAdapter;
    RefreshRecyclerView mRecycleView;
    PullRefreshLayout mPullRefreshLayout;

    /**
     * These toolbar views should be set through setmSearchToolbarVIew before onCreate, because the
     * keyword is read then and the button is used without a null check in the load callbacks.
     */
    public TextView mSearchTextButton;
    public SearchEditText mSearchEditText;
    String mKeyword = "";

    public void setmSearchToolbarVIew(TextView mSearchTextButton, SearchEditText mSearchEditText) {
        this.mSearchTextButton = mSearchTextButton;
        this.mSearchEditText = mSearchEditText;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a search field the keyword keeps its initial value for the first request. The
        // presenter is built here so that initView, which runs later from onViewCreated, can send
        // that request.
        if(mSearchEditText != null) {
            mKeyword = mSearchEditText.getText().toString();
        }
        mSearchPresenter = new SearchPresenterImpl(getActivity(),null,this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    void initView(View view){
        mRecycleView = (RefreshRecyclerView) view.findViewById(R.id.base_recyeview);
        mRecycleView.setOnLoadMoreListener(this);
        mPullRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.base_pullrefreshlayout);
        mSearchPostAdapter = new SearchPostAdapter(getActivity());
        // Pull-down is turned off, which is why onPullDown2Refresh is empty; new results come only
        // from load more and resetAndSearch.
        mPullRefreshLayout.setEnablePull(false);
        mRecycleView.setAdapter(mSearchPostAdapter);
        mRecycleView.setUnexpectedView(mEmptyView, mLoadingView, mNoNetView);
        mRecycleView.setOnItemClickListener(this);
        mRecycleView.notifyFirstRefresh();
        mSearchPresenter.getMoreSearchPost(mKeyword);
        mSearchPostAdapter.setKeyword(mKeyword);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_recyeview_activity,null);
    }

    @Override
    public void resetAndSearch(String newKeyword) {
        mEmptyView.setText(R.string.null_string);
        mSearchPostAdapter.clear();
        mSearchPresenter.reset();
        mRecycleView.notifyFirstRefresh();
        mSearchPresenter.getMoreSearchPost(newKeyword);
        // The request above uses newKeyword directly. mKeyword is updated afterwards so that later
        // load-more pages and netWorkConnected use the new keyword.
        mKeyword = newKeyword;
        mSearchPostAdapter.setKeyword(mKeyword);
        mSearchPostAdapter.getFooterView().setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View view, int adapterPosition, long itemId) {
        // Positions where getItem returns null are ignored; otherwise the post's tid is turned
        // into a string for showPostDetail.
        SearchPost post = (SearchPost) mSearchPostAdapter.getItem(adapterPosition);
        if (post != null) {
            UIController.showPostDetail(getActivity(),post.getTid()+"");
        }
    }

    @Override
    public void OnLoadMoreUser(SearchUserList SearchUserList) {}

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSearchPresenter.onDestroy();
    }

    @Override
    public void OnLoadMorePost(SearchPostList SearchPostList) {
        // The first-load indicator is closed first. A null or empty batch ends paging with
        // onLoadNoMoreDone, and the custom empty view is shown if the adapter holds exactly one
        // item, the count treated as nothing found. A non-empty batch only finishes the footer.
        mRecycleView.onLoadRefreshDone();
        if (SearchPostList.mSearchPostList == null
                || SearchPostList.mSearchPostList.size() == 0){
            if(mSearchPostAdapter.getItemCount() == 1) {
                switchToSearchPostResultEmptyCustomView();
            }
            mRecycleView.onLoadNoMoreDone();
        } else {
            mRecycleView.onLoadMoreDone();
        }
        mSearchPostAdapter.addSearchPost(SearchPostList.mSearchPostList);

        // The search button is re-enabled 300 ms later on the UI handler.
        AsyncHandler.getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable needs mSearchTextButton to have been set, since it calls it without
                // a check.
                mSearchTextButton.setEnabled(true);
            }
        }, 300L);
    }

    public void switchToSearchPostResultEmptyCustomView(){
        mEmptyCustomView.setImageResource(R.drawable.my_post_empty_icon);
        mEmptyCustomView.setTitle(getString(R.string.search_post_empty));
        mRecycleView.changeUnexpectedView(mEmptyCustomView);
    }

    @Override
    public void onPullUp2LoadMore() {
        // The request is sent before the connectivity check, so the settings dialog appears
        // alongside the attempt rather than replacing it.
        mSearchPresenter.getMoreSearchPost(mKeyword);
        if(!NetWorkUtil.isNetworkConnected(getActivity())) {
            new NetworkSettingDialog(getActivity()).show();
        }
    }

    @Override
    public void onPullDown2Refresh() {

    }

    @Override
    public void onLoadFailed(int nErrCode, String info) {
        // On failure the search button is re-enabled at once rather than after a delay. Codes -2
        // and -1 both land on mNoNetView. Other codes show the message, or non_response_code_msg
        // when it is empty, in the empty view, with a notice dialog if that view is still not
        // visible.
        if(!getActivity().isFinishing()) {
            mRecycleView.onLoadRefreshDone();
            mSearchTextButton.setEnabled(true);
            if (nErrCode == -2) {
                //没有网络
                switchToNoNetView();
                mRecycleView.changeUnexpectedView(mNoNetView);
            }else if (nErrCode == -1) {
                //网络异常
                switchToNetWorkExceptionView();
                mRecycleView.changeUnexpectedView(mNoNetView);
            }
            else {
                if(TextUtils.isEmpty(info)){
                    info = getString(R.string.non_response_code_msg);
                }
                mEmptyView.setText(info);
                mRecycleView.changeUnexpectedView(mEmptyView);
                if(mEmptyView.getVisibility() != View.VISIBLE){
                    Utils.showNoticeDialog(getActivity(), info);
                }
            }
        }
    }

    @Override
    public void netWorkConnected() {
        super.netWorkConnected();
        // Reconnection repeats the search only when the adapter holds a single item, so results
        // already loaded are kept; refreshData always restarts the search.
        if(mSearchPostAdapter.getItemCount() == 1) {
            resetAndSearch(mKeyword);
        }
    }
    @Override
    public void refreshData() {
        super.refreshData();
        resetAndSearch(mKeyword);
    }

}
