/*
 * Shows the comments on one photo album, whose id comes from the "photograph_album_id" intent
 * extra, and lets the user post comments, reply to one, praise or dispraise entries, copy text and
 * open the wonderful-comment screen. The activity is the view half of a presenter pair: list
 * refreshes, paging, posting and votes go to PhotographCommentPresenter, which answers through the
 * IPhotographCommentView callbacks such as refreshListView, addListView, OnCommentSucceed and
 * onLoadFail. One input bar is shared by the soft keyboard and an emoji pager, kept in step by an
 * InputMethodManagerProxy listener, flags and delayed handler posts. isFirstComment and mReplyItem
 * decide whether a send is a top-level comment or a reply, and resetCommentContent returns to
 * top-level mode after each accepted post.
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
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.meizu.common.widget.PullRefreshLayout;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.adapter.BasePhotographCommentViewHolder;
import com.meizu.flyme.flymebbs.adapter.PhotographCommentAdapter;
import com.meizu.flyme.flymebbs.bean.PhotoGraphComment;
import com.meizu.flyme.flymebbs.presenter.PhotographCommentPresenter;
import com.meizu.flyme.flymebbs.presenter.PhotographCommentPresenterImpl;
import com.meizu.flyme.flymebbs.utils.AsyncCommentManager;
import com.meizu.flyme.flymebbs.utils.AsyncHandler;
import com.meizu.flyme.flymebbs.utils.DensityUtil;
import com.meizu.flyme.flymebbs.utils.InputMethodManagerProxy;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.utils.UIController;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.utils.ViewUtils;
import com.meizu.flyme.flymebbs.view.IPhotographCommentView;
import com.meizu.flyme.flymebbs.widget.CustomLoadingDialog;
import com.meizu.flyme.flymebbs.widget.EmojiEditText;
import com.meizu.flyme.flymebbs.widget.EmojiViewPager;
import com.meizu.flyme.flymebbs.widget.LinePageIndicator;
import com.meizu.flyme.flymebbs.widget.NetworkExceptionDialog;
import com.meizu.flyme.flymebbs.widget.NetworkSettingDialog;
import com.meizu.flyme.flymebbs.widget.RefreshRecyclerView;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.RecyclerView;

import java.util.List;

public class PhotographCommentActivity extends BaseActionBarActivity implements View.OnClickListener,View.OnFocusChangeListener, View.OnTouchListener,
	PhotographCommentAdapter.OnItemClickListener,IPhotographCommentView,RefreshRecyclerView.OnLoadMoreListener, RefreshRecyclerView.onScrollStateChangedListener{
	private static final String TAG = "PhotographCommentActivity";
	
	private View mCommentLayout;
	private View mInputEditLayout;
	private Dialog mCommentUtilDialog;
	private InputMethodManager imm;
	private EmojiEditText mCommentContentView;
	private LinearLayout mEmojiLinearLayout;
	private EmojiViewPager mEmojiViewPager;
	private ImageView mAddEmotion;
	/**
	 * Set when the emoji button closes the keyboard, so the next keyboard-hidden callback leaves
	 * the emoji panel in place; the proxy clears it after every callback.
	 */
	private boolean mEmojiClickHideFlag = false;
	/**
	 * Last keyboard visibility reported by the proxy; the emoji button reads it to decide whether
	 * to open the panel or close the keyboard.
	 */
	private boolean mIsInputShow = false;
	private PullRefreshLayout mPullRefreshLayout;
	private Dialog mPublishLoadingDialog;
	private ImageButton mSendBtn;
	/**
	 * Author of the comment last picked for a reply; picking the same author again restores
	 * mReplyContent instead of clearing the text.
	 */
	private String mReplyAuthorId = null;
	private PhotographCommentAdapter mAdapter;
	private PhotographCommentPresenter mPhotographCommentPresenter;
	private Handler mHandler;
	/**
	 * Comment picked in the list; its comment_id becomes the parent id when a reply is sent.
	 */
	private PhotoGraphComment mReplyItem;
	/**
	 * True sends a top-level comment with a null parent id; choosing Reply in the item dialog sets
	 * it false, and resetCommentContent sets it back.
	 */
	private boolean isFirstComment = true;
	private RefreshRecyclerView mRecyclerView;
	private String mReplyContent = "";
	private String mTid;
	private NetworkSettingDialog mNetworkSettingDialog;
	private NetworkExceptionDialog mNetworkExceptionDialog;
	/**
	 * Extra key under which the album id is passed to PhotographWonderfulCommentActivity.
	 */
	public static final String TARGET_ID = "target_id";
	private InputMethodManagerProxy mInputMethodManagerProxy = new InputMethodManagerProxy(){
		@Override
		public void onInputShownChanged(boolean shown) {
			// Keyboard closed by anything other than the emoji button: hide the emoji panel at
			// once, then mark it gone after 200 ms.
			if(!shown && !mEmojiClickHideFlag){
				ViewUtils.hide(mEmojiLinearLayout, 0);
				ViewUtils.gone(mEmojiLinearLayout, 200);
			}
			// Keyboard opened: hide the panel and, 200 ms later, size the emoji pager to the
			// keyboard height so the panel matches when swapped in.
			if(shown){
				ViewUtils.hide(mEmojiLinearLayout, 0);
				AsyncHandler.getUiHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mEmojiViewPager.alignInputMehtod(getSoftInputHeight());
					}
				},200);
			}
			mEmojiClickHideFlag = false;
			mIsInputShow = shown;
		}	
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photograph_comment_layout);
		getSupportActionBar().setTitle(getString(R.string.comment));
		mPhotographCommentPresenter = new PhotographCommentPresenterImpl(this, this);
		mHandler = new Handler();
		// initViews assigns mRecyclerView, so it has to run before the adapter is built on that
		// view.
		initViews();
		mAdapter = new PhotographCommentAdapter(this, mRecyclerView);
		mRecyclerView.setAdapter(mAdapter);
		mAdapter.setOnItemClickListener(this); 
		// A missing or empty id makes refreshView, paging and posting skip their presenter calls.
		mTid = getIntent().getStringExtra("photograph_album_id");
		refreshView();
	}
	
	protected void initViews() {
		mCommentLayout = findViewById(R.id.post_comment_layout);
		mInputEditLayout = findViewById(R.id.edit_comment_editText_parent_layout);
		mRecyclerView = (RefreshRecyclerView)findViewById(R.id.topic_reply_list);
		mCommentContentView = (EmojiEditText)findViewById(R.id.edit_comment_editText);
		mPullRefreshLayout = (PullRefreshLayout)findViewById(R.id.base_pullrefreshlayout);
		mEmojiLinearLayout = (LinearLayout)findViewById(R.id.emoji_linearLayout);
		mEmojiViewPager = (EmojiViewPager)findViewById(R.id.emoji_viewPager);
		mAddEmotion = (ImageView)findViewById(R.id.commit_add_emotion);
		LinePageIndicator indicator = (LinePageIndicator) findViewById(R.id.emoji_indicator);
		mCommentContentView.setTextMaxSize(500);
		// The picture button and image grid are hidden, so only text and emoji are entered on this
		// screen.
		findViewById(R.id.commit_add_picture).setVisibility(View.GONE);
		findViewById(R.id.post_comment_image_select_gridview).setVisibility(View.GONE);
		// 12 dp converted to pixels for the left margin of the input box; resetCommentContent
		// applies the same margin again.
		int dimensionPixelSize = DensityUtil.dip2px(this, 12);
		ViewUtils.setMargins(mInputEditLayout, dimensionPixelSize, 0, 0, 0);
		mCommentContentView.setOnClickListener(this);
		mCommentContentView.setOnFocusChangeListener(this);
		mCommentUtilDialog = new Dialog(this,R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert_Flymebbs);
		// mEmptyView, mLoadingView and mNoNetView are not declared here and come from the base
		// class.
		mEmptyView.setOnClickListener(this);
		mAddEmotion.setOnClickListener(this);
		mEmptyView.setText(getString(R.string.topic_detail_comment_empty_tip));
		mSendBtn = (ImageButton)findViewById(R.id.commit_send);
		mSendBtn.setOnClickListener(this);
		
		// The list receives the pull layout and the three state views, between which
		// changeUnexpectedView later switches.
		mRecyclerView.setHeader(mPullRefreshLayout, mEmptyView, mLoadingView, mNoNetView);
		mRecyclerView.setOnLoadMoreListener(this);
		mRecyclerView.setOnScrollStateChangedListener(this);
		// Any touch on the list closes the keyboard and emoji panel through onTouch.
		mRecyclerView.setOnTouchListener(this);
		
		mEmojiViewPager.init(getSupportFragmentManager(), mCommentContentView);
		indicator.setSelectedColor(R.color.black_60);
		indicator.setViewPager(mEmojiViewPager);
	
		mCommentContentView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
	
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
	
			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed length above 4, i.e. at least 5, matches the send check in onClick: "
				// abcd  " trims to 4 and keeps the plain icon, "abcde" shows the pressed one.
				if(s.toString().trim().length() > 4){
					mSendBtn.setImageResource(R.drawable.flymebbs_postdetail_send_pre);
				}else{
					mSendBtn.setImageResource(R.drawable.flymebbs_postdetail_send);
				}
			}
		});
	}
	
	/**
	 * Called from each onResume; fetches the IMM once, then registers the proxy listener, which
	 * onPause removes again.
	 */
	private void initInputMethod(){
		if(imm == null){
			imm = (InputMethodManager)mCommentContentView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		mInputMethodManagerProxy.setInputMethodManager(imm);
		mInputMethodManagerProxy.addInputShownChangeListener();
	}
	
	/**
	 * Shows the first-load state and asks the presenter for page one; the result returns through
	 * refreshListView or onLoadFail.
	 */
	protected void refreshView(){
		if(!TextUtils.isEmpty(mTid)){
			mRecyclerView.notifyFirstRefresh();
			mPhotographCommentPresenter.refreshComment(mTid);
		}
	}
	
	@Override
	public void refreshData() {
		super.refreshData();
		refreshView();
	}
	
	@Override
	public void netWorkConnected() {
		super.netWorkConnected();
		refreshView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets the presenter drop its work and its reference to this view.
		mPhotographCommentPresenter.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.commit_send:
				// Texts shorter than 5 trimmed characters are ignored with no message.
				if(mCommentContentView.getText().toString().trim().length() >= 5){
					Utils.postClickInterval(mSendBtn, 2500);
					hideInputMethod(0);
				// Top-level mode posts with a null parent; in reply mode the picked comment's id
				// is sent, and if no item was picked nothing is posted.
				if(isFirstComment){
						mPhotographCommentPresenter.postComment(this, mTid, null, mCommentContentView.getText().toString().trim());
						
					}else if(mReplyItem != null) {
						String replyComentId = String.valueOf(mReplyItem.comment_id);
						mPhotographCommentPresenter.postComment(this, mTid, replyComentId, mCommentContentView.getText().toString().trim());
					}
				}
				break;
			case R.id.edit_comment_editText:
				// Tapping the input: panel hidden now, shown again after 300 ms, keyboard
				// requested after 100 ms.
				ViewUtils.hide(mEmojiLinearLayout, 0);
				ViewUtils.show(mEmojiLinearLayout, 300);
				showInputMethod(100);
				break;
			case R.id.commit_add_emotion:
				// With neither keyboard nor focus, the panel is shown, and if it was already
				// visible the keyboard is requested after 50 ms; otherwise the flag is set so the
				// proxy's hidden callback keeps the panel while the keyboard closes.
				if(!mIsInputShow && !mCommentContentView.isFocused()){
					if(mEmojiLinearLayout.getVisibility() == View.VISIBLE){
						showInputMethod(50);
					}
					ViewUtils.show(mEmojiLinearLayout, 0);
				}else{
					mEmojiClickHideFlag = true;
					hideInputMethod(0);
				}
				break;
			case R.id.listview_empty_layout_textview:
				if(!TextUtils.isEmpty(mTid)){
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onPullUp2LoadMore() {
		// Offline paging just ends the footer's loading state.
		if(NetWorkUtil.isNetworkConnected(this)){
			if(!TextUtils.isEmpty(mTid)){
				// The last adapter row is a footer, so more than one item means data exists: with
				// 21 items the last of the 20 data entries supplies the comment_id cursor; with
				// only the footer a full refresh runs.
				if(mAdapter.getItemCount() > 1){
					PhotoGraphComment lastComment = mAdapter.getItem(mAdapter.getDataList().size()-1);
					if(lastComment!=null){
						mPhotographCommentPresenter.onLoadMore(mTid, lastComment.comment_id);
					}
				}else{
					mPhotographCommentPresenter.refreshComment(mTid);
				}
			}
		}else{
			mRecyclerView.onLoadNoMoreDone();
		}
	}

	@Override
	public void onPullDown2Refresh() {
		if(!TextUtils.isEmpty(mTid)){
			mPhotographCommentPresenter.refreshComment(mTid);
		}
	}

	@Override
	public void onScrollStateChanged(RecyclerView view, int newState) {
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus runs the same panel and keyboard sequence as tapping the field.
		if(v.getId() == R.id.edit_comment_editText){
			if(hasFocus){
				ViewUtils.hide(mEmojiLinearLayout, 0);
				ViewUtils.show(mEmojiLinearLayout, 300);
				showInputMethod(100);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		hideInputMethod(0);
		ViewUtils.gone(mEmojiLinearLayout, 200);
		// Returning false lets the list still scroll on the same touch.
		return false;
	}
	
	/**
	 * Item dialog from R.array.postdetail_comment_dialog: index 0 replies, 1 copies the text, any
	 * other index just dismisses.
	 */
	public void showCommentPopWindow(final PhotoGraphComment comment,final int listPosition) {
		ColorStateList color = getResources().getColorStateList(R.color.post_comment_pop_item);
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert_Flymebbs);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == 0){
					// Picking the same author as last time restores the saved draft and moves the
					// cursor to its end; another author clears the text.
					if(!TextUtils.isEmpty(mReplyAuthorId) && mReplyAuthorId.equals(comment.authorid)){
						if(!TextUtils.isEmpty(mReplyContent)){
							mCommentContentView.setText(mReplyContent);
							mCommentContentView.setSelection(mReplyContent.length());
						}
					}else{
						mCommentContentView.setText("");
						mReplyContent = null;
					}
					mReplyAuthorId = comment.authorid;
					if(comment != null && null != comment.author){
						String author = comment.author;
						// Long names are cut for the hint: a 14-character name becomes its first
						// 10 characters plus "..".
						if(author.length() > 10){
							author = author.substring(0, 10)+"..";
						}
						mCommentContentView.setHint(getString(R.string.flymebbs_reply)+"："+author);
						mCommentUtilDialog.dismiss();
						showInputMethod(300);
						// Scrolls the chosen row to the top, hides the footer and switches to
						// reply mode for the next send.
						LinearLayoutManager layoutManager = (LinearLayoutManager)mRecyclerView.getLayoutManager();
						layoutManager.scrollToPositionWithOffset(listPosition, 0);
						mAdapter.getFooterView().setVisibility(View.GONE);
						isFirstComment = false;
					}
					
				}else if(which == 1){
					String content = comment.content;
					// Honeycomb and later use the content ClipboardManager with plain-text
					// ClipData; older systems use the text ClipboardManager.
					if(Utils.hasHoneycomb()){
						ClipboardManager clip = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
						clip.setPrimaryClip(ClipData.newPlainText(null, content));
					}else{
						android.text.ClipboardManager clip = (android.text.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
						clip.setText(content);
					}
					mCommentUtilDialog.dismiss();
				}else{
					mCommentUtilDialog.dismiss();
				}
			}
		};
		builder.setItems(R.array.postdetail_comment_dialog, listener);
		builder.show();
	}

	@Override
	public void refreshListView(List<PhotoGraphComment> list,List<PhotoGraphComment> wList, long count) {
		// Clearing first makes each refresh replace all loaded pages; wonderful comments are added
		// only when the list is non-empty and count is above 0, and list itself must not be null.
		mAdapter.clear();
		if(wList != null && wList.size() >0 && count >0){
			mAdapter.setWonderfulCommentCount(count);
			mAdapter.addWonderfulComment(wList);
		}
		if(!list.isEmpty()){
			mAdapter.addShootComment(list);
		}
		ViewUtils.show(mCommentLayout);
		mRecyclerView.changeUnexpectedView(mEmptyView);
	}

	@Override
	public void addListView(List<PhotoGraphComment> list) {
		// Appends the next page after the rows already shown.
		mAdapter.addShootComment(list);
		ViewUtils.show(mCommentLayout);
		mRecyclerView.changeUnexpectedView(mEmptyView);
	}

	@Override
	public void setCommentCount(long commentCount) {
		mAdapter.setCommentCount(commentCount);
	}

	@Override
	public void onLoadFail() {
		// Skipped while the activity finishes; offline shows the no-network view, and online also
		// calls switchToNetWorkExceptionView before showing it.
		if(isFinishing()){
			return;
		}
		if(!NetWorkUtil.isNetworkConnected(this)){
			mRecyclerView.changeUnexpectedView(mNoNetView);
		}
		
		if(NetWorkUtil.isNetworkConnected(this)){
			switchToNetWorkExceptionView();
			mRecyclerView.changeUnexpectedView(mNoNetView);
		}
	}

	@Override
	public void hideListViewHeader() {
		if(mRecyclerView != null){
			mRecyclerView.onLoadRefreshDone();
		}
	}

	@Override
	public void hideListViewFooter() {
		if(mRecyclerView != null){
			mRecyclerView.onLoadMoreDone();
		}
	}

	@Override
	public void onLoadNoMoreData() {
		if(mRecyclerView != null){
			mRecyclerView.onLoadNoMoreDone();
		}
		// One or fewer items means only the footer is left, so the empty state is shown.
		if(mAdapter.getItemCount() <= 1){
			showEmptyView(null);
		}
	}

	@Override
	public void showEmptyView(String tips) {
		if(mEmptyView != null){
			if(!NetWorkUtil.isNetworkConnected(this)){
				mRecyclerView.changeUnexpectedView(mNoNetView);
			}else{
				if(tips != null){
					mEmptyView.setText(tips);
				}else{
					mEmptyView.setText(R.string.topic_detail_comment_empty_tip);
				}
				mRecyclerView.changeUnexpectedView(mEmptyView);
			}
		}
	}

	@Override
	public void showPublishProgressDialog() {
		// Built once, not cancelable by the user, and reused for later posts.
		if(mPublishLoadingDialog == null){
			mPublishLoadingDialog = new CustomLoadingDialog(this);
			mPublishLoadingDialog.setTitle(getString(R.string.public_comment_loading));
			mPublishLoadingDialog.setCancelable(false);
		}
		mPublishLoadingDialog.show();
	}
	
	@Override
	public void hidePublishProgressDialog() {
		if(mPublishLoadingDialog != null && mPublishLoadingDialog.isShowing()){
			mPublishLoadingDialog.dismiss();
		}
		
	}
	
	@Override
	public void OnCommentSucceed(String show) {
		// A server message is shown when present, else the default text; a broadcast follows, then
		// the input is reset and the list reloaded.
		Statistics.getInstance().onEvent("mp_album_comment_succeed", "PhotographCommentActivity");
		if(!TextUtils.isEmpty(show)){
			showToast(show, Toast.LENGTH_SHORT);
		}else{
			showToast(getString(R.string.topic_detail_comment_succeed), Toast.LENGTH_SHORT);
		}
		Intent replyCommentintent = new Intent();
		replyCommentintent.setAction(" com.meizu.flyme.flymebbs.PHOTOGRAPHCOMMENT_SUCCESSED_RECEIVER");
		sendBroadcast(replyCommentintent);
		resetCommentContent();
	}
	
	@Override
	public void OnCommentSucceedButIllegal(String show) {
		// The notice dialog appears only with a message, but the input is reset either way.
		if(!TextUtils.isEmpty(show)){
			Utils.showNoticeDialog(this, show);
		}
		resetCommentContent();
	}
	
	/**
	 * Shared by both success paths: clears text, leaves reply mode, reloads the list, resets
	 * AsyncCommentManager, closes keyboard and panel, restores the hint and scrolls.
	 */
	protected void resetCommentContent() {
		hidePublishProgressDialog();
		mCommentContentView.setText("");
		// Reply state is cleared only in reply mode, so this check must run before isFirstComment
		// is set true at the end.
		if(!isFirstComment){
			mReplyContent = null;
			mReplyAuthorId = null;
		}
		mPhotographCommentPresenter.refreshComment(mTid);
		AsyncCommentManager.getInstance().reset();
		hideInputMethod(0);
		int dimensionPixelSize = DensityUtil.dip2px(this, 12);
		ViewUtils.setMargins(mInputEditLayout, dimensionPixelSize, 0, 0, 0);
		ViewUtils.gone(mEmojiLinearLayout);
		mCommentContentView.setHint(R.string.comment);
		// Scroll target uses the adapter's current contents: 5 wonderful comments scroll to 5, 2
		// scroll to 2 + 1 = 3, none scroll to 0.
		if(mAdapter.mWonderfulCommentCount > 3){
			mRecyclerView.scrollToPosition(5);
		}else if(mAdapter.mWonderfulCommentCount >0){
			mRecyclerView.scrollToPosition(mAdapter.getWonderfulCommentList().size()+1);
		}else {
			mRecyclerView.scrollToPosition(0);
		}
		isFirstComment = true;
	}

	@Override
	public void OnCommentFailed(String show) {
		if(!TextUtils.isEmpty(show) && show.equals(getResources().getString(R.string.publish_post_image_error))){
			Utils.showNoticeDialog(this, show);
		}else if(!TextUtils.isEmpty(show)){
			Utils.showNoticeDialog(this, show);
		}else{
			Utils.showNoticeDialog(this, getString(R.string.topic_detail_comment_failed));
		}
		AsyncCommentManager.getInstance().reset();
		hidePublishProgressDialog();
	}

	@Override
	public void onCommentPraiseSuccess(long commentId,int type,int position) {
		// Action 1 marks a praise, 2 a dispraise, with the comment type and list position so the
		// adapter can update that row.
		mAdapter.onCommentActionStateChange(1,type,position);
	}
	
	@Override
	public void onCommentDispraiseSuccess(long commentId,int type,int position) {
		mAdapter.onCommentActionStateChange(2, type,position);
	}

	@Override
	public void showNoNetTip() {
		if(mNetworkSettingDialog == null){
			mNetworkSettingDialog = new NetworkSettingDialog(this);
		}
		mNetworkSettingDialog.show();
	}

	@Override
	public void showNetErrorDialog() {
		if(mNetworkExceptionDialog == null){
			mNetworkExceptionDialog = new NetworkExceptionDialog(this);
		}
		mNetworkExceptionDialog.show();
	}
	
	/**
	 * Posted on mHandler after the delay; it requests focus, fetches the IMM, opens the keyboard
	 * and, 200 ms later, sizes the emoji pager to the proxy's keyboard height.
	 */
	public void showInputMethod(long delay){
		if(mHandler != null){
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(mCommentContentView != null){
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
			}, delay);
		}
	}
	
	private void hideInputMethod(long delay){
		if(mHandler != null){
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(imm == null){
						imm = (InputMethodManager) mCommentContentView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					}
					// Acts only while the IMM is active; after hiding, the emoji button goes to
					// postClickInterval for 500 ms and focus is cleared 200 ms later.
					if(imm.isActive()){
						imm.hideSoftInputFromWindow(mCommentContentView.getApplicationWindowToken(), 0);
						Utils.postClickInterval(mAddEmotion, 500);
						AsyncHandler.getUiHandler().postDelayed(new Runnable() {
							@Override
							public void run() {
								mCommentContentView.clearFocus();
							}
						},200);
					}
				}
			}, delay);
		}
	}

	@Override
	public void onCommentItemClick(View view, int position) {
		// The last position is the footer, so taps there or outside the range are ignored; adapter
		// positions are mapped to indexes in the normal or wonderful list.
		if(position < 0 || position >= mAdapter.getItemCount()-1){
			return;
		}
		// 1: normal comment, 2: wonderful comment
		switch (mAdapter.getCommentType(position)) {
		case 1:
			mReplyItem = mAdapter.getItem(mAdapter.getCommentViewHolderPosition(position));
			break;
			
		case 2:
			Statistics.getInstance().onEvent("action_click_ph_w_comments", "PhotographCommentActivity");
			mReplyItem = mAdapter.getWonderfulCommentItem(mAdapter.getWonderfulCommentViewHolderPosition(position));
			break;
		default:
			break;
		}
		if(mReplyItem !=null){
			showCommentPopWindow(mReplyItem, position);
		}
	}

	@Override
	public void onCommentAvatarClick(View view, int position) {
		if(position < 0 || position >= mAdapter.getItemCount()-1){
			return;
		}
		PhotoGraphComment commentItem = null;
		switch (mAdapter.getCommentType(position)) {
		case 1:
			commentItem = mAdapter.getItem(mAdapter.getCommentViewHolderPosition(position));
			break;
			
		case 2:
			commentItem = mAdapter.getWonderfulCommentItem(mAdapter.getWonderfulCommentViewHolderPosition(position));
			break;
		default:
			break;
		}
		if(commentItem != null){
			UIController.viewFriendInformation(this,commentItem.authorid);
		}
	}
	
	@Override
	public void onCommentPraised(View view,int position) {
		// The event is logged before the range check, so taps later ignored still count; the id is
		// sent as a string with type and position for the callback.
		Statistics.getInstance().onEvent("action_click_ph_comment_good", "PhotographCommentActivity");
		if(position < 0 || position >= mAdapter.getItemCount() - 1){
			return;
		}
		switch (mAdapter.getCommentType(position)) {
		case 1:
			PhotoGraphComment normalComment = mAdapter.getItem(mAdapter.getCommentViewHolderPosition(position));
			mPhotographCommentPresenter.praiseComment(this, normalComment.comment_id+"",1,position);
			break;
		case 2:
			PhotoGraphComment wonderfulComment = mAdapter.getWonderfulCommentItem(mAdapter.getWonderfulCommentViewHolderPosition(position));
			mPhotographCommentPresenter.praiseComment(this, wonderfulComment.comment_id+"",2,position);
			break;
		}
	}
	
	@Override
	public void onAttachmentClick(String attachment) {
	
	}
	
	@Override
	public void onCommentDispraised(View view,int position) {
		// Logged before the range check, like praising; results return through
		// onCommentDispraiseSuccess.
		Statistics.getInstance().onEvent("action_click_ph_comment_bad", "PhotographCommentActivity");
		if(position < 0 || position >= mAdapter.getItemCount() - 1){
			return;
		}
		switch (mAdapter.getCommentType(position)) {
		case 1:
			PhotoGraphComment normalComment = mAdapter.getItem(mAdapter.getCommentViewHolderPosition(position));
			mPhotographCommentPresenter.dispraiseComment(this, normalComment.comment_id+"",1,position);
			break;
		case 2:
			PhotoGraphComment wonderfulComment = mAdapter.getWonderfulCommentItem(mAdapter.getWonderfulCommentViewHolderPosition(position));
			mPhotographCommentPresenter.dispraiseComment(this, wonderfulComment.comment_id+"",2,position);
			break;
		}
	}
	
	@Override
	public void onCommentFoldItemClick(View view, int position) {
		if(position < 0 || position >= mAdapter.getItemCount() - 1){
			return;
		}
		// Only a bound, visible row toggles; an off-screen position yields no holder and nothing
		// changes.
		RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(position);
		if(viewHolder instanceof BasePhotographCommentViewHolder) {
			mAdapter.onCommentFoldStateChange(position);
		}
	}
	
	@Override
	public void onMoreWonderfulCommentsClick(View view) {
		// Offline opens the network settings dialog; otherwise the album id goes to the
		// wonderful-comment screen under TARGET_ID.
		Statistics.getInstance().onEvent("action_click_more_ph_comment", "PhotographCommentActivity");
		if(!NetWorkUtil.isNetworkConnected(this)){
			showNoNetTip();
			return;
		}
		if(!TextUtils.isEmpty(mTid)){
			Intent intent = new Intent(this,PhotographWonderfulCommentActivity.class);
			intent.putExtra(TARGET_ID, mTid);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Statistics.getInstance().onPageStart("PhotographCommentActivity");
		// The keyboard listener is registered on every resume, paired with its removal in onPause.
		initInputMethod();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Statistics.getInstance().onPageEnd("PhotographCommentActivity");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(mInputMethodManagerProxy != null){
			// Stops keyboard callbacks while the activity is not in front.
			mInputMethodManagerProxy.removeInputShownChangeListener();
		}
	}
}
