/*
 * Shows a post's featured comments in a RecyclerView, followed by a footer row from the base
 * adapter. Each comment bind stores a mapping from the comment's pid to its
 * BasePostCommentViewHolder in mCommentIdToHolderMap. onCommentActionStateChange and
 * onCommentFoldStateChange use that map to reach a comment's live holder and change its views in
 * place, without a full refresh. This covers praise and dispraise counts, folding, and the divider
 * lines of the rows next to it. Entries are only overwritten or removed by clear and releaseRes,
 * so both methods first check that the holder's adapter position still holds a comment with the
 * same pid.
 */
package com.meizu.flyme.flymebbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.bean.Comment;
import com.meizu.flyme.flymebbs.interfaces.BaseCommentItemClickListener;
import com.meizu.flyme.flymebbs.utils.BitmapManager;
import com.meizu.flyme.flymebbs.utils.Constants;
import com.meizu.flyme.flymebbs.utils.fresco.FrescoUtils;
import com.meizu.flyme.flymebbs.widget.CommentPraiseView;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostWonderfulCommentAdapter extends BaseRecyclerViewAdapter{

    private LayoutInflater mInflater;

    /**
     * The same list object is handed to every comment holder when it is created.
     */
    public List<Comment> mCommentList;

    private Context mContext;
    /**
     * Read when a holder is created. Holders created before setOnItemClickListener keep whatever
     * listener was set at that time.
     */
    private BaseCommentItemClickListener onItemClickListener;

    private BitmapManager mBitmapManager;
    /**
     * Maps a comment pid to the last holder that bound it. A holder that has since been rebound to
     * another comment can still be stored under the old pid.
     */
    private Map<Long, BasePostCommentViewHolder> mCommentIdToHolderMap = new HashMap<Long, BasePostCommentViewHolder>();


    public PostWonderfulCommentAdapter(Context context, BitmapManager bitmapManager) {
        super(context);
        mContext = context;
        mBitmapManager = bitmapManager;
        mCommentList = new ArrayList<Comment>();
        mInflater = LayoutInflater.from(context);
    }

    public void addCommentList(List<Comment> commentList) {
        // A null or empty batch is ignored and triggers no refresh.
        if (commentList == null || commentList.size() <= 0) {
            return;
        }
        mCommentList.addAll(commentList);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrescoUtils.checkFrescoInitialize();
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case Constants.TYPE_COMMENT_ITEM:
                View view = mInflater.inflate(R.layout.post_comment_item, parent, false);
                holder = new BasePostCommentViewHolder(view, mContext, mCommentList, mBitmapManager, onItemClickListener);
                break;
            case Constants.TYPE_FOOTER:
                holder = super.onCreateViewHolder(parent, viewType);
                break;
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        if(holder instanceof BasePostCommentViewHolder){
            updatePostComment((BasePostCommentViewHolder)holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1) {
            return Constants.TYPE_FOOTER;
        }
        return Constants.TYPE_COMMENT_ITEM;
    }

    public Comment getItem(int position) {
        if (mCommentList == null || position < 0 || position >= mCommentList.size()) {
            return null;
        }
        return mCommentList.get(position);
    }

    /**
     * The item id is just the position, so it changes whenever rows shift.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemCount() {
        return mCommentList.size() + 1;
    }

    /**
     * Applies a praise (action 1) or dispraise (action 2) only if the comment has no action yet.
     * Any other action value, or a comment that already has an action, returns with no change.
     */
    public void onCommentActionStateChange(long commentId, int action) {
        BasePostCommentViewHolder holder = mCommentIdToHolderMap.get(commentId);
        if (holder == null) {
            return;
        }
        // The holder may have been recycled. The position check and the pid check below make sure
        // it still shows this comment.
        int pos = holder.getAdapterPosition();
        if (pos < 0 || pos >= mCommentList.size()) {
            return;
        }
        Comment comment = getItem(pos);
        if (comment.pid != commentId) {
            return;
        }
        if (comment.action != 0 || (action != 1 && action != 2)) { // 已经点过赞或者该Action没有定义的情况
            return;
        }
        comment.action = action;
        if (action == 1) {
            comment.praiseCount++;
        }else {
            comment.setDispraiseCount(comment.dispraiseCount + 1);
            if (comment.isFolded){ //如果说点赞和点踩的是折叠评论,直接更新折叠评论,不要刷新listview
                // The row switches to its fold layout. The method returns before the count text
                // update further down.
                holder.defaultLayout.setVisibility(View.GONE);
                holder.foldLayout.setVisibility(View.VISIBLE);
                if (pos > 0) {
                    Comment prevComment = getItem(pos - 1);
                    BasePostCommentViewHolder prevHolder = mCommentIdToHolderMap.get(prevComment.pid);
                    // The previous row is changed only if its mapped holder still sits at pos - 1.
                    if (prevHolder != null && prevHolder.getAdapterPosition() == pos - 1) {
                        // A folded previous row shows its fold-layout bottom line. An unfolded
                        // previous row hides its normal bottom line.
                        if (prevComment.isFolded) {
                            prevHolder.foldLayoutBottomLineView.setVisibility(View.VISIBLE);
                        } else {
                            prevHolder.bottomLineView.setVisibility(View.GONE);
                        }
                    }
                }

                // This row's fold bottom line shows only if the next comment is folded too.
                // Example: with 5 comments, pos 2 looks at comment 3, and pos 4, the last one,
                // always hides the line.
                if (pos < mCommentList.size() - 1){
                    Comment nextComment = getItem(pos + 1);
                    if (nextComment.isFolded){
                        holder.foldLayoutBottomLineView.setVisibility(View.VISIBLE);
                    }else {
                        holder.foldLayoutBottomLineView.setVisibility(View.GONE);
                    }
                }else if(pos == mCommentList.size() - 1){
                    holder.foldLayoutBottomLineView.setVisibility(View.GONE);
                }
                return;
            }
        }
        // An unfolded comment gets its new count, the CANCEL button state and the pressed colour,
        // for whichever action was just applied.
        switch (comment.action) {
            case 1:
                holder.praseCountTv.setText("" + comment.praiseCount);
                holder.praiseBtn.setState(CommentPraiseView.Stage.CANCEL);
                holder.praseCountTv.setTextColor(mContext.getResources().getColor(R.color.search_label_item_pressed));
                break;
            case 2:
                holder.disPraiseCountTv.setText("" + comment.dispraiseCount);
                holder.disPraiseBtn.setState(CommentPraiseView.Stage.CANCEL);
                holder.disPraiseCountTv.setTextColor(mContext.getResources().getColor(R.color.search_label_item_pressed));
                break;
        }
    }

    //单次事件,点击之后就要展开评论
    public void onCommentFoldStateChange(long commentId) {
        // Handles one event that unfolds a comment. An unfolded comment, a stale holder or a pid
        // mismatch is ignored.
        BasePostCommentViewHolder holder = mCommentIdToHolderMap.get(commentId);
        if (holder == null) {
            return;
        }
        int pos = holder.getAdapterPosition();
        if (pos < 0 || pos >= mCommentList.size()) {
            return;
        }
        Comment comment = getItem(pos);
        if (comment.pid != commentId) {
            return;
        }
        if (comment.isFolded){ //处于折叠状态
            comment.isFolded = false;

            // Rebinds through updatePostComment, which also records this holder in the map again.
            switch (getItemViewType(holder.getAdapterPosition())) {
                case Constants.TYPE_COMMENT_ITEM:
                    updatePostComment(holder, holder.getAdapterPosition());
                    break;
            }
            // Reverses the previous row's divider changes made when a comment was folded by a
            // dispraise: the fold-layout bottom line is hidden, or the normal bottom line is
            // shown.
            if (pos > 0) {
                Comment prevComment = getItem(pos - 1);
                BasePostCommentViewHolder prevHolder = mCommentIdToHolderMap.get(prevComment.pid);
                if (prevHolder != null && prevHolder.getAdapterPosition() == pos - 1) {
                    if (prevComment.isFolded) {
                        prevHolder.foldLayoutBottomLineView.setVisibility(View.GONE);
                    } else {
                        prevHolder.bottomLineView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    public void setOnItemClickListener(BaseCommentItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    //判断当前顶踩和点赞状态
    private void updatePostComment(BasePostCommentViewHolder holder, int position) {
        // Out-of-range positions, including the footer, are skipped, so only comment rows are
        // recorded in the map.
        if (position < 0 || position >= mCommentList.size()) {
            return;
        }
        holder.updatePostComment(position);
        // After the holder binds, its comment's pid is recorded so later state changes can find
        // this holder.
        Comment comment = getItem(position);
        // 记录评论和View的对应关系
        mCommentIdToHolderMap.put(comment.pid, holder);
    }

    /**
     * Clears the map together with the list, so no old holders remain reachable by pid.
     */
    public void clear(){
        if (mCommentList == null){
            return;
        }
        mCommentList.clear();
        mCommentIdToHolderMap.clear();
        notifyDataSetChanged();
    }

    /**
     * After this, the context and inflater are null, so the adapter must not create or bind rows
     * again. The list is left empty rather than null.
     */
    @Override
    public void releaseRes() {
        super.releaseRes();
        if (mCommentList != null) {
            mCommentList.clear();
        }
        if (mCommentIdToHolderMap != null) {
            mCommentIdToHolderMap.clear();
        }
        mInflater = null;
        mContext = null;
    }

}
