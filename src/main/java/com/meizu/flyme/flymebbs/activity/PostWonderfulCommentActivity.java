/*
 * Shows the highlighted comments of one post in a pull-to-refresh list, and lets the user reply to
 * a comment or copy it, praise or dispraise it, and download its attachments. The activity is the
 * view for a presenter. It asks the presenter to refresh, page, praise, dispraise, post or
 * download, and the presenter calls back methods such as refreshListView, addListView,
 * onLoadNoMoreData and OnCommentSucceed to fill the adapter, settle the list's header and footer,
 * and show dialogs. The bottom compose bar becomes visible only when the user picks reply. A
 * shared reply state (isFirstComment, mReplyItem, mReplyAuthorId, mReplyContent) decides whether
 * send posts a plain comment or a quoted reply. Keyboard visibility is tracked by an input method
 * proxy that is registered in onResume and removed in onPause, and keyboard and emoji panel
 * changes are deferred through posted runnables.
 */
package com.meizu.flyme.flymebbs.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meizu.common.widget.PullRefreshLayout;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.adapter.PostWonderfulCommentAdapter;
import com.meizu.flyme.flymebbs.bean.Comment;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.interfaces.BaseCommentItemClickListener;
import com.meizu.flyme.flymebbs.presenter.PostWonderfulCommentPresenter;
import com.meizu.flyme.flymebbs.presenter.PostWonderfulCommentPresenterImpl;
import com.meizu.flyme.flymebbs.utils.AsyncCommentManager;
import com.meizu.flyme.flymebbs.utils.AsyncHandler;
import com.meizu.flyme.flymebbs.utils.BitmapManager;
import com.meizu.flyme.flymebbs.utils.DensityUtil;
import com.meizu.flyme.flymebbs.utils.DownloadUtil;
import com.meizu.flyme.flymebbs.utils.InputMethodManagerProxy;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.utils.UIController;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.utils.ViewUtils;
import com.meizu.flyme.flymebbs.view.IPostWonderfulCommentView;
import com.meizu.flyme.flymebbs.widget.CustomLoadingDialog;
import com.meizu.flyme.flymebbs.widget.EmojiEditText;
import com.meizu.flyme.flymebbs.widget.EmojiViewPager;
import com.meizu.flyme.flymebbs.widget.LinePageIndicator;
import com.meizu.flyme.flymebbs.widget.NetworkExceptionDialog;
import com.meizu.flyme.flymebbs.widget.NetworkSettingDialog;
import com.meizu.flyme.flymebbs.widget.RefreshRecyclerView;

import flyme.support.v7.widget.LinearLayoutManager;

import java.util.List;

/**
 * The activity that display all comments related to one specific post and
 * publish comments, reply comments.
 *
 */
