/*
 * Shows one forum post with its comment list and a bottom comment bar, acting as the view side of
 * a presenter pair. onViewCreated builds a PostCommentListAdapter2 and hands it, with this
 * fragment, to PostDetailPresenterImpl2, which loads data and calls back through the
 * IPostDetailView methods such as setupHeadView, refreshListView and addListView. The post id mTid
 * keys every load: -1 restarts from the top, while a comment pid continues paging. isFirstComment
 * and mReplyItem decide whether send posts a top-level comment or a reply, and mReplyContent with
 * mReplyAuthorId keep a draft for one reply target. The soft keyboard, the emoji panel and the
 * image preview grid are toggled against each other through delayed posts on mHandler and the UI
 * handler.
 */
package com.meizu.flyme.flymebbs.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meizu.common.widget.PullRefreshLayout;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.activity.MyCorrelationActivity;
import com.meizu.flyme.flymebbs.activity.PhotographActivity;
import com.meizu.flyme.flymebbs.activity.PostWonderfulCommentActivity;
import com.meizu.flyme.flymebbs.adapter.BasePostCommentViewHolder;
import com.meizu.flyme.flymebbs.adapter.ImagePreviewAdapter;
import com.meizu.flyme.flymebbs.adapter.PostCommentListAdapter2;
import com.meizu.flyme.flymebbs.bean.Comment;
import com.meizu.flyme.flymebbs.bean.PostDetail;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.presenter.PostDetailPresenter;
import com.meizu.flyme.flymebbs.presenter.PostDetailPresenterImpl2;
import com.meizu.flyme.flymebbs.share.CustomShareUtils;
import com.meizu.flyme.flymebbs.share.ShareWeChatUtil;
import com.meizu.flyme.flymebbs.utils.AsyncCommentManager;
import com.meizu.flyme.flymebbs.utils.AsyncHandler;
import com.meizu.flyme.flymebbs.utils.BitmapManager;
import com.meizu.flyme.flymebbs.utils.CommonUtils;
import com.meizu.flyme.flymebbs.utils.DensityUtil;
import com.meizu.flyme.flymebbs.utils.DownloadUtil;
import com.meizu.flyme.flymebbs.utils.InputMethodManagerProxy;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.utils.UIController;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.utils.ViewUtils;
import com.meizu.flyme.flymebbs.view.IPostDetailView;
import com.meizu.flyme.flymebbs.widget.CustomLoadingDialog;
import com.meizu.flyme.flymebbs.widget.EmojiEditText;
import com.meizu.flyme.flymebbs.widget.EmojiViewPager;
import com.meizu.flyme.flymebbs.widget.LinePageIndicator;
import com.meizu.flyme.flymebbs.widget.NetworkExceptionDialog;
import com.meizu.flyme.flymebbs.widget.NetworkSettingDialog;
import com.meizu.flyme.flymebbs.widget.RefreshRecyclerView;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One object receives list item clicks, pull refresh and load more, scroll state, touch and all
 * presenter callbacks. Each list callback resolves its position through the adapter instead of
 * keeping its own copy of the data.
 */
