/*
 * Drives a RecyclerView of album comments from two comment lists and a parallel list of row view
 * types, mItemTypeList, whose index is the adapter position, with the footer one past its end. The
 * wonderful block must be built by addWonderfulComment on a cleared adapter before addShootComment
 * appends ordinary rows, because the position-to-index maths assumes wonderful rows start at row 1
 * and ordinary rows fill the tail. Praise, dispraise and unfold events arrive by adapter position,
 * are mapped back to list indexes and change the comment objects in place. The adapter then either
 * patches the visible holder's views or rebinds rows; comment holders receive both lists when
 * created.
 */
package com.meizu.flyme.flymebbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.bean.PhotoGraphComment;
import com.meizu.flyme.flymebbs.interfaces.BaseCommentItemClickListener;
import com.meizu.flyme.flymebbs.utils.fresco.FrescoUtils;
import com.meizu.flyme.flymebbs.widget.CommentPraiseView;
import com.meizu.flyme.flymebbs.widget.RefreshRecyclerView;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Album comment list. With wonderful comments the rows are: a "wonderful" title, the wonderful
 * comments, a "more wonderful" row when their count is above 3, then the comment-count title and
 * the ordinary comments. Without them: the comment-count title, then the comments. The loading
 * footer (view type 8) is always last.
 */
public class PhotographCommentAdapter extends BaseRecyclerViewAdapter {

    private static final int ITEM_VIEW_TYPE_COMMENT_ITEM = 6;
    /**
     * The footer type is never stored in mItemTypeList; getItemViewType reports it only for the
     * last position.
     */
    private static final int ITEM_VIEW_TYPE_FOOTER = 8;
    private static final int ITEM_VIEW_TYPE_COMMENT_TITLE_ITEM = 14;
    private static final int ITEM_VIEW_TYPE_WONDERFUL_COMMENT_ITEM = 15;
    private static final int ITEM_VIEW_TYPE_WONDERFUL_COMMENT_MORE_ITEM = 16;

    private Context mContext;
    private LayoutInflater mInflater;
    private RefreshRecyclerView mRefreshRecyclerView;
    private OnItemClickListener mOnItemClickListener;

    private List<PhotoGraphComment> mCommentList = new ArrayList<PhotoGraphComment>();
    private List<PhotoGraphComment> mWonderfulCommentList = new ArrayList<PhotoGraphComment>();
    /**
     * One entry per row before the footer, in display order, so its size plus one is the item
     * count.
     */
    private List<Integer> mItemTypeList = new ArrayList<Integer>();
    /**
     * Read once by addWonderfulComment to decide on the "more" row, so it must be set before that
     * call.
     */
    public long mWonderfulCommentCount;
    /**
     * Shown in the comment-count title; it is set from outside and not derived from mCommentList.
     */
    private long mCommentCount;

