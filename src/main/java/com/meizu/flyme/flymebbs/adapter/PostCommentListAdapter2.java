/*
 * Feeds a RecyclerView that shows one forum post and then its comments. mItemTypeList is the row
 * map: each entry is the view type of one row, and getItemCount adds one trailing footer row.
 * fillItem runs after setPostDetail and lays down the header, the content segments, the
 * praise/collect row and a comment title. addWonderfulComment then appends the featured block, and
 * addPostComment appends ordinary comments. Because rows are positional, most methods turn an
 * adapter position into a list index using fixed offsets, which depend on the segment count and
 * the wonderful-comment count.
 */
package com.meizu.flyme.flymebbs.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.bean.Comment;
import com.meizu.flyme.flymebbs.bean.PictureTextSegment;
import com.meizu.flyme.flymebbs.bean.PostDetail;
import com.meizu.flyme.flymebbs.fragment.PostDetailFragment2;
import com.meizu.flyme.flymebbs.interfaces.BaseCommentItemClickListener;
import com.meizu.flyme.flymebbs.utils.BitmapManager;
import com.meizu.flyme.flymebbs.utils.BitmapUtil;
import com.meizu.flyme.flymebbs.utils.DensityUtil;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.utils.UIController;
import com.meizu.flyme.flymebbs.utils.UriUtil;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.utils.ViewUtils;
import com.meizu.flyme.flymebbs.utils.fresco.FrescoUtils;
import com.meizu.flyme.flymebbs.widget.CollectingView2;
import com.meizu.flyme.flymebbs.widget.CommentPraiseView;
import com.meizu.flyme.flymebbs.widget.EmojiconTextView;
import com.meizu.flyme.flymebbs.widget.FlymebbsSimpleDraweeView;
import com.meizu.flyme.flymebbs.widget.PraiseView2;
import com.meizu.flyme.flymebbs.widget.RefreshRecyclerView;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Row layout with n content segments: 0 is user info, 1..n are segments (segment i at row i+1),
 * n+1 is the praise/collect row and n+2 is the first comment title. With w wonderful comments they
 * fill n+3..n+2+w. If the total count exceeds 3, a more row follows at n+3+w. Then come a second
 * title and the ordinary comments. Without wonderful comments the ordinary comments start at n+3.
 */
public class PostCommentListAdapter2  extends BaseRecyclerViewAdapter {


    private static final String TAG = "PostCommentListAdapter2";
    /**
     * Ordinary comments in display order. Index k is shown at the first ordinary-comment row plus
     * k.
     */
    public List<Comment> mCommentList;
    /**
     * Featured comments, shown before the ordinary ones. A comment may be found in both lists, and
     * onCommentActionStateChange applies praise and dispraise to both copies.
     */
    private List<Comment> mWonderfulCommentList;
    private BitmapManager mBitmapManager;
    private LayoutInflater mInflater;
    private Context mContext;

    private OnItemClickListener onItemClickListener;
    /**
     * One view type per row, not counting the footer. getItemCount and getItemViewType read it
     * directly.
     */
    private List<Integer> mItemTypeList;

    private PostDetail mPostDetail;
    /**
     * Full-size and thumbnail URLs of URL image segments. fillItem fills both in step, so index i
     * of each list is the same image; the gallery is opened from these.
     */
    private List<String> mImageOriList;
    private List<String> mImageThumbList;
    /**
     * Horizontal image padding in pixels, converted from 18dp.
     */
    private int mImagePadding ;
    /**
     * Scale from the 640-pixel thumbnail width to mScreenWidth. For example, 972 usable pixels
     * give 972/640 = 1.51875.
     */
    private float mTransferRatio;
    /**
     * Screen width minus the padding on both sides, i.e. the width an image can occupy.
     */
    private int mScreenWidth;
    /**
     * Views of the praise/collect row, stored by the most recently created
     * PriseAndCollectedViewHolder so setupCollectedView and setupFavourView can change them
     * without a rebind. They are null before such a holder exists and after releaseRes.
     */
    TextView mCollectedTv;
    PraiseView2 mPraiseView;
    CollectingView2 mCollectingView;
    TextView mFavourTv;
    /**
     * Total wonderful-comment count set from outside. Above 3, a more row is added and the offsets
     * assume exactly 3 wonderful rows are shown. At 3 or below, the offsets use this count as the
     * number of wonderful rows.
     */
    private long mWonderfulCommentCount;
    private RefreshRecyclerView refreshRecyclerView;

    public int count=0;
    private boolean isLoadThumbImage = true;
    private static final int THUMB_DEFAULT_WIDTH = 640;
    /**
     * Suffix appended to native image URLs to request a thumbnail. THUMB_DEFAULT_WIDTH is the
     * width the centring math assumes for such a thumbnail.
     */
    public static final String THUMB_DEFAULT_FORMAT ="!w640_b";
    private String mThumbFormat = THUMB_DEFAULT_FORMAT;

    /**
     * Maps an adapter position to an index into mCommentList, or returns -1 for positions in the
     * header part or past the rows. With n=4 and a count above 3, the first comment is at 4+8=12,
     * so 12 gives 0. With a count of 2 it is at 2+4+4=10, and with no wonderful comments at 4+3=7.
     * Rows between the first title and the first comment still yield negative values, so callers
     * bound-check the result.
     */
    public int getPostCommentViewHolderPosition(int position){
        if( position > mPostDetail.contentSegments.size() + 2 && position < mItemTypeList.size() ) {
            if(mWonderfulCommentCount >3 ){
                return position - 5-3 - mPostDetail.contentSegments.size();
            }else if(mWonderfulCommentCount >0){
                return position - (int)mWonderfulCommentCount- 4 - mPostDetail.contentSegments.size();
            }else {
                return position - 3 - mPostDetail.contentSegments.size();
            }
        }
        return  -1;
    }
    /**
     * Maps an adapter position to an index into mWonderfulCommentList. Wonderful rows start at
     * n+3, so with n=4 position 7 gives 0. Positions 1..n+2 also pass the check and give negative
     * values, which callers reject.
     */
    public int getWonderfulCommentViewHolderPosition(int position){
        if( position > 0 && mWonderfulCommentList.size()>0
                && position <= mWonderfulCommentList.size() + mPostDetail.contentSegments.size() + 2
                ) {
            return position - 3 - mPostDetail.contentSegments.size();
        }
        return  -1;
    }
    /**
     * 1 普通评论
     * 2 置顶评论
     * @param position
     * @return
     */
    public int getCommentType(int position){
        // Only rows after the first title are classified. A row within the first w rows after it
        // is wonderful. -1 is returned for the more row, for the second title, for every row when
        // there are no ordinary comments, and (without a wonderful block) for rows past the last
        // comment, such as the empty row. Example with n=4, w=3 and a count of 10: rows 7..9 are
        // wonderful, 10 and 11 give -1, and 12 onward are ordinary.
        if( position > mPostDetail.contentSegments.size() + 2 && position < mItemTypeList.size() ){
            if(mWonderfulCommentList.size() >0
                    && position <= mWonderfulCommentList.size() + mPostDetail.contentSegments.size() + 2
                    ){
                    return PostDetailFragment2.COMMENT_TYPE_WONDERFUL_COMMENT;
            }else if(mCommentList.size()<=0
                    ||(mWonderfulCommentList.size()>0
                        ?(mWonderfulCommentCount>3?position <  mPostDetail.contentSegments.size()+8:
                        position < mWonderfulCommentList.size()+ 4 + mPostDetail.contentSegments.size()):
                            position > mCommentList.size() + mPostDetail.contentSegments.size() + 2)
                    ){
                    return -1;
            }
            return PostDetailFragment2.COMMENT_TYPE_COMMENT;
        }
        return -1;
    }

