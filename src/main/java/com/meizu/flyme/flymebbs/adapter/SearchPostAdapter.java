/*
 * Shows search results as SearchPost rows, with a last footer row built by the base adapter.
 * Results are added with addSearchPost and reset with clear. Each non-footer position gets a
 * SearchPostViewHolder whose updateItem shows the subject and message as HTML, plus the author,
 * view and reply counts, and a relative date. releaseRes nulls the context and the list, so the
 * adapter must not be used after it.
 */
package com.meizu.flyme.flymebbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.bean.SearchPost;
import com.meizu.flyme.flymebbs.utils.Constants;
import com.meizu.flyme.flymebbs.utils.TimeUtil;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.widget.EmojiconTextView;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SearchPostAdapter extends BaseRecyclerViewAdapter {

    /**
     * View type value used for every result row.
     */
    private static final int MYREPLY_ITEM = 3;

    private Context mContext;
    private LayoutInflater mInflater;
    private List<SearchPost> mSearchPostList = new ArrayList<SearchPost>();
    private String mKeyword;

    public SearchPostAdapter(Context context) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * A null or empty batch is ignored and triggers no refresh.
     */
    public void addSearchPost(List<SearchPost> postList) {
        if (postList != null && postList.size() > 0) {
            mSearchPostList.addAll(postList);
            notifyDataSetChanged();
        }
    }

    public void setKeyword(String keyword) {
        mKeyword = keyword;
    }

    public void clear() {
        mSearchPostList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Counts one extra row for the footer, so an empty result set still reports 1 item.
        return mSearchPostList.size() + 1;
    }

    /**
     * Returns null for any index outside the result list, including the footer position.
     */
    public Object getItem(int i) {
        if (i < 0 || i >= mSearchPostList.size()) {
            return null;
        }
        return mSearchPostList.get(i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case Constants.TYPE_FOOTER:
                // Any viewType other than TYPE_FOOTER falls through to a result row.
                holder = super.onCreateViewHolder(parent, viewType);
                break;
            default:
                View view = mInflater.inflate(R.layout.search_post_result_listview_item, parent, false);
                holder = new SearchPostViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof SearchPostViewHolder){
            ((SearchPostViewHolder)holder).updateItem(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1) {
            return Constants.TYPE_FOOTER;
        }
        // Every position before the last one is a result row.
        return MYREPLY_ITEM;
    }

    @Override
    public long getItemId(int i) {
        // The item id is just the position.
        return i;
    }

    @Override
    public void releaseRes() {
        super.releaseRes();
        mContext = null;
        mSearchPostList.clear();
        mSearchPostList = null;
    }

    class SearchPostViewHolder extends RecyclerView.ViewHolder{
        EmojiconTextView subjectView;
        TextView authorView;
        TextView viewsView;
        TextView commentsView;
        TextView dateView;
        EmojiconTextView desctiptionView;
        public SearchPostViewHolder(View view) {
            super(view);
            subjectView = (EmojiconTextView) view.findViewById(R.id.post_subject);
            authorView = (TextView) view.findViewById(R.id.post_author);
            viewsView = (TextView) view.findViewById(R.id.post_views);
            commentsView = (TextView) view.findViewById(R.id.post_comments);
            dateView = (TextView) view.findViewById(R.id.post_date);
            desctiptionView = (EmojiconTextView) view.findViewById(R.id.post_description);
        }

        /**
         * Reads the list directly with no range check. It is reached only through onBindViewHolder
         * for non-footer positions, which are always inside the list.
         */
        void updateItem(int position) {
            // The index_doc string is added after both counts below.
            String index_doc = mContext.getResources().getString(R.string.index_doc);
            SearchPost reply = mSearchPostList.get(position);
            subjectView.setTextFromHtml(reply.getSubject());
            authorView.setText(reply.getAuthor());
            // getViews and getReplies must hold decimal integer text, or Long.parseLong throws
            // NumberFormatException.
            String views = Utils.getViewCount(Long.parseLong(reply.getViews()), mContext);
            // The shown text is the read label, then the formatted count, then the index_doc
            // suffix. Comments use the same pattern.
            String viewMsg = mContext.getResources().getString(R.string.search_post_read) + views + index_doc;
            viewsView.setText(viewMsg);
            String comments = Utils.getViewCount(Long.parseLong(reply.getReplies()), mContext);
            String commentMsg = mContext.getResources().getString(R.string.search_post_comment) + comments + index_doc;
            commentsView.setText(commentMsg);
            dateView.setText(TimeUtil.getFriendTime(reply.getDateline(), mContext));
            desctiptionView.setTextFromHtml(reply.getMessage());
        }
    }
}