    public PhotographCommentAdapter(Context context, RefreshRecyclerView listView) {
        super(context);
        mContext = context;
        mRefreshRecyclerView = listView;
        mInflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setWonderfulCommentCount(long count) {
        mWonderfulCommentCount = count;
    }

    public void setCommentCount(long count) {
        mCommentCount = count;
        // lastIndexOf finds the count title: with wonderful comments there are two titles and the
        // count one is later; without them it is the only title. Before any rows exist nothing is
        // notified, and the value shows at the next bind.
        int titlePosition = mItemTypeList.lastIndexOf(ITEM_VIEW_TYPE_COMMENT_TITLE_ITEM);
        if (titlePosition >= 0) {
            notifyItemChanged(titlePosition);
        }
    }

    /**
     * Call after setWonderfulCommentCount and before addShootComment, on a cleared adapter.
     */
    public void addWonderfulComment(List<PhotoGraphComment> commentList) {
        // Empty input adds no rows, not even the titles.
        if (commentList == null || commentList.isEmpty()) {
            return;
        }
        // On a cleared adapter this puts the wonderful title at row 0, which
        // getWonderfulCommentViewHolderPosition relies on.
        if (!mItemTypeList.contains(ITEM_VIEW_TYPE_COMMENT_TITLE_ITEM)) {
            mItemTypeList.add(ITEM_VIEW_TYPE_COMMENT_TITLE_ITEM);
        }
        for (PhotoGraphComment comment : commentList) {
            mWonderfulCommentList.add(comment);
            mItemTypeList.add(ITEM_VIEW_TYPE_WONDERFUL_COMMENT_ITEM);
        }
        // E.g. count 5 with 3 comments gives title, 3 wonderful rows, more, count title; a count
        // of exactly 3 adds no "more" row.
        if (mWonderfulCommentCount > 3) {
            mItemTypeList.add(ITEM_VIEW_TYPE_WONDERFUL_COMMENT_MORE_ITEM);
        }
        // second title, above the ordinary comments
        mItemTypeList.add(ITEM_VIEW_TYPE_COMMENT_TITLE_ITEM);
        // Rows are placed at several spots, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    public void addShootComment(List<PhotoGraphComment> commentList) {
        if (commentList == null || commentList.isEmpty()) {
            return;
        }
        // After the wonderful block this finds its trailing count title, so no third title is
        // added; on later pages the title exists and rows are only appended.
        if (!mItemTypeList.contains(ITEM_VIEW_TYPE_COMMENT_TITLE_ITEM)) {
            mItemTypeList.add(ITEM_VIEW_TYPE_COMMENT_TITLE_ITEM);
        }
        for (PhotoGraphComment comment : commentList) {
            mCommentList.add(comment);
            // Ordinary rows always go at the end, keeping them the tail that
            // getFirstCommentPosition expects.
            mItemTypeList.add(ITEM_VIEW_TYPE_COMMENT_ITEM);
        }
        notifyDataSetChanged();
    }

    /**
     * 1 ordinary comment, 2 wonderful comment, -1 any other row.
     */
    public int getCommentType(int position) {
        // The footer position is past the list's end, so it returns -1 here.
        if (position < 0 || position >= mItemTypeList.size()) {
            return -1;
        }
        switch (mItemTypeList.get(position)) {
            case ITEM_VIEW_TYPE_COMMENT_ITEM:
                return 1;
            case ITEM_VIEW_TYPE_WONDERFUL_COMMENT_ITEM:
                return 2;
            default:
                return -1;
        }
    }

    /**
     * Index in the ordinary list of the row at position, or -1. Ordinary comments are the last
     * rows before the footer.
     */
    public int getCommentViewHolderPosition(int position) {
        if (getCommentType(position) != 1) {
            return -1;
        }
        // E.g. title 0, wonderful rows 1–4, more 5, title 6, then 10 ordinary rows make the size
        // 17; 17 − 10 = 7 is the first ordinary row, so position 9 maps to index 2.
        return position - (mItemTypeList.size() - mCommentList.size());
    }

    /**
     * Index in the wonderful list of the row at position, or -1. Wonderful comments follow the
     * first title at row 0.
     */
    public int getWonderfulCommentViewHolderPosition(int position) {
        if (getCommentType(position) != 2) {
            return -1;
        }
        // E.g. row 3 is wonderful index 2; this holds only while the wonderful title sits at row
        // 0.
        return position - 1;
    }

    private int getFirstCommentPosition() {
        // Adapter position of ordinary index 0, by the same tail rule as
        // getCommentViewHolderPosition.
        return mItemTypeList.size() - mCommentList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM_VIEW_TYPE_COMMENT_ITEM:
            case ITEM_VIEW_TYPE_WONDERFUL_COMMENT_ITEM:
                // Fresco is initialized before the comment layout is inflated.
                FrescoUtils.checkFrescoInitialize();
                View commentView = mInflater.inflate(R.layout.photograph_comment_item, parent, false);
                // Both comment kinds share one holder class and layout; bind time picks the list
                // through updateCommentItem or updateWonderfulCommentItem.
                return new BasePhotographCommentViewHolder(commentView, mContext, mCommentList,
                        mWonderfulCommentList, mOnItemClickListener);
            case ITEM_VIEW_TYPE_COMMENT_TITLE_ITEM:
                return new CommentTitleViewHolder(mInflater.inflate(R.layout.photograph_comment_title_layout, parent, false));
            case ITEM_VIEW_TYPE_WONDERFUL_COMMENT_MORE_ITEM:
                return new MoreWonderfulCommentViewHolder(mInflater.inflate(R.layout.photograph_comment_more_wonderful_layout, parent, false));
            default:
                // The footer (8) and any unknown type go to the base adapter.
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof BasePhotographCommentViewHolder) {
            BasePhotographCommentViewHolder commentHolder = (BasePhotographCommentViewHolder) holder;
            switch (getCommentType(position)) {
                case 1:
                    int pos = getCommentViewHolderPosition(position);
                    // The range checks skip binding when the computed index falls outside the
                    // list.
                    if (pos >= 0 && pos < mCommentList.size()) {
                        commentHolder.updateCommentItem(pos);
                    }
                    break;
                case 2:
                    int wpos = getWonderfulCommentViewHolderPosition(position);
                    if (wpos >= 0 && wpos < mWonderfulCommentList.size()) {
                        commentHolder.updateWonderfulCommentItem(wpos);
                    }
                    break;
            }
        } else if (holder instanceof CommentTitleViewHolder) {
            TextView titleView = ((CommentTitleViewHolder) holder).titleView;
            // Row 0 is the wonderful title only while wonderful comments exist; every other title
            // row shows mCommentCount formatted into the count string.
            if (position == 0 && !mWonderfulCommentList.isEmpty()) {
                titleView.setText(R.string.photograph_wonderful_comment);
            } else {
                titleView.setText(String.format(mContext.getString(R.string.photograph_comment_count),
                        String.valueOf(mCommentCount)));
            }
        }
    }