    /**
     * The context must be an Activity, since it is cast to one to read the screen width.
     */
    public PostCommentListAdapter2(Context context, BitmapManager bitmapManager, RefreshRecyclerView listView) {
        super(context);
        this.mContext = context;
        this.mBitmapManager = bitmapManager;
        refreshRecyclerView = listView;
        mCommentList = new ArrayList<Comment>();
        mWonderfulCommentList = new ArrayList<Comment>();
        mInflater = LayoutInflater.from(context);
        mItemTypeList = new ArrayList<Integer>();
        mImageOriList = new ArrayList<String>();
        mImageThumbList = new ArrayList<String>();
        mImagePadding = DensityUtil.dip2px(mContext, 18.0F);
        mScreenWidth = ViewUtils.getScreenWidth((Activity)mContext)-mImagePadding*2;
        // Example at density 3: 1080 px minus 2 × 54 px leaves 972 px, so the ratio is 972/640 =
        // 1.51875.
        mTransferRatio = mScreenWidth/(float)THUMB_DEFAULT_WIDTH;
        // The failure drawable is a static field, so it is shared by every
        // FlymebbsSimpleDraweeView.
        FlymebbsSimpleDraweeView.mFailureImageDrawable= context.getResources().getDrawable(R.drawable.flymebbs_postdetail_default_clickload_image);

    }

    /**
     * Row view types held in mItemTypeList. fillItem copies each segment's itemViewType in
     * unchanged, so segment values must match one of these for onCreateViewHolder to build a
     * holder. The footer type 8 is never stored in the list.
     */
    private static final int ITEM_VIEW_TYPE_USER_INFO_ITEM = 0;
    private static final int ITEM_VIEW_TYPE_TEXT_ITEM = 1;
    private static final int ITEM_VIEW_TYPE_URL_IMAGE_ITEM = 2;
    private static final int ITEM_VIEW_TYPE_APP_IMAGE_ITEM = 3;
    private static final int ITEM_VIEW_TYPE_PRASE_COLLECTED_ITEM = 4;
    private static final int ITEM_VIEW_EMPTY_ITEM = 5;
    private static final int ITEM_VIEW_TYPE_COMMENT_ITEM = 6;
    private static final int ITEM_VIEW_TYPE_FOOTER = 8;
    private static final int ITEM_VIEW_TYPE_VIDEO_ITEM = 10;
    private static final int ITEM_VIEW_TYPE_ATTACHMENT_ITEM = 9;
    private static final int ITEM_VIEW_TYPE_COMMENT_TITLE_ITEM = 14;
    private static final int ITEM_VIEW_TYPE_WONDERFUL_COMMENT_ITEM = 15;
    private static final int ITEM_VIEW_TYPE_WONDERFUL_COMMENT_MORE_ITEM = 16;


    /**
     * Must be set before addWonderfulComment and before any position mapping, since the more row
     * and every offset depend on it.
     */
    public void setWonderfulCommentCount(long count){
        mWonderfulCommentCount = count;
    }
    /**
     * Appends after every existing row, so it must follow addWonderfulComment; otherwise the
     * wonderful block would land after the comments and all offsets would shift. The first empty
     * placeholder row is removed so comments take its place.
     */
    public void addPostComment(List<Comment> commentList) {
        if(mItemTypeList.contains(ITEM_VIEW_EMPTY_ITEM)) {
            mItemTypeList.remove(mItemTypeList.indexOf(ITEM_VIEW_EMPTY_ITEM));
        }
        for(Comment comment : commentList) {
            addCommentItem(comment);
        }
        notifyDataSetChanged();
    }
    /**
     * 只添加一次评论列表头
     * 添加精彩评论
     * @param commentList
     */
    public void addWonderfulComment(List<Comment> commentList) {
        // Drops the empty placeholder first so the wonderful block directly follows the first
        // title.
        if(mItemTypeList.contains(ITEM_VIEW_EMPTY_ITEM)) {
            mItemTypeList.remove(mItemTypeList.indexOf(ITEM_VIEW_EMPTY_ITEM));
        }

        // fillItem already adds the first title, so normally nothing is added here.
        if(!mItemTypeList.contains(ITEM_VIEW_TYPE_COMMENT_TITLE_ITEM)) {
            addCommentTitleItem();
        }

        // With at least one comment, this adds w wonderful rows, a more row when the total exceeds
        // 3, and the second title that heads the ordinary comments. A null or empty list adds
        // nothing. Unlike addPostComment, this method does not call notifyDataSetChanged.
        if(commentList != null&&commentList.size()>0){
            for(Comment comment:commentList){
                addWonderfulCommentItem(comment);
            }
            if(mWonderfulCommentCount>3)addMoreWonderfulCommentItem();
            addCommentTitleItem();
        }
    }

    /**
     * Must come before fillItem and any binding. onBindViewHolder skips binding while the post is
     * null, but the position helpers read its segment list without a check.
     */
    public void setPostDetail(PostDetail postDetail){
        mPostDetail = postDetail;
    }

