/*
 * A comment screen for one photograph, whose id is read from the launching intent. It lists
 * comments with pull-down refresh and pull-up paging, handles per-comment actions (reply, copy,
 * open the author's profile, like, dislike, fold) and posts new comments or replies from a bottom
 * input bar with an emoji panel. Loading and posting go through the presenter, which reports back
 * through the view callbacks in the second half of the class. The shared fields mCurrentPage,
 * isFirstComment, mReplyItem, mReplyAuthorId and mReplyContent carry paging and reply state
 * between those callbacks and the click handlers. Keyboard and emoji-panel visibility are
 * coordinated through mInputMethodManagerProxy, which is registered in onResume and removed in
 * onPause.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.meizu.common.widget.PullRefreshLayout;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.adapter.PhotographWonderfulCommentAdapter;
import com.meizu.flyme.flymebbs.bean.PhotoGraphComment;
import com.meizu.flyme.flymebbs.interfaces.BaseCommentItemClickListener;
import com.meizu.flyme.flymebbs.presenter.PhotographWonderfulCommentPresenter;
import com.meizu.flyme.flymebbs.presenter.PhotographWonderfulCommentPresenterImpl;
import com.meizu.flyme.flymebbs.utils.AsyncCommentManager;
import com.meizu.flyme.flymebbs.utils.AsyncHandler;
import com.meizu.flyme.flymebbs.utils.DensityUtil;
import com.meizu.flyme.flymebbs.utils.InputMethodManagerProxy;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.utils.UIController;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.utils.ViewUtils;
import com.meizu.flyme.flymebbs.view.IPhotographWonderfulCommentView;
import com.meizu.flyme.flymebbs.widget.CustomLoadingDialog;
import com.meizu.flyme.flymebbs.widget.EmojiEditText;
import com.meizu.flyme.flymebbs.widget.EmojiViewPager;
import com.meizu.flyme.flymebbs.widget.LinePageIndicator;
import com.meizu.flyme.flymebbs.widget.NetworkExceptionDialog;
import com.meizu.flyme.flymebbs.widget.NetworkSettingDialog;
import com.meizu.flyme.flymebbs.widget.RefreshRecyclerView;

import flyme.support.v7.widget.LinearLayoutManager;

import java.util.List;

public class PhotographWonderfulCommentActivity extends BaseActionBarActivity implements View.OnClickListener,View.OnFocusChangeListener,View.OnTouchListener, BaseCommentItemClickListener, IPhotographWonderfulCommentView, RefreshRecyclerView.OnLoadMoreListener {
    private static final String TAG = "PhotographWonderfulCommentActivity";

    /**
     * Built in onCreate with this activity as both context and view; every list load, post, like
     * and dislike request goes through it.
     */
    private PhotographWonderfulCommentPresenter mWonderfulCommentPresenter;

    private RefreshRecyclerView mRecyclerView;
    private PullRefreshLayout mPullRefreshLayout;
    private PhotographWonderfulCommentAdapter mAdapter;

    private NetworkExceptionDialog mNetworkExceptionDialog;
    private NetworkSettingDialog mNetworkSettingDialog;
    private Dialog mPublishLoadingDialog;

    /**
     * The comment last tapped in the list. When isFirstComment is false, the send button posts a
     * reply to this item's comment_id.
     */
    private PhotoGraphComment mReplyItem;

    /**
     * The number of pages currently shown. refreshListView sets it to 1 and addListView adds one,
     * so after a refresh the next pull-up asks for page 2.
     */
    private int mCurrentPage = 0;

    private Handler mHandler;
    private String mTid;

    private View mCommentLayout;
    private View mInputEditLayout;

    /**
     * Created in initViews and dismissed after each pop-up choice; the item list itself is a
     * separate AlertDialog built in showCommentPopWindow.
     */
    private Dialog mCommentUtilDialog;
    /**
     * The author of the comment last chosen for reply. A repeated reply to the same author keeps
     * any non-empty mReplyContent draft instead of clearing the box.
     */
    private String mReplyAuthorId = null;
    private EmojiEditText mCommentContentView;
    private String mReplyContent = "";
    /**
     * True while the input bar posts a top-level comment (null parent id). A reply choice sets it
     * to false and resetCommentContent sets it back to true.
     */
    private boolean isFirstComment = true;

    private EmojiViewPager mEmojiViewPager;
    private LinearLayout mEmojiLinearLayout;
    /**
     * Set just before the emoji button hides the keyboard, so the proxy callback leaves the emoji
     * panel open in the keyboard's place. The callback clears it each time it runs.
     */
    private boolean mEmojiClickHideFlag = false;
    private InputMethodManager imm;
    /**
     * Mirrors the last keyboard state reported by the proxy; the emoji button reads it to choose
     * whether to hide or show the keyboard.
     */
    private boolean mIsInputShow = false;
    private ImageButton mSendBtn;
    private InputMethodManagerProxy mInputMethodManagerProxy = new InputMethodManagerProxy() {
        // Runs on each keyboard show or hide change while the listener is registered. On a hide
        // not caused by the emoji button it hides the emoji panel and makes it gone after 200 ms.
        // On a show it hides the panel and, 200 ms later, aligns the emoji pager to the soft input
        // height.
        @Override
        public void onInputShownChanged(boolean isInputShown) {
            if (!isInputShown && !mEmojiClickHideFlag) {
                ViewUtils.hide(mEmojiLinearLayout, 0);
                ViewUtils.gone(mEmojiLinearLayout, 200);
            }

            if (isInputShown) {
                ViewUtils.hide(mEmojiLinearLayout, 0);
                AsyncHandler.getUiHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mEmojiViewPager.alignInputMehtod(getSoftInputHeight());
                    }
                },200);
            }
            mEmojiClickHideFlag = false;
            mIsInputShow = isInputShown;
        }
    };

    /**
     * Views must exist before the adapter is attached to mRecyclerView. mTid must be read before
     * refreshView, which requests nothing when the id is empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_wonderful_comment);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(R.string.topic_detail_wonderful_comment);
        mWonderfulCommentPresenter = new PhotographWonderfulCommentPresenterImpl(this, this);
        mHandler = new Handler();
        initViews();
        mAdapter = new PhotographWonderfulCommentAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        mTid = getIntent().getStringExtra("target_id");
        refreshView();
    }

    /**
     * Looks up the views, limits input to 500 characters and hides the picture button and image
     * grid, so only text and emoji can be posted. The input bar starts gone and is shown only when
     * a reply is chosen. The pager and indicator are bound to the edit text so emoji taps insert
     * into it.
     */
    protected void initViews() {
        mEmojiLinearLayout = (LinearLayout) findViewById(R.id.emoji_linearLayout);
        mEmojiViewPager = (EmojiViewPager) findViewById(R.id.emoji_viewPager);
        LinePageIndicator linePageIndicator = (LinePageIndicator) findViewById(R.id.emoji_indicator);

        mCommentLayout = findViewById(R.id.post_comment_layout);
        mInputEditLayout = findViewById(R.id.edit_comment_editText_parent_layout);
        mCommentContentView = (EmojiEditText) findViewById(R.id.edit_comment_editText);
        mRecyclerView = (RefreshRecyclerView) findViewById(R.id.topic_reply_list);
        mPullRefreshLayout = (PullRefreshLayout) findViewById(R.id.base_pullrefreshlayout);
        mSendBtn = (ImageButton) findViewById(R.id.commit_send);

        mCommentContentView.setTextMaxSize(500);
        findViewById(R.id.commit_add_picture).setVisibility(View.GONE);
        findViewById(R.id.post_comment_image_select_gridview).setVisibility(View.GONE);
        ViewUtils.setMargins(mInputEditLayout, DensityUtil.dip2px(this,12f),0,0,0);

        mSendBtn.setOnClickListener(this);
        mEmptyView.setOnClickListener(this);
        mEmptyView.setText(getString(R.string.server_error_notice));
        // Gives the list its pull layout and the empty, loading and no-network views, which later
        // changeUnexpectedView calls switch between.
        mRecyclerView.setHeader(mPullRefreshLayout, mEmptyView, mLoadingView, mNoNetView);
        mRecyclerView.setOnLoadMoreListener(this);
        mRecyclerView.setOnTouchListener(this);
        mCommentContentView.setOnClickListener(this);
        mCommentContentView.setOnFocusChangeListener(this);
        findViewById(R.id.commit_add_emotion).setOnClickListener(this);

        mCommentUtilDialog = new Dialog(this, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert_Flymebbs);
        mCommentLayout.setVisibility(View.GONE);
        mEmojiViewPager.init(getSupportFragmentManager(), mCommentContentView);
        linePageIndicator.setSelectedColor(R.color.black_60);
        linePageIndicator.setViewPager(mEmojiViewPager);

        mCommentContentView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The send icon turns active once the trimmed text has more than 4 characters,
                // matching the 5-character minimum in onClick. For example, "abcd" keeps the plain
                // icon and "abcde" switches it.
                if(s.toString().trim().length() > 4){
                    mSendBtn.setImageResource(R.drawable.flymebbs_postdetail_send_pre);
                }else {
                    mSendBtn.setImageResource(R.drawable.flymebbs_postdetail_send);
                }
            }
        });
    }
    /**
     * Called from each onResume, so the listener is added again after every onPause removed it.
     * The InputMethodManager is fetched only once and kept in imm.
     */
    private void initInputMethod() {
        if (imm == null)
            imm = (InputMethodManager) mCommentContentView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputMethodManagerProxy.setInputMethodManager(imm);
        mInputMethodManagerProxy.addInputShownChangeListener();
    }

    /**
     * Shows the first-load state and asks the presenter for page one; results arrive in
     * refreshListView or the failure callbacks.
     */
    protected void refreshView() {
        if (!TextUtils.isEmpty(mTid)) {
            mRecyclerView.notifyFirstRefresh();
            mWonderfulCommentPresenter.refreshComment(mTid);
        }
    }

    /**
     * Shows the comment action list. Choice 0 opens the input bar as a reply, choice 1 copies the
     * comment text, and any other choice only dismisses. For a reply, the box is cleared when the
     * author differs from the previous reply target, or a kept draft is restored with the cursor
     * at its end. The author name in the hint is cut to 10 characters plus "..", so a 12-character
     * name shows its first 10 characters. The list then scrolls so the tapped row is at the top,
     * and the adapter footer is hidden.
     */
    public void showCommentPopWindow(final PhotoGraphComment comment, final int listPosition) {
        ColorStateList colorStateList = getResources().getColorStateList(R.color.post_comment_pop_item);
        new AlertDialog.Builder(this, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert_Flymebbs)
                .setItems(R.array.postdetail_comment_dialog, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            mCommentLayout.setVisibility(View.VISIBLE);
                            if (TextUtils.isEmpty(mReplyAuthorId) || !mReplyAuthorId.equals(comment.authorid)) {
                                mCommentContentView.setText("");
                                mReplyContent = null;
                            } else {
                                if (!TextUtils.isEmpty(mReplyContent)) {
                                    mCommentContentView.setText(mReplyContent);
                                    mCommentContentView.setSelection(mReplyContent.length());
                                }
                            }
                            mReplyAuthorId = comment.authorid;
                            if (comment != null && comment.author != null) {
                                String name = (comment.author.length() > 10) ? comment.author.substring(0, 10) + ".." : comment.author;
                                mCommentContentView.setHint(getString(R.string.flymebbs_reply) + "：" + name);
                                mCommentUtilDialog.dismiss();
                                showInputMethod(300);
                                ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(listPosition, 0);
                                mAdapter.getFooterView().setVisibility(View.GONE);
                                isFirstComment = false;
                            }
                        } else if (which == 1) {
                            String text = comment.content;
                            // Honeycomb and later use the ClipData clipboard API; older releases
                            // fall back to the text-only android.text.ClipboardManager.
                            if (Utils.hasHoneycomb()) {
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                                clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
                            } else {
                                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                                clipboard.setText(text);
                            }
                            mCommentUtilDialog.dismiss();
                        } else {
                            mCommentUtilDialog.dismiss();
                        }
                    }
                }).show();
    }

    /**
     * Every list callback accepts positions 0 up to item count minus 2, so the last adapter
     * position never triggers an action. With 5 items, positions 0–3 are handled. The tapped item
     * is stored in mReplyItem, which a later send uses as the reply parent.
     */
    @Override
    public void onCommentItemClick(View view, int listPosition) {
        if (listPosition >= 0 && listPosition < mAdapter.getItemCount() - 1) {
            mReplyItem = mAdapter.getItem(listPosition);
            showCommentPopWindow(mReplyItem, listPosition);
        }
    }

    /**
     * Opens the profile of the tapped comment's author, skipping the call when the adapter returns
     * null for that position.
     */
    @Override
    public void onCommentAvatarClick(View view, int listPosition) {
        if (listPosition >= 0 && listPosition < mAdapter.getItemCount() - 1) {
            PhotoGraphComment comment = mAdapter.getItem(listPosition);
            if (comment != null) {
                UIController.viewFriendInformation(PhotographWonderfulCommentActivity.this, comment.authorid);
            }
        }
    }

    /**
     * Logs a statistics event before the bounds check, so out-of-range taps are still counted.
     * Only in-range, non-null items send the comment id, as a string, to the presenter. Success
     * comes back through onCommentPraiseSuccess.
     */
    @Override
    public void onCommentPraised(View view, int listPosition) {
        Statistics.getInstance().onEvent("action_click_ph_comment_good", TAG);
        if (listPosition >= 0 && listPosition < mAdapter.getItemCount() - 1 && mAdapter.getItem(listPosition) != null) {
            PhotoGraphComment comment = mAdapter.getItem(listPosition);
            mWonderfulCommentPresenter.praiseComment(this, comment.comment_id + "");
        }
    }

    /**
     * Same flow as onCommentPraised, with a different event name. Success comes back through
     * onCommentDispraiseSuccess.
     */
    @Override
    public void onCommentDispraised(View view, int listPosition) {
        Statistics.getInstance().onEvent("action_click_ph_comment_bad", TAG);
        if (listPosition >= 0 && listPosition < mAdapter.getItemCount() - 1 && mAdapter.getItem(listPosition) != null) {
            PhotoGraphComment comment = mAdapter.getItem(listPosition);
            mWonderfulCommentPresenter.dispraiseComment(this, comment.comment_id + "");
        }
    }

    /**
     * Toggles the folded state of the tapped comment inside the adapter; no request is made.
     */
    @Override
    public void onCommentFoldItemClick(View view, int listPosition) {
        if (listPosition >= 0 && listPosition < mAdapter.getItemCount() - 1) {
            PhotoGraphComment comment = mAdapter.getItem(listPosition);
            mAdapter.onCommentFoldStateChange(comment.comment_id);
        }
    }

    @Override
    public void onAttachmentClick(String attach) {
    }

    /**
     * Pairs with onPause: page statistics start here and the keyboard listener is registered
     * again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Statistics.getInstance().onPageStart(TAG);
        initInputMethod();
    }

    /**
     * Removing the listener here keeps keyboard changes from reaching the proxy callback while the
     * activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Statistics.getInstance().onPageEnd(TAG);

        if(mInputMethodManagerProxy!=null)
            mInputMethodManagerProxy.removeInputShownChangeListener();
    }

    /**
     * With no network the list just ends its load-more state. Otherwise, when the adapter holds
     * more than one item and the item at count minus 2 is non-null, the next page mCurrentPage + 1
     * is requested; for example, page 2 after the first refresh. With one item or fewer it falls
     * back to a full refresh of page one.
     */
    @Override
    public void onPullUp2LoadMore() {
        if (!NetWorkUtil.isNetworkConnected(this)) {
            mRecyclerView.onLoadNoMoreDone();
        } else {
            if (!TextUtils.isEmpty(mTid)) {
                if (mAdapter.getItemCount() > 1) {
                    PhotoGraphComment firstComment = mAdapter.getItem(mAdapter.getItemCount() - 2);
                    if (firstComment != null) {
                        mWonderfulCommentPresenter.onLoadMore(mTid, mCurrentPage + 1);
                    }
                } else {
                    mWonderfulCommentPresenter.refreshComment(mTid);
                }
            }
        }
    }

    /**
     * Pull-down always reloads from page one; refreshListView later resets mCurrentPage to 1.
     */
    @Override
    public void onPullDown2Refresh() {
        if (!TextUtils.isEmpty(mTid)) {
            mWonderfulCommentPresenter.refreshComment(mTid);
        }
    }

    /**
     * Replaces the whole list. An empty result leaves the adapter cleared and still notifies it,
     * and paging restarts at page 1.
     */
    @Override
    public void refreshListView(List<PhotoGraphComment> topicList) {
        mAdapter.clear();
        if (!topicList.isEmpty()) {
            mAdapter.addCommentList(topicList);
        }
        mAdapter.notifyDataSetChanged();
        mCurrentPage = 1;
        mRecyclerView.changeUnexpectedView(mEmptyView);
    }

    /**
     * Appends a loaded page and advances mCurrentPage so the next pull-up asks for the page after
     * it.
     */
    @Override
    public void addListView(List<PhotoGraphComment> topicList) {
        mAdapter.addCommentList(topicList);
        mCurrentPage++;
        mRecyclerView.changeUnexpectedView(mEmptyView);
    }

    /**
     * Returns early if the activity is finishing, so no view is touched during teardown. Without a
     * network it shows the no-network view. With a network it also switches to the
     * network-exception view before setting the no-network view.
     */
    @Override
    public void onLoadFail() {
        if (isFinishing())
            return;
        if (!NetWorkUtil.isNetworkConnected(this)) {
            mRecyclerView.changeUnexpectedView(mNoNetView);
        }
        if (NetWorkUtil.isNetworkConnected(this)) {
            switchToNetWorkExceptionView();
            mRecyclerView.changeUnexpectedView(mNoNetView);
        }
    }

    @Override
    public void hideListViewHeader() {
        if (mRecyclerView != null) {
            mRecyclerView.onLoadRefreshDone();
        }
    }

    @Override
    public void hideListViewFooter() {
        if (mRecyclerView != null) {
            mRecyclerView.onLoadMoreDone();
        }
    }

    /**
     * Ends paging. When the adapter holds at most one item, no comment rows remain, so the default
     * empty message is shown.
     */
    @Override
    public void onLoadNoMoreData() {
        if (mRecyclerView != null) {
            mRecyclerView.onLoadNoMoreDone();
        }
        if (mAdapter.getItemCount() <= 1) {
            showEmptyView(null);
        }
    }

    /**
     * Without a network the no-network view wins, whatever tip is given. Otherwise a null tip
     * falls back to the default empty-comment string.
     */
    @Override
    public void showEmptyView(String tip) {
        if (mEmptyView != null) {
            if (!NetWorkUtil.isNetworkConnected(this)) {
                mRecyclerView.changeUnexpectedView(mNoNetView);
            } else {
                if (tip != null) {
                    mEmptyView.setText(tip);
                } else {
                    mEmptyView.setText(R.string.topic_detail_comment_empty_tip);
                }
                mRecyclerView.changeUnexpectedView(mEmptyView);
            }
        }
    }

    /**
     * Marks the comment with the given id using state 1 for a like; onCommentDispraiseSuccess uses
     * state 2 for a dislike.
     */
    @Override
    public void onCommentPraiseSuccess(long id) {
        mAdapter.onCommentActionStateChange(id, 1);
    }

    @Override
    public void onCommentDispraiseSuccess(long id) {
        mAdapter.onCommentActionStateChange(id, 2);
    }

    /**
     * Shows the server tip or a default success toast, then sends a broadcast and resets the input
     * bar, ending the reply state.
     */
    @Override
    public void OnCommentSucceed(String tip) {
        if (!TextUtils.isEmpty(tip)) {
            showToast(tip, 0);
        } else {
            showToast(getString(R.string.topic_detail_comment_succeed), 0);
        }
        sendBroadcast(new Intent(" com.meizu.flyme.flymebbs.PHOTOGRAPHCOMMENT_SUCCESSED_RECEIVER"));
        resetCommentContent();
    }


    /**
     * Shows the tip only when one is given. The input is still reset, as after a normal success.
     */
    @Override
    public void OnCommentSucceedButIllegal(String tip) {
        if (!TextUtils.isEmpty(tip)) {
            Utils.showNoticeDialog(this, tip);
        }
        resetCommentContent();
    }

    /**
     * Shows a notice dialog with the tip, or a default failure message when there is none. It
     * resets the async comment manager and closes the progress dialog but leaves the text and
     * reply target in place, so the user can send again.
     */
    @Override
    public void OnCommentFailed(String tip) {
        if (!TextUtils.isEmpty(tip) && tip.equals(getResources().getString(R.string.publish_post_image_error))) {
            Utils.showNoticeDialog(this, tip);
        } else if (!TextUtils.isEmpty(tip)) {
            Utils.showNoticeDialog(this, tip);
        } else {
            Utils.showNoticeDialog(this, getString(R.string.topic_detail_comment_failed));
        }
        AsyncCommentManager.getInstance().reset();
        hidePublishProgressDialog();
    }

    /**
     * Restores the input bar to its starting state after a post. A reply target and draft are
     * cleared only when a reply was being written. The keyboard is hidden and the emoji panel
     * removed before the whole bar is made gone, and isFirstComment returns to true so the next
     * send is top-level.
     */
    protected void resetCommentContent() {
        hidePublishProgressDialog();
        mCommentContentView.setText("");

        if (!isFirstComment) {
            mReplyContent = null;
            mReplyAuthorId = null;
        }

        AsyncCommentManager.getInstance().reset();
        ViewUtils.setMargins(mInputEditLayout, DensityUtil.dip2px(this,12f),0,0,0);
        hideInputMethod(0);
        ViewUtils.gone(mEmojiLinearLayout);
        mCommentContentView.setHint(R.string.comment);
        isFirstComment = true;
        mCommentLayout.setVisibility(View.GONE);
    }

    @Override
    public void showNoNetTip() {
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
     * The null and isShowing checks let this run safely from both success and failure paths, even
     * if the dialog was never created.
     */
    @Override
    public void hidePublishProgressDialog() {
        if (mPublishLoadingDialog != null && mPublishLoadingDialog.isShowing()) {
            mPublishLoadingDialog.dismiss();
        }
    }

    /**
     * The dialog is created once, is not cancelable by the user, and is reused for later posts.
     */
    @Override
    public void showPublishProgressDialog() {
        if (mPublishLoadingDialog == null) {
            mPublishLoadingDialog = new CustomLoadingDialog(this);
            mPublishLoadingDialog.setTitle(getString(R.string.public_comment_loading));
            mPublishLoadingDialog.setCancelable(false);
        }
        mPublishLoadingDialog.show();
    }
    /**
     * Send posts only when the trimmed text has at least 5 characters. It hides the keyboard first
     * and sends a null parent id for a top-level comment, or mReplyItem's comment_id for a reply;
     * with no stored item a reply is not sent. Tapping the empty view retries the first load.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commit_send:
                if (mCommentContentView.getText().toString().trim().length() >= 5) {
                    Utils.postClickInterval(mSendBtn, 2500l);
                    hideInputMethod(0);
                    if (isFirstComment) {
                        mWonderfulCommentPresenter.postComment(this, mTid,
                                null, mCommentContentView.getText().toString().trim());
                    } else {
                        if (mReplyItem != null) {
                            String commentId = String.valueOf(mReplyItem.comment_id);
                            mWonderfulCommentPresenter.postComment(this, mTid,
                                    commentId, mCommentContentView.getText().toString().trim());
                        }
                    }
                }
                break;
            case R.id.edit_comment_editText:
                ViewUtils.hide(mEmojiLinearLayout, 0);
                ViewUtils.show(mEmojiLinearLayout, 300);
                showInputMethod(100);
                break;
            case R.id.commit_add_emotion:
                // While the keyboard is up or the box has focus, the flag is set before hiding so
                // the proxy callback leaves the emoji panel visible in the keyboard's place.
                // Otherwise the panel and keyboard are both shown.
                if (mIsInputShow || mCommentContentView.isFocused()) {
                    mEmojiClickHideFlag = true;
                    hideInputMethod(0);
                } else {
                    ViewUtils.show(mEmojiLinearLayout,0);
                    showInputMethod(0);
                }
                break;
            case R.id.listview_empty_layout_textview:
                if (!TextUtils.isEmpty(mTid)) {
                    mRecyclerView.notifyFirstRefresh();
                    mWonderfulCommentPresenter.refreshComment(mTid);
                }
                break;
        }
    }


    /**
     * 当需要输入法弹出前已经为获焦点，需要手动做一次显示
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only a focus gain on the comment box reacts. The emoji panel is hidden at once and shown
        // again after 300 ms, then the keyboard is requested after 100 ms.
        if(v.getId() == R.id.edit_comment_editText && hasFocus){
            ViewUtils.hide(mEmojiLinearLayout, 0);
            ViewUtils.show(mEmojiLinearLayout, 300);
            showInputMethod(100);
        }
    }

    /**
     * After the given delay, focuses the box, shows the keyboard and, 200 ms later, aligns the
     * emoji pager to the height the proxy reports. With no Handler, which is created in onCreate,
     * nothing happens.
     */
    public void showInputMethod(final long time) {
        if (mHandler != null) {
            Runnable showSoftInput = new Runnable() {
                @Override
                public void run() {
                    if (null != mCommentContentView) {
                        mCommentContentView.requestFocus();
                        imm = (InputMethodManager) mCommentContentView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(mCommentContentView, 0);
                        AsyncHandler.getUiHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mEmojiViewPager.alignInputMehtod(mInputMethodManagerProxy.getSoftInputHeight());
                            }
                        },200);
                    }
                }
            };
            mHandler.postDelayed(showSoftInput,time);
        }
    }

    /**
     * After the given delay, hides the keyboard only while the input method is active, then clears
     * the box's focus 200 ms later. Clearing focus matters because onFocusChange shows the
     * keyboard again when focus returns, and the emoji button checks focus.
     */
    private void hideInputMethod(final long time) {
        if (mHandler != null) {
            Runnable hideSoftInput = new Runnable() {
                @Override
                public void run() {
                    if (imm == null)
                        imm = (InputMethodManager) mCommentContentView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(mCommentContentView.getApplicationWindowToken(), 0);
                        AsyncHandler.getUiHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mCommentContentView.clearFocus();
                            }
                        },200);
                    }
                }
            };
            mHandler.postDelayed(hideSoftInput,time);
        }
    }

    /**
     * Any touch on the list hides the keyboard and makes the emoji panel gone after 200 ms.
     * Returning false lets the list still handle the touch for scrolling and pulling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hideInputMethod(0);
        ViewUtils.gone(mEmojiLinearLayout,200);
        return false;
    }
}
