/*
 * Backs a RecyclerView listing the user's forum posts, with an optional header at position 0 and a
 * footer at the last position. Posts are appended page by page with addPostList, and getItem and
 * onBindViewHolder subtract one from the adapter position when a header exists to reach the post
 * list. Each post row shows the subject, the forum name, a view-count-and-time line, a separator
 * that depends on the footer for the last post, and up to four square thumbnails. releaseRes
 * empties and drops the list and the context, after which isDataEmpty reports true.
 */
package com.meizu.flyme.flymebbs.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.bean.Post;
import com.meizu.flyme.flymebbs.utils.Constants;
import com.meizu.flyme.flymebbs.utils.DensityUtil;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.utils.ViewUtils;
import com.meizu.flyme.flymebbs.utils.fresco.FrescoUtils;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MyPostsAdapter extends BaseRecyclerViewAdapter {

    private static final int MYPOST_ITEM = 3;

    private Context mContext;
    /**
     * Posts in display order; releaseRes sets this to null, which is why isDataEmpty checks for
     * null.
     */
    private List<Post> mPostList =  new ArrayList<Post>();

    private LayoutInflater mInflater;
    private View headerView;

    /**
     * Without a header, adapter positions map directly to list indexes.
     */
    public MyPostsAdapter(Context context){
        super(context);
        mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
    }

    public MyPostsAdapter(Context context, View headerView){
        this(context);
        this.headerView = headerView;
    }

    public Post getLastItem() {
        return !mPostList.isEmpty()?mPostList.get(mPostList.size()-1):null;
    }

    public void addPostList(List<Post> list) {
        if (list != null && list.size() > 0) {
            mPostList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        mPostList.clear();
        notifyDataSetChanged();
    }

    public boolean isDataEmpty() {
        return mPostList == null || mPostList.isEmpty();
    }

    @Override
    public int getItemCount() {
        // Adds the footer slot and, when present, the header slot: 3 posts give 4 rows without a
        // header and 5 with one.
        return headerView == null ? mPostList.size() + 1 : mPostList.size() + 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // 8 is the footer view type, 13 the header view type
        if (viewType == Constants.TYPE_FOOTER) {
            viewHolder = super.onCreateViewHolder(parent, viewType);
        } else if(viewType == 13) {
            viewHolder = new HeaderViewHolder(headerView);
        }  else {
            // Runs before inflation, because the row layout holds SimpleDraweeViews and Fresco
            // must be initialized before those are inflated.
            FrescoUtils.checkFrescoInitialize();
            View view = mInflater.inflate(R.layout.my_posts_listview_post_item, parent, false);
            viewHolder = new MyPostViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int offset = 0;
        if(holder instanceof MyPostViewHolder) {
            if(headerView != null) offset = 1;
            updateItem((MyPostViewHolder) holder, position - offset);
        }
    }

    protected void updateItem(MyPostViewHolder holder, int position) {
        if (position < 0 || position >= mPostList.size()) return;

        // Holders are reused, so all four thumbnail slots are hidden first and only those backed
        // by the current post are shown again below.
        for(SimpleDraweeView v: holder.postListItemPhotoViews)
            v.setVisibility(View.GONE);

        Post bean = mPostList.get(position);
        
        holder.subjectView.setText(bean.getSubject());
        holder.typeView.setText(bean.getForum_name());
        // my_post_view_date takes two arguments: the formatted view count and the post's converted
        // time.
        String viewCount = String.format(mContext.getString(R.string.my_post_view_date),
                    Utils.getViewCount(bean.getView_count(), mContext), bean.getConvert_time());
        holder.viewsView.setText(viewCount);

        // The separator under the last post shows only while the footer is INVISIBLE; any other
        // footer visibility hides it. The footer is read at bind time, so a later footer change
        // shows only after a rebind.
        if (position == mPostList.size() - 1) {
            if (getFooterView().getVisibility() == View.INVISIBLE) {
                holder.lineView.setVisibility(View.VISIBLE);
            } else {
                holder.lineView.setVisibility(View.GONE);
            }
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }

        List<String> thumbnaillList =  bean.getThumbnaillList();

        // The photo strip is shown only for a non-null, non-empty thumbnail list.
        if (thumbnaillList == null || thumbnaillList.isEmpty()) {
            holder.postListPhotoLayout.setVisibility(View.GONE);
        } else {
            holder.postListPhotoLayout.setVisibility(View.VISIBLE);
        }

        if (thumbnaillList != null) {
            if(!thumbnaillList.isEmpty()) {
                holder.postListPhotoLayout.setVisibility(View.VISIBLE);
            }
            else {
                holder.postListPhotoLayout.setVisibility(View.GONE);
            }
            // Shows at most four thumbnails. With 6 URLs, slots 0 to 3 load the first four; with 2
            // URLs, only slots 0 and 1 load, and slots 2 and 3 stay GONE from the reset above.
            for (int i = 0; i < 4 && i < thumbnaillList.size(); i++) {
                holder.postListItemPhotoViews[i].setVisibility(View.VISIBLE);
                holder.postListItemPhotoViews[i].setImageURI(Uri.parse(thumbnaillList.get(i)));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer, position 0 is the header only when one exists, and all
        // other positions are post rows.
        if(position == getItemCount() - 1)
            return Constants.TYPE_FOOTER;
        else if(position == 0 && headerView!=null)
            return 13;

        return MYPOST_ITEM;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns null for header or footer positions; with a header, position 1 maps to the first
     * post and the footer position, size+1, maps past the end.
     */
    public Post getItem(int position) {
        int index = 0;
        if(headerView != null) index = 1;
        index = position - index;
        return (index >= 0 && index < mPostList.size()) ?
                mPostList.get(index) : null;
    }

    @Override
    public void releaseRes() {
        // Empties and discards the list and clears the context; isDataEmpty is the only
        // list-reading method here that tolerates the null list.
        super.releaseRes();
        mPostList.clear();
        mPostList = null;
        mContext = null;
    }

    class MyPostViewHolder extends RecyclerView.ViewHolder {

        TextView    subjectView;
        TextView    typeView;
        TextView    viewsView;
        LinearLayout postListPhotoLayout;
        TextView    lineView;

        /**
         * Four fixed thumbnail slots, filled in the constructor and indexed 0 to 3 by updateItem.
         */
        SimpleDraweeView[] postListItemPhotoViews = new SimpleDraweeView[4];

        public MyPostViewHolder(View itemView) {
            super(itemView);
            subjectView  = (TextView) itemView.findViewById(R.id.my_post_item_subject_textview);
            typeView = (TextView) itemView.findViewById(R.id.my_post_item_type_textview);
            viewsView   = (TextView) itemView.findViewById(R.id.my_post_item_view_textview);
            postListPhotoLayout = (LinearLayout) itemView.findViewById(R.id.post_list_photo_ll);
            lineView = (TextView) itemView.findViewById(R.id.my_post_item_line_view);

            postListItemPhotoViews[0] = (SimpleDraweeView) itemView.findViewById(R.id.post_list_item_photo1);
            postListItemPhotoViews[1] = (SimpleDraweeView) itemView.findViewById(R.id.post_list_item_photo2);
            postListItemPhotoViews[2] = (SimpleDraweeView) itemView.findViewById(R.id.post_list_item_photo3);
            postListItemPhotoViews[3] = (SimpleDraweeView) itemView.findViewById(R.id.post_list_item_photo4);
            SetWidthAndHeight(postListItemPhotoViews[0]);
            SetWidthAndHeight(postListItemPhotoViews[1]);
            SetWidthAndHeight(postListItemPhotoViews[2]);
            SetWidthAndHeight(postListItemPhotoViews[3]);
        }

        /**
         * Square sizing from the window width: width in dp minus 36, divided by four with integer
         * division, minus 3, then back to pixels. A 400 dp window gives (400-36)/4 = 91, so 88 dp
         * per side. mContext must be an Activity for the casts.
         */
        public void SetWidthAndHeight(SimpleDraweeView view) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (ViewUtils.isSplitMode((Activity) mContext)) {
                int windowWidth = ViewUtils.getSplitModelWidth((Activity) mContext);
                int screenWidth = DensityUtil.px2dip(mContext, windowWidth);
                int item = (screenWidth - 36) / 4;
                layoutParams.width = layoutParams.height = DensityUtil.dip2px(mContext, item - 3);
            } else {
                int windowWidth = ViewUtils.getScreenWidth((Activity) mContext);
                int screenWidth = DensityUtil.px2dip(mContext, windowWidth);
                int item = (screenWidth - 36) / 4;
                layoutParams.width = layoutParams.height = DensityUtil.dip2px(mContext, item - 3);
            }
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Wraps the header view unchanged; nothing is bound to it.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
        }
    }
}