    //用于提供评论起始位置
    public int getPostDetailInfoSize(){
        // Returns the position of the title row just above the first ordinary comment, so that
        // comment is one row later. This is n+2 with no wonderful comments, n+3+w for w of them
        // with a count of 3 or less, and n+7 when the count exceeds 3 (three wonderful rows, the
        // more row, then the title). Without a post it returns 0.
        return mPostDetail!=null?(mWonderfulCommentList!=null&&mWonderfulCommentList.size()>0
                ?(mWonderfulCommentCount>3?mPostDetail.contentSegments.size()+7/*3+4*/:mPostDetail.contentSegments.size()+3+mWonderfulCommentList.size())
                    :mPostDetail.contentSegments.size()+2)
                :0;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Runs before inflation because several of these layouts contain Fresco drawee views, and
        // Fresco must be initialized before such a view is inflated.
        FrescoUtils.checkFrescoInitialize();
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case ITEM_VIEW_TYPE_USER_INFO_ITEM:
                View userInfoView = mInflater.inflate(R.layout.post_detail_userinfo_item, parent, false);
                holder = new UserInfoViewHolder(userInfoView);
                break;
            case ITEM_VIEW_TYPE_TEXT_ITEM:
                View emojiTvView = mInflater.inflate(R.layout.post_detail_text_item, parent, false);
                holder = new TextViewViewHolder(emojiTvView);
                break;
            // URL and app images share one layout and holder. Binding tells them apart through
            // isAppImage.
            case ITEM_VIEW_TYPE_URL_IMAGE_ITEM:
                View urlImageView = mInflater.inflate(R.layout.post_detail_image_item, parent, false);
                holder = new ImageViewHolder(urlImageView);
                break;
            case ITEM_VIEW_TYPE_APP_IMAGE_ITEM:
                View appImageView = mInflater.inflate(R.layout.post_detail_image_item, parent, false);
                holder = new ImageViewHolder(appImageView);
                break;
            case ITEM_VIEW_TYPE_PRASE_COLLECTED_ITEM:
                View priseAndCollectedView = mInflater.inflate(R.layout.post_detail_praise_collected_ll2, parent, false);
                holder = new PriseAndCollectedViewHolder(priseAndCollectedView);
                break;
            case ITEM_VIEW_EMPTY_ITEM:
                View emptyView = mInflater.inflate(R.layout.post_detail_empty_layout, parent, false);
                holder = new EmptyViewHolder(emptyView);
                break;
            case ITEM_VIEW_TYPE_COMMENT_ITEM:
                View commentView = mInflater.inflate(R.layout.post_comment_item, parent, false);
                // Ordinary and wonderful comment rows use the same holder. It is given both lists
                // so it can bind from either by index.
                holder = new BasePostCommentViewHolder(commentView, mContext, mCommentList, mWonderfulCommentList,mBitmapManager, onItemClickListener);
                break;
            // Attachments reuse the text layout, but AttachmentViewHolder turns off text
            // selection.
            case ITEM_VIEW_TYPE_ATTACHMENT_ITEM:
                View attachmentView = mInflater.inflate(R.layout.post_detail_text_item, parent, false);
                holder = new AttachmentViewHolder(attachmentView);
                break;
            case ITEM_VIEW_TYPE_VIDEO_ITEM:
                View videoView = mInflater.inflate(R.layout.segment_video_view, parent, false);
                holder = new VideoViewHolder(videoView);
                break;
            case ITEM_VIEW_TYPE_COMMENT_TITLE_ITEM:
                View commentTitle = mInflater.inflate(R.layout.comment_title_layout, parent, false);
                holder = new CommentTitleLayoutViewHolder(commentTitle);
                break;
            case ITEM_VIEW_TYPE_WONDERFUL_COMMENT_MORE_ITEM:
                View commentWonderfulMore = mInflater.inflate(R.layout.comment_more_wonderful_layout, parent, false);
                holder = new MoreWonderfulCommentViewHolder(commentWonderfulMore);
                break;
            case ITEM_VIEW_TYPE_WONDERFUL_COMMENT_ITEM:
                View commentWonderful = mInflater.inflate(R.layout.post_comment_item, parent, false);
                holder = new BasePostCommentViewHolder(commentWonderful, mContext, mCommentList, mWonderfulCommentList,mBitmapManager, onItemClickListener);
                break;
            case ITEM_VIEW_TYPE_FOOTER:
                // The footer holder comes from the base adapter.
                holder = super.onCreateViewHolder(parent, viewType);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // super is called before the null check, so the base adapter still binds even when no post
        // is set.
        super.onBindViewHolder(holder, position);
        if(mPostDetail == null) {
            return;
        }
        if(holder instanceof UserInfoViewHolder) {
            updateUserInfo((UserInfoViewHolder)holder);
        } else if(holder instanceof BasePostCommentViewHolder) {
            updatePostComment((BasePostCommentViewHolder)holder, position);
        } else if(holder instanceof  TextViewViewHolder) {
            // Content segment i is shown at row i+1 because row 0 is the user info, hence
            // position-1 for each segment holder.
            updateEmojiTv((TextViewViewHolder)holder, position -1  );
        } else if(holder instanceof ImageViewHolder) {
            // Whether the image may come only from cache is read fresh on each bind.
            updateImageViewHolder((ImageViewHolder)holder, position -1 , BitmapUtil.isOnlyFromCache());
        } else if(holder instanceof PriseAndCollectedViewHolder) {
            updatePriseAndCollectedView((PriseAndCollectedViewHolder)holder);
        } else if(holder instanceof CommentTitleLayoutViewHolder) {
            updateCommentTitleView((CommentTitleLayoutViewHolder)holder, position);
        }else if(holder instanceof AttachmentViewHolder) {
            updateAttachmentView((AttachmentViewHolder) holder, position - 1);
        } else if(holder instanceof VideoViewHolder) {
            updateVideoView((VideoViewHolder) holder, position - 1);
        }
    }
    @Override
    public int getItemCount() {
        // One more than the row map for the trailing footer. With an empty map only the footer is
        // shown.
        return mItemTypeList != null ? mItemTypeList.size() + 1 : 1;
    }
    @Override
    public int getItemViewType(int position) {
        if(position == getItemCount()-1){
            return ITEM_VIEW_TYPE_FOOTER ;
        }
        // The -1 branch is not reached while getItemCount stays the map size plus one.
        return mItemTypeList.size() > position ? mItemTypeList.get(position) : -1;
    }

