/*
 * Turns a growing list of Post beans into RecyclerView rows, with one extra last row that is a
 * footer built by the base adapter. Posts are added with addPostListItem and removed with clear,
 * and each call is followed by a full notifyDataSetChanged. Each post row is a
 * PostListItemViewHolder. Its updatePostListItem fills in the subject, author, a formatted counts
 * line, a strip of badges, the avatar and up to four square thumbnails. The fade that marks a post
 * as read is animated only when updatePostListItemOutSide marks it, because that method turns
 * mEnableAlphaAnimation on for a single rebind.
 */
package com.meizu.flyme.flymebbs.adapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.bean.Post;
import com.meizu.flyme.flymebbs.utils.Constants;
import com.meizu.flyme.flymebbs.utils.DensityUtil;
import com.meizu.flyme.flymebbs.utils.TimeUtil;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.utils.ViewUtils;
import com.meizu.flyme.flymebbs.utils.fresco.FrescoUtils;
import com.meizu.flyme.flymebbs.widget.RoundTextView;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class PostListAdapter extends BaseRecyclerViewAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Post> mItemList;
    /**
     * True only while updatePostListItemOutSide rebinds a row. Binds from onBindViewHolder see
     * false and set the alpha directly, with no animation.
     */
    private boolean mEnableAlphaAnimation;
    /**
     * 5 dp converted to pixels once. It is used as the left spacing between badges in the icon
     * strip.
     */
    private int padding;
    /**
     * View type for post rows. The footer uses Constants.TYPE_FOOTER instead.
     */
    private static final int POST_LIST_ITEM = 0;

    public PostListAdapter(Context context){
        super(context);
        FrescoUtils.checkFrescoInitialize();

        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        padding = DensityUtil.dip2px(mContext, 5);
        mItemList = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // Counts one extra row for the footer, so an empty list still reports 1 item.
        return mItemList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at position size. With 3 posts the count is 4, so position 3 is
        // TYPE_FOOTER and positions 0 to 2 are POST_LIST_ITEM. The -1 result only occurs for
        // positions outside 0..size.
        if (position == getItemCount() -1) {
            return Constants.TYPE_FOOTER;
        }else if (position < mItemList.size()){
            return POST_LIST_ITEM;
        }
        return -1;
    }

    /**
     * Returns null for any index outside the post list, including the footer position.
     */
    public Post getItem(int position) {
        if (mItemList.size() == 0 || position < 0 || position >= mItemList.size()) {
            return null;
        }
        return mItemList.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if(viewType == Constants.TYPE_FOOTER){
            holder = super.onCreateViewHolder(parent, viewType);
        }else {
            FrescoUtils.checkFrescoInitialize();
            View view = mInflater.inflate(R.layout.post_list_item, parent, false);
            holder = new PostListItemViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base bind runs for every holder. The post-specific fill runs only for post rows.
        super.onBindViewHolder(holder, position);

        if (holder instanceof PostListItemViewHolder){
            ((PostListItemViewHolder)holder).updatePostListItem(position);
        }
    }

    /**
     * Marks the post read and rebinds the given holder at once with animation enabled, so its
     * subject fades to half alpha over 500 ms. An out-of-range index or a null holder does
     * nothing. The caller must pass the holder that currently shows index, because it is rebound
     * without any check.
     */
    public void updatePostListItemOutSide(PostListItemViewHolder holder, int index) {
        if (index < 0 || index >= mItemList.size() || holder == null) {
            return;
        }
        Post post = getItem(index);
        post.isRead = 1;
        mEnableAlphaAnimation = true; //给使用者一个刷新透明度的机会
        holder.updatePostListItem(index);
        // The flag is cleared right after the rebind so that later recycler binds do not animate.
        mEnableAlphaAnimation = false;
    }

    /**
     * Appends the list as given. ArrayList.addAll throws NullPointerException if the list is null.
     */
    public void addPostListItem(List list) {
        mItemList.addAll(list);
        notifyDataSetChanged();
    }

    public void clear(){
        mItemList.clear();
        notifyDataSetChanged();
    }

    /**
     * Inner class, so it reads the adapter's mItemList, mContext, padding and animation flag
     * directly.
     */
    public class PostListItemViewHolder extends RecyclerView.ViewHolder {
        TextView subjectTv;
        TextView authorTv;
        TextView descriptionTv;
        LinearLayout imageLv;
        LinearLayout mPostListPhotoLayout;
        /**
         * Four fixed thumbnail slots. A post with more thumbnails shows only the first four.
         */
        SimpleDraweeView[] postListItemPhotoViews = new SimpleDraweeView[4];
        SimpleDraweeView avatorView;

        public PostListItemViewHolder(View view) {
            super(view);
            subjectTv = (TextView) view.findViewById(R.id.topic_subject);
            authorTv = (TextView) view.findViewById(R.id.topic_author);
            descriptionTv = (TextView) view.findViewById(R.id.topic_description);
            mPostListPhotoLayout = (LinearLayout) view.findViewById(R.id.post_list_photo_ll);
            imageLv = (LinearLayout) view.findViewById(R.id.icon_container);
            avatorView = (SimpleDraweeView) view.findViewById(R.id.circle_image);
            postListItemPhotoViews[0] = (SimpleDraweeView) view.findViewById(R.id.post_list_item_photo1);
            postListItemPhotoViews[1] = (SimpleDraweeView) view.findViewById(R.id.post_list_item_photo2);
            postListItemPhotoViews[2] = (SimpleDraweeView) view.findViewById(R.id.post_list_item_photo3);
            postListItemPhotoViews[3] = (SimpleDraweeView) view.findViewById(R.id.post_list_item_photo4);
            // Each slot is sized once, when the holder is created, not on every bind.
            SetWidthAndHeight(postListItemPhotoViews[0]);
            SetWidthAndHeight(postListItemPhotoViews[1]);
            SetWidthAndHeight(postListItemPhotoViews[2]);
            SetWidthAndHeight(postListItemPhotoViews[3]);
        }

        /**
         * Makes the view a square sized so that four fit across the available width. In split mode
         * the split width is used instead of the full screen width. The casts require the adapter
         * to be built with an Activity context, or they throw ClassCastException.
         */
        public void SetWidthAndHeight(SimpleDraweeView view){
            ViewGroup.LayoutParams params = view.getLayoutParams();
            int photoWith;
            int photoSize;
            if (ViewUtils.isSplitMode((Activity) mContext)){
                photoWith = ViewUtils.getSplitModelWidth((Activity) mContext);
                // Works in dp with integer division. It reserves 36 dp for gaps, divides the rest
                // by four and takes off 3. Example: a 360 dp width gives (360 - 36) / 4 - 3 = 78
                // dp per thumbnail.
                photoSize = (DensityUtil.px2dip(mContext, photoWith) - 9 * 4) / 4 - 3;
            }else {
                photoWith = ViewUtils.getScreenWidth((Activity) mContext);
                photoSize = (DensityUtil.px2dip(mContext, photoWith) - 9 * 4) / 4 - 3;
            }
            params.width = DensityUtil.dip2px(mContext, photoSize);
            params.height = params.width;
            view.setLayoutParams(params);
        }


        /**
         * Rebinds every part of the row for position. Holders are recycled, so each view is reset
         * or rebuilt here rather than assumed to be fresh.
         */
        private void updatePostListItem(int position) {
            //init
            for (SimpleDraweeView img : postListItemPhotoViews) {
                // Hides all thumbnails first so a recycled row keeps no images from an earlier
                // post. This runs even when position is out of range.
                img.setVisibility(View.GONE);
            }

            if (position < 0 || position >= mItemList.size()){
                return;
            }
            Post topic = getItem(position);
            subjectTv.setText(topic.getSubject());
            if (topic.isRead == 1){ //说明已经阅读过,加半透明效果
                // The fade is animated only if the flag is set and the tag shows the row was last
                // bound as unread. Otherwise the alpha is set directly below.
                if (mEnableAlphaAnimation && subjectTv.getTag() != null && subjectTv.getTag() != "black_50"){
                    //动画alpha-->0.5
                    ObjectAnimator.ofFloat(subjectTv, "alpha", 1.0f, 0.5f).setDuration(500).start();
                }else if (subjectTv.getAlpha() == 1.0f) { //防止复用的情况下,多次double设置导致颜色变成0.25的更下的情况
                    subjectTv.setAlpha(0.5f);
                }
                // The tag records the read state so the next bind can check it.
                subjectTv.setTag("black_50");
            }else {
                // An unread post resets the colour, alpha and tag, because the recycled view may
                // have been faded.
                subjectTv.setTextColor(0xff000000);
                subjectTv.setAlpha(1.0f);
                subjectTv.setTag("black");
            }
            authorTv.setText(topic.getAuthor());

            // The format string takes the view count, the comment count and the converted time, in
            // that order.
            String formate = mContext.getString(R.string.post_list_item_description);
            String seeCount = Utils.getViewCount(topic.getView_count(), mContext);
            String commentCount = Utils.getViewCount(topic.getComment_count(), mContext);
            String description = String.format(formate, seeCount, commentCount, topic.getConvert_time());
            descriptionTv.setText(description);


            // This same WRAP_CONTENT params object is given to each icon ImageView created below.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // The badge strip is rebuilt on every bind, in this order: stick, category, essential,
            // image, solved.
            imageLv.removeAllViews();

            // Pinned posts show a drawable badge when the language is Chinese. Other languages get
            // a rounded text label 16.67 dp high.
            if(topic.getIs_stick() == 1) {
                if (TimeUtil.isZhLanguage()) {
                    ImageView stickImageView = new ImageView(mContext);
                    stickImageView.setLayoutParams(params);
                    stickImageView.setImageResource(R.drawable.stick);
                    imageLv.addView(stickImageView);
                } else {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(mContext, 16.67f));
                    RoundTextView stickTextView = new RoundTextView(mContext);
                    stickTextView.setLayoutParams(layoutParams);
                    stickTextView.setPadding(DensityUtil.dip2px(mContext, 4), 0, DensityUtil.dip2px(mContext, 4), 0);
                    stickTextView.setGravity(Gravity.CENTER_VERTICAL);
                    stickTextView.setTextSize(10);
                    stickTextView.setTextColor(Color.WHITE);
                    stickTextView.setColor(mContext.getResources().getColor(R.color.resource_share));
                    stickTextView.getPaint().setFakeBoldText(true);
                    stickTextView.setText(R.string.post_list_stick);
                    imageLv.addView(stickTextView);
                }
            }

            if (!TextUtils.isEmpty(topic.getCategory())) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(mContext, 16.67f));
                RoundTextView categoryTextView = new RoundTextView(mContext);
                // The category label gets a left margin only when a stick badge comes before it.
                // The ImageView badges use left padding instead.
                if (topic.getIs_stick() == 1){
                    layoutParams.setMargins(padding, 0, 0, 0);
                }
                categoryTextView.setLayoutParams(layoutParams);
                categoryTextView.setPadding(DensityUtil.dip2px(mContext, 4), 0, DensityUtil.dip2px(mContext, 4), 0);
                categoryTextView.setGravity(Gravity.CENTER_VERTICAL);
                categoryTextView.setTextSize(10);
                categoryTextView.setTextColor(Color.WHITE);
                categoryTextView.setColor(Utils.getHextoColor(topic.getCategory_color(), mContext.getResources().getColor(R.color.resource_share)));
                categoryTextView.setText(topic.getCategory());
                imageLv.addView(categoryTextView);
            }

            if(topic.getIs_essential() == 1) {
                ImageView essentialImageView = new ImageView(mContext);
                essentialImageView.setLayoutParams(params);
                essentialImageView.setPadding(padding, 0, 0, 0);
                essentialImageView.setImageResource(R.drawable.jinghua);
                imageLv.addView(essentialImageView);
            }

            if(topic.getIs_image() == 1) {
                ImageView photoImageView = new ImageView(mContext);
                photoImageView.setLayoutParams(params);
                photoImageView.setPadding(padding, 0, 0, 0);
                photoImageView.setImageResource(R.drawable.tupian);
                imageLv.addView(photoImageView);
            }

            // The status view is created on every bind but added only when status is greater than
            // 0.
            ImageView statusImageView = new ImageView(mContext);
            statusImageView.setLayoutParams(params);
            statusImageView.setPadding(padding, 0, 0, 0);
            if(topic.getStatus() > 0) { //已解答
                statusImageView.setImageResource(R.drawable.yijieda);
                imageLv.addView(statusImageView);
            }

            avatorView.setImageURI(Uri.parse(topic.getAvatar()));

            List<String> mThumbnaills = topic.getThumbnaillList();
            // The photo row is hidden when there are no thumbnails. getThumbnaillList must not
            // return null here.
            mPostListPhotoLayout.setVisibility(mThumbnaills.isEmpty() ? View.GONE : View.VISIBLE);
            // Shows the first min(4, size) slots. With 6 thumbnails, 4 are shown. With 2, slots 0
            // and 1 are shown and slots 2 and 3 stay hidden from the reset at the top.
            for (int j = 0; j < 4 && j < mThumbnaills.size(); j++) {
                postListItemPhotoViews[j].setVisibility(View.VISIBLE);
                postListItemPhotoViews[j].setImageURI(Uri.parse(mThumbnaills.get(j)));
            }

        }

    }
}