    @Override
    public int getItemCount() {
        // The +1 is the footer, so even an empty adapter has one row.
        return mItemTypeList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer, whatever mItemTypeList holds.
        if (position == getItemCount() - 1) {
            return ITEM_VIEW_TYPE_FOOTER;
        }
        return mItemTypeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever rows shift.
        return position;
    }

    public List<PhotoGraphComment> getDataList() {
        // Returns the live list; adding to it without matching entries in mItemTypeList would
        // misalign the tail-based position maths.
        return mCommentList;
    }

    public List<PhotoGraphComment> getWonderfulCommentList() {
        return mWonderfulCommentList;
    }

    public PhotoGraphComment getItem(int position) {
        // Takes an index into the ordinary list, not an adapter position; out of range, including
        // -1, gives null.
        if (position >= 0 && position < mCommentList.size()) {
            return mCommentList.get(position);
        }
        return null;
    }

    public PhotoGraphComment getWonderfulCommentItem(int position) {
        if (position >= 0 && position < mWonderfulCommentList.size()) {
            return mWonderfulCommentList.get(position);
        }
        return null;
    }

    private BasePhotographCommentViewHolder getCommentViewHolder(int position) {
        // Null when the row isn't laid out or holds another view type.
        RecyclerView.ViewHolder holder = mRefreshRecyclerView.findViewHolderForAdapterPosition(position);
        if (holder instanceof BasePhotographCommentViewHolder) {
            return (BasePhotographCommentViewHolder) holder;
        }
        return null;
    }