    public List<Comment> getDataList() {
        return mCommentList;
    }
    public List<Comment> getWonderfulCommentList() {
        return mWonderfulCommentList;
    }
    public Comment getWonderfulCommentItem(int position) {
        // Returns null for out-of-range indices, including the negative ones the position helpers
        // produce.
        if(mWonderfulCommentList != null && position >= 0 && position < mWonderfulCommentList.size()) {
            return  mWonderfulCommentList.get(position);
        }
        return null;
    }
    public Comment getItem(int position) {
        // Returns null for out-of-range indices, such as the -1 that
        // getPostCommentViewHolderPosition gives for rows that are not ordinary comments.
        if(mCommentList != null && position >= 0 && position < mCommentList.size()) {
            return  mCommentList.get(position);
        }
        return null;
    }
    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes when rows are inserted before it.
        return position;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
    public void fillItem() {
        // The image URL lists are rebuilt from scratch, but rows are appended to the map. The
        // header row is added only when the map is empty.
        mImageOriList.clear();
        mImageThumbList.clear();
        if(mItemTypeList.size() == 0) {
            mItemTypeList.add(ITEM_VIEW_TYPE_USER_INFO_ITEM);
        }
        for(PictureTextSegment segment : mPostDetail.contentSegments) {
            if(segment.itemViewType == ITEM_VIEW_TYPE_URL_IMAGE_ITEM) {
                // Native URLs get the !auto suffix for the full-size view; others are kept
                // unchanged. With thumbnails on, native URLs also get mThumbFormat, so a native
                // a.jpg becomes a.jpg!auto and a.jpg!w640_b. Each URL image adds exactly one entry
                // to each list, keeping them aligned for the gallery.
                if(UriUtil.checkUrlInNative(segment.content)) {
                    mImageOriList.add(segment.content+"!auto");
                }else {
                    mImageOriList.add(segment.content);
                }
                if(isLoadThumbImage&&UriUtil.checkUrlInNative(segment.content)){
                    String thumbUrl = segment.content+mThumbFormat;
                    mImageThumbList.add(thumbUrl);
                }else {
                    mImageThumbList.add(segment.content);
                }
            }
            // Every segment, image or not, adds one row, which keeps segment i at row i+1.
            mItemTypeList.add(segment.itemViewType);
        }
        mItemTypeList.add(ITEM_VIEW_TYPE_PRASE_COLLECTED_ITEM);
        //添加评论标题给有评论 / 没评论的情况下
        addCommentTitleItem();
        // The empty placeholder is added only when the post has a non-null, empty comment list.
        // addPostComment and addWonderfulComment remove it again.
        if(mPostDetail.commentList != null && mPostDetail.commentList.size() == 0) {
            addEmptyItem();
        }
    }
    public void addCommentItem(Comment comment) {
        // Each add helper appends one row, and comment helpers also append the list entry, so list
        // order and row order match.
        mCommentList.add(comment);
        mItemTypeList.add(ITEM_VIEW_TYPE_COMMENT_ITEM);
    }

    public void addCommentTitleItem(){
        mItemTypeList.add(ITEM_VIEW_TYPE_COMMENT_TITLE_ITEM);
    }

    public void addWonderfulCommentItem(Comment comment) {
        mWonderfulCommentList.add(comment);
        mItemTypeList.add(ITEM_VIEW_TYPE_WONDERFUL_COMMENT_ITEM);
    }
    public void addMoreWonderfulCommentItem() {
        mItemTypeList.add(ITEM_VIEW_TYPE_WONDERFUL_COMMENT_MORE_ITEM);
    }

    public void addEmptyItem() {
        mItemTypeList.add(ITEM_VIEW_EMPTY_ITEM);
    }

    /**
     * Applies a collect (1) or an uncollect (any other value) locally. It changes collectedCount
     * by one, stores the flag so later rebinds agree, sets the icon stage, and shows the count or
     * the plain label once the count drops to 0. A PriseAndCollectedViewHolder must already exist,
     * because this writes to the views it stored.
     */
    public void setupCollectedView(int collected) {
        mPostDetail.isCollected = collected;
        if(collected == 1) {
            mPostDetail.collectedCount += 1;
            // The stage is set only when it differs from the current one.
            if(mCollectingView.getState() != CollectingView2.Stage.CANCEL) {
                mCollectingView.setState(CollectingView2.Stage.CANCEL);
            }
        } else {
            mPostDetail.collectedCount -= 1;
            if(mCollectingView.getState() != CollectingView2.Stage.COLLECTED) {
                mCollectingView.setState(CollectingView2.Stage.COLLECTED);
            }
        }
        if(mPostDetail.collectedCount > 0) {
            mCollectedTv.setText(Utils.getViewCount(mPostDetail.collectedCount, mContext));
        } else {
            mCollectedTv.setText(R.string.topic_collected);
        }
    }

    /**
     * Same pattern for praise: 1 increments favourCount and shows CANCEL; any other value
     * decrements it and shows PRAISED.
     */
    public void setupFavourView(int favour) {
        mPostDetail.isFavour = favour;
        if(favour == 1) {
            mPostDetail.favourCount += 1;
            if(mPraiseView.getState() != PraiseView2.Stage.CANCEL) {
                mPraiseView.setState(PraiseView2.Stage.CANCEL);
            }
        } else {
            mPostDetail.favourCount -= 1;
            if(mPraiseView.getState() != PraiseView2.Stage.PRAISED) {
                mPraiseView.setState(PraiseView2.Stage.PRAISED);
            }
        }
        if(mPostDetail.favourCount > 0) {
            mFavourTv.setText(Utils.getViewCount(mPostDetail.favourCount, mContext));
        } else {
            mFavourTv.setText(R.string.topic_favour);
        }
    }
    /**
     * Returns the holder only when that position is laid out and is a comment row. Off-screen
     * positions and other row kinds give null.
     */
    public BasePostCommentViewHolder getCommentViewHolder( int position) {
        RecyclerView.ViewHolder holder = refreshRecyclerView.findViewHolderForAdapterPosition(position);
        if(holder instanceof  BasePostCommentViewHolder) {
            return (BasePostCommentViewHolder) holder;

        }
        return null;
    }

