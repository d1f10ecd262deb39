/*
 * Binds one forum comment at a time into a recycled list row and turns taps on that row into
 * listener callbacks. The constructor looks up every child view once, applies fixed text styling
 * and tags the clickable parts; onClick reads those tags to choose which
 * BaseCommentItemClickListener method receives the adapter position. updatePostComment and
 * updateWonderfulPostComment run the same steps against the main or the second comment list. They
 * show either the full comment layout or a collapsed fold bar, and peek at the next comment to
 * decide whether the divider under this row is drawn.
 */
package com.meizu.flyme.flymebbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.bean.Comment;
import com.meizu.flyme.flymebbs.interfaces.BaseCommentItemClickListener;
import com.meizu.flyme.flymebbs.interfaces.OnAttachmentClickListener;
import com.meizu.flyme.flymebbs.utils.BitmapManager;
import com.meizu.flyme.flymebbs.utils.TimeUtil;
import com.meizu.flyme.flymebbs.widget.CommentPraiseView;
import com.meizu.flyme.flymebbs.widget.SegmentLinearView;

import flyme.support.v7.widget.RecyclerView;

import java.util.List;

public class BasePostCommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    final String TAG = BasePostCommentViewHolder.class.getSimpleName();

    /**
     * Receives every tap this holder handles; it is not null-checked, so the holder needs a
     * listener before any click arrives.
     */
    BaseCommentItemClickListener onItemClickListener;

    Context mContext;
    /**
     * Lists read by position on each bind and on each next-item peek; only the references are
     * stored, so a bind sees whatever the lists hold at that moment.
     */
    List<Comment> mCommentList;
    /**
     * Null when the five-argument constructor is used, so updateWonderfulPostComment needs the
     * six-argument one.
     */
    List<Comment> mWonderfulCommentList;

    /**
     * After a bind exactly one of these is visible: defaultLayout for a normal comment, foldLayout
     * for a folded one.
     */
    RelativeLayout defaultLayout;
    RelativeLayout foldLayout;

    /**
     * Dividers under a full comment and under a fold bar; each is toggled from the isFolded flag
     * of the following comment.
     */
    View bottomLineView;
    View foldLayoutBottomLineView;
    LinearLayout praiseLayout, dispraiseLayout;
    TextView authorView, usergroupView, dateView, fromView,floorView;
    SimpleDraweeView imageView;
    CommentPraiseView praiseBtn, disPraiseBtn;
    TextView praseCountTv,disPraiseCountTv;
    SegmentLinearView segmentLinearView;

    /**
     * Block showing the comment this one replies to; hidden when the comment has no quote.
     */
    View quoteLayout;
    TextView quoteAuthorView, quoteUsergroupView, quoteDateView;
    SegmentLinearView quoteSegmentLinearView;

    View view;

    /**
     * Passes null for the second comment list.
     */
    public BasePostCommentViewHolder(View itemView, Context context, List<Comment> commentList,
                                     BitmapManager bM, BaseCommentItemClickListener onItemClickListener) {
        this(itemView, context, commentList, null, bM, onItemClickListener);
    }

    /**
     * Every id looked up here must exist in itemView's layout, because the found views are used
     * below without null checks.
     */
    public BasePostCommentViewHolder(View itemView, Context context, List<Comment> commentList,
                                     List<Comment> wonderfulCommentList, BitmapManager bM, BaseCommentItemClickListener onItemClickListener) {
        super(itemView);

        this.onItemClickListener = onItemClickListener;

        mContext = context;
        mCommentList = commentList;
        mWonderfulCommentList = wonderfulCommentList;

        defaultLayout = (RelativeLayout) itemView.findViewById(R.id.comment_item_default_layout);
        foldLayout = (RelativeLayout) itemView.findViewById(R.id.post_detail_comment_fold_layout);


        bottomLineView = itemView.findViewById(R.id.comment_item_line);
        foldLayoutBottomLineView = itemView.findViewById(R.id.post_detail_comment_foldItem_line);
        praiseLayout = (LinearLayout) itemView.findViewById(R.id.comment_item_praiseLayout);
        dispraiseLayout = (LinearLayout) itemView.findViewById(R.id.comment_item_dispraiseLayout);
        authorView = (TextView) itemView.findViewById(R.id.comment_item_author);
        usergroupView = (TextView) itemView.findViewById(R.id.comment_item_userGroup);
        dateView = (TextView) itemView.findViewById(R.id.comment_item_dateline);
        fromView = (TextView) itemView.findViewById(R.id.comment_item_source);
        floorView=(TextView)itemView.findViewById(R.id.comment_item_floor);
        imageView = (SimpleDraweeView) itemView.findViewById(R.id.circle_image);
        praiseBtn = (CommentPraiseView) itemView.findViewById(R.id.comment_item_praise_btn);
        disPraiseBtn = (CommentPraiseView) itemView.findViewById(R.id.comment_item_dispraise_btn);
        praseCountTv = (TextView) itemView.findViewById(R.id.comment_item_praise_countTv);
        disPraiseCountTv = (TextView)itemView.findViewById(R.id.comment_item_dispraise_countTv);
        segmentLinearView = (SegmentLinearView)itemView.findViewById(R.id.comment_item_message);

        quoteLayout=itemView.findViewById(R.id.comment_item_child_layout);
        quoteAuthorView=(TextView)itemView.findViewById(R.id.comment_item_child_author);
        quoteUsergroupView=(TextView)itemView.findViewById(R.id.comment_item_child_userGroup);
        quoteDateView=(TextView)itemView.findViewById(R.id.comment_item_child_dateline);
        quoteSegmentLinearView=(SegmentLinearView)itemView.findViewById(R.id.comment_item_child_message);

        //设置图片是否重设尺寸大小
        segmentLinearView.setIsResetShowSize(true);
        // The main body gets the bitmap manager and thumbnail loading, while the quote body below
        // only receives text settings.
        segmentLinearView.setBitmapManager(bM);
        segmentLinearView.setLoadThumbImage(true);
        segmentLinearView.setIsResetShowSize(true);
        segmentLinearView.setTextLinesSpacing(4);
        segmentLinearView.setTextSize(14);
        segmentLinearView.setTextColor(context.getResources().getColor(R.color.black));

        quoteSegmentLinearView.setTextLinesSpacing(2);
        quoteSegmentLinearView.setTextSize(14);
        quoteSegmentLinearView.setTextColor(context.getResources().getColor(R.color.black));

        // Only the dispraise button gets explicit pressed and unpressed drawables here; the praise
        // button is left as inflated.
        disPraiseBtn.setBackgroundResId(R.drawable.comment_dispraise_press, R.drawable.comment_dispraise_unpress);


        view = itemView;
        // These tag strings are the keys onClick compares against, so renaming one means changing
        // both places. The item view stays untagged, so its clicks fall through to the general
        // item callback.
        imageView.setTag("avatar");
        praiseLayout.setTag("praiseLayout");
        dispraiseLayout.setTag("dispraiseLayout");
        foldLayout.setTag("foldLayout");
        // This holder is the single listener for all five views; the tags tell them apart.
        imageView.setOnClickListener(this);
        praiseLayout.setOnClickListener(this);
        dispraiseLayout.setOnClickListener(this);
        foldLayout.setOnClickListener(this);
        itemView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition can return RecyclerView.NO_POSITION, for example while the item is
        // being removed; the value is passed to the listener unchanged.
        int position = getAdapterPosition();
        // A view with no tag, or a tag matched by none of the branches, reaches
        // onCommentItemClick; each matched tag returns early, so exactly one callback fires per
        // tap.
        if (v.getTag() != null) {
            Object tag = v.getTag();
            if (tag.equals("avatar")) {
                onItemClickListener.onCommentAvatarClick(v, position);
                return;
            } else if (tag.equals("praiseLayout")) {
                onItemClickListener.onCommentPraised(v, position);
                return;
            } else if (tag.equals("dispraiseLayout")) {
                onItemClickListener.onCommentDispraised(v, position);
                return;
            } else if (tag.equals("foldLayout")) {
                onItemClickListener.onCommentFoldItemClick(v, position);
                return;
            }
        }
        onItemClickListener.onCommentItemClick(v, position);
    }

    /**
     * Position must index mCommentList: getItem returns null outside the range and the result is
     * used at once. Fields are rewritten on each bind because the holder may still show an earlier
     * comment.
     */
    public void updatePostComment(int position) {
        Comment comment = getItem(position);
        if (comment.isFolded) {
            defaultLayout.setVisibility(View.GONE);
            foldLayout.setVisibility(View.VISIBLE);
            // Example: if positions 3 and 4 are both folded, the line under 3 is shown so the
            // stacked fold bars stay apart; if 4 is a normal comment it is hidden. The last row
            // never gets the line.
            if (position + 1 < mCommentList.size()) {
                Comment tempComment = getItem(position + 1);
                if (tempComment.isFolded) {
                    foldLayoutBottomLineView.setVisibility(View.VISIBLE);
                } else {
                    foldLayoutBottomLineView.setVisibility(View.GONE);
                }
            } else if (position == mCommentList.size() - 1) {
                foldLayoutBottomLineView.setVisibility(View.GONE);
            }

        } else {
            // Full comment: each visible field is overwritten so nothing from a previously bound
            // comment remains.
            defaultLayout.setVisibility(View.VISIBLE);
            foldLayout.setVisibility(View.GONE);
            dateView.setText(comment.convert_time);
            authorView.setText(comment.author);
            usergroupView.setText(comment.userGroup);

            // Concatenating with an empty string turns the count into text; TextView.setText(int)
            // would treat the number as a string resource id instead.
            praseCountTv.setText("" + comment.praiseCount);
            disPraiseCountTv.setText("" + comment.dispraiseCount);

            // Mirror of the fold case: the line is hidden when the next comment is folded, so the
            // fold bar sits directly under this comment, and shown when the next one is a normal
            // comment. Example: with 5 comments, position 4 is the last row and shows the line.
            if (position + 1 < mCommentList.size()) {
                Comment tempComment = getItem(position + 1);
                if (tempComment.isFolded) {
                    bottomLineView.setVisibility(View.GONE);
                } else {
                    bottomLineView.setVisibility(View.VISIBLE);
                }
            } else if (position == mCommentList.size() - 1) {
                bottomLineView.setVisibility(View.VISIBLE);
            }

            // comment.action picks the button states without animation, since this is a bind and
            // not a tap. 0 puts both buttons in PRAISED with the normal count colour; 1 puts the
            // praise button in CANCEL and gives its count the pressed colour; 2 does the same for
            // dispraise. Any other value changes nothing, so a reused row keeps the states and
            // colours of the comment it showed before.
            switch (comment.action) {
                case 0:
                    disPraiseBtn.setStateNoAnimation(CommentPraiseView.Stage.PRAISED);
                    praiseBtn.setStateNoAnimation(CommentPraiseView.Stage.PRAISED);
                    disPraiseCountTv.setTextColor(mContext.getResources().getColor(R.color.post_detail_comment_font_color));
                    praseCountTv.setTextColor(mContext.getResources().getColor(R.color.post_detail_comment_font_color));
                    break;
                case 1:
                    disPraiseBtn.setStateNoAnimation(CommentPraiseView.Stage.PRAISED);
                    praiseBtn.setStateNoAnimation(CommentPraiseView.Stage.CANCEL);
                    disPraiseCountTv.setTextColor(mContext.getResources().getColor(R.color.post_detail_comment_font_color));
                    praseCountTv.setTextColor(mContext.getResources().getColor(R.color.search_label_item_pressed));
                    break;
                case 2:
                    disPraiseBtn.setStateNoAnimation(CommentPraiseView.Stage.CANCEL);
                    praiseBtn.setStateNoAnimation(CommentPraiseView.Stage.PRAISED);
                    disPraiseCountTv.setTextColor(mContext.getResources().getColor(R.color.search_label_item_pressed));
                    praseCountTv.setTextColor(mContext.getResources().getColor(R.color.post_detail_comment_font_color));
                    break;
                default:
                    break;
            }

            // Null or empty source hides the label so it takes no space.
            if(!TextUtils.isEmpty(comment.source)) {
                fromView.setVisibility(View.VISIBLE);
                fromView.setText(comment.source);
            }else {
                fromView.setVisibility(View.GONE);
            }

            // Three specific floor labels each get their own level colour, any other non-empty
            // label gets black_50, and a null or empty floor hides the view.
            if(!TextUtils.isEmpty(comment.floor)) {
                floorView.setVisibility(View.VISIBLE);
                switch (comment.floor) {
                    case "沙发":
                        floorView.setTextColor(mContext.getResources().getColor(R.color.source_level_1_color));
                        break;
                    case "板凳":
                        floorView.setTextColor(mContext.getResources().getColor(R.color.source_level_2_color));
                        break;
                    case "地板":
                        floorView.setTextColor(mContext.getResources().getColor(R.color.source_level_3_color));
                        break;
                    default:
                        floorView.setTextColor(mContext.getResources().getColor(R.color.black_50));
                        break;
                }
                floorView.setText(comment.floor);
            }else {
                floorView.setVisibility(View.GONE);
            }

            // A new attachment listener replaces the old one on every bind; it drops empty URLs
            // before forwarding to onAttachmentClick.
            segmentLinearView.setOnAttachmentClickListener(new OnAttachmentClickListener() {
                @Override
                public void onClickAttachmentListener(String attUrl) {
                    if(!TextUtils.isEmpty(attUrl)) {
                        onItemClickListener.onAttachmentClick(attUrl);
                    }
                }
            });
            segmentLinearView.fillSegment(comment.contentSegments);
            // Uri.parse throws on a null string, so a shown comment needs a non-null avatarUrl.
            imageView.setImageURI(Uri.parse(comment.avatarUrl));

            // comment.quote itself must be non-null; only its pid is tested.
            if (comment.quote.pid != 0) {//不为0认为有盖楼回复的数据
                quoteLayout.setVisibility(View.VISIBLE);
                quoteAuthorView.setText(comment.quote.author);
                quoteUsergroupView.setText(comment.quote.userGroup);
                quoteDateView.setText(TimeUtil.getFriendTime(comment.quote.created_on, mContext));
                // Colour and size are applied again on each bind, replacing the black set in the
                // constructor with black_50 for quoted text.
                quoteSegmentLinearView.setTextColor(mContext.getResources().getColor(R.color.black_50));
                quoteSegmentLinearView.setTextSize(14);
                quoteSegmentLinearView.fillSegment(comment.quote.quoteContentSegments);
            } else {
                quoteLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Same steps as updatePostComment, run against mWonderfulCommentList through
     * getWonderfulCommentItem. The one difference is the last full comment: here its divider is
     * hidden, where updatePostComment shows it.
     */
    public void updateWonderfulPostComment(int position){
        Comment comment= getWonderfulCommentItem(position);
        if (comment.isFolded) {
            defaultLayout.setVisibility(View.GONE);
            foldLayout.setVisibility(View.VISIBLE);
            if (position + 1 < mWonderfulCommentList.size()) {
                Comment tempComment = getWonderfulCommentItem(position + 1);
                if (tempComment.isFolded) {
                    foldLayoutBottomLineView.setVisibility(View.VISIBLE);
                } else {
                    foldLayoutBottomLineView.setVisibility(View.GONE);
                }
            } else if (position == mWonderfulCommentList.size() - 1) {
                foldLayoutBottomLineView.setVisibility(View.GONE);
            }

        } else {
            defaultLayout.setVisibility(View.VISIBLE);
            foldLayout.setVisibility(View.GONE);
            dateView.setText(comment.convert_time);
            authorView.setText(comment.author);
            usergroupView.setText(comment.userGroup);

            praseCountTv.setText("" + comment.praiseCount);
            disPraiseCountTv.setText("" + comment.dispraiseCount);

            if (position + 1 < mWonderfulCommentList.size()) {
                Comment tempComment = getWonderfulCommentItem(position + 1);
                if (tempComment.isFolded) {
                    bottomLineView.setVisibility(View.GONE);
                } else {
                    bottomLineView.setVisibility(View.VISIBLE);
                }
            } else if (position == mWonderfulCommentList.size() - 1) {
                bottomLineView.setVisibility(View.GONE);
            }

            switch (comment.action) {
                case 0:
                    disPraiseBtn.setStateNoAnimation(CommentPraiseView.Stage.PRAISED);
                    praiseBtn.setStateNoAnimation(CommentPraiseView.Stage.PRAISED);
                    disPraiseCountTv.setTextColor(mContext.getResources().getColor(R.color.post_detail_comment_font_color));
                    praseCountTv.setTextColor(mContext.getResources().getColor(R.color.post_detail_comment_font_color));
                    break;
                case 1:
                    disPraiseBtn.setStateNoAnimation(CommentPraiseView.Stage.PRAISED);
                    praiseBtn.setStateNoAnimation(CommentPraiseView.Stage.CANCEL);
                    disPraiseCountTv.setTextColor(mContext.getResources().getColor(R.color.post_detail_comment_font_color));
                    praseCountTv.setTextColor(mContext.getResources().getColor(R.color.search_label_item_pressed));
                    break;
                case 2:
                    disPraiseBtn.setStateNoAnimation(CommentPraiseView.Stage.CANCEL);
                    praiseBtn.setStateNoAnimation(CommentPraiseView.Stage.PRAISED);
                    disPraiseCountTv.setTextColor(mContext.getResources().getColor(R.color.search_label_item_pressed));
                    praseCountTv.setTextColor(mContext.getResources().getColor(R.color.post_detail_comment_font_color));
                    break;
                default:
                    break;
            }

            if(!TextUtils.isEmpty(comment.source)) {
                fromView.setVisibility(View.VISIBLE);
                fromView.setText(comment.source);
            }else {
                fromView.setVisibility(View.GONE);
            }

            if(!TextUtils.isEmpty(comment.floor)) {
                floorView.setVisibility(View.VISIBLE);
                switch (comment.floor) {
                    case "沙发":
                        floorView.setTextColor(mContext.getResources().getColor(R.color.source_level_1_color));
                        break;
                    case "板凳":
                        floorView.setTextColor(mContext.getResources().getColor(R.color.source_level_2_color));
                        break;
                    case "地板":
                        floorView.setTextColor(mContext.getResources().getColor(R.color.source_level_3_color));
                        break;
                    default:
                        floorView.setTextColor(mContext.getResources().getColor(R.color.black_50));
                        break;
                }
                floorView.setText(comment.floor);
            }else {
                floorView.setVisibility(View.GONE);
            }

            segmentLinearView.setOnAttachmentClickListener(new OnAttachmentClickListener() {
                @Override
                public void onClickAttachmentListener(String attUrl) {
                    if(!TextUtils.isEmpty(attUrl)) {
                        onItemClickListener.onAttachmentClick(attUrl);
                    }
                }
            });
            segmentLinearView.fillSegment(comment.contentSegments);
            imageView.setImageURI(Uri.parse(comment.avatarUrl));

            if (comment.quote.pid != 0) {//不为0认为有盖楼回复的数据
                quoteLayout.setVisibility(View.VISIBLE);
                quoteAuthorView.setText(comment.quote.author);
                quoteUsergroupView.setText(comment.quote.userGroup);
                quoteDateView.setText(TimeUtil.getFriendTime(comment.quote.created_on, mContext));
                quoteSegmentLinearView.setTextColor(mContext.getResources().getColor(R.color.black_50));
                quoteSegmentLinearView.setTextSize(14);
                quoteSegmentLinearView.fillSegment(comment.quote.quoteContentSegments);
            } else {
                quoteLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Bounds-checked lookup: a null list, a negative position or one at or past the size gives
     * null instead of throwing. Example: with three comments, position 3 returns null.
     */
    public Comment getItem(int position) {
        if (mCommentList == null || position < 0 ||
                position >= mCommentList.size()) {
            return null;
        }
        return mCommentList.get(position);
    }

    /**
     * Same check against the second list, which is null after the five-argument constructor, so
     * every position then returns null.
     */
    public Comment getWonderfulCommentItem(int position) {
        if (mWonderfulCommentList == null || position < 0 ||
                position >= mWonderfulCommentList.size()) {
            return null;
        }
        return mWonderfulCommentList.get(position);
    }

}
