/*
 * Shows user search results for a keyword in a load-more list with pull-down disabled, and is the
 * view that SearchPresenterImpl reports to. setmSearchToolbarVIew supplies two views: the search
 * field read for the keyword in onCreate, and the button passed to ViewUtils.enable after each
 * result or failure. initView sends the first user request. Each OnLoadMoreUser batch is appended
 * and settles the footer, with a custom empty view when nothing has been found. resetAndSearch
 * restarts the search for a new keyword, and tapping a user opens that user's information page.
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
import com.meizu.flyme.flymebbs.adapter.SearchUserAdapter;
import com.meizu.flyme.flymebbs.bean.SearchPostList;
import com.meizu.flyme.flymebbs.bean.SearchUser;
import com.meizu.flyme.flymebbs.bean.SearchUserList;
import com.meizu.flyme.flymebbs.presenter.SearchPresenter;
import com.meizu.flyme.flymebbs.presenter.SearchPresenterImpl;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.UIController;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.utils.ViewUtils;
import com.meizu.flyme.flymebbs.view.ISearchResultView;
import com.meizu.flyme.flymebbs.widget.NetworkSettingDialog;
import com.meizu.flyme.flymebbs.widget.RefreshRecyclerView;

import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

public class SearchUserResultFragment extends BaseFragment
        implements ISearchResultView, RefreshRecyclerView.OnLoadMoreListener ,MzRecyclerView.OnItemClickListener{

    SearchPresenter mSearchPresenter;
    SearchUserAdapter mSearchUserAdapter;
    RefreshRecyclerView mRecycleView;
    PullRefreshLayout mPullRefreshLayout;

    public TextView mSearchTextButton;
    public SearchEditText mSearchEditText;
    /**
     * This starts empty and is replaced in onCreate only when the search field was supplied
     * beforehand.
     */
    String mKeyword = "";

    public void setmSearchToolbarVIew(TextView mSearchTextButton, SearchEditText mSearchEditText) {
        this.mSearchTextButton = mSearchTextButton;
        this.mSearchEditText = mSearchEditText;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(mSearchEditText != null) {
            mKeyword = mSearchEditText.getText().toString();
        }
        mSearchPresenter = new SearchPresenterImpl(getActivity(), null, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view){
        mRecycleView = (RefreshRecyclerView) view.findViewById(R.id.base_recyeview);
        mRecycleView.setOnLoadMoreListener(this);
        mPullRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.base_pullrefreshlayout);
        mSearchUserAdapter = new SearchUserAdapter(getActivity());
        // Pull-down is disabled, which is why onPullDown2Refresh is empty.
        mPullRefreshLayout.setEnablePull(false);
        mRecycleView.setAdapter(mSearchUserAdapter);
        mRecycleView.setUnexpectedView(mEmptyView, mLoadingView, mNoNetView);
        //添加第一次加载的loading
        mRecycleView.notifyFirstRefresh();
        // The first request uses mKeyword as captured in onCreate.
        mSearchPresenter.getMoreSearchUser(mKeyword);
        mSearchUserAdapter.setKeyword(mKeyword);
        mRecycleView.setOnItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_recyeview_activity, null);
    }

    @Override
    public void resetAndSearch(String newKeyword) {
        mEmptyView.setText(R.string.null_string);
        mSearchUserAdapter.clear();
        mSearchPresenter.reset();
        mRecycleView.notifyFirstRefresh();
        mSearchPresenter.getMoreSearchUser(newKeyword);
        mKeyword = newKeyword;
        mSearchUserAdapter.setKeyword(mKeyword);
        mSearchUserAdapter.getFooterView().setVisibility(View.GONE);
    }

    @Override
    public void OnLoadMoreUser(SearchUserList SearchUserList) {
        // The first-load indicator is closed first. A null or empty batch then ends paging, and
        // swaps in the user-specific empty view when the adapter holds exactly one item; a
        // non-empty batch only finishes the footer.
        mRecycleView.onLoadRefreshDone();
        if(SearchUserList.mSearchUserList == null
                || SearchUserList.mSearchUserList.size() == 0) {
            if (mSearchUserAdapter.getItemCount() == 1) {
                switchToSearchUserResultEmptyCustomView();
            }
            mRecycleView.onLoadNoMoreDone();
        } else {
            mRecycleView.onLoadMoreDone();
        }
        mSearchUserAdapter.addSearchUser(SearchUserList.mSearchUserList);
        // The button and a 300 ms value go to ViewUtils.enable on both the success path and the
        // failure path.
        ViewUtils.enable(mSearchTextButton, 300L);
    }

    public void switchToSearchUserResultEmptyCustomView(){
        mEmptyCustomView.setImageResource(R.drawable.search_user_result_empty);
        mEmptyCustomView.setTitle(getString(R.string.search_user_empty));
        mRecycleView.changeUnexpectedView(mEmptyCustomView);
    }

    @Override
    public void OnLoadMorePost(SearchPostList SearchPostList) {

    }

    @Override
    public void onPullUp2LoadMore() {
        // The request is sent even without a connection; the settings dialog is shown in addition
        // to it.
        mSearchPresenter.getMoreSearchUser(mKeyword);
        if(!NetWorkUtil.isNetworkConnected(getActivity())) {
            new NetworkSettingDialog(getActivity()).show();
        }
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View view, int adapterPosition, long itemId) {
        // Rows where getItem returns null are ignored; otherwise the user's uid opens their
        // information page.
        SearchUser user = (SearchUser) mSearchUserAdapter.getItem(adapterPosition);
        if (user != null) {
            UIController.viewFriendInformation(getActivity(),user.getUid());
        }
    }

    @Override
    public void onPullDown2Refresh() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSearchPresenter.onDestroy();
    }

    @Override
    public void onLoadFailed(int nErrCode, String info) {
        // This call comes before the isFinishing check, so the button is handled even while the
        // activity is closing.
        ViewUtils.enable(mSearchTextButton, 300L);
        if(getActivity().isFinishing()) return ;
        mRecycleView.onLoadRefreshDone();
        // Codes -2 and -1 show mNoNetView after the matching BaseFragment switch. Other codes put
        // the message, or non_response_code_msg when it is empty, into the empty view, with a
        // notice dialog if that view is still hidden.
        if (nErrCode == -2) {
            //没有网络
            switchToNoNetView();
            mRecycleView.changeUnexpectedView(mNoNetView);
        }
        else if (nErrCode == -1) {
            //网络异常
            switchToNetWorkExceptionView();
            mRecycleView.changeUnexpectedView(mNoNetView);
        } else {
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

    @Override
    public void netWorkConnected() {
        super.netWorkConnected();
        // A single-item adapter is taken as no users loaded, so only then does reconnection
        // restart the search; refreshData restarts it every time.
        if(mSearchUserAdapter.getItemCount() == 1) {
            resetAndSearch(mKeyword);
        }
    }
    @Override
    public void refreshData() {
        super.refreshData();
        resetAndSearch(mKeyword);
    }

}