    /**
     * Records a praise (state 1) or dispraise (state 2) once per comment; a comment whose action
     * is already non-zero is ignored. type says which list the row belongs to. The same comment,
     * located in the other list with indexOf, gets the same action and count change. Its row is
     * refreshed when that row index is above 0 and below the item count. Nothing changes when the
     * tapped row's holder is not visible.
     */
    public void onCommentActionStateChange(int state,int type, int position) {

        // Row of the copy in the other list; -1 means no copy was found.
        int toupdate = -1;
        if(type==PostDetailFragment2.COMMENT_TYPE_COMMENT/*普通评论*/){
            BasePostCommentViewHolder holder = getCommentViewHolder(position);
            if(holder != null) {
                int commentPosition = getPostCommentViewHolderPosition(position);
                if(commentPosition < 0 || commentPosition >= mCommentList.size()) {
                    return;
                }

                Comment comment = getItem(commentPosition);
                if(comment.action == 0) {
                    if(state == 1 || state == 2) {
                        comment.action = state;
                        int in = mWonderfulCommentList.indexOf(comment);
                        Comment comment1=null;
                        if(in!=-1){
                            comment1 = mWonderfulCommentList.get(in);
                            // Wonderful index `in` maps back to row in+3+n.
                            toupdate = in +3+ mPostDetail.contentSegments.size();
                        }

                        if(comment1!=null){
                          comment1.action = state;
                        }
                        if(state == 1) {
                            comment.praiseCount++;
                            if(comment1!=null){
                                comment1.praiseCount++;
                            }
                        } else {
                            comment.setDispraiseCount(comment.dispraiseCount + 1);
                            if(comment1!=null){
                            comment1.setDispraiseCount(comment1.dispraiseCount + 1);
                            }
                            // A dispraise on a comment marked folded switches the row to its
                            // folded layout and adjusts the neighbours' divider lines, instead of
                            // updating the counts on screen.
                            if(comment.isFolded) {
                                holder.defaultLayout.setVisibility(View.GONE);
                                holder.foldLayout.setVisibility(View.VISIBLE);
                                // Previous row: if it is folded, its folded bottom line is shown;
                                // otherwise its normal bottom line is hidden.
                                if(commentPosition > 0) {
                                    Comment preComment = getItem(commentPosition -1);
                                    BasePostCommentViewHolder preViewHolder = getCommentViewHolder(position - 1);
                                    if(preViewHolder != null) {
                                        if(preComment.isFolded) {
                                            preViewHolder.foldLayoutBottomLineView.setVisibility(View.VISIBLE);
                                        } else {
                                            preViewHolder.bottomLineView.setVisibility(View.GONE);
                                        }
                                    }
                                }

                                // This row's folded bottom line is shown only when the next
                                // comment is also folded. The last comment never shows it.
                                if(commentPosition < mCommentList.size()-1) {
                                    Comment nextComment = getItem(commentPosition + 1);
                                    if(nextComment.isFolded) {
                                        holder.foldLayoutBottomLineView.setVisibility(View.VISIBLE);
                                    } else {
                                        holder.foldLayoutBottomLineView.setVisibility(View.GONE);
                                    }
                                } else if(commentPosition == mCommentList.size()-1){
                                    holder.foldLayoutBottomLineView.setVisibility(View.GONE);
                                }
                                if(toupdate < getItemCount() && toupdate>0){
                                    notifyItemChanged(toupdate);
                                }
                                // Returns early, so the count text and buttons are not updated for
                                // a folded comment.
                                return;
                            }
                        }
                        // Sets the chosen button to CANCEL and colours its count, which now shows
                        // the incremented number.
                        switch (comment.action) {
                            case 1:
                                holder.praseCountTv.setText(""+comment.praiseCount);
                                holder.praiseBtn.setState(CommentPraiseView.Stage.CANCEL);
                                holder.praseCountTv.setTextColor(mContext.getResources().getColor(R.color.search_label_item_pressed));
                                break;
                            case 2:
                                holder.disPraiseCountTv.setText(""+comment.dispraiseCount);
                                holder.disPraiseBtn.setState(CommentPraiseView.Stage.CANCEL);
                                holder.disPraiseCountTv.setTextColor(mContext.getResources().getColor(R.color.search_label_item_pressed));
                                break;
                        }
                        if(toupdate < getItemCount() && toupdate>0){
                            notifyItemChanged(toupdate);
                        }

                    }
                }
            }
        }else if(type == PostDetailFragment2.COMMENT_TYPE_WONDERFUL_COMMENT/*置顶评论*/){
            if(mWonderfulCommentList.size()<=0)return;
            // Wonderful rows start at n+3, so with n=4 position 8 gives index 1.
            int commentPosition = position-mPostDetail.contentSegments.size()-3;
            Comment comment = mWonderfulCommentList.get(commentPosition);
            BasePostCommentViewHolder holder = getCommentViewHolder(position);
            if(holder != null) {

                if(comment.action == 0) {
                    if(state == 1 || state == 2) {
                        comment.action = state;
                        int in = mCommentList.indexOf(comment);
                        Comment comment1=null;
                        if(in!=-1){
                            comment1 = mCommentList.get(in);
                            // Row of the matching ordinary comment. The first ordinary row is n+8
                            // when the count exceeds 3, otherwise n+4+w. For example, n=4, w=2 and
                            // in=0 give row 10.
                            if( mWonderfulCommentCount >3 ){
                                toupdate =in +8+ mPostDetail.contentSegments.size();
                            }else {
                                toupdate =in + mWonderfulCommentList.size() +4+ mPostDetail.contentSegments.size();
                            }
                        }

                        if(comment1!=null){
                            comment1.action = state;
                        }
                        if(state == 1) {
                            comment.praiseCount++;
                            if(comment1!=null){
                                comment1.praiseCount++;
                            }
                        } else {
                            comment.setDispraiseCount(comment.dispraiseCount + 1);
                            if(comment1!=null){
                                comment1.setDispraiseCount(comment1.dispraiseCount + 1);
                            }
                        }
                        switch (comment.action) {
                            case 1:
                                holder.praseCountTv.setText(""+comment.praiseCount);
                                holder.praiseBtn.setState(CommentPraiseView.Stage.CANCEL);
                                holder.praseCountTv.setTextColor(mContext.getResources().getColor(R.color.search_label_item_pressed));
                                break;
                            case 2:
                                holder.disPraiseCountTv.setText(""+comment.dispraiseCount);
                                holder.disPraiseBtn.setState(CommentPraiseView.Stage.CANCEL);
                                holder.disPraiseCountTv.setTextColor(mContext.getResources().getColor(R.color.search_label_item_pressed));
                                break;
                        }
                        if(toupdate < getItemCount() && toupdate>0){
                            notifyItemChanged(toupdate);
                        }

                    }
                }
            }
        }
    }

