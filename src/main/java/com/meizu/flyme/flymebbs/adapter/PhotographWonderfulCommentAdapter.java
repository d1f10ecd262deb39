/*
 * Shows a flat list of wonderful comments followed by a loading footer, and applies praise,
 * dispraise and unfold events that arrive by comment id rather than by position. Each bind records
 * which holder shows which comment_id, so an action can patch that holder's views directly instead
 * of rebinding. Comments are appended page by page through addCommentList; clear and releaseRes
 * drop both the comments and the holder map.
 */
package com.meizu.flyme.flymebbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.bean.PhotoGraphComment;
import com.meizu.flyme.flymebbs.interfaces.BaseCommentItemClickListener;
import com.meizu.flyme.flymebbs.utils.fresco.FrescoUtils;
import com.meizu.flyme.flymebbs.widget.CommentPraiseView;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for an album's wonderful comments, followed by the loading footer (view type 8). Every
 * row before it is a comment row, view type 6.
 */
public class PhotographWonderfulCommentAdapter extends BaseRecyclerViewAdapter {

    private static final int ITEM_VIEW_TYPE_COMMENT_ITEM = 6;
    private static final int ITEM_VIEW_TYPE_FOOTER = 8;

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Assigned only in the constructor and handed to every holder at creation, so holders and
     * adapter share this instance; it is cleared, never replaced.
     */
    private List<PhotoGraphComment> mCommentList;
    private BaseCommentItemClickListener mOnItemClickListener;
    /**
     * Holder last bound to each comment_id, so praise and fold changes update the visible row.
     */
    private Map<Long, BasePhotographCommentViewHolder> mCommentIdToHolderMap =
            new HashMap<Long, BasePhotographCommentViewHolder>();

    public PhotographWonderfulCommentAdapter(Context context) {
        super(context);
        mContext = context;
        mCommentList = new ArrayList<PhotoGraphComment>();
        mInflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(BaseCommentItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void addCommentList(List<PhotoGraphComment> commentList) {
        if (commentList == null || commentList.isEmpty()) {
            return;
        }
        mCommentList.addAll(commentList);
        // The whole list is refreshed even though rows are only appended.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the footer is delegated; every other type gets a comment holder.
        if (viewType == ITEM_VIEW_TYPE_FOOTER) {
            return super.onCreateViewHolder(parent, viewType);
        }
        FrescoUtils.checkFrescoInitialize();
        View view = mInflater.inflate(R.layout.photograph_comment_item, parent, false);
        return new BasePhotographCommentViewHolder(view, mContext, mCommentList, mOnItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof BasePhotographCommentViewHolder) {
            updateComment((BasePhotographCommentViewHolder) holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // E.g. with 3 comments, positions 0–2 are type 6 and 3 is the footer; with none, position
        // 0 is the footer.
        return position == getItemCount() - 1 ? ITEM_VIEW_TYPE_FOOTER : ITEM_VIEW_TYPE_COMMENT_ITEM;
    }

    @Override
    public int getItemCount() {
        return mCommentList.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public PhotoGraphComment getItem(int position) {
        if (mCommentList == null || position < 0 || position >= mCommentList.size()) {
            return null;
        }
        return mCommentList.get(position);
    }

    /**
     * Praise (1) or dispraise (2) of the comment with this id. A comment takes one action only.
     */
    public void onCommentActionStateChange(long commentId, int action) {
        PhotoGraphComment comment = findComment(commentId);
        // An unknown id, a comment already acted on, or an action other than 1 or 2 changes
        // nothing.
        if (comment == null || comment.action != 0 || (action != 1 && action != 2)) {
            return;
        }
        comment.action = action;
        if (action == 1) {
            comment.praiseCount++;
        } else {
            comment.setDispraiseCount(comment.dispraiseCount + 1);
        }
        BasePhotographCommentViewHolder holder = mCommentIdToHolderMap.get(commentId);
        // The holder may have been recycled for another row since it was bound; its adapter
        // position plus the identity check confirm it still shows this comment, otherwise
        // everything is rebound.
        int pos = holder != null ? holder.getAdapterPosition() : -1;
        if (pos < 0 || pos >= mCommentList.size() || getItem(pos) != comment) {
            notifyDataSetChanged();
            return;
        }
        if (comment.isFolded) {
            // Rebinding this row and the one above redraws the fold row and both dividers.
            notifyItemRangeChanged(Math.max(0, pos - 1), pos > 0 ? 2 : 1);
            return;
        }
        if (action == 1) {
            // Patches the visible row in place with the new count, the CANCEL stage and the
            // pressed color.
            holder.praseCountTv.setText("" + comment.praiseCount);
            holder.praiseBtn.setState(CommentPraiseView.Stage.CANCEL);
            holder.praseCountTv.setTextColor(mContext.getResources().getColor(R.color.search_label_item_pressed));
        } else {
            holder.disPraiseCountTv.setText("" + comment.dispraiseCount);
            holder.disPraiseBtn.setState(CommentPraiseView.Stage.CANCEL);
            holder.disPraiseCountTv.setTextColor(mContext.getResources().getColor(R.color.search_label_item_pressed));
        }
    }

    /**
     * Unfolds a folded comment once; the row above is rebound too for its divider.
     */
    public void onCommentFoldStateChange(long commentId) {
        PhotoGraphComment comment = findComment(commentId);
        if (comment == null || !comment.isFolded) {
            return;
        }
        comment.isFolded = false;
        // findComment succeeded, so pos is at least 0; e.g. pos 4 rebinds rows 3 and 4.
        int pos = mCommentList.indexOf(comment);
        notifyItemRangeChanged(Math.max(0, pos - 1), pos > 0 ? 2 : 1);
    }

    private PhotoGraphComment findComment(long commentId) {
        // Linear scan returning the first comment with this id, or null when none matches.
        for (PhotoGraphComment comment : mCommentList) {
            if (comment.comment_id == commentId) {
                return comment;
            }
        }
        return null;
    }

    private void updateComment(BasePhotographCommentViewHolder holder, int position) {
        // The footer position is skipped.
        if (position < 0 || position >= mCommentList.size()) {
            return;
        }
        holder.updateCommentItem(position);
        // Overwrites any older entry for this id, so the map keeps the latest holder; stale
        // entries left by recycling are caught by the position check in
        // onCommentActionStateChange.
        mCommentIdToHolderMap.put(getItem(position).comment_id, holder);
    }

    public void clear() {
        mCommentList.clear();
        mCommentIdToHolderMap.clear();
        notifyDataSetChanged();
    }

    @Override
    public void releaseRes() {
        super.releaseRes();
        mCommentList.clear();
        mCommentIdToHolderMap.clear();
        // With no inflater or context left, no rows may be created or bound afterwards.
        mInflater = null;
        mContext = null;
    }
}