public class PostWonderfulCommentActivity extends BaseActionBarActivity implements View.OnClickListener,
        View.OnFocusChangeListener, View.OnTouchListener, BaseCommentItemClickListener,
        IPostWonderfulCommentView, RefreshRecyclerView.OnLoadMoreListener {

    private static final String TAG = "PostWonderfulCommentActivity";
    private PullRefreshLayout mPullRefreshLayout;
    private RefreshRecyclerView mRecyclerView;
    private BitmapManager mBitmapManager;
    private NetworkExceptionDialog mNetworkExceptionDialog;
    private NetworkSettingDialog mNetworkSettingDialog;

    private PostWonderfulCommentPresenter mPostWonderfulCommentPresenter;
    private PostWonderfulCommentAdapter mAdapter;
    private Handler mHandler;
    private String mTid;
    private Dialog mPublishLoadingDialog;
    /**
     * Number of the last page loaded. A refresh sets it to 1 and each appended page adds 1, so
     * load-more asks for mCurrentPage + 1; after a refresh and one append it is 2 and page 3 is
     * requested next.
     */
    private int mCurrentPage = 0;
    /**
     * Read from the launching intent; when true, a successful comment also sends a broadcast.
     */
    private boolean isFromHomePageRecommendPost;

    //for reply dialog
    private Dialog mCommentUtilDialog;
    /**
     * Comment last tapped in the list; its pid becomes the quote id when send is pressed in reply
     * mode.
     */
    private Comment mReplyItem;

    //for reply interaction
    private String mReplyAuthorId = null;
    private String mReplyContent = "";
    /**
     * True means send posts a top-level comment with no quote; the reply option sets it false and
     * resetCommentContent sets it back to true.
     */
    private boolean isFirstComment = true;

    //commit comment
    private ImageButton mSendBtn;
    private EmojiEditText mCommentContentView;

    private View mInputEditLayout;
    private EmojiViewPager mEmojiViewPager;
    private LinearLayout mEmojiLinearLayout;
    /**
     * Set when the emoji button hides the keyboard, so the following keyboard-hidden callback
     * leaves the emoji panel alone; the callback clears it each time.
     */
    private boolean mEmojiClickHideFlag = false;
    private InputMethodManager imm;
    /**
     * Last keyboard visibility reported by the proxy; the emoji button reads it to decide between
     * showing the panel and hiding the keyboard.
     */
    private boolean mIsInputShow = false;
    private View mCommentLayout;

    /**
     * Reacts to keyboard visibility changes. On hide, the emoji panel is hidden and then made gone
     * after 200 ms, unless the emoji button caused the hide. On show, the panel is hidden and 200
     * ms later the emoji pager is aligned to the reported soft input height.
     */
    private InputMethodManagerProxy mInputMethodManagerProxy = new InputMethodManagerProxy() {

        @Override
        public void onInputShownChanged(boolean shown) {
            if (!shown) {
                if (!mEmojiClickHideFlag) {
                    ViewUtils.hide(mEmojiLinearLayout, 0);
                    ViewUtils.gone(mEmojiLinearLayout, 200);
                }
            }

            if (shown) {
                ViewUtils.hide(mEmojiLinearLayout, 0);
                AsyncHandler.getUiHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mEmojiViewPager.alignInputMehtod(getSoftInputHeight());
                    }
                }, 200);
            }
            // The emoji-button flag applies to one callback only, so it is cleared whatever the
            // new state is.
            mEmojiClickHideFlag = false;
            mIsInputShow = shown;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_wonderful_comment);

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setTitle(R.string.topic_detail_wonderful_comment);
        }

        // The activity is passed twice, as the context and as the view the presenter reports back
        // to.
        mPostWonderfulCommentPresenter = new PostWonderfulCommentPresenterImpl(this, this);
        mHandler = new Handler();
        mBitmapManager = new BitmapManager(this);
        mBitmapManager.setEnableStackLoad(true);

        // Must run before the adapter is attached, because mRecyclerView is only looked up inside
        // initViews.
        initViews();
        mAdapter = new PostWonderfulCommentAdapter(this, mBitmapManager);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        // Post id from the "post_id" extra. If it is missing or empty, refreshView, paging,
        // pull-down and the empty-view retry all do nothing.
        mTid = getIntent().getStringExtra("post_id");
        isFromHomePageRecommendPost = getIntent().getBooleanExtra("isFromHomePageRecommendPost", false);
        refreshView();
    }

    /**
     *
     * 初始化视图
     */
    protected void initViews() {
        mCommentLayout = findViewById(R.id.post_comment_layout);
        mInputEditLayout = findViewById(R.id.edit_comment_editText_parent_layout);
        mCommentContentView = (EmojiEditText) findViewById(R.id.edit_comment_editText);
        mRecyclerView = (RefreshRecyclerView) findViewById(R.id.topic_reply_list);
        mPullRefreshLayout = (PullRefreshLayout) findViewById(R.id.base_pullrefreshlayout);
        mSendBtn = (ImageButton) findViewById(R.id.commit_send);

        mEmojiLinearLayout = (LinearLayout) findViewById(R.id.emoji_linearLayout);
        LinePageIndicator indicator = (LinePageIndicator) findViewById(R.id.emoji_indicator);
        mEmojiViewPager = (EmojiViewPager) findViewById(R.id.emoji_viewPager);

        // Caps the comment text at 500 characters.
        mCommentContentView.setTextMaxSize(500);
        // Attaching pictures is turned off on this screen, so only text and emoji can be posted.
        findViewById(R.id.commit_add_picture).setVisibility(View.GONE);
        findViewById(R.id.post_comment_image_select_gridview).setVisibility(View.GONE);
        // The 12dp left margin set here is applied again by resetCommentContent after each send.
        ViewUtils.setMargins(mInputEditLayout, DensityUtil.dip2px(this, 12), 0, 0, 0);

        mEmojiViewPager.init(getSupportFragmentManager(), mCommentContentView);
        indicator.setSelectedColor(R.color.black_60);
        indicator.setViewPager(mEmojiViewPager);

        mSendBtn.setOnClickListener(this);
        // Tapping the empty view is handled in onClick. mEmptyView, mLoadingView and mNoNetView
        // are not declared in this class, so they come from the superclass.
        mEmptyView.setOnClickListener(this);
        mEmptyView.setText(getString(R.string.server_error_notice));
        // Gives the list the refresh layout and the state views that changeUnexpectedView later
        // switches between.
        mRecyclerView.setHeader(mPullRefreshLayout, mEmptyView, mLoadingView, mNoNetView);
        mRecyclerView.setOnLoadMoreListener(this);
        // Any touch on the list hides the keyboard and the emoji panel; see onTouch.
        mRecyclerView.setOnTouchListener(this);
        mCommentContentView.setOnClickListener(this);
        mCommentContentView.setOnFocusChangeListener(this);
        findViewById(R.id.commit_add_emotion).setOnClickListener(this);

        //创建评论的shortCut dialog
        mCommentUtilDialog = new Dialog(this, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert_Flymebbs);
        // The compose bar stays hidden until the user picks reply in the comment options.
        mCommentLayout.setVisibility(View.GONE);

        mCommentContentView.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            // The send icon switches to its highlighted image only when the trimmed text is longer
            // than 4 characters, which matches the 5-character minimum in onClick: "abcd" keeps
            // the plain icon and "abcde" switches it.
            public void afterTextChanged(Editable s) {
                String user = s.toString().trim();
                if (user.length() > 4) {
                    mSendBtn.setImageResource(R.drawable.flymebbs_postdetail_send_pre);
                } else {
                    mSendBtn.setImageResource(R.drawable.flymebbs_postdetail_send);
                }
            }
        });
    }

    /**
     * Called from each onResume. It fetches the input method manager once and registers the proxy
     * listener, which onPause removes again.
     */
    private void initInputMethod() {
        if (imm == null) {
            imm = (InputMethodManager) mCommentContentView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        mInputMethodManagerProxy.setInputMethodManager(imm);
        mInputMethodManagerProxy.addInputShownChangeListener();
    }

    /**
     * display one post's all comment;
     */
    protected void refreshView() {
        // With no post id nothing is requested, and the list keeps its initial state.
        if (!TextUtils.isEmpty(mTid)) {
            mRecyclerView.notifyFirstRefresh();
            mPostWonderfulCommentPresenter.refreshComment(mTid);
        }
    }

    /**
     * display the options for comment
     */
    public void showCommentPopWindow(final Comment data, final int listPosition) {
        ColorStateList menuTextColor = this.getResources().getColorStateList(R.color.post_comment_pop_item);
        new AlertDialog.Builder(this, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert_Flymebbs)
                .setItems(R.array.postdetail_comment_dialog,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index into R.array.postdetail_comment_dialog: 0
                                // replies, 1 copies, and any other index just dismisses.
                                if (which == 0) {
                                    // 回复评论
                                    if (data == null) {
                                        return;
                                    }
                                    mCommentLayout.setVisibility(View.VISIBLE);
                                    // Replying again to the same author restores the saved draft
                                    // with the cursor at its end. Replying to a different author
                                    // clears the box and the draft.
                                    if (!TextUtils.isEmpty(mReplyAuthorId) && mReplyAuthorId.equals(data.authorid)) {
                                        if (!TextUtils.isEmpty(mReplyContent)) {
                                            mCommentContentView.setText(mReplyContent);
                                            mCommentContentView.setSelection(mReplyContent.length());
                                        }
                                    } else {
                                        mCommentContentView.setText("");
                                        mReplyContent = null;
                                    }
                                    mReplyAuthorId = data.authorid;
                                    String nameExcerpt = data.author != null ? data.author : "";
                                    // Long names are cut for the hint: a 12-character name becomes
                                    // its first 10 characters followed by "..".
                                    if (nameExcerpt.length() > 10) {
                                        nameExcerpt = nameExcerpt.substring(0, 10) + "..";
                                    }
                                    mCommentContentView.setHint(getString(R.string.flymebbs_reply) + "：" + nameExcerpt);
                                    mCommentUtilDialog.dismiss();
                                    // The keyboard is requested 300 ms later, after the compose
                                    // bar has been made visible.
                                    showInputMethod(300);
                                    // Scrolls the chosen comment to the top of the list so it
                                    // stays in view above the keyboard. The cast relies on the
                                    // list using this LinearLayoutManager.
                                    LinearLayoutManager manager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                                    manager.scrollToPositionWithOffset(listPosition, 0);
                                    // The list footer is hidden while the user is replying.
                                    mAdapter.getFooterView().setVisibility(View.GONE);
                                    isFirstComment = false;
                                } else if (which == 1) {
                                    //复制评论
                                    if (data == null) {
                                        return;
                                    }
                                    // Joins the comment's content segments into plain text before
                                    // copying.
                                    String content = Utils.getSegmentText(data.contentSegments);
                                    // copy
                                    if (Utils.hasHoneycomb()) {
                                        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                        android.content.ClipData clipData = ClipData.newPlainText(null, content);
                                        clip.setPrimaryClip(clipData);
                                    } else {
                                        android.text.ClipboardManager cmb = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                        cmb.setText(content);
                                    }
                                    mCommentUtilDialog.dismiss();
                                    //统计
                                    Statistics.getInstance().onEvent("action_click_comment_copy", TAG);
                                } else {
                                    //取消
                                    mCommentUtilDialog.dismiss();
                                }
                            }
                        })
                .show();
    }

    @Override
    public void onCommentItemClick(View view, int position) {
        // The last adapter position is never treated as a comment. This matches onLoadNoMoreData,
        // which treats a count of 1 or less as no comments; with 6 items, positions 0 to 4 are
        // accepted.
        if (position >= 0 && position < mAdapter.getItemCount() - 1) {
            mReplyItem = mAdapter.getItem(position);
            showCommentPopWindow(mReplyItem, position);
        }
    }

    @Override
    public void onCommentAvatarClick(View view, int position) {
        if (position >= 0 && position < mAdapter.getItemCount() - 1) {
            Comment data = mAdapter.getItem(position);
            if (data != null) {
                //查看用户信息
                UIController.viewFriendInformation(this, data.authorid);
            }
        }
    }

    @Override
    public void onAttachmentClick(String attUrl) {
        // The presenter receives the attachment URL; showDownloadDialog is one of the view
        // callbacks it can use to ask the user to confirm.
        mPostWonderfulCommentPresenter.downloadAttachment(attUrl);
    }

    @Override
    public void onCommentPraised(View view, int position) {
        //统计
        Statistics.getInstance().onEvent("action_click_post_comment_good", TAG);
        if (position >= 0 && position < mAdapter.getItemCount() - 1 && mAdapter.getItem(position) != null) {
            Comment data = mAdapter.getItem(position);
            // The numeric pid is turned into a string by concatenation; success comes back through
            // onCommentPraiseSuccess.
            mPostWonderfulCommentPresenter.praiseComment(this, data.pid + "");
        }
    }

    @Override
    public void onCommentDispraised(View view, int position) {
        //统计
        Statistics.getInstance().onEvent("action_click_post_comment_bad", TAG);
        if (position >= 0 && position < mAdapter.getItemCount() - 1 && mAdapter.getItem(position) != null) {
            Comment data = mAdapter.getItem(position);
            mPostWonderfulCommentPresenter.dispraiseComment(this, data.pid + "");
        }
    }

    @Override
    public void onCommentFoldItemClick(View view, int position) {
        if (position >= 0 && position < mAdapter.getItemCount() - 1) {
            Comment data = mAdapter.getItem(position);
            // Folding is toggled in the adapter by comment pid, not by list position.
            mAdapter.onCommentFoldStateChange(data.pid);
        }
    }

    @Override
    public void onPullUp2LoadMore() {
        // When offline, the load-more footer is ended as if there were no more data, and the
        // presenter is not called.
        if (!NetWorkUtil.isNetworkConnected(this)) {
            mRecyclerView.onLoadNoMoreDone();
            return;
        }
        if (!TextUtils.isEmpty(mTid)) {
            // A count above 1 means comments are loaded, and the item at count - 2 is the last
            // comment. If that item is null, no page is requested.
            if (mAdapter.getItemCount() > 1) { // have data.
                if (mAdapter.getItem(mAdapter.getItemCount() - 2) != null) { // have load more
                    mPostWonderfulCommentPresenter.onLoadMore(mTid, (mCurrentPage + 1));
                }
            } else {
                // With no comments loaded yet, pulling up does a full refresh instead of asking
                // for a page.
                mPostWonderfulCommentPresenter.refreshComment(mTid);
            }
        }
    }

    @Override
    public void onPullDown2Refresh() {
        if (!TextUtils.isEmpty(mTid)) {
            mPostWonderfulCommentPresenter.refreshComment(mTid);
        }
    }

    @Override
    public void refreshListView(List<Comment> commentList) {
        // A refresh replaces everything. An empty result leaves the adapter cleared, and the data
        // set is still reported as changed so the list redraws.
        mAdapter.clear();
        if (!commentList.isEmpty()) {
            mAdapter.addCommentList(commentList);
        }
        mAdapter.notifyDataSetChanged();

        // Paging starts again from 1, so the next load-more asks for page 2.
        mCurrentPage = 1;
        mRecyclerView.changeUnexpectedView(mEmptyView);
    }

    @Override
    public void addListView(List<Comment> commentList) {
        mAdapter.addCommentList(commentList);
        // Called once per appended page, so mCurrentPage follows the pages loaded.
        mCurrentPage++;
        mRecyclerView.changeUnexpectedView(mEmptyView);
    }

    @Override
    public void onLoadFail() {
        // Nothing is shown if the activity is already finishing. Both paths end on the no-network
        // view; when connected, switchToNetWorkExceptionView from the superclass is called first.
        if (!isFinishing()) {
            if (!NetWorkUtil.isNetworkConnected(this)) {
                mRecyclerView.changeUnexpectedView(mNoNetView);
            }
            if (NetWorkUtil.isNetworkConnected(this)) {
                switchToNetWorkExceptionView();
                mRecyclerView.changeUnexpectedView(mNoNetView);
            }
        }
    }

    @Override
    public void hideListViewHeader() {
        if (mRecyclerView != null) {
            // Ends the pull-down refresh indicator; the null check covers callbacks that arrive
            // before initViews has run.
            mRecyclerView.onLoadRefreshDone();
        }
    }

    @Override
    public void hideListViewFooter() {
        if (mRecyclerView != null) {
            mRecyclerView.onLoadMoreDone();
        }
    }

    @Override
    public void onLoadNoMoreData() {
        if (mRecyclerView != null) {
            mRecyclerView.onLoadNoMoreDone();
        }
        // A count of 1 or less means only the non-comment slot is left, so the empty tip is shown.
        if (mAdapter.getItemCount() <= 1) {
            showEmptyView(null);
        }
    }

    @Override
    public void showEmptyView(String errorMessage) {
        if (mEmptyView != null) {
            // Being offline takes priority over any message; when connected, a null message falls
            // back to the default empty-comment tip.
            if (!NetWorkUtil.isNetworkConnected(this)) {
                mRecyclerView.changeUnexpectedView(mNoNetView);
            } else {
                if (errorMessage != null) {
                    mEmptyView.setText(errorMessage);
                } else {
                    mEmptyView.setText(R.string.topic_detail_comment_empty_tip);
                }
                mRecyclerView.changeUnexpectedView(mEmptyView);
            }
        }
    }

    @Override
    public void onCommentPraiseSuccess(long pid) {
        // Action codes passed to the adapter: 1 marks a praise, and 2, in
        // onCommentDispraiseSuccess, marks a dispraise.
        mAdapter.onCommentActionStateChange(pid, 1);
    }

    @Override
    public void onCommentDispraiseSuccess(long pid) {
        mAdapter.onCommentActionStateChange(pid, 2);
    }

    @Override
    public void OnCommentSucceed(String errorMessage) {
        // A message from the server is shown when present; otherwise the default success text is
        // shown.
        if (!TextUtils.isEmpty(errorMessage)) {
            showToast(errorMessage, Toast.LENGTH_SHORT);
        } else {
            showToast(getString(R.string.topic_detail_comment_succeed), Toast.LENGTH_SHORT);
        }
        if (isFromHomePageRecommendPost) {
            Intent intent = new Intent("com.meizu.flyme.flymebbs.HOMEPAGERECOMMENDPOSTCOMMENT_SUCCESSED_RECEIVER");
            sendBroadcast(intent);
        }
        // Clears the draft, the reply state and the compose bar only after the toast and the
        // broadcast.
        resetCommentContent();
    }

    @Override
    public void OnCommentSucceedButIllegal(String showMessage) {
        // show notice dialog
        if (!TextUtils.isEmpty(showMessage)) {
            Utils.showNoticeDialog(this, showMessage);
        }
        // This outcome is also reset like a success, so the text box is cleared after the notice.
        resetCommentContent();
    }

    @Override
    public void OnCommentFailed(String errorMessage) {
        if (!TextUtils.isEmpty(errorMessage) && errorMessage.equals(getResources().getString(R.string.publish_post_image_error))) {
            Utils.showNoticeDialog(this, errorMessage);
        } else if (!TextUtils.isEmpty(errorMessage)) {
            Utils.showNoticeDialog(this, errorMessage);
        } else {
            Utils.showNoticeDialog(this, getString(R.string.topic_detail_comment_failed));
        }
        // Unlike the success paths, the text box and reply state are kept, so the same text can be
        // sent again; only the comment manager and the progress dialog are reset.
        AsyncCommentManager.getInstance().reset();
        hidePublishProgressDialog();
    }

    /**
     * Brings the screen back to top-level comment mode after a send. The dialog is closed, the
     * text cleared, and the reply draft and author dropped only if a reply was in progress. The
     * keyboard and emoji panel are hidden, the hint restored, and the compose bar hidden again.
     */
    protected void resetCommentContent() {
        hidePublishProgressDialog();
        mCommentContentView.setText("");
        if (!isFirstComment) {
            mReplyContent = null;
            mReplyAuthorId = null;
        }
        AsyncCommentManager.getInstance().reset();
        ViewUtils.setMargins(mInputEditLayout, DensityUtil.dip2px(this, 12), 0, 0, 0);
        hideInputMethod(0);
        ViewUtils.gone(mEmojiLinearLayout);
        mCommentContentView.setHint(R.string.comment);

        isFirstComment = true;
        mCommentLayout.setVisibility(View.GONE);
    }

    @Override
    public void showNoNetTip() {
        // Both network dialogs are created on first use and reused afterwards.
        if (mNetworkSettingDialog == null) {
            mNetworkSettingDialog = new NetworkSettingDialog(this);
        }
        mNetworkSettingDialog.show();
    }

    @Override
    public void showNetErrorDialog() {
        if (mNetworkExceptionDialog == null) {
            mNetworkExceptionDialog = new NetworkExceptionDialog(this);
        }
        mNetworkExceptionDialog.show();
    }

    /**
     * 显示是否下载文件提示框
     */
    @Override
    public void showDownloadDialog(long size,final String fileName, final String url) {
        String fileSize = "0MB";
        // A size of 0 or less is shown as "0MB". An empty name is shown as "unknown", but the
        // download still uses the fileName that was passed in.
        if (size > 0) {
            fileSize = Utils.formatFileSize(size);
        }
        String name = "unknown";
        if (!TextUtils.isEmpty(fileName)) {
            name = fileName;
        }
        //创建对话框
        View dialogContentView = LayoutInflater.from(PostWonderfulCommentActivity.this).inflate(R.layout.download_dialog, null);
        TextView content1 = (TextView) dialogContentView.findViewById(R.id.download_dialog_content_1);
        content1.setText(String.format(getString(R.string.download_dialog_message_1), name));
        TextView content2 = (TextView) dialogContentView.findViewById(R.id.download_dialog_content_2);
        content2.setText(String.format(getString(R.string.download_dialog_message_2), fileSize));
        AlertDialog.Builder builder = new AlertDialog.Builder(PostWonderfulCommentActivity.this, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert_Flymebbs);
        builder.setTitle(getString(R.string.download_dialog_tip)).setView(dialogContentView).setPositiveButton(R.string.topic_clear_sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //点击确定，下载文件
                DownloadUtil.downloadFile(PostWonderfulCommentActivity.this, AppConfig.ATTACHMENT_SAVE_DIR, fileName, url);
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.topic_clear_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //点击取消按钮关闭对话框
                dialog.dismiss();
            }

        }).create();
        builder.show();
    }

    /*
    *   hide dialog when client finishes send comment;
    */
    @Override
    public void hidePublishProgressDialog() {
        if (mPublishLoadingDialog != null && mPublishLoadingDialog.isShowing()) {
            mPublishLoadingDialog.dismiss();
        }
    }

    /*
    *   show dialog when client is in the process of send comment;
    */
    @Override
    public void showPublishProgressDialog() {
        // Created once and made non-cancelable, so it stays up until hidePublishProgressDialog
        // dismisses it.
        if (mPublishLoadingDialog == null) {
            mPublishLoadingDialog = new CustomLoadingDialog(this);
            mPublishLoadingDialog.setTitle(getString(R.string.public_comment_loading));
            mPublishLoadingDialog.setCancelable(false);
        }
        mPublishLoadingDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.commit_send: {
                // commit comment
                if (mCommentContentView.getText().toString().trim().length() >= 5) {
                    Utils.postClickInterval(mSendBtn, 2500);
                    hideInputMethod(0);
                    // Top-level comments are posted with a null quote. Replies use the pid of
                    // mReplyItem as the quote; in reply mode with no mReplyItem, nothing is
                    // posted.
                    if (isFirstComment) {
                        mPostWonderfulCommentPresenter.postComment(this, mTid, null, mCommentContentView.getText()
                                .toString().trim());
                    } else if (mReplyItem != null) {
                        String quoteString = String.valueOf(mReplyItem.pid);
                        mPostWonderfulCommentPresenter.postComment(this, mTid, quoteString,
                                mCommentContentView.getText().toString().trim());
                    }
                }
                break;
            }
            // Tapping the box calls ViewUtils.hide at 0 and ViewUtils.show at 300 on the emoji
            // panel, then asks for the keyboard after 100 ms.
            case R.id.edit_comment_editText: {
                // get the focus
                ViewUtils.hide(mEmojiLinearLayout, 0);
                ViewUtils.show(mEmojiLinearLayout, 300);
                showInputMethod(100);
                break;
            }
            case R.id.commit_add_emotion: {
                // input emotion
                if (!mIsInputShow && !mCommentContentView.isFocused()) {
                    if (mEmojiLinearLayout.getVisibility() == View.VISIBLE) {
                        showInputMethod(50);
                    }
                    ViewUtils.show(mEmojiLinearLayout, 0);
                } else {
                    mEmojiClickHideFlag = true;
                    hideInputMethod(0);
                }
                break;
            }
            // Retry from the empty view: it repeats the first-refresh sequence of refreshView.
            case R.id.listview_empty_layout_textview: {
                if (!TextUtils.isEmpty(mTid)) {
                    mRecyclerView.notifyFirstRefresh();
                    mPostWonderfulCommentPresenter.refreshComment(mTid);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.edit_comment_editText: {
                // get the focus
                if (hasFocus) {
                    ViewUtils.hide(mEmojiLinearLayout, 0);
                    ViewUtils.show(mEmojiLinearLayout, 300);
                    showInputMethod(100);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Deferred on mHandler, which is null until onCreate. It focuses the box, shows the keyboard,
     * and 200 ms later aligns the emoji pager to the height the proxy reports.
     */
    public void showInputMethod(long delayMillis) {
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mCommentContentView != null) {
                        mCommentContentView.requestFocus();
                        imm = (InputMethodManager) mCommentContentView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(mCommentContentView, 0);

                        AsyncHandler.getUiHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mEmojiViewPager.alignInputMehtod(mInputMethodManagerProxy.getSoftInputHeight());
                            }
                        }, 200);
                    }
                }
            }, delayMillis);
        }
    }

    /**
     * Deferred on mHandler. It fetches the input method manager if it is still missing, hides the
     * keyboard only when the manager reports itself active, and clears the box's focus 200 ms
     * later.
     */
    private void hideInputMethod(long delayMillis) {
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (imm == null) {
                        imm = (InputMethodManager) mCommentContentView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    }
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(mCommentContentView.getApplicationWindowToken(), 0);
                        AsyncHandler.getUiHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mCommentContentView.clearFocus();
                            }
                        }, 200);
                    }
                }
            }, delayMillis);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        hideInputMethod(0);
        ViewUtils.gone(mEmojiLinearLayout, 200);
        // Returning false leaves the touch unconsumed, so the list still scrolls and handles
        // clicks.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Statistics.getInstance().onPageStart(TAG);
        // Registers the keyboard listener each time the screen comes to the front; onPause removes
        // it.
        initInputMethod();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Statistics.getInstance().onPageEnd(TAG);
        // Pairs with initInputMethod in onResume, so no keyboard callbacks arrive while the screen
        // is paused.
        if (mInputMethodManagerProxy != null) {
            mInputMethodManagerProxy.removeInputShownChangeListener();
        }
    }
}