    /**
     * Unfolds a folded ordinary comment and rebinds it. A comment that is not folded is left
     * unchanged, and nothing happens unless its holder is visible.
     */
    public void onCommentFoldStateChange(int position) {
        BasePostCommentViewHolder holder = getCommentViewHolder(position);
        if(holder != null) {
            Comment comment = getItem(getPostCommentViewHolderPosition(position));
            if(comment.isFolded) {
                comment.isFolded = false;
                switch (getItemViewType(position)) {
                    case ITEM_VIEW_TYPE_COMMENT_ITEM:
                        updatePostComment(holder, position );
                        break;
                }


                // The previous row's divider is restored the opposite way from the fold case. A
                // folded neighbour hides its folded bottom line, and an unfolded one shows its
                // normal bottom line again.
                if(getPostCommentViewHolderPosition(position) > 0) {
                    Comment preComment = getItem(getPostCommentViewHolderPosition(position) -1);
                    BasePostCommentViewHolder preViewHolder = getCommentViewHolder(position - 1);
                    if(preViewHolder != null) {
                        if(preComment.isFolded) {
                            preViewHolder.foldLayoutBottomLineView.setVisibility(View.GONE);
                        } else {
                            preViewHolder.bottomLineView.setVisibility(View.VISIBLE);
                        }
                    }
                }


            }
        }
    }

