/*
 * Shows hot posts in a RecyclerView, with a load-more footer after the last post. Each post's view
 * type depends on whether it has a big image: type 12 inflates a layout with a Fresco image, type
 * 13 one without, and the base adapter builds the footer. Binding fills the summary, author,
 * subject, friendly date and view count, and for image rows rewrites native image URLs to a
 * thumbnail format. addHotList appends pages of posts, clear empties the list but keeps the
 * footer, and releaseRes ends the adapter's use.
 */
package com.meizu.flyme.flymebbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.bean.Hot;
import com.meizu.flyme.flymebbs.utils.Constants;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.utils.TimeUtil;
import com.meizu.flyme.flymebbs.utils.UriUtil;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.utils.fresco.FrescoUtils;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class HotListAdapter extends BaseRecyclerViewAdapter {

    private Context mContext;

    private List<Hot> mHotList;
    private LayoutInflater mInflater;
    /**
     * Suffix appended to native image URLs to request a thumbnail, e.g. a.jpg becomes
     * a.jpg!w640_b.
     */
    private String mThumbFormat = THUMB_DEFAULT_FORMAT;
    public static final String THUMB_DEFAULT_FORMAT = "!w640_b";

    public class HotPosImageRightViewHolder extends RecyclerView.ViewHolder {
        public TextView hot_summary;
        public SimpleDraweeView hot_image;
        public TextView hot_views;
        public TextView hot_date;
        public TextView hot_author;
        public TextView hot_subject;
        public TextView hot_index_line;

        public HotPosImageRightViewHolder(View view) {
            super(view);
            hot_summary = (TextView) view.findViewById(R.id.home_item_summary);
            hot_image = (SimpleDraweeView) view.findViewById(R.id.home_item_image);
            hot_views = (TextView) view.findViewById(R.id.home_item_views);
            hot_date = (TextView) view.findViewById(R.id.home_item_date);
            hot_author = (TextView) view.findViewById(R.id.home_item_author);
            hot_subject = (TextView) view.findViewById(R.id.home_item_subject);
            hot_index_line = (TextView) view.findViewById(R.id.home_item_line_view);
        }
    }

    public class HotPostImageEmptyViewHolder extends RecyclerView.ViewHolder {
        public TextView hot_summary;
        public TextView hot_views;
        public TextView hot_date;
        public TextView hot_author;
        public TextView hot_subject;
        public TextView hot_index_line;

        public HotPostImageEmptyViewHolder(View view) {
            super(view);
            hot_summary = (TextView) view.findViewById(R.id.home_item_summary);
            hot_views = (TextView) view.findViewById(R.id.home_item_views);
            hot_date = (TextView) view.findViewById(R.id.home_item_date);
            hot_author = (TextView) view.findViewById(R.id.home_item_author);
            hot_subject = (TextView) view.findViewById(R.id.home_item_subject);
            hot_index_line = (TextView) view.findViewById(R.id.home_item_line_view);
        }
    }

    public class RecommendHotEmptyViewHolder extends RecyclerView.ViewHolder {
        public RecommendHotEmptyViewHolder(View view) {
            super(view);
        }
    }

    public HotListAdapter(Context c) {
        super(c);
        mContext = c;
        mInflater = LayoutInflater.from(c);
        mHotList = new ArrayList<Hot>();
    }

    /**
     * Appends rather than replaces, for paging. Null or empty input is ignored and triggers no
     * redraw.
     */
    public void addHotList(List<Hot> hotList) {
        if (hotList != null && hotList.size() > 0) {
            mHotList.addAll(hotList);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // One extra position for the footer, so an empty list still counts 1, and that one item is
        // the footer.
        return mHotList.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Runs before any inflation because the image layout holds a SimpleDraweeView, which needs
        // Fresco initialised.
        FrescoUtils.checkFrescoInitialize();
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            // 热点图文模式
            case 12: {
                View v = mInflater.inflate(R.layout.hotpost_image_right_item, parent, false);
                holder = new HotPosImageRightViewHolder(v);
                return holder;
            }
            // 热点无图模式
            case 13: {
                View v = mInflater.inflate(R.layout.hotpost_image_empty_item, parent, false);
                holder = new HotPostImageEmptyViewHolder(v);
                return holder;
            }
            // 加载更多模式
            case Constants.TYPE_FOOTER: {
                // The footer holder comes from the base adapter.
                holder = super.onCreateViewHolder(parent, viewType);
                return holder;
            }

            // 默认空视图模式
            case 9: {
                View v = mInflater.inflate(R.layout.home_hotemptyview_item, parent, false);
                holder = new RecommendHotEmptyViewHolder(v);
                return holder;
            }
        }
        // Any view type not matched above yields null.
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base class binds first; this class then fills only the two post holder types and
        // leaves other holders as the base set them.
        super.onBindViewHolder(holder, position);
        if (holder instanceof HotPostImageEmptyViewHolder) {
            updateHotPostImageImageEmptyViewHolder((HotPostImageEmptyViewHolder) holder, position);
        } else if (holder instanceof HotPosImageRightViewHolder) {
            updateHotPostImageRightViewHolder((HotPosImageRightViewHolder) holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 0;
        // The last position is always the footer; e.g. with 10 posts, position 10 is the footer. A
        // post whose big_image is null or empty gets type 13, and any other post gets 12.
        if (position == getItemCount() - 1) {// 加载更多模式
            viewType = Constants.TYPE_FOOTER;
        } else {
            //图文混排模式
            if (TextUtils.isEmpty(mHotList.get(position).big_image)) {
                viewType = 13;
            } else {
                viewType = 12;
            }
        }
        return viewType;
    }


    @Override
    public void releaseRes() {
        // Clears the list without notifying and nulls the context, so no bind may follow.
        super.releaseRes();
        mHotList.clear();
        mContext = null;
    }

    private void updateHotPostImageImageEmptyViewHolder(
            HotPostImageEmptyViewHolder holder, int position) {
        final Hot hot = mHotList.get(position);
        if (hot != null) {
            // An empty description hides the summary; otherwise it is rendered from HTML. VISIBLE
            // is set again because holders are recycled from rows that may have hidden it.
            if (TextUtils.isEmpty(hot.description)) {
                holder.hot_summary.setVisibility(View.GONE);
            } else {
                holder.hot_summary.setVisibility(View.VISIBLE);
                holder.hot_summary.setText(Html.fromHtml(hot.description));
            }
            holder.hot_author.setText(hot.author);
            holder.hot_subject.setText(Html.fromHtml(hot.subject));
            // Date and view count are each a string resource prefix followed by TimeUtil or Utils
            // formatting, and both need the context.
            holder.hot_date.setText(mContext.getResources().getString(R.string.index_doc) + TimeUtil.getFriendTime(hot.created_on, mContext));
            holder.hot_views.setText(mContext.getResources().getString(R.string.index_read) + Utils.getViewCount(hot.view_count, mContext));
        }
    }

    private void updateHotPostImageRightViewHolder(
            HotPosImageRightViewHolder holder, int position) {
        final Hot hot = mHotList.get(position);
        if (hot != null) {
            if (TextUtils.isEmpty(hot.description)) {
                holder.hot_summary.setVisibility(View.GONE);
            } else {
                holder.hot_summary.setVisibility(View.VISIBLE);
                holder.hot_summary.setText(Html.fromHtml(hot.description));
            }
            holder.hot_author.setText(hot.author);
            holder.hot_subject.setText(Html.fromHtml(hot.subject));

            // Native URLs get the thumbnail suffix, plus the string from Utils.checkGif when that
            // is non-null; e.g. a.jpg becomes a.jpg!w640_b. Other URLs load unchanged.
            if (UriUtil.checkUrlInNative(hot.big_image)) {
                StringBuilder sb = new StringBuilder();
                sb.append(hot.big_image).append(mThumbFormat);
                if (Utils.checkGif(hot.big_image) != null) {
                    sb.append(Utils.checkGif(hot.big_image));
                }
                holder.hot_image.setImageURI(Uri.parse(sb.toString()));
                LogUtils.d("updateHotPostImageRightViewHolder insideweb url is : " + sb.toString());
            } else {
                holder.hot_image.setImageURI(Uri.parse(hot.big_image));
                LogUtils.d("updateHotPostImageRightViewHolder outsideweb url is: " + hot.big_image);
            }

            holder.hot_date.setText(mContext.getResources().getString(R.string.index_doc) + TimeUtil.getFriendTime(hot.created_on, mContext));
            holder.hot_views.setText(mContext.getResources().getString(R.string.index_read) + Utils.getViewCount(hot.view_count, mContext));
        }
    }

    /**
     * The footer remains, so the count drops to 1.
     */
    public void clear() {
        mHotList.clear();
        notifyDataSetChanged();
    }

    /**
     * Bounds-checked, so the footer position or any index outside the list returns null instead of
     * throwing.
     */
    public Hot getItem(int position) {
        if (mHotList.size() != 0 && position >= 0 && position < mHotList.size()) {
            return mHotList.get(position);
        } else {
            return null;
        }
    }
}