    /**
     * Applies a praise (state 1) or dispraise (state 2) to the row at position; type 1 is an
     * ordinary row, type 2 a wonderful row. A comment takes one action only; the same comment in
     * the other list gets the same action and counts.
     */
    public void onCommentActionStateChange(int state, int type, int position) {
        // Any other state value is ignored.
        if (state != 1 && state != 2) {
            return;
        }
        PhotoGraphComment comment;
        PhotoGraphComment mirror = null;
        int mirrorPosition = -1;
        if (type == 1) {
            // A row that isn't ordinary yields index -1, getItem returns null, and the method
            // ends.
            comment = getItem(getCommentViewHolderPosition(position));
            if (comment == null) {
                return;
            }
            // indexOf matches by equals; the mirror's row is its index + 1, past the wonderful
            // title at row 0.
            int in = mWonderfulCommentList.indexOf(comment);
            if (in != -1) {
                mirror = mWonderfulCommentList.get(in);
                mirrorPosition = in + 1;
            }
        } else if (type == 2) {
            comment = getWonderfulCommentItem(getWonderfulCommentViewHolderPosition(position));
            if (comment == null) {
                return;
            }
            int in = mCommentList.indexOf(comment);
            if (in != -1) {
                mirror = mCommentList.get(in);
                // The mirror's row is its ordinary index plus the first ordinary row.
                mirrorPosition = in + getFirstCommentPosition();
            }
        } else {
            return;
        }
        // A comment already praised or dispraised ignores further actions.
        if (comment.action != 0) {
            return;
        }
        // The per-item action check skips anything already acted on, which also stops a double
        // increment when the mirror is the very same object.
        for (PhotoGraphComment item : new PhotoGraphComment[]{comment, mirror}) {
            if (item == null || item.action != 0) {
                continue;
            }
            item.action = state;
            if (state == 1) {
                item.praiseCount++;
            } else {
                item.setDispraiseCount(item.dispraiseCount + 1);
            }
        }
        // A missing holder (row off screen) or a folded comment goes to rebinding; otherwise the
        // holder's count text, button stage and color are patched in place.
        BasePhotographCommentViewHolder holder = getCommentViewHolder(position);
        if (holder == null || comment.isFolded) {
            // Rebinding this row and the one above redraws the fold row and both dividers.
            notifyItemRangeChanged(Math.max(0, position - 1), position > 0 ? 2 : 1);
        } else if (state == 1) {
            // The text comes from the updated count, e.g. 12 praises shows "13".
            holder.praseCountTv.setText("" + comment.praiseCount);
            holder.praiseBtn.setState(CommentPraiseView.Stage.CANCEL);
            holder.praseCountTv.setTextColor(mContext.getResources().getColor(R.color.search_label_item_pressed));
        } else {
            holder.disPraiseCountTv.setText("" + comment.dispraiseCount);
            holder.disPraiseBtn.setState(CommentPraiseView.Stage.CANCEL);
            holder.disPraiseCountTv.setTextColor(mContext.getResources().getColor(R.color.search_label_item_pressed));
        }
        // Rebinds the mirror and the row above it; the bounds keep both rows inside the list and
        // off the footer.
        if (mirrorPosition > 0 && mirrorPosition < getItemCount() - 1) {
            notifyItemRangeChanged(mirrorPosition - 1, 2);
        }
    }

    /**
     * Unfolds the folded comment at position once; the row above is rebound too for its divider.
     */
    public void onCommentFoldStateChange(int position) {
        PhotoGraphComment comment;
        // Titles, the "more" row and the footer are ignored.
        switch (getCommentType(position)) {
            case 1:
                comment = getItem(getCommentViewHolderPosition(position));
                break;
            case 2:
                comment = getWonderfulCommentItem(getWonderfulCommentViewHolderPosition(position));
                break;
            default:
                return;
        }
        // An already unfolded comment or an invalid row changes nothing, so unfolding happens only
        // once.
        if (comment == null || !comment.isFolded) {
            return;
        }
        comment.isFolded = false;
        // E.g. position 7 rebinds rows 6 and 7; position 0 rebinds only row 0.
        notifyItemRangeChanged(Math.max(0, position - 1), position > 0 ? 2 : 1);
    }

    public void clear() {
        // Emptying the lists and zeroing the wonderful count lets the next load follow the
        // addWonderfulComment, then addShootComment order.
        mCommentList.clear();
        mWonderfulCommentList.clear();
        mItemTypeList.clear();
        mWonderfulCommentCount = 0;
        notifyDataSetChanged();
    }

    @Override
    public void releaseRes() {
        // Inflater and context become null, so the adapter must not create or bind rows
        // afterwards.
        super.releaseRes();
        mCommentList.clear();
        mWonderfulCommentList.clear();
        mItemTypeList.clear();
        mInflater = null;
        mContext = null;
    }

    /**
     * Adds the "more wonderful" click to the base comment callbacks.
     */
    public interface OnItemClickListener extends BaseCommentItemClickListener {
        void onMoreWonderfulCommentsClick(View view);
    }

    class CommentTitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public CommentTitleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.photograph_comment_title_tv);
        }
    }

    class MoreWonderfulCommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public MoreWonderfulCommentViewHolder(View itemView) {
            super(itemView);
            // The whole row is clickable.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks do nothing when no listener is set.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onMoreWonderfulCommentsClick(v);
            }
        }
    }
}