    private void updateUserInfo(final UserInfoViewHolder holder) {
        // Binding the header row turns pull-to-refresh on for the list.
        refreshRecyclerView.setEnablePull(true);
        holder.mAuthorView.setText(mPostDetail.author);
        // The subject is rendered as HTML.
        holder.mSubjectView.setText(Html.fromHtml(mPostDetail.subject));
        if(!TextUtils.isEmpty(mPostDetail.avatorUrl)){
            holder.mAvatorView.setImageURI(Uri.parse(mPostDetail.avatorUrl));
        }
        // View and comment counts pass through Utils.getViewCount before being placed in the
        // description template with the converted time.
        String description = String.format(mContext.getString(R.string.post_list_item_description),
                Utils.getViewCount(mPostDetail.viewCount, mContext), Utils.getViewCount(mPostDetail.commentCount, mContext),
                mPostDetail.convert_time);
        holder.mDataTimeCountView.setText(description);
        // Tapping the avatar area opens the author's profile by authorid.
        holder.mAvatorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIController.viewFriendInformation(mContext, mPostDetail.authorid);
            }
        });
    }

    private void updatePostComment(BasePostCommentViewHolder holder, int position) {
        // Rows that getCommentType classes as -1, and out-of-range indices, bind nothing.
        switch(getCommentType(position)){
            case PostDetailFragment2.COMMENT_TYPE_COMMENT:
                int pos = getPostCommentViewHolderPosition(position) ;
                if(pos <mCommentList.size() && pos  >= 0  ) {
                    holder.updatePostComment(pos);
                }
            break;
            case PostDetailFragment2.COMMENT_TYPE_WONDERFUL_COMMENT:
                int wpos = getWonderfulCommentViewHolderPosition(position) ;
                if(wpos <mWonderfulCommentList.size() && wpos  >= 0  ) {
                    holder.updateWonderfulPostComment(wpos);
                }
                break;
        }

    }

    private void updateEmojiTv(final TextViewViewHolder emojiTvViewHolder, int position) {
        PictureTextSegment segment = mPostDetail.contentSegments.get(position);
        // Links in the segment text are turned into spans by UriUtil.
        emojiTvViewHolder.emojiconTextView.setText(UriUtil.getSpannableLinkString(segment.content));
        // The view's tag records whether a text-selection action mode is open. It is false by
        // default and true from onCreateActionMode until onDestroyActionMode. Returning true from
        // onCreateActionMode lets the mode start.
        emojiTvViewHolder.emojiconTextView.setTag(false);
        emojiTvViewHolder.emojiconTextView.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(android.view.ActionMode mode, android.view.Menu menu) {
                emojiTvViewHolder.emojiconTextView.setTag(true);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode mode, android.view.Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(android.view.ActionMode mode, android.view.MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode mode) {
                emojiTvViewHolder.emojiconTextView.setTag(false);
            }
        });

    }

    private void updateAttachmentView(AttachmentViewHolder holder, int position){
        PictureTextSegment segment = mPostDetail.contentSegments.get(position);
        // Colours and underlines the whole attachment name.
        SpannableStringBuilder spannable = new SpannableStringBuilder(segment.attachmentName);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#508aeb"));
        UnderlineSpan underlineSpan = new UnderlineSpan();
        spannable.setSpan(colorSpan, 0, segment.attachmentName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(underlineSpan, 0, segment.attachmentName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.textView.setText(spannable);
        // The attachment id is stored on the view under a keyed tag and read back from the clicked
        // view, so a recycled holder uses the id from its latest bind. An empty id does not call
        // onAttachmentClick.
        holder.textView.setTag(R.id.attachment_item_layout, segment.attachmentID);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String attachmentID = (String)view.getTag(R.id.attachment_item_layout);
                if(!TextUtils.isEmpty(attachmentID)) {
                    onItemClickListener.onAttachmentClick(attachmentID);
                }
            }
        });
    }

    private void updateVideoView(VideoViewHolder holder, int position){
        final PictureTextSegment segment = mPostDetail.contentSegments.get(position);
        // The cover is loaded only when its URL is non-empty. The click plays the video URL of the
        // segment captured at this bind.
        if(!TextUtils.isEmpty(segment.videoCoverUrl)) {
            holder.imageView.setImageURI(Uri.parse(segment.videoCoverUrl));
        }
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIController.viewVideoPlay(mContext, segment.videoUrl);
            }
        });
    }

    private void updateImageViewHolder(final ImageViewHolder holder, int position, boolean isOnlyFromCache) {
        // Stays false until onFinalImageSet sets it true for this bind.
        holder.imageView.setTag(false);
        PictureTextSegment segment = mPostDetail.contentSegments.get(position);
        // Any image segment type other than URL image counts as an app image: it loads from its
        // raw URL and opens a browser when tapped.
        holder.isAppImage = segment.itemViewType != ITEM_VIEW_TYPE_URL_IMAGE_ITEM;
        // Resets the side padding to the base value, because a recycled holder may still have the
        // wider centring padding from an earlier image.
        holder.imageView.setPadding(mImagePadding,holder.imageView.getPaddingTop(),mImagePadding,holder.imageView.getPaddingBottom());
        Uri uriForImage = null;
        if(!holder.isAppImage) {
            // Native URL images load the thumbnail form: content plus mThumbFormat, plus the value
            // of Utils.checkGif when that is non-null.
            if(isLoadThumbImage&&UriUtil.checkUrlInNative(segment.content)){
                StringBuilder tempSb=new StringBuilder().append(segment.content).append(mThumbFormat);
                if(Utils.checkGif(segment.content)!=null){
                    tempSb.append(Utils.checkGif(segment.content));
                }
                uriForImage = Uri.parse(tempSb.toString());
            }else {
                uriForImage = Uri.parse(segment.content);
            }


        }else{
            uriForImage = Uri.parse(segment.content);
        }
       BaseControllerListener listener =new BaseControllerListener<ImageInfo>() {
           @Override
           public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
               if (imageInfo == null) {
                   return;
               }
               float width = imageInfo.getWidth();
               float height = imageInfo.getHeight();
               int maxPadding;
               // Images wider than 640 px use the full available width; narrower ones are centred
               // by padding each side with half the unused width. Example: mScreenWidth 972 and
               // ratio 1.51875 scale a 320 px image to 486 px, so each side gets (972-486)/2 = 243
               // plus the 54 px base padding, 297 px.
               if(width>THUMB_DEFAULT_WIDTH){
                   maxPadding=mImagePadding;
               }else {
                   maxPadding=(mScreenWidth-(int)(width*mTransferRatio))/2+mImagePadding;
               }

               // Once the image is known, the drawee's height follows its real width/height ratio.
               float aspectRatio = width / height;
               holder.imageView.setPadding(maxPadding,holder.imageView.getPaddingTop(),maxPadding,holder.imageView.getPaddingBottom());
               holder.imageView.setAspectRatio(aspectRatio);
               holder.imageView.setTag(true);

           }

           @Override
           public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
               LogUtils.d("Intermediate image received");
           }

           @Override
           public void onFailure(String id, Throwable throwable) {
               LogUtils.e(getClass(),"Error loading :" + id,throwable);
           }
       };
        LogUtils.d("wxl",uriForImage.toString());
        // Fresco loads asynchronously, so the fixed ratio set next is the one shown until
        // onFinalImageSet replaces it.
        holder.imageView.setImageURI(uriForImage,listener,isOnlyFromCache);
        //如果加载失败了，给低aspectRatio
        holder.imageView.setAspectRatio(1.75f);
    }

    /**
     * Fills the praise/collect row from PostDetail. Counts are shown when positive and labels
     * otherwise; the stage is CANCEL when the flag is 1. The source line is shown only when from
     * is non-empty.
     */
    private void updatePriseAndCollectedView(PriseAndCollectedViewHolder holder) {
        if(mPostDetail.favourCount > 0) {
            holder.favourTv.setText(Utils.getViewCount(mPostDetail.favourCount, mContext));
        } else {
            holder.favourTv.setText(mContext.getString(R.string.topic_favour));
        }
        if(mPostDetail.collectedCount > 0) {
            holder.collectedTv.setText(Utils.getViewCount(mPostDetail.collectedCount, mContext));
        } else {
            holder.collectedTv.setText(mContext.getString(R.string.topic_collected));
        }
        if(mPostDetail.isFavour == 1) {
            holder.praiseView.setState(PraiseView2.Stage.CANCEL);
        } else {
            holder.praiseView.setState(PraiseView2.Stage.PRAISED);
        }
        if(mPostDetail.isCollected == 1) {
            holder.collectingView.setState(CollectingView2.Stage.CANCEL);
        } else {
            holder.collectingView.setState(CollectingView2.Stage.COLLECTED);
        }
        if(!TextUtils.isEmpty(mPostDetail.from)){
            holder.froumView.setVisibility(View.VISIBLE);
            holder.froumView.setText(mPostDetail.from);

        }else {
            holder.froumView.setVisibility(View.GONE);
        }
    }

    private void updateCommentTitleView(CommentTitleLayoutViewHolder holder, int position){
        // This condition reduces to: position is n+2 and the wonderful list is non-empty. That
        // first title then shows the wonderful heading, and every other title shows the comment
        // count. Without wonderful comments, the single title at n+2 shows the count.
        if(position == mPostDetail.contentSegments.size()+2 && (position!=mPostDetail.contentSegments.size()+2||mWonderfulCommentList.size()!=0)){
            holder.titleView.setText(mContext.getString(R.string.topic_detail_wonderful_comment));
        }else {
            holder.titleView.setText(String.format(mContext.getString(R.string.topic_detail_comment_count),
                    String.valueOf(mPostDetail.commentCount)));
        }
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Adds two callbacks to the base comment ones: clicks on the praise/collect row, which pass
     * the tapped view, and clicks on the more-wonderful row.
     */
    public static interface OnItemClickListener extends BaseCommentItemClickListener{
        void onHeaderClick(View view);
        void onMoreWonderfulCommentsClick(View view);
    }

    /**
     * Empties the row map and both comment lists, then refreshes. The image URL lists and the post
     * are kept, and fillItem must run again to rebuild the header rows.
     */
    public void clear(){
        if(mCommentList!=null){
            mCommentList.clear();
            mItemTypeList.clear();
            mWonderfulCommentList.clear();
            notifyDataSetChanged();
        }

    }
    /**
     * Clears every list and drops the context, the inflater and the praise/collect views. After
     * this the adapter cannot create rows or run setupCollectedView and setupFavourView.
     */
    @Override
    public  void releaseRes(){
        super.releaseRes();
        if(mCommentList!=null){
            mCommentList.clear();
        }
        if(mImageOriList!=null){
            mImageOriList.clear();
        }
        if(mImageThumbList!=null){
            mImageThumbList.clear();
        }
        if(mItemTypeList!=null){
            mItemTypeList.clear();
        }
        if(mWonderfulCommentList!=null){
            mWonderfulCommentList.clear();
        }
        mInflater = null;
        mContext = null;
        mBitmapManager = null;
        mCollectedTv = null;
        mPraiseView = null;
        mCollectingView = null;
        mFavourTv = null;
    }
    /**
     * Holder for the placeholder shown when the post has no comments; nothing is bound to it.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for row 0, filled by updateUserInfo.
     */
    class UserInfoViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView mAvatorView;
        TextView mSubjectView;
        TextView mAuthorView;
        TextView mDataTimeCountView;
        View mAvatorLayout;
        public UserInfoViewHolder(View itemView) {
            super(itemView);
            mAvatorView = (SimpleDraweeView) itemView.findViewById(R.id.circle_image);
            mSubjectView = (TextView) itemView.findViewById(R.id.topic_subject);
            mAuthorView = (TextView) itemView.findViewById(R.id.topic_author);
            mDataTimeCountView = (TextView) itemView.findViewById(R.id.topic_date_time_count);
            mAvatorLayout = itemView.findViewById(R.id.post_detail_header_info);
        }
    }

    class TextViewViewHolder extends RecyclerView.ViewHolder {
        EmojiconTextView emojiconTextView;
        public TextViewViewHolder(View itemView) {
            super(itemView);
            emojiconTextView = (EmojiconTextView)itemView.findViewById(R.id.post_detail_emoji_tv);
            emojiconTextView.setDontConsumeNonUrlClicks(false);
            // Link taps in the text go through EmojiconTextView's local link movement method.
            emojiconTextView.setMovementMethod(EmojiconTextView.LocalLinkMovementMethod.getInstance());
        }
    }

    /**
     * Uses the same layout as TextViewViewHolder, but selection is off and the action-mode tag
     * flag is set up once here rather than on each bind.
     */
    class AttachmentViewHolder extends RecyclerView.ViewHolder {
        EmojiconTextView textView;
        public AttachmentViewHolder(View itemView) {
            super(itemView);
            textView = (EmojiconTextView)itemView.findViewById(R.id.post_detail_emoji_tv);
            textView.setDontConsumeNonUrlClicks(false);
            textView.setTextIsSelectable(false);
            textView.setMovementMethod(EmojiconTextView.LocalLinkMovementMethod.getInstance());
            textView.setTag(false);
            textView.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(android.view.ActionMode mode, android.view.Menu menu) {
                    textView.setTag(true);
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(android.view.ActionMode mode, android.view.Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(android.view.ActionMode mode, android.view.MenuItem item) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(android.view.ActionMode mode) {
                    textView.setTag(false);
                }
            });
        }
    }

    /**
     * Holder of the praise/collect row. Its constructor copies its views into the adapter fields,
     * so the most recently created instance is the one setupCollectedView and setupFavourView
     * update. The whole row, the favour area and the collected area all report through
     * onHeaderClick with the tapped view. Nothing is reported when no listener is set.
     */
    class PriseAndCollectedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView favourTv;
        TextView collectedTv;
        PraiseView2 praiseView;
        CollectingView2 collectingView;
        TextView froumView;
        View favourLayout;
        View collectedLayout;

        public PriseAndCollectedViewHolder(View itemView) {
            super(itemView);
            favourTv = (TextView) itemView.findViewById(R.id.topic_favour_tv);
            collectedTv = (TextView) itemView.findViewById(R.id.topic_collected_tv);
            praiseView = (PraiseView2) itemView.findViewById(R.id.topic_favour_icon);
            collectingView = (CollectingView2) itemView.findViewById(R.id.topic_collected_icon);
            froumView = (TextView) itemView.findViewById(R.id.topic_source_view);
            favourLayout = itemView.findViewById(R.id.topic_favour_layout);
            collectedLayout = itemView.findViewById(R.id.topic_collected_layout);
            mCollectedTv = collectedTv;
            mFavourTv = favourTv;
            mCollectingView = collectingView;
            mPraiseView = praiseView;
            itemView.setOnClickListener(this);

            favourLayout.setOnClickListener(this);
            collectedLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(onItemClickListener != null ) {
                onItemClickListener.onHeaderClick(v);
            }
        }
    }

    class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        /**
         * Reset on every bind by updateImageViewHolder.
         */
        boolean isAppImage = false;
        FlymebbsSimpleDraweeView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (FlymebbsSimpleDraweeView) itemView.findViewById(R.id.post_detail_url_imageview);
            imageView.setOnClickListener(this);
        }

        /**
         * Tapping a URL image opens the gallery with all of the post's URL images, starting at the
         * tapped one. Tapping an app image opens the segment's link_url in the browser. The
         * segment index is the layout position minus 1 for the header row.
         */
        @Override
        public void onClick(View v) {
            Statistics.getInstance().onEvent("action_postdetail_picture_click", "PostDetailFragment");
            int position = getLayoutPosition()-1;
            if(!isAppImage) {
                PictureTextSegment segment = mPostDetail.contentSegments.get(position);
                List<Uri> oriList = new ArrayList<Uri>();
                List<Uri> thumbList = new ArrayList<Uri>();
                String content = segment.content;
                String thumbUrl = isLoadThumbImage&&UriUtil.checkUrlInNative(segment.content)?content+mThumbFormat:content;
                // Defaults to 0 when nothing matches. With thumbnails off, the match is made in
                // the full-size list against content+!auto for native URLs or content otherwise.
                // With thumbnails on, it is made in the thumbnail list. If a URL appears twice,
                // the later match wins.
                int index = 0;
                for (int i = 0; i < mImageOriList.size(); i++) {
                    String path = mImageOriList.get(i);
                    if(!isLoadThumbImage){
                        if(UriUtil.checkUrlInNative(path)){
                            if(path.equals(segment.content+"!auto")) {
                                index = i;
                            }
                        }else {
                            if(path.equals(segment.content)){
                                index = i;
                            }
                        }
                    }

                    oriList.add(Uri.parse(path));

                }

                for (int i = 0; i < mImageThumbList.size(); i++) {
                    String path = mImageThumbList.get(i);
                    if(isLoadThumbImage&&path.equals(thumbUrl)){
                        index=i;
                    }
                    thumbList.add(Uri.parse(path));
                }

                // Both lists were built as ArrayList above, so the casts hold.
                UIController.showGalleryMultipleImage(mContext, (ArrayList<Uri>) oriList, (ArrayList<Uri>)thumbList, index, 0, true,true);
            } else {
                PictureTextSegment segment = mPostDetail.contentSegments.get(getLayoutPosition()-1);
                UIController.viewSystemBrowerUrl(mContext, segment.link_url);
            }
        }
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imageView;

        public VideoViewHolder(View itemView){
            super(itemView);
            // Holder for a video cover image.
            imageView = (SimpleDraweeView)itemView.findViewById(R.id.segment_videoview);
        }
    }

    class CommentTitleLayoutViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        public CommentTitleLayoutViewHolder(View itemView){
            super(itemView);
            // Holder for either comment title; updateCommentTitleView picks the text.
            titleView = (TextView)itemView.findViewById(R.id.comment_layout_title_tv);
        }
    }


    /**
     * Row shown after the wonderful comments when their total exceeds 3. The listener is called
     * without a null check, so it must be set before this row can be tapped.
     */
    class MoreWonderfulCommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{


        public MoreWonderfulCommentViewHolder(View itemView){
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
                onItemClickListener.onMoreWonderfulCommentsClick(v);
        }
    }
}
