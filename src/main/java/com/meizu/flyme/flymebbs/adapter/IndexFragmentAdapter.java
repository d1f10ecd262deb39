/*
 * Feeds a RecyclerView of recommended posts, followed by one footer row that
 * BaseRecyclerViewAdapter creates and binds. getItemCount reserves one extra slot and
 * getItemViewType marks that last slot as Constants.TYPE_FOOTER. onCreateViewHolder then hands
 * that type to the base class and builds an IndexViewHolder for every other row. onBindViewHolder
 * runs the base bind for every holder and fills IndexViewHolder rows from the Recommend list.
 * getItem returns null outside the list, which keeps the footer position away from the row-filling
 * code.
 */
package com.meizu.flyme.flymebbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.bean.Recommend;
import com.meizu.flyme.flymebbs.utils.Constants;
import com.meizu.flyme.flymebbs.utils.TimeUtil;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.utils.fresco.FrescoUtils;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;

public class IndexFragmentAdapter extends BaseRecyclerViewAdapter {

    private ArrayList<Recommend> mRecommends = new ArrayList<Recommend>();
    /**
     * View type of every row that is not the footer.
     */
    private final int TYPE_NORMAL_ITEM = 1;
    private Context mContext;

    public IndexFragmentAdapter(Context context){
        super(context);
        this.mContext = context;
    }

    public void addRecommends(ArrayList<Recommend> topics){
        // A null or empty list is ignored and triggers no refresh.
        if(topics != null && topics.size() > 0){
            mRecommends.addAll(topics);
            notifyDataSetChanged();
        }
    }

    public void clear(){
        // A refresh is requested only when something was actually removed.
        if(mRecommends != null && !mRecommends.isEmpty()){
            mRecommends.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount(){
        // For example, 5 recommendations give 6 rows, and row 5 is the footer.
        return mRecommends.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        RecyclerView.ViewHolder holder = null;
        if (viewType == Constants.TYPE_FOOTER) {
            holder = super.onCreateViewHolder(parent, viewType);
        } else {
            // Called before inflating the row layout, which holds a SimpleDraweeView.
            FrescoUtils.checkFrescoInitialize();
            View v = View.inflate(parent.getContext(), R.layout.home_image_normal_item, null);
            holder = new IndexViewHolder(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,int position){
        // The base bind runs for every holder, the footer included, before the row-specific fill.
        super.onBindViewHolder(holder,position);
        if (holder instanceof IndexViewHolder){
            Recommend recommend = getItem(position);
            if (recommend != null)
            updateIndexFragmentInfo((IndexViewHolder) holder,recommend,position);
        }
    }

    private void updateIndexFragmentInfo(IndexViewHolder holder,Recommend recommend,int position){
        // Both branches set visibility because holders are recycled; without the VISIBLE branch, a
        // summary hidden on one row would stay hidden on later rows.
        if (TextUtils.isEmpty(recommend.description)){
            holder.recommend_summary.setVisibility(View.GONE);
        }else{
            holder.recommend_summary.setVisibility(View.VISIBLE);
            holder.recommend_summary.setText(recommend.description);
        }
        // The author name is followed directly by the index_doc string.
        holder.recommend_author.setText(recommend.author + mContext.getResources().getString(R.string.index_doc));
        holder.recommend_subject.setText(recommend.subject);
        // Fresco loads the cover from the big_image URL.
        holder.recommend_image.setImageURI(Uri.parse(recommend.big_image));
        holder.recommend_date.setText(TimeUtil.getFriendTime(recommend.convert_time,mContext));
        holder.recommend_views.setText(mContext.getResources().getString(R.string.index_read) + Utils.getViewCount(recommend.view_count,mContext));
        // The first row has no separator line above it. Every other row shows one, reset on each
        // bind because holders are recycled.
        if (position == 0){
            holder.recommend_index_line.setVisibility(View.GONE);
        }else {
            holder.recommend_index_line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 6 items in total, position 5 is the footer and positions 0 to 4 are normal rows.
        return position == getItemCount()-1?Constants.TYPE_FOOTER:TYPE_NORMAL_ITEM;
    }

    public Recommend getItem(int index){
        // Negative indexes and the footer's index return null instead of throwing.
        if(index >= 0 && index < mRecommends.size()) {
            return mRecommends.get(index);
        }else{
            return null;
        }
    }

    @Override
    public void releaseRes(){
        super.releaseRes();
        mRecommends.clear();
        // With mContext null, any later bind would fail, so this must come after the list is no
        // longer shown.
        mContext = null;
    }

    public static class IndexViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView recommend_image;//推荐精华贴的封面
        public TextView recommend_summary;//推荐精华贴的描述
        public TextView recommend_subject;//推荐精华贴的标题
        public TextView recommend_author;//推荐精华贴的作者
        public TextView recommend_date;//推荐精华贴的发帖时间
        public TextView recommend_views;//推荐精华贴的浏览量
        public TextView recommend_index_line;
        public IndexViewHolder(View v) {
            super(v);
            recommend_summary = (TextView) v.findViewById(R.id.home_item_summary);
            recommend_image = (SimpleDraweeView) v.findViewById(R.id.home_item_image);
            recommend_views = (TextView) v.findViewById(R.id.home_item_views);
            recommend_date = (TextView) v.findViewById(R.id.home_item_date);
            recommend_author = (TextView) v.findViewById(R.id.home_item_author);
            recommend_subject = (TextView) v.findViewById(R.id.home_item_subject);
            recommend_index_line = (TextView) v.findViewById(R.id.home_item_line_view);
        }
    }
}
