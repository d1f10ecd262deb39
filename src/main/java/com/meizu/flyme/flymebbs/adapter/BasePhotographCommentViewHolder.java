/*
 * Binds one comment from a photograph's comment list to a RecyclerView row and routes taps on that
 * row to a BaseCommentItemClickListener. The constructor looks up every child view once. It tags
 * the avatar, praise, dispraise and fold areas and registers the holder as their click listener;
 * onClick then reads the tag to choose which callback gets the adapter position. The adapter binds
 * a row by calling updateCommentItem for the regular list or updateWonderfulCommentItem for the
 * second list. Each bind reads the holder's list by position and also checks the next item to
 * decide divider visibility, so the lists must match what the adapter currently shows.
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
import com.meizu.flyme.flymebbs.bean.PhotoGraphComment;
import com.meizu.flyme.flymebbs.interfaces.BaseCommentItemClickListener;
import com.meizu.flyme.flymebbs.utils.TimeUtil;
import com.meizu.flyme.flymebbs.utils.UriUtil;
import com.meizu.flyme.flymebbs.widget.CommentPraiseView;
import com.meizu.flyme.flymebbs.widget.EmojiconTextView;

import flyme.support.v7.widget.RecyclerView;

import java.util.List;

public class BasePhotographCommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    /**
     * Receives every click that onClick routes; when it is null, all clicks on the row are
     * ignored.
     */
    BaseCommentItemClickListener mOnItemClickListener;
    /**
     * Regular list, read by updateCommentItem and getItem; it is kept by reference, so later
     * changes the adapter makes to it are seen on the next bind or click.
     */
    private List<PhotoGraphComment> mCommentList;
    /**
     * Second list, read by updateWonderfulCommentItem; it is null when the four-argument
     * constructor is used.
     */
    private List<PhotoGraphComment> mWonderfulCommentList;
    /**
     * Used to resolve color resources and to format relative times through TimeUtil.
     */
    private Context mContext;

    protected View view;
    protected TextView authorView;
    protected TextView usergroupView;
    protected TextView dateView;
    protected TextView fromView;
    protected TextView floorView;
    protected SimpleDraweeView imageView;
    protected EmojiconTextView contentView;
    protected View lineView;
    /**
     * Full comment body, shown only for items that are not folded; each bind sets it and
     * foldLayout to opposite visibility.
     */
    RelativeLayout defaultLayout;
    /**
     * Collapsed bar shown instead of defaultLayout for folded items; its clicks go to
     * onCommentFoldItemClick.
     */
    RelativeLayout foldLayout;
    /**
     * Divider under a folded row: visible only when the next item is also folded, hidden when the
     * next item is unfolded or this is the last item.
     */
    View foldLayoutBottomLineView;

    /**
     * 赞，踩
     */
    LinearLayout praiseLayout;
    LinearLayout dispraiseLayout;
    CommentPraiseView praiseBtn;
    /**
     * Only the dispraise button is given drawables in the constructor; no drawables are set on
     * praiseBtn here.
     */
    CommentPraiseView disPraiseBtn;
    /**
     * Both count labels switch to the highlight color when the user's recorded action matches
     * them, and to the normal comment font color otherwise.
     */
    TextView praseCountTv;
    TextView disPraiseCountTv;

    /**
     * 引用贴
     */
    View quoteLayout;
    TextView quoteAuthorView;
    TextView quoteUsergroupView;
    TextView quoteDateView;
    EmojiconTextView quoteContentView;


    public BasePhotographCommentViewHolder(View view, Context context,
                                           List<PhotoGraphComment> commentList,
                                           BaseCommentItemClickListener onClickListener) {
        // Passes a null second list, so updateWonderfulCommentItem on such a holder finds no item
        // and returns at its null check for every position.
        this(view, context, commentList, null, onClickListener);
    }

    public BasePhotographCommentViewHolder(View view, Context context,
                                           List<PhotoGraphComment> commentList,
                                           List<PhotoGraphComment> wonderfulCommentList,
                                           BaseCommentItemClickListener onClickListener) {
        super(view);
        mOnItemClickListener = onClickListener;
        mCommentList = commentList;
        mWonderfulCommentList = wonderfulCommentList;
        mContext = context;
        // All view lookups happen once here, so each bind reuses these references instead of
        // searching the tree again.
        authorView = (TextView)view.findViewById(R.id.photograph_comment_item_author);
        usergroupView = (TextView)view.findViewById(R.id.photograph_comment_item_userGroup);
        dateView = (TextView)view.findViewById(R.id.photograph_comment_item_dateline);
        fromView = (TextView)view.findViewById(R.id.photograph_comment_item_source);
        floorView = (TextView)view.findViewById(R.id.photograph_reply_item_indentity);
        imageView = (SimpleDraweeView)view.findViewById(R.id.circle_image);
        contentView = (EmojiconTextView)view.findViewById(R.id.photograph_comment_item_message);
        lineView = view.findViewById(R.id.photograph_detail_comment_item_line);

        defaultLayout = (RelativeLayout)view.findViewById(R.id.photograph_comment_item_default_layout);
        foldLayout = (RelativeLayout)view.findViewById(R.id.post_detail_comment_fold_layout);
        foldLayoutBottomLineView = view.findViewById(R.id.post_detail_comment_foldItem_line);

        praiseLayout = (LinearLayout) view.findViewById(R.id.photograph_comment_item_praiseLayout);
        dispraiseLayout = (LinearLayout) view.findViewById(R.id.photograph_comment_item_dispraiseLayout);
        praiseBtn = (CommentPraiseView) view.findViewById(R.id.photograph_comment_item_praise_btn);
        disPraiseBtn = (CommentPraiseView) view.findViewById(R.id.photograph_comment_item_dispraise_btn);
        praseCountTv = (TextView) view.findViewById(R.id.photograph_comment_item_praise_countTv);
        disPraiseCountTv = (TextView) view.findViewById(R.id.photograph_comment_item_dispraise_countTv);

        quoteLayout = view.findViewById(R.id.photograph_comment_item_child_layout);
        quoteAuthorView = (TextView)view.findViewById(R.id.photograph_comment_item_child_author);
        quoteUsergroupView= (TextView)view.findViewById(R.id.photograph_comment_item_child_userGroup);
        quoteDateView= (TextView)view.findViewById(R.id.photograph_comment_item_child_dateline);
        quoteContentView= (EmojiconTextView)view.findViewById(R.id.photograph_comment_item_child_message);

        this.view = view;

        // The pressed and unpressed drawables are set once here, because the holder is reused
        // across items.
        disPraiseBtn.setBackgroundResId(R.drawable.comment_dispraise_press,R.drawable.comment_dispraise_unpress);

        // String tags let the single onClick tell the clickable areas apart. No tag is set on the
        // row root here, so taps on the row itself reach the default onCommentItemClick branch.
        imageView.setTag("avatar");
        praiseLayout.setTag("praiseLayout");
        dispraiseLayout.setTag("dispraiseLayout");
        foldLayout.setTag("foldLayout");

        imageView.setOnClickListener(this);
        // The row root is clickable too; taps on the avatar, praise, dispraise or fold areas are
        // handled by their own listeners and do not reach the root.
        view.setOnClickListener(this);
        praiseLayout.setOnClickListener(this);
        dispraiseLayout.setOnClickListener(this);
        foldLayout.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null){
            // The position is read at click time rather than at bind time, so it reflects moves
            // made since the last bind; it is passed to the listener unchanged, even when
            // negative.
            int position = getAdapterPosition();
            // Tags are compared with equals against the strings set in the constructor, and a null
            // or unknown tag falls back to onCommentItemClick. For example, a tap on the avatar
            // carries the tag "avatar" and calls onCommentAvatarClick(v, position).
            if (v.getTag() != null){
                if (v.getTag().equals("avatar")) {
                    mOnItemClickListener.onCommentAvatarClick(v, position);
                } else if (v.getTag().equals("praiseLayout")) {
                    mOnItemClickListener.onCommentPraised(v, position);
                } else if (v.getTag().equals("dispraiseLayout")) {
                    mOnItemClickListener.onCommentDispraised(v, position);
                } else if (v.getTag().equals("foldLayout")){
                    mOnItemClickListener.onCommentFoldItemClick(v, position);
                } else {
                    mOnItemClickListener.onCommentItemClick(v,position);
                }
            } else {
                mOnItemClickListener.onCommentItemClick(v,position);
            }
        }
    }

    /**
     * Binds item position of the second list. When that list is null or the position is out of
     * range, it returns without touching any view, so the row keeps whatever it last showed.
     */
    public void updateWonderfulCommentItem(int position){
        PhotoGraphComment commentItem = getWonderfulCommentItem(position);
        if(commentItem==null) return;
        // For a folded item only the fold bar and its divider are updated; the author, counts,
        // content and quote fields keep their old values but are hidden inside defaultLayout.
        if (commentItem.isFolded){
            defaultLayout.setVisibility(View.GONE);
            foldLayout.setVisibility(View.VISIBLE);

            // Example with three items where items 1 and 2 are folded: binding item 1 sees item 2
            // folded and shows the divider, while binding item 2 hits the last-item branch and
            // hides it. Each branch sets visibility explicitly so that a recycled row does not
            // keep a stale state.
            if(position+1< mWonderfulCommentList.size()){
                if (!getWonderfulCommentItem(position+1).isFolded){
                    foldLayoutBottomLineView.setVisibility(View.GONE);
                } else {
                    foldLayoutBottomLineView.setVisibility(View.VISIBLE);
                }
            } else if(position==(mWonderfulCommentList.size()-1)){
                foldLayoutBottomLineView.setVisibility(View.GONE);
            }

        } else {
            defaultLayout.setVisibility(View.VISIBLE);
            foldLayout.setVisibility(View.GONE);

            dateView.setText(TimeUtil.getFriendTime(commentItem.created_on,mContext));
            authorView.setText(commentItem.author);
            usergroupView.setText(commentItem.userGroup);
            // Concatenating with an empty string turns the counts into text, so setText takes the
            // CharSequence overload.
            praseCountTv.setText("" +  commentItem.praiseCount);
            disPraiseCountTv.setText("" +  commentItem.dispraiseCount);

            // The divider under an unfolded row is hidden when the next item is folded and hidden
            // after the last item of this list; otherwise it is shown.
            if (position + 1 < mWonderfulCommentList.size()) {
                if (getWonderfulCommentItem(position + 1).isFolded) {
                    lineView.setVisibility(View.GONE);
                } else {
                    lineView.setVisibility(View.VISIBLE);
                }
            } else if (position == (mWonderfulCommentList.size() - 1)) {
                lineView.setVisibility(View.GONE);
            }
            // Per the case comments, action 0 means no vote, 1 a praise and 2 a dispraise. The
            // button that matches the vote goes to the CANCEL stage and its count turns to the
            // highlight color, while the other button stays PRAISED. Any other value changes
            // neither button nor color, leaving what the previous bind set.
            switch (commentItem.action) {
                case 0://初始
                    disPraiseBtn.setStateNoAnimation(CommentPraiseView.Stage.PRAISED);
                    praiseBtn.setStateNoAnimation(CommentPraiseView.Stage.PRAISED);
                    disPraiseCountTv.setTextColor(mContext.getResources()
                            .getColor(R.color.post_detail_comment_font_color));
                    praseCountTv.setTextColor(mContext.getResources()
                            .getColor(R.color.post_detail_comment_font_color));
                    break;
                case 1://赞
                    disPraiseBtn.setStateNoAnimation(CommentPraiseView.Stage.PRAISED);
                    praiseBtn.setStateNoAnimation(CommentPraiseView.Stage.CANCEL);
                    disPraiseCountTv.setTextColor(mContext.getResources()
                            .getColor(R.color.post_detail_comment_font_color));
                    praseCountTv.setTextColor(mContext.getResources()
                            .getColor(R.color.search_label_item_pressed));
                    break;
                case 2://踩
                    disPraiseBtn.setStateNoAnimation(CommentPraiseView.Stage.CANCEL);
                    praiseBtn.setStateNoAnimation(CommentPraiseView.Stage.PRAISED);
                    disPraiseCountTv.setTextColor(mContext.getResources()
                            .getColor(R.color.search_label_item_pressed));
                    praseCountTv.setTextColor(mContext.getResources()
                            .getColor(R.color.post_detail_comment_font_color));
                    break;
            }

            // TextUtils.isEmpty treats null and "" alike, so a missing source hides the label
            // rather than showing it empty.
            if (!TextUtils.isEmpty(commentItem.source)) {
                fromView.setVisibility(View.VISIBLE);
                fromView.setText(commentItem.source);
            } else {
                fromView.setVisibility(View.GONE);
            }
            // The empty check also keeps a null floor out of the string switch below, which would
            // otherwise throw. Three specific labels get their own level colors, and any other
            // non-empty label uses black_50.
            if (!TextUtils.isEmpty(commentItem.floor)) {
                floorView.setVisibility(View.VISIBLE);
                switch (commentItem.floor) {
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
                }
                floorView.setText(commentItem.floor);
            } else {
                floorView.setVisibility(View.GONE);
            }
            // Content is run through UriUtil.getSpannableLinkString and set as SPANNABLE text;
            // empty content hides the view so it takes no space.
            if (!TextUtils.isEmpty(commentItem.content)) {
                contentView.setText(UriUtil.getSpannableLinkString(commentItem.content), TextView.BufferType.SPANNABLE);
                contentView.setVisibility(View.VISIBLE);
            } else {
                contentView.setVisibility(View.GONE);
            }

            // avatarUrl must be non-null, because Uri.parse rejects null. The quote check that
            // follows reads quote.comment_id unconditionally, so quote must also be non-null for
            // every unfolded item.
            imageView.setImageURI(Uri.parse(commentItem.avatarUrl));
            //引用帖
            if (commentItem.quote.comment_id != 0) {
                quoteLayout.setVisibility(View.VISIBLE);
                quoteAuthorView.setText(commentItem.quote.author);
                quoteUsergroupView.setText(commentItem.quote.userGroup);
                quoteDateView.setText(TimeUtil.getFriendTime(commentItem.quote.created_on,mContext));
                // Author, group and date are always filled for a shown quote; only the quote body
                // is hidden when its content is empty.
                if (!TextUtils.isEmpty(commentItem.quote.content)) {
                    quoteContentView.setText(UriUtil.getSpannableLinkString(commentItem.quote.content), TextView.BufferType.SPANNABLE);
                    quoteContentView.setVisibility(View.VISIBLE);
                } else {
                    quoteContentView.setVisibility(View.GONE);
                }

            } else {
                quoteLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Binds item position of the regular list using the same steps as updateWonderfulCommentItem.
     * The item from getItem is used directly, so position must index an existing element of
     * mCommentList.
     */
    public void updateCommentItem(int position){
        PhotoGraphComment commentItem = getItem(position);
        if (commentItem.isFolded){
            defaultLayout.setVisibility(View.GONE);
            foldLayout.setVisibility(View.VISIBLE);

            // Same fold-divider rule as the second list: shown only when the next item is also
            // folded, hidden after the last item.
            if(position+1< mCommentList.size()){
                if (!getItem(position+1).isFolded){
                    foldLayoutBottomLineView.setVisibility(View.GONE);
                } else {
                    foldLayoutBottomLineView.setVisibility(View.VISIBLE);
                }
            } else if(position==(mCommentList.size()-1)){
                foldLayoutBottomLineView.setVisibility(View.GONE);
            }

        } else {
            defaultLayout.setVisibility(View.VISIBLE);
            foldLayout.setVisibility(View.GONE);

            dateView.setText(TimeUtil.getFriendTime(commentItem.created_on,mContext));
            authorView.setText(commentItem.author);
            usergroupView.setText(commentItem.userGroup);
            praseCountTv.setText("" +  commentItem.praiseCount);
            disPraiseCountTv.setText("" +  commentItem.dispraiseCount);

            // Same rule as the second list except for the last item: here the final unfolded row
            // keeps its divider visible.
            if (position + 1 < mCommentList.size()) {
                if (getItem(position + 1).isFolded) {
                    lineView.setVisibility(View.GONE);
                } else {
                    lineView.setVisibility(View.VISIBLE);
                }
            } else if (position == (mCommentList.size() - 1)) {
                lineView.setVisibility(View.VISIBLE);
            }
            // Same action mapping as the second list: the voted button goes to CANCEL with a
            // highlighted count, and values other than 0, 1 or 2 leave the previous state.
            switch (commentItem.action) {
                case 0://初始
                    disPraiseBtn.setStateNoAnimation(CommentPraiseView.Stage.PRAISED);
                    praiseBtn.setStateNoAnimation(CommentPraiseView.Stage.PRAISED);
                    disPraiseCountTv.setTextColor(mContext.getResources()
                            .getColor(R.color.post_detail_comment_font_color));
                    praseCountTv.setTextColor(mContext.getResources()
                            .getColor(R.color.post_detail_comment_font_color));
                    break;
                case 1://赞
                    disPraiseBtn.setStateNoAnimation(CommentPraiseView.Stage.PRAISED);
                    praiseBtn.setStateNoAnimation(CommentPraiseView.Stage.CANCEL);
                    disPraiseCountTv.setTextColor(mContext.getResources()
                            .getColor(R.color.post_detail_comment_font_color));
                    praseCountTv.setTextColor(mContext.getResources()
                            .getColor(R.color.search_label_item_pressed));
                    break;
                case 2://踩
                    disPraiseBtn.setStateNoAnimation(CommentPraiseView.Stage.CANCEL);
                    praiseBtn.setStateNoAnimation(CommentPraiseView.Stage.PRAISED);
                    disPraiseCountTv.setTextColor(mContext.getResources()
                            .getColor(R.color.search_label_item_pressed));
                    praseCountTv.setTextColor(mContext.getResources()
                            .getColor(R.color.post_detail_comment_font_color));
                    break;
            }

            if (!TextUtils.isEmpty(commentItem.source)) {
                fromView.setVisibility(View.VISIBLE);
                fromView.setText(commentItem.source);
            } else {
                fromView.setVisibility(View.GONE);
            }
            // The empty check keeps a null floor out of the switch; unmatched labels fall to
            // black_50.
            if (!TextUtils.isEmpty(commentItem.floor)) {
                floorView.setVisibility(View.VISIBLE);
                switch (commentItem.floor) {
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
                }
                floorView.setText(commentItem.floor);
            } else {
                floorView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(commentItem.content)) {
                contentView.setText(UriUtil.getSpannableLinkString(commentItem.content), TextView.BufferType.SPANNABLE);
                contentView.setVisibility(View.VISIBLE);
            } else {
                contentView.setVisibility(View.GONE);
            }

            imageView.setImageURI(Uri.parse(commentItem.avatarUrl));
            //引用帖
            if (commentItem.quote.comment_id != 0) {
                quoteLayout.setVisibility(View.VISIBLE);
                quoteAuthorView.setText(commentItem.quote.author);
                quoteUsergroupView.setText(commentItem.quote.userGroup);
                quoteDateView.setText(TimeUtil.getFriendTime(commentItem.quote.created_on,mContext));
                if (!TextUtils.isEmpty(commentItem.quote.content)) {
                    quoteContentView.setText(UriUtil.getSpannableLinkString(commentItem.quote.content), TextView.BufferType.SPANNABLE);
                    quoteContentView.setVisibility(View.VISIBLE);
                } else {
                    quoteContentView.setVisibility(View.GONE);
                }

            } else {
                quoteLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Bounds-checked lookup: returns null for a null list, a negative position or an index at or
     * past the end. For example, with three items, positions -1 and 3 both return null.
     */
    public PhotoGraphComment getItem(int position) {
        if (mCommentList != null && position >= 0 && position < mCommentList.size()) {
            return mCommentList.get(position);
        }
        return null;
    }


    /**
     * Same bounds-checked lookup for the second list; it returns null at every position when that
     * list was never supplied.
     */
    public PhotoGraphComment getWonderfulCommentItem(int position) {
        if (mWonderfulCommentList != null && position >= 0 && position < mWonderfulCommentList.size()) {
            return mWonderfulCommentList.get(position);
        }
        return null;
    }
}