public class PostDetailFragment2 extends BaseFragment implements View.OnClickListener,
            View.OnFocusChangeListener, View.OnTouchListener, PostCommentListAdapter2.OnItemClickListener,
            IPostDetailView, RefreshRecyclerView.OnLoadMoreListener,
            RefreshRecyclerView.onScrollStateChangedListener {

    /**
     * Used both as the log tag and as the page name passed to every Statistics event and to
     * onPageStart and onPageEnd.
     */
    public static final String TAG = "PostDetailFragment";


    /**
     * Upper limit handed to the input view. The send button separately requires at least 5
     * characters after trimming.
     */
    public static final int COMMENT_TEXT_MAX_SIZE = 500;
    /**
     * These values are compared with mAdapter.getCommentType(position) and are passed with praise
     * and dispraise requests, so the presenter knows which list section the row belongs to.
     */
    public static final int COMMENT_TYPE_COMMENT = 1;
    public static final int COMMENT_TYPE_WONDERFUL_COMMENT = 2;

    /**
     * Arguments key under which newInstance stores the post id and onCreate reads it back.
     */
    public static final String POST_ID = "post_id";

    private RefreshRecyclerView mListView;
    private PostCommentListAdapter2 mAdapter;
    public Context mContext;
    private PostDetail mPostDetail;

    /**
     * Target of a reply while isFirstComment is false. The reply choice in showCommentPopWindow
     * sets it, and it is not reset after sending, so isFirstComment alone decides whether it is
     * used.
     */
    private Comment mReplyItem;

    private EmojiEditText mCommentContentView;
    private Dialog mCommentUtilDialog;
    private LinearLayout mEmojiLinearLayout;
    private EmojiViewPager mEmojiViewPager;

    private ImagePreviewAdapter mImagePreviewAdapter;
    private GridView mImagePreviewGridView;
    //这里是文章的id
    private String mTid;

    private ImageButton mSendBtn;
    private ImageButton mAddPictureBtn;
    private ImageView mAddEmotion;

    private BitmapManager mBitmapManager;
    /**
     * Request code for the image picker. onActivityResult adds images only for results that carry
     * this code.
     */
    private final int WITH_COMMENT_GALLERY = 0;
    private PullRefreshLayout mPullRefreshLayout;
    private View mCommentLayout;
    //编辑和发送的布局--集合
    private View mInputEditLayout;

    private Dialog mPublishLoadingDialog;
    /**
     * true means send posts a top-level comment on the post; false means send replies to
     * mReplyItem. It is set back to true by tapping the first-post header and after every finished
     * send.
     */
    private boolean isFirstComment = true;
    /**
     * Set by the emoji button just before it closes the keyboard, so the next keyboard-hidden
     * event leaves the emoji panel alone. Every input change event clears it.
     */
    private boolean mEmojiClickHideFlag = false;
    /**
     * Last keyboard state reported by the proxy. The emoji button reads it to choose between
     * closing the keyboard and showing the panel.
     */
    private boolean mIsInputShow = false;

    private NetworkSettingDialog mNetworkSettingDialog;
    private PostDetailPresenter mPostDetailPresenter;
    private NetworkExceptionDialog mNetworkExceptionDialog;

    /**
     * Created lazily and shared by initInputMethod, showInputMethod and hideInputMethod.
     * showInputMethod fetches it again on every call.
     */
    private InputMethodManager imm;

    /**
     * Reports keyboard shown and hidden changes only while registered. initInputMethod registers
     * it from onResume and onPause unregisters it.
     */
    private InputMethodManagerProxy mInputMethodManagerProxy = new InputMethodManagerProxy() {
        @Override
        public void onInputShownChanged(boolean inputShow) {
            // When the keyboard closed for any reason other than the emoji button, the panel fades
            // at once and is removed after 200 ms.
            if (!inputShow && !mEmojiClickHideFlag) {
                ViewUtils.hide(mEmojiLinearLayout, 0);
                ViewUtils.gone(mEmojiLinearLayout, 200);
            }
            // When the keyboard opens, the panel is hidden. 200 ms later the measured keyboard
            // height is passed to the emoji pager.
            if (inputShow) {
                ViewUtils.hide(mEmojiLinearLayout, 0);
                AsyncHandler.getUiHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mEmojiViewPager.alignInputMehtod(getSoftInputHeight());
                    }
                }, 200);
            }
            // The flag is one-shot: it is cleared after whichever event read it.
            mEmojiClickHideFlag = false;
            mIsInputShow = inputShow;
        }
    };
    //根据已选图片切换预览区域的显示
    private Handler mHandler = new Handler() {
        // Only EVENT_PREVIEW_CHECK_VISIBILITY is handled. onActivityResult sends it after every
        // picker result, and the same handler is given to ImagePreviewAdapter.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EVENT_PREVIEW_CHECK_VISIBILITY:
                    // With at least one picked image, the preview grid is shown, the emoji panel
                    // is removed and the picture button gets its active icon. With none, the grid
                    // is removed and the plain icon returns.
                    if (mImagePreviewAdapter.getCount() > 0) {
                        mAddPictureBtn.setImageResource(R.drawable.flymebbs_postdetail_picture_pre);
                        ViewUtils.gone(mEmojiLinearLayout);
                        ViewUtils.show(mImagePreviewGridView, 100);
                    } else {
                        ViewUtils.gone(mImagePreviewGridView);
                        mAddPictureBtn.setImageResource(R.drawable.flymebbs_postdetail_picture);
                    }
                    break;
                default:
            }
        }
    };
    /**
     * Message code for mHandler. Its value is only ever compared with msg.what.
     */
    public static final int EVENT_PREVIEW_CHECK_VISIBILITY = 291;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores mTid from the arguments when the fragment is recreated and the field set by
        // newInstance is lost. Without the key, mTid stays null and every load is skipped.
        if (getArguments() != null && getArguments().containsKey(POST_ID)) {
            mTid = getArguments().getString(POST_ID);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters here. initView must run first because the adapter takes mListView, and the
        // presenter takes the adapter so it can fill it directly. The adapter is attached to the
        // list only after both exist.
        super.onViewCreated(view, savedInstanceState);
        mContext = getActivity();
        mBitmapManager = getImageCache();
        mBitmapManager.setEnableStackLoad(true);
        initView(view);
        mAdapter = new PostCommentListAdapter2(mContext, mBitmapManager, mListView);
        mPostDetailPresenter = new PostDetailPresenterImpl2(mContext, this, mAdapter);
        mListView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);

    }


    public static PostDetailFragment2 newInstance(String tid) {
        PostDetailFragment2 fragment = new PostDetailFragment2();
        // mTid is also kept in the arguments Bundle so it survives recreation. Every load in
        // this class is skipped while it is empty.
        fragment.mTid = tid;
        Bundle args = new Bundle();
        args.putString(POST_ID, tid);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null parent, so the root element's layout params are not resolved
        // against container.
        return inflater.inflate(R.layout.activity_post_detail_layout_2, null);
    }


    /**
     * Items in the preview adapter are file path strings, as the cast and the File construction
     * show. A tapped image opens in the gallery viewer only if its file still exists on disk.
     */
    private void initImagePreview(View v) {
        mImagePreviewGridView = (GridView) v.findViewById(R.id.post_comment_image_select_gridview);
        mImagePreviewAdapter = new ImagePreviewAdapter(mContext, mHandler);
        mImagePreviewGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                String item = (String) mImagePreviewAdapter.getItem(pos);

                File file = new File(item);
                if (file.exists()) {
                    Uri uri = Uri.fromFile(file);
                    UIController.showGalleryImage(getActivity(), uri, uri, 0, false, true);
                }
            }
        });
        mImagePreviewGridView.setAdapter(mImagePreviewAdapter);
    }

    /**
     * Finds the comment bar, the list and the emoji views, and registers this fragment as their
     * click, focus, touch, scroll and load-more listener. mEmptyView, mLoadingView and mNoNetView
     * are used from the base class and must already exist when this runs.
     */
    private void initView(View view) {

        //编辑和发送的布局
        mCommentLayout = view.findViewById(R.id.post_comment_layout);
        mInputEditLayout = view.findViewById(R.id.edit_comment_editText_parent_layout);

        mListView = (RefreshRecyclerView) view.findViewById(R.id.topic_reply_list);
        mCommentContentView = (EmojiEditText) view.findViewById(R.id.edit_comment_editText);
        mCommentContentView.setTextMaxSize(COMMENT_TEXT_MAX_SIZE);
        mPullRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.base_pullrefreshlayout);
        mEmojiLinearLayout = (LinearLayout) view.findViewById(R.id.emoji_linearLayout);
        LinePageIndicator indicator = (LinePageIndicator) view.findViewById(R.id.emoji_indicator);
        mEmojiViewPager = (EmojiViewPager) view.findViewById(R.id.emoji_viewPager);

        mCommentContentView.setTextMaxSize(COMMENT_TEXT_MAX_SIZE);
        mAddPictureBtn = (ImageButton) view.findViewById(R.id.commit_add_picture);
        mAddEmotion = (ImageView) view.findViewById(R.id.commit_add_emotion);
        mAddPictureBtn.setOnClickListener(this);
        mCommentContentView.setOnClickListener(this);
        mCommentContentView.setOnFocusChangeListener(this);
        mCommentUtilDialog = new Dialog(getActivity(), R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert_Flymebbs);
        mAddEmotion.setOnClickListener(this);
        //给Empty提供点击监听 无网的时候
        mEmptyView.setOnClickListener(this);
        mSendBtn = (ImageButton) view.findViewById(R.id.commit_send);
        mSendBtn.setImageResource(R.drawable.flymebbs_postdetail_send);
        mSendBtn.setOnClickListener(this);

        // Gives the list the pull layout and the three state views. Later calls to
        // changeUnexpectedView switch between these views.
        mListView.setHeader(mPullRefreshLayout, mEmptyView, mLoadingView, mNoNetView);
        mListView.setOnLoadMoreListener(this);
        mListView.setOnScrollStateChangedListener(this);
        mListView.setOnTouchListener(this);

        // Ties the emoji pager to the comment field, and the page indicator to the pager.
        mEmojiViewPager.init(getActivity().getSupportFragmentManager(), mCommentContentView);
        indicator.setSelectedColor(R.color.black_60);
        indicator.setViewPager(mEmojiViewPager);
        initImagePreview(view);

        mCommentContentView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // More than 4 trimmed characters switch the send icon to its active look, which
                // matches the minimum of 5 checked in onClick. For example, "  abcd " trims to 4
                // characters and stays inactive, while "abcde" activates it.
                if (s.toString().trim().length() > 4) {
                    mSendBtn.setImageResource(R.drawable.flymebbs_postdetail_send_pre);
                } else {
                    mSendBtn.setImageResource(R.drawable.flymebbs_postdetail_send);
                }
            }
        });


    }


    /**
     * Called from onResume to reattach the keyboard listener that onPause removed. imm is fetched
     * once and then reused.
     */
    private void initInputMethod() {
        if (imm == null) {
            imm = (InputMethodManager) mCommentContentView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        mInputMethodManagerProxy.setInputMethodManager(imm);
        mInputMethodManagerProxy.addInputShownChangeListener();
    }


    //评论和点赞的点击响应
    @Override
    public void onCommentItemClick(View view, final int position) {
        // The last adapter position is excluded, and addListView inserts new comments just before
        // that row. For example, with 12 items, positions 0 to 10 are accepted.
        if (position >= 0 && position < mAdapter.getItemCount() - 1) {
            Comment item = null;
            // Plain comments and wonderful comments are kept in separate adapter lists. Each type
            // therefore needs its own conversion from list position to list index before the item
            // lookup.
            switch (mAdapter.getCommentType(position)) {
                case COMMENT_TYPE_COMMENT:
                    item = mAdapter.getItem(mAdapter.getPostCommentViewHolderPosition(position));
                    break;
                case COMMENT_TYPE_WONDERFUL_COMMENT:
                    Statistics.getInstance().onEvent("action_click_post_w_comments", TAG);
                    item = mAdapter.getWonderfulCommentItem(mAdapter.getWonderfulCommentViewHolderPosition(position));
                    break;
                default:
                    break;
            }
            // mReplyItem, the target the send button replies to, is set only when reply is
            // picked in the dialog.
            if (null != item) {
                showCommentPopWindow(item, position);
            }
        }
    }

    @Override
    public void onCommentAvatarClick(View view, int position) {
        Comment comment = null;
        if (position >= 0 && position < mAdapter.getItemCount() - 1) {
            switch (mAdapter.getCommentType(position)) {
                case COMMENT_TYPE_COMMENT:
                    comment = mAdapter.getItem(mAdapter.getPostCommentViewHolderPosition(position));
                    break;
                case COMMENT_TYPE_WONDERFUL_COMMENT:
                    comment = mAdapter.getWonderfulCommentItem(mAdapter.getWonderfulCommentViewHolderPosition(position));
                    break;
            }
            if (comment != null)
                UIController.viewFriendInformation(mContext, comment.authorid);
        }
    }

    @Override
    public void onCommentPraised(View view, int position) {
        Statistics.getInstance().onEvent("action_click_post_comment_good", TAG);
        // Here position 0 is not accepted. The list position is sent to the presenter with the
        // comment pid as a string, and onCommentPraiseSuccess later receives it back to update
        // that row.
        if (position > 0 && position < mAdapter.getItemCount() - 1) {
            switch (mAdapter.getCommentType(position)) {
                case COMMENT_TYPE_COMMENT:
                    Comment comment = mAdapter.getItem(mAdapter.getPostCommentViewHolderPosition(position));
                    mPostDetailPresenter.praiseComment(getActivity(), comment.pid + "",
                            COMMENT_TYPE_COMMENT, position);
                    break;
                case COMMENT_TYPE_WONDERFUL_COMMENT:
                    Comment comment1 = mAdapter.getWonderfulCommentItem(mAdapter.getWonderfulCommentViewHolderPosition(position));
                    mPostDetailPresenter.praiseComment(getActivity(), comment1.pid + "",
                            COMMENT_TYPE_WONDERFUL_COMMENT, position);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCommentDispraised(View view, int position) {
        Statistics.getInstance().onEvent("action_click_post_comment_bad", TAG);
        // Same as onCommentPraised, but the request is dispraiseComment and the result arrives in
        // onCommentDispraiseSuccess.
        if (position > 0 && position < mAdapter.getItemCount() - 1) {
            switch (mAdapter.getCommentType(position)) {
                case COMMENT_TYPE_COMMENT:
                    Comment comment = mAdapter.getItem(mAdapter.getPostCommentViewHolderPosition(position));
                    mPostDetailPresenter.dispraiseComment(getActivity(), comment.pid + "",
                            COMMENT_TYPE_COMMENT, position);
                    break;
                case COMMENT_TYPE_WONDERFUL_COMMENT:
                    Comment comment1 = mAdapter.getWonderfulCommentItem(mAdapter.getWonderfulCommentViewHolderPosition(position));
                    mPostDetailPresenter.dispraiseComment(getActivity(), comment1.pid + "",
                            COMMENT_TYPE_WONDERFUL_COMMENT, position);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCommentFoldItemClick(View view, int position) {
        if (position >= 0 && position < mAdapter.getItemCount() - 1) {
            // Folding toggles only when the row is currently bound to a comment view holder.
            // findViewHolderForAdapterPosition returns null for rows that are not laid out, and
            // those taps are ignored.
            if (mListView.findViewHolderForAdapterPosition(position) instanceof BasePostCommentViewHolder) {
                mAdapter.onCommentFoldStateChange(position);
            }
        }
    }


    //点击收藏和赞的点击监听
    @Override
    public void onHeaderClick(View view) {
        // Every header tap closes the emoji panel and the keyboard first. Collect and favour pass
        // the post's current flag to the presenter, are throttled for one second, and are ignored
        // until setupHeadView has stored mPostDetail.
        ViewUtils.gone(mEmojiLinearLayout, 50);
        hideInputMethod(0);
        if (view.getId() == R.id.topic_collected_layout) {
            if (mPostDetail != null) {
                Utils.postClickInterval(view, 1000L);
                mPostDetailPresenter.setPostCollected(mTid, mPostDetail.isCollected);
            }
        } else if (view.getId() == R.id.topic_favour_layout) {
            if (mPostDetail != null) {
                Utils.postClickInterval(view, 1000L);
                mPostDetailPresenter.setPostFavour(mTid, mPostDetail.isFavour);
            }
        } else if (view.getId() == R.id.topic_first_post) {
            //回复第一楼
            ViewUtils.show(mAddPictureBtn);
            // Tapping the first post leaves reply mode. The picture button was shown just above,
            // and here the 12 dp indent set by the reply choice is removed.
            ViewUtils.setMargins(mInputEditLayout, 0, 0, 0, 0);
            // Only when leaving reply mode: a non-empty draft is saved to mReplyContent before the
            // field is cleared. showCommentPopWindow restores it when the next reply goes to the
            // same author.
            if (!isFirstComment) {
                if (!TextUtils.isEmpty(mCommentContentView.getText().toString())) {
                    mReplyContent = mCommentContentView.getText().toString();
                }
                mCommentContentView.setText("");
                mCommentContentView.setHint(R.string.comment);
            }
            isFirstComment = true;
        }

    }

    @Override
    public void onAttachmentClick(String url) {
        mPostDetailPresenter.downloadAttachment(url);
    }

    @Override
    public void onMoreWonderfulCommentsClick(View view) {
        // When offline, shows the network settings dialog and stops. Otherwise, if a post id is
        // present, it opens the wonderful comment list with the post id and the home-page flag as
        // extras.
        Statistics.getInstance().onEvent("action_click_more_post_comment", TAG);
        if (!NetWorkUtil.isNetworkConnected(getActivity())) {
            showNoNetTip();
            return;
        }
        if (!TextUtils.isEmpty(mTid)) {
            Intent intent = new Intent(getActivity(), PostWonderfulCommentActivity.class);
            intent.putExtra("isFromHomePageRecommendPost", isFromHomePageRecommendPost);
            intent.putExtra(POST_ID, mTid);
            startActivity(intent);
        }
    }

    @Override
    public void setupHeadView(PostDetail postDetail) {

        // postDetail must not be null, because it is dereferenced for logging first. The header
        // rows are rebuilt with clear and then fillItem when the device is online or no detail is
        // stored yet. Offline with a stored detail, the old rows are kept.
        LogUtils.d(postDetail.contentSegments.toString());
        if (NetWorkUtil.isNetworkConnected(mContext) || this.mPostDetail == null) {
            mAdapter.setPostDetail(postDetail);
            mPostDetail = postDetail;
            mAdapter.clear();
            mAdapter.fillItem();
        }

        // Whether or not the detail was replaced, the comment bar is shown and the list's state
        // view becomes the empty view.
        ViewUtils.show(mCommentLayout);
        mListView.changeUnexpectedView(mEmptyView);
    }

    //从我的相关页面进入时滚动到评论处
    private void scrollToComment() {
        // Acts only when the hosting activity's from extra equals MyCorrelationActivity's simple
        // name. The extra is then overwritten with an empty string, so later refreshes do not
        // scroll again. The target index getPostDetailInfoSize() is the first row after the post
        // detail rows.
        String from = getActivity().getIntent().getStringExtra("from");
        if (from != null && from.equals(MyCorrelationActivity.class.getSimpleName())) {
            getActivity().getIntent().putExtra("from", "");
            ((LinearLayoutManager) mListView.getLayoutManager()).scrollToPositionWithOffset(mAdapter.getPostDetailInfoSize(), 0);
        }
    }

    @Override
    public void refreshListView(List<Comment> commentList, List<Comment> wonderfulCommentList) {
        // The wonderful count is read from mPostDetail, so setupHeadView must have run before a
        // non-empty wonderful list arrives here.
        if (wonderfulCommentList != null && !wonderfulCommentList.isEmpty()) {
            mAdapter.setWonderfulCommentCount(mPostDetail.wonderfulCommentCount);
            mAdapter.addWonderfulComment(wonderfulCommentList);
        }
        // Scrolling to the comments happens only when this page carries plain comments.
        if (commentList != null && !commentList.isEmpty()) {
            mAdapter.addPostComment(commentList);
            scrollToComment();
        }
        ViewUtils.show(mCommentLayout);
        // Uses a full data-set refresh, because either section, or both, may have changed.
        mAdapter.notifyDataSetChanged();
        mListView.changeUnexpectedView(mEmptyView);
    }

    @Override
    public void addListView(List<Comment> commentList) {
        if (commentList != null && !commentList.isEmpty()) {
            // New rows are announced at the old last position, ahead of the final row. For
            // example, with 20 items and 10 new comments, positions 19 to 28 are reported as
            // inserted and the final row moves to index 29.
            int insertStart = mAdapter.getItemCount() - 1;
            mAdapter.addPostComment(commentList);
            LogUtils.d(TAG, mAdapter.getPostDetailInfoSize() + "," + mAdapter.getItemCount());
            mAdapter.notifyItemRangeInserted(insertStart, commentList.size());
        }
    }

    /**
     * This and the next two callbacks end the list's refresh, load-more or no-more state. Each
     * does nothing if the list view was never created.
     */
    @Override
    public void hideListviewHeader() {
        if (mListView != null)
            mListView.onLoadRefreshDone();
    }

    @Override
    public void hideListviewFooter() {
        if (mListView != null)
            mListView.onLoadMoreDone();
    }

    @Override
    public void onLoadNoMoreData() {
        if (mListView != null)
            mListView.onLoadNoMoreDone();
    }

    /**
     * 第一次加载的时候 没有评论和有评论都的响应
     */

    @Override
    public void showEmptyView(String emptyTip) {
        // The comment bar is hidden in every case. Offline, the no-network view is shown. Online,
        // the empty view is shown, and its text is replaced only when emptyTip is non-null, so a
        // null keeps the previous text.
        mCommentLayout.setVisibility(View.GONE);
        if (mEmptyView != null) {
            if (!NetWorkUtil.isNetworkConnected(getActivity())) {
                mListView.changeUnexpectedView(mNoNetView);
            } else {
                if (emptyTip != null) {
                    mEmptyView.setText(emptyTip);
                }
                mListView.changeUnexpectedView(mEmptyView);
            }
        }
    }


    /**
     * The collect and favour results are not displayed by this view; both methods are empty.
     */
    @Override
    public void setupCollectedView(int result) {
    }

    @Override
    public void setupFavourView(int result) {
    }

    @Override
    public void showTipMessage(String showMessage, int showSuccess) {
        // Passes the message and the success flag to the base class toast helper.
        showToast(showMessage, showSuccess);
    }


    @Override
    public void sharePost() {
        // Does nothing until a post detail is loaded. The title, the body and a thread link built
        // from the tid are captured as final locals for the share callbacks. shareContent joins
        // the subject, the link and a localized suffix with spaces.
        if (mPostDetail != null) {
            Statistics.getInstance().onEvent("action_click_shareposts", TAG);
            final String articleTitle = mPostDetail.subject;
            final String articleDesc = mPostDetail.content;
            final String articleUrl = "http://forum.example/thread-" +
                    mPostDetail.tid + "-1-1.html";
            final String shareContent = mPostDetail.subject + " " + articleUrl + " " + getString(R.string.share_from);
            ShareWeChatUtil.getInstance().setDecorActivity(getActivity());
            CustomShareUtils.getInstance().share(getActivity(), "text/plain",
                    new CustomShareUtils.OnCustomShareListener() {
                        @Override
                        public boolean onEscapeShare(ResolveInfo info) {
                            // Returning true drops a share target. That happens for packages
                            // hidden in guest mode and for two fixed package names.
                            return CommonUtils.isPackageHiddenInGuestMode(info.activityInfo.packageName) ||
                                    "com.meizu.mzsnssyncservice".equals(info.activityInfo.packageName) ||
                                    "com.meizu.weiboshare".equals(info.activityInfo.packageName);
                        }

                        @Override
                        public void onCustomShare(Intent intent, ResolveInfo resolveInfo, int shareType) {

                            // Share types 1 to 3 get the article url, title and description
                            // extras, with shareContent filling the description. Type 4 gets
                            // shareContent as text plus the title as subject. Any other type gets
                            // no type-specific extras.
                            switch (shareType) {
                                case 1:
                                case 2:
                                case 3:
                                    setupShareWeChatExtras(intent, articleUrl, articleTitle, shareContent);
                                    break;
                                case 4:
                                    //蓝牙
                                    if ("com.android.bluetooth.opp.BluetoothOppLauncherActivity".equals(resolveInfo.activityInfo.name)) {
                                        intent.putExtra(Intent.EXTRA_TEXT, shareContent);
                                    } else {
                                        intent.putExtra(Intent.EXTRA_TEXT, shareContent);
                                    }
                                    intent.putExtra(Intent.EXTRA_SUBJECT, articleTitle);
                                    break;
                                default:
                                    break;
                            }
                            // Every target receives share_type 0, whatever branch ran above.
                            intent.putExtra("share_type", 0);
                        }

                        @Override
                        public boolean onCreateChooser(List<Intent> intentList) {
                            // The chooser is built from the prepared intents. Returning true here,
                            // and false from onCreateChooserFailed, reports the outcome back to
                            // CustomShareUtils.
                            createShareChooser(intentList, null);
                            return true;
                        }

                        @Override
                        public boolean onCreateChooserFailed() {
                            return false;
                        }
                    });
        }
    }

    private void createShareChooser(List<Intent> targetIntentList, Uri extraUri) {
        // A null or empty target list shows no chooser at all.
        if (null == targetIntentList || targetIntentList.isEmpty()) {
            return;
        }
        CustomShareUtils.getInstance().createChooser(getActivity(), targetIntentList);
    }

    /**
     * Writes three string extras under fixed keys. The values arrive as given, without checks.
     */
    private void setupShareWeChatExtras(Intent intent, String articleUrl,
                                        String articleTitle, String articleDesc) {
        intent.putExtra("article_url", articleUrl);
        intent.putExtra("article_title", articleTitle);
        intent.putExtra("article_desc", articleDesc);
    }


    /**
     * Returns the current time in milliseconds, prefixed by type when type is non-null. For
     * example, "img" yields "img" followed by the millisecond count.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * 按钮的点击监听
     *
     * @param v v
     */

    @Override
    public void onClick(View v) {
        // Dispatches by view id: picture button, send, text field, emoji button and the empty-view
        // text. Any other id does nothing.
        switch (v.getId()) {
            //图片发送
            case R.id.commit_add_picture:
                // If images are already picked, the button reopens the preview grid instead of the
                // picker, after closing the emoji panel and the keyboard. With no images, or
                // before the preview adapter exists, it opens the picker.
                if (mImagePreviewAdapter != null) {
                    if (mImagePreviewAdapter.getCount() > 0) {
                        ViewUtils.gone(mEmojiLinearLayout, 200);
                        hideInputMethod(0);
                        ViewUtils.show(mImagePreviewGridView, 250);
                    } else {
                        openGallery();
                        Statistics.getInstance().onEvent("action_click_addpic", TAG);
                    }
                } else {
                    openGallery();
                    Statistics.getInstance().onEvent("action_click_addpic", TAG);
                }
                break;
            case R.id.commit_send:
                // Fewer than 5 characters after trimming is rejected with a toast. Otherwise the
                // send button is throttled for 2.5 seconds and the keyboard is closed before the
                // request.
                if (mCommentContentView.getText().toString().trim().length() < 5) {
                    Toast.makeText(mContext, R.string.comment_fail, Toast.LENGTH_LONG).show();
                } else {
                    Utils.postClickInterval(mSendBtn, 2500);
                    hideInputMethod(0);
                    // isFirstComment chooses between a top-level comment with a null reply id and
                    // a reply to mReplyItem's pid. Picked images go with either kind. In reply
                    // mode with no mReplyItem, nothing is sent.
                    if (isFirstComment) {
                        Statistics.getInstance().onEvent("action_click_comment", TAG);
                        mPostDetailPresenter.postComment(getActivity(), mTid, null,
                                mCommentContentView.getText().toString().trim(), mImagePreviewAdapter.getImages());
                    } else {
                        if (mReplyItem != null) {
                            Statistics.getInstance().onEvent("action_click_commentreply", TAG);
                            String replyToID = Long.toString(mReplyItem.pid);
                            mPostDetailPresenter.postComment(getActivity(), mTid, replyToID,
                                    mCommentContentView.getText().toString().trim(), mImagePreviewAdapter.getImages());
                        }
                    }
                }
                break;
            // Tapping the field hides the emoji panel at once and shows it again after 300 ms. The
            // keyboard opens after 100 ms and the preview grid is removed.
            case R.id.edit_comment_editText:
                ViewUtils.hide(mEmojiLinearLayout, 0);
                ViewUtils.show(mEmojiLinearLayout, 300);
                showInputMethod(100);
                ViewUtils.gone(mImagePreviewGridView);
                break;
            case R.id.commit_add_emotion:
                Statistics.getInstance().onEvent("action_click_addemoji", TAG);
                // If the keyboard is up or the field has focus, the flag is set before the
                // keyboard closes, so the proxy keeps the panel. Otherwise the panel is shown, and
                // if it was already visible, the keyboard opens as well.
                if (mIsInputShow || mCommentContentView.isFocused()) {
                    mEmojiClickHideFlag = true;
                    hideInputMethod(0);
                } else {
                    if (mEmojiLinearLayout.getVisibility() == View.VISIBLE) {
                        showInputMethod(50);
                    }
                    ViewUtils.show(mEmojiLinearLayout, 0);
                }
                ViewUtils.gone(mImagePreviewGridView);
                break;
            case R.id.listview_empty_layout_textview:
                // Retry from the empty or no-network view. It resets paging, shows the
                // first-refresh state and reloads from the top, and is skipped without a post id.
                if (!TextUtils.isEmpty(mTid)) {
                    mPostDetailPresenter.resetLoadState();
                    mListView.notifyFirstRefresh();
                    mPostDetailPresenter.refreshPost(mTid, -1, false);
                }
                break;
        }
    }

    /**
     * Below KitKat it asks ACTION_GET_CONTENT for any image. From KitKat on, it picks from
     * external MediaStore images. Both ask for single selection and use WITH_COMMENT_GALLERY, and
     * a missing picker app is caught and only logged.
     */
    private void openGallery() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.putExtra("no-rotate", true);
                intent.setType("image/*");//图片格式
                intent.putExtra("gallery-multi-select", false);
                //指定请求标识
                startActivityForResult(intent, WITH_COMMENT_GALLERY);

            } else {
                //最新的版本
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                //一个是pick一个是get
                intent.setType("image/*");
                intent.putExtra("gallery-multi-select", false);
                startActivityForResult(intent, WITH_COMMENT_GALLERY);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Activity.RESULT_OK -1
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reads a Uri list under fileList when present, otherwise the single data Uri. Each Uri is
        // resolved to a path, and null paths or paths whose file no longer exists are dropped
        // before they reach the preview adapter.
        if (requestCode == WITH_COMMENT_GALLERY && resultCode == Activity.RESULT_OK) {
            ArrayList<String> imgPaths = new ArrayList<>();
            ArrayList<Uri> mSelectPath = new ArrayList<>();
            // 多选的结果
            if (null != data.getParcelableArrayListExtra("fileList")) {
                mSelectPath.addAll(data.<Uri>getParcelableArrayListExtra("fileList"));
            } else {
                // 单选的结果
                mSelectPath.add(data.getData());
            }
            for (Uri selectPath : mSelectPath) {
                imgPaths.add(getImagePath(selectPath, getActivity()));
            }
            List<String> images = new ArrayList<>();
            for (int i = 0; i < imgPaths.size(); i++) {
                if (imgPaths.get(i) == null) {
                    continue;
                }
                File f = new File(imgPaths.get(i));
                if (f.exists()) {
                    images.add(imgPaths.get(i));
                }
            }
            mImagePreviewAdapter.addImages(images);
        }
        // The visibility check is sent for every result, including cancels and other request
        // codes, so the grid and the icon follow the adapter's contents. It is skipped once
        // releaseRes has cleared mHandler.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(EVENT_PREVIEW_CHECK_VISIBILITY);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 根据Uri返回图片路径
     * @param mUri
     * @param activity
     * @return
     */
    public static String getImagePath(Uri mUri, Activity activity) {
        // Delegates path resolution to PhotographActivity. The result may be null, and
        // onActivityResult skips null paths.
        return PhotographActivity.getImagePath(mUri, activity);
    }
    /**
     * 上拉和下拉的监听
     */

    @Override
    public void onPullDown2Refresh() {
        // Pull-down resets the paging state and reloads from the top with -1. It is skipped
        // without a post id.
        if (!TextUtils.isEmpty(mTid)) {
            mPostDetailPresenter.resetLoadState();
            mPostDetailPresenter.refreshPost(mTid, -1, false);
        }
    }

    @Override
    public void onPullUp2LoadMore() {
        // Offline, loading ends as if no more data existed. Otherwise the last plain comment's pid
        // is passed as the paging cursor; for example, a last pid of 3057 is sent as 3057. With no
        // comments, 0 is passed, and a null last item requests nothing.
        if (!NetWorkUtil.isNetworkConnected(mContext)) {
            mListView.onLoadNoMoreDone();
        } else {
            int size = mAdapter.getDataList().size();
            if (size > 0) {
                if (mAdapter.getItem(size - 1) != null) {
                    Comment comment = mAdapter.getItem(size - 1);
                    mPostDetailPresenter.refreshPost(mTid, comment.pid, false);
                }
            } else {
                mPostDetailPresenter.refreshPost(mTid, 0L, false);
            }
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView view, int scrollState) {
        // Image loading pauses only while the list settles after a fling. Idle and dragging states
        // resume it.
        if (mBitmapManager != null) {
            if (scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                mBitmapManager.pause();
            } else {
                mBitmapManager.start();
            }
        }
    }
    //展示键盘
    public void showInputMethod(long delayMillis) {
        // The work is posted on mHandler after delayMillis. It focuses the field, opens the
        // keyboard, and 200 ms later passes the proxy's keyboard height to the emoji pager.
        // Nothing happens once releaseRes has cleared mHandler.
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mCommentContentView != null) {
                        mCommentContentView.requestFocus();
                        imm = (InputMethodManager) mCommentContentView.getContext().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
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

    //隐藏键盘
    private void hideInputMethod(long delayMillis) {
        // Acts only while the input method is active. After hiding the keyboard, it throttles the
        // emoji button for 500 ms and clears the field's focus 200 ms later, so the next tap
        // raises onFocusChange with focus again.
        if (null != mHandler) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (imm == null) {
                        imm = (InputMethodManager) mCommentContentView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    }
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(mCommentContentView.getApplicationWindowToken(), 0);
                        Utils.postClickInterval(mAddEmotion, 500);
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
    public void OnCommentSucceed(String errMsg) {
        // Shows the server's message if there is one, otherwise a default success toast. A post
        // opened from the home page also broadcasts a fixed action, then the whole input form is
        // reset to top-level mode.
        if (!TextUtils.isEmpty(errMsg)) {
            showToast(errMsg, 0);
        } else {
            showToast(getString(R.string.topic_detail_comment_succeed), 0);
        }
        if (isFromHomePageRecommendPost) {
            Intent intent = new Intent("com.meizu.flyme.flymebbs.HOMEPAGERECOMMENDPOSTCOMMENT_SUCCESSED_RECEIVER");
            getActivity().sendBroadcast(intent);
        }
        hidePublishProgressDialog();
        mImagePreviewAdapter.clear();
        mCommentContentView.setText("");
        if (!isFirstComment) {
            // The draft is dropped only after a successful reply. After a top-level comment, a
            // draft saved from an earlier reply stays, so it can still be restored.
            mReplyContent = null;
            mReplyAuthorId = null;
        }
        // Reloads from the top so the new comment appears, then scrolls to the first comment row,
        // just after the post detail rows.
        mPostDetailPresenter.resetLoadState();
        mPostDetailPresenter.refreshPost(mTid, -1, false);
        AsyncCommentManager.getInstance().reset();
        hideInputMethod(0);
        ViewUtils.show(mAddPictureBtn);
        ViewUtils.setMargins(mInputEditLayout, 0, 0, 0, 0);
        ViewUtils.gone(mEmojiLinearLayout);
        ViewUtils.gone(mImagePreviewGridView);
        mCommentContentView.setHint(R.string.comment);
        mListView.scrollToPosition(mAdapter.getPostDetailInfoSize());
        isFirstComment = true;
    }

    @Override
    public void OnCommentSucceedButIllegal(String errMsg) {
        // Performs the same reset as OnCommentSucceed, but shows the message in a notice dialog
        // and sends no broadcast. An empty message shows no dialog.
        if (!TextUtils.isEmpty(errMsg)) {
            Utils.showNoticeDialog(mContext, errMsg);
        }
        hidePublishProgressDialog();
        mImagePreviewAdapter.clear();
        mCommentContentView.setText("");
        if (!isFirstComment) {
            mReplyContent = null;
            mReplyAuthorId = null;
        }
        mPostDetailPresenter.resetLoadState();
        mPostDetailPresenter.refreshPost(mTid, -1, false);
        AsyncCommentManager.getInstance().reset();
        hideInputMethod(0);
        ViewUtils.show(mAddPictureBtn);
        ViewUtils.setMargins(mInputEditLayout, 0, 0, 0, 0);
        ViewUtils.gone(mEmojiLinearLayout);
        ViewUtils.gone(mImagePreviewGridView);
        mCommentContentView.setHint(R.string.comment);
        mListView.scrollToPosition(mAdapter.getPostDetailInfoSize());
        isFirstComment = true;
    }

    @Override
    public void OnCommentFailed(String errMsg) {
        // Any non-empty message is shown in a notice dialog, otherwise a default failure text.
        // Unlike success, the typed text, the picked images and reply mode are all kept, so the
        // user can send again.
        if (!TextUtils.isEmpty(errMsg) && errMsg.equals(mContext.getResources().getString(R.string.publish_post_image_error))) {
            Utils.showNoticeDialog(mContext, errMsg);
        } else if (!TextUtils.isEmpty(errMsg)) {
            Utils.showNoticeDialog(mContext, errMsg);
        } else {
            Utils.showNoticeDialog(mContext, this.getString(R.string.topic_detail_comment_failed));
        }
        Statistics.getInstance().onEvent("action_click_comment_failed", TAG);
        AsyncCommentManager.getInstance().reset();
        hidePublishProgressDialog();
    }

    /**
     * The adapter call receives 1 for praise and 2 for dispraise, together with the result and the
     * row position sent with the original request.
     */
    @Override
    public void onCommentPraiseSuccess(long commentId, int result, int viewHolderPosition) {
        // 刷新点赞显示
        mAdapter.onCommentActionStateChange(1, result, viewHolderPosition);

    }

    @Override
    public void onCommentDispraiseSuccess(long commentId, int result, int viewHolderPosition) {
        mAdapter.onCommentActionStateChange(2, result, viewHolderPosition);
    }

    @Override
    public void showNoNetTip() {
        // The network settings dialog is created on first use and reused afterwards.
        showNotWorkDialog();
    }

    @Override
    public void showNetErrorDialog() {
        // The exception dialog is also created once and reused on every later error.
        if (mNetworkExceptionDialog == null) {
            mNetworkExceptionDialog = new NetworkExceptionDialog(getActivity());
        }
        mNetworkExceptionDialog.show();
    }

    @Override
    public void refreshView() {
        // A forced reload from the top: paging is reset and the list shows its first-refresh
        // state.
        mPostDetailPresenter.resetLoadState();
        mListView.notifyFirstRefresh();
        mPostDetailPresenter.refreshPost(mTid, -1, false);
    }

    @Override
    public void showDownloadDialog(long fileSize, final String fileName, final String url) {
        // The size shows "0MB" when fileSize is zero or negative, otherwise Utils.formatFileSize.
        // An empty name is displayed as "unknown", but the download still uses the original
        // fileName and url.
        String size = "0MB";
        if (fileSize > 0) {
            size = Utils.formatFileSize(fileSize);
        }

        String name = fileName;
        if (TextUtils.isEmpty(name)) {
            name = "unknown";
        }

        View view = LayoutInflater.from(mContext).inflate(R.layout.download_dialog, null);
        ((TextView) view.findViewById(R.id.download_dialog_content_1)).setText
                (String.format(mContext.getString(R.string.download_dialog_message_1), name));
        ((TextView) view.findViewById(R.id.download_dialog_content_2)).setText
                (String.format(mContext.getString(R.string.download_dialog_message_2), size));

        // Confirming downloads into AppConfig.ATTACHMENT_SAVE_DIR and closes the dialog. Cancel
        // only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert_Flymebbs);
        builder.setTitle(mContext.getString(R.string.download_dialog_tip))
                .setView(view)
                .setPositiveButton(R.string.topic_clear_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DownloadUtil.downloadFile(mContext, AppConfig.ATTACHMENT_SAVE_DIR, fileName, url);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.topic_clear_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        builder.show();
    }

    @Override
    public void clearListViewData() {
        // Empties the adapter; notifying the list is left to the caller.
        mAdapter.clear();
    }

    private void showNotWorkDialog() {
        if (mNetworkSettingDialog == null) {
            mNetworkSettingDialog = new NetworkSettingDialog(getActivity());
        }
        mNetworkSettingDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first load happens here only while no detail is stored and a post id exists. This
        // call passes true as its third argument, unlike every other reload in the class. It then
        // resumes image loading, starts page statistics and re-registers the keyboard listener
        // removed in onPause.
        if (mPostDetail == null && !TextUtils.isEmpty(mTid)) {
            mListView.notifyFirstRefresh();
            mPostDetailPresenter.refreshPost(mTid, -1, true);
        }
        if (mBitmapManager != null) {
            mBitmapManager.start();
        }
        Statistics.getInstance().onPageStart(TAG);
        initInputMethod();
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // Same guard as onResume, but it also resets paging and passes false.
        if (mPostDetail == null && !TextUtils.isEmpty(mTid)) {
            mPostDetailPresenter.resetLoadState();
            mListView.notifyFirstRefresh();
            mPostDetailPresenter.refreshPost(mTid, -1, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes onResume: image loading pauses, page statistics end and the keyboard listener is
        // removed.
        if (mBitmapManager != null) {
            mBitmapManager.pause();
        }
        Statistics.getInstance().onPageEnd(TAG);
        if (mInputMethodManagerProxy != null) {
            mInputMethodManagerProxy.removeInputShownChangeListener();
        }

    }


    /**
     * Drops both adapters, the context, the bitmap manager and the handler. Afterwards the
     * handler-based keyboard helpers do nothing. mListView must exist, because its listeners are
     * removed without a null check.
     */
    public void releaseRes() {
        if (mAdapter != null) {
            mAdapter.releaseRes();
            mAdapter = null;
        }
        if (mImagePreviewAdapter != null) {
            mImagePreviewAdapter.releaseRes();
            mImagePreviewAdapter = null;
        }
        mContext = null;
        mBitmapManager = null;
        mHandler = null;
        mListView.removeListener();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The presenter is destroyed before resources are released.
        mPostDetailPresenter.onDestroy();
        releaseRes();
    }

    //EditTextView的获取焦点时间的监听
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus does the same as tapping the field. Losing focus changes nothing.
        if (v.getId() == R.id.edit_comment_editText) {
            if (hasFocus) {
                ViewUtils.hide(mEmojiLinearLayout, 0);
                ViewUtils.show(mEmojiLinearLayout, 300);
                ViewUtils.gone(mImagePreviewGridView);
                showInputMethod(100);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes a visible emoji panel and consumes the key; otherwise the base class
        // decides. Any other key returns false without reaching the base class.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mEmojiLinearLayout.getVisibility() == View.VISIBLE) {
                ViewUtils.gone(mEmojiLinearLayout, 50);
                handled = true;
            } else {
                handled = super.onKeyDown(keyCode, event);
            }
        }
        return handled;
    }


    /**
     * 评论的操作对话框：回复、复制
     **/

    public void showCommentPopWindow(final Comment comment, final int listPosition) {
        // Dialog item 0 enters reply mode, item 1 copies the comment's text, and any other index
        // only dismisses.
        ColorStateList stateList = getResources().getColorStateList(R.color.post_comment_pop_item);
        new AlertDialog.Builder(getActivity(), R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert_Flymebbs)
                .setItems(R.array.postdetail_comment_dialog, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            //回复--点击-回复
                            ViewUtils.setMargins(mInputEditLayout, DensityUtil.dip2px(getActivity(), 12), 0, 0, 0);
                            ViewUtils.gone(mAddPictureBtn);
                            // Replying again to the same author restores the saved draft, with the
                            // cursor at its end. A different author clears the field and the
                            // draft.
                            if (!TextUtils.isEmpty(mReplyAuthorId) && mReplyAuthorId.equals(comment.authorid)) {
                                if (!TextUtils.isEmpty(mReplyContent)) {
                                    mCommentContentView.setText(mReplyContent);
                                    mCommentContentView.setSelection(mReplyContent.length());
                                }
                            } else {
                                mCommentContentView.setText("");
                                mReplyContent = null;
                            }
                            mReplyAuthorId = comment.authorid;
                            mImagePreviewAdapter.clear();
                            if (comment != null && comment.author != null) {
                                // Author names longer than 10 characters are cut to their first 10
                                // followed by "..", so a 14-character name shows 10 characters
                                // plus "..". The hint is prefixed with the localized reply label.
                                String authorName = comment.author.length() > 10 ? comment.author.substring(0, 10) + ".." :
                                        comment.author;
                                //提示中显示被回复的作者
                                mCommentContentView.setHint
                                        (getString(R.string.flymebbs_reply) + "：" + authorName);

                                mCommentUtilDialog.dismiss();
                                showInputMethod(300);
                                ((LinearLayoutManager) mListView.getLayoutManager()).scrollToPositionWithOffset(listPosition, 0);
                                mAdapter.getFooterView().setVisibility(View.GONE);
                                mReplyItem = comment;
                                isFirstComment = false;
                            }
                        } else if (which == 1) {//复制--点击事件
                            // Copies the comment's segment text. From Honeycomb on, the content
                            // ClipboardManager is used with a null label; before that, the older
                            // text clipboard.
                            String text = Utils.getSegmentText(comment.contentSegments);
                            if (Utils.hasHoneycomb()) {
                                ClipboardManager clipboard = (ClipboardManager)
                                        getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText(null, text);
                                clipboard.setPrimaryClip(clip);
                            } else {
                                android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
                                        getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setText(text);
                            }
                            mCommentUtilDialog.dismiss();
                            Statistics.getInstance().onEvent("action_click_comment_copy", TAG);
                        } else {
                            mCommentUtilDialog.dismiss();
                        }
                    }
                }).show();
    }


    @Override
    public void showPublishProgressDialog() {
        // The publish dialog is created once, with a localized title, and cannot be cancelled by
        // the user. Only hidePublishProgressDialog closes it.
        if (mPublishLoadingDialog == null) {
            mPublishLoadingDialog = new CustomLoadingDialog(getActivity());
            mPublishLoadingDialog.setTitle(getString(R.string.public_comment_loading));
            mPublishLoadingDialog.setCancelable(false);
        }
        mPublishLoadingDialog.show();
    }

    @Override
    public void hidePublishProgressDialog() {
        // Safe to call when the dialog was never created or is already hidden.
        if (mPublishLoadingDialog != null && mPublishLoadingDialog.isShowing()) {
            mPublishLoadingDialog.dismiss();
        }
    }

    /**
     * Set by the host before use. It is added to the wonderful comments intent and triggers the
     * success broadcast in OnCommentSucceed.
     */
    private boolean isFromHomePageRecommendPost = false;

    public void setIsFromHomePageRecommendPost(boolean isFromHomePageRecommendPost) {
        this.isFromHomePageRecommendPost = isFromHomePageRecommendPost;
        LogUtils.d("CMS", isFromHomePageRecommendPost + "");
    }

    /**
     * Author id of the last reply target picked in showCommentPopWindow. It is compared with the
     * next target to decide whether the draft is restored.
     */
    private String mReplyAuthorId = null;
    /**
     * Reply draft saved when the first-post header is tapped in reply mode. It is cleared after a
     * successful reply or when a different author is picked.
     */
    private String mReplyContent = "";

    @Override
    public void onLoadFail() {
        // Ignored once the activity is gone or finishing. Both connectivity branches end on the
        // no-network view, and online the base class exception handling runs first.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (!NetWorkUtil.isNetworkConnected(mContext)) {
                mListView.changeUnexpectedView(mNoNetView);
            }
            if (NetWorkUtil.isNetworkConnected(getActivity())) {
                switchToNetWorkExceptionView();
                mListView.changeUnexpectedView(mNoNetView);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch on the list closes the keyboard and the emoji panel. Returning false lets the
        // list scroll normally.
        hideInputMethod(0);
        ViewUtils.gone(mEmojiLinearLayout, 200);
        return false;
    }

    @Override
    public void netWorkConnected() {
        super.netWorkConnected();
        if (mPostDetail == null && !TextUtils.isEmpty(mTid)) {
            mListView.notifyFirstRefresh();
            mPostDetailPresenter.refreshPost(mTid, -1, false);
        }
    }

    @Override
    public void hideCommentLayout() {
        if (mCommentLayout != null && !NetWorkUtil.isNetworkConnected(mContext)) {
            mCommentLayout.setVisibility(View.GONE);
        }
    }

}
