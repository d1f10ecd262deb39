/*
 * Feeds a RecyclerView with a growing list of photo albums, each bound to a card showing author,
 * cover image, like count, description and tag labels, plus one trailing load-more footer supplied
 * by the base adapter. Pages arrive through add, and getDisplayOrder reads the last loaded album's
 * order value. Taps on the like area are passed to the IPhotographChosenView along with the
 * album's current like flag. The result comes back through onFavourStateChange, which finds the
 * bound holder through an album-id map filled during binding. Other card taps open a detail screen
 * over all loaded album ids.
 */
package com.meizu.flyme.flymebbs.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.bean.PhotographChosen;
import com.meizu.flyme.flymebbs.bean.SearchLabelInfo;
import com.meizu.flyme.flymebbs.utils.BitmapUtil;
import com.meizu.flyme.flymebbs.utils.Constants;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.utils.TimeUtil;
import com.meizu.flyme.flymebbs.utils.UIController;
import com.meizu.flyme.flymebbs.view.IPhotographChosenView;
import com.meizu.flyme.flymebbs.widget.FlymebbsSimpleDraweeView;
import com.meizu.flyme.flymebbs.widget.PraiseView2;
import com.meizu.flyme.flymebbs.widget.SearchLabelView;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotographChosenAdapter extends BaseRecyclerViewAdapter {

    /**
     * View type for every album row; only the final position uses Constants.TYPE_FOOTER.
     */
    private static final int MYREPLY_ITEM = 3;

    private Context mContext;
    private LayoutInflater mInflater;

    private List<PhotographChosen> mPhotographChosenList = new ArrayList<PhotographChosen>();

    /**
     * Handed to each row's SearchLabelView when its holder is created.
     */
    SearchLabelView.Customize mSearchLabelViewCustomize;

    /**
     * Receives like requests from row clicks; the outcome comes back through onFavourStateChange.
     */
    private IPhotographChosenView mPhotographChosenView;
    /**
     * cache map for finding holder of a specified topicId quickly
     * but sometimes maybe can't find, when that topic has released
     * because we won't remove holder from it
     */
    private Map<Long, PhotographChosenViewHolder> mTopicIdToHolderMap =
            new HashMap<Long, PhotographChosenViewHolder>();


    public PhotographChosenAdapter(Context context, SearchLabelView.Customize searchLabelViewCustomize, IPhotographChosenView photographChosenView) {
        super(context);
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.mPhotographChosenView = photographChosenView;
        this.mSearchLabelViewCustomize = searchLabelViewCustomize;
    }

    /**
     * Null or empty pages are ignored, so no refresh happens for them.
     */
    public void add(List<PhotographChosen> list) {
        if (list != null && list.size() > 0) {
            mPhotographChosenList.addAll(list);
            notifyDataSetChanged();
        }
    }
    /**
     * The holder may since have been rebound to another album, because entries stay in the map
     * after recycling. The album at the holder's current position is therefore checked against
     * albumId before anything changes. When isCanceledAction is true the flag becomes 1 and the
     * stage CANCEL, which matches how updateItem draws a flag of 1.
     */
    public synchronized void onFavourStateChange(long albumId, boolean isCanceledAction) {
        PhotographChosenViewHolder viewHolder = mTopicIdToHolderMap.get(albumId);
        if (viewHolder != null) {
            int position = viewHolder.getAdapterPosition();
            PhotographChosen PhotographChosen = getItem(position);
            if (PhotographChosen == null || PhotographChosen.getAlbumId() != albumId) {
                return;
            }
            boolean isPreviousFavoured = PhotographChosen.getIsLike() == 1;
            viewHolder.favourView.setState(isCanceledAction ? PraiseView2.Stage.CANCEL : PraiseView2.Stage.PRAISED);
            PhotographChosen.setIsLike(isCanceledAction ? 1: 0);
            // The count changes only when the album's like flag before the update differs from the
            // new one.
            if (isPreviousFavoured != isCanceledAction) {
                int incrementValue = isCanceledAction ? -1 : 1;
                PhotographChosen.setLikeCount(PhotographChosen.getLikeCount() - incrementValue);
            }
            viewHolder.likeCountView.setText("" + PhotographChosen.getLikeCount());
        }
    }

    /**
     * Clearing the map as well stops later favour callbacks from reaching holders of albums that
     * are no longer listed.
     */
    public void clear() {
        mTopicIdToHolderMap.clear();
        mPhotographChosenList.clear();
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        // The extra slot is the footer; an empty list still yields one item.
        return mPhotographChosenList.size() + 1;
    }

    /**
     * Returns null for the footer position and for NO_POSITION (-1), which callers check before
     * use.
     */
    public PhotographChosen getItem(int position) {
        if (position >= 0 && position < mPhotographChosenList.size()) {
            return mPhotographChosenList.get(position);
        }
        return null;
    }
    /**
     * With no albums loaded, a fixed value is returned instead of an item's display order.
     */
    public long getDisplayOrder() {
        int lastPos = mPhotographChosenList.size() -1;
        if (lastPos < 0) {
            return 100000;
        } else {
            return mPhotographChosenList.get(mPhotographChosenList.size() -1).getDisplayOrder();
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder temp = null;
        // Footer holders come from the base adapter; every other type inflates an album card.
        if(viewType == Constants.TYPE_FOOTER) {
            temp = super.onCreateViewHolder(parent, viewType);
        } else {
            View view = mInflater.inflate(R.layout.photograph_chosen_recyclerview_item, parent, false);
            temp = new PhotographChosenViewHolder(view);
        }
        return temp;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders are left to the base class and are not bound here.
        if (holder instanceof PhotographChosenViewHolder) {
            PhotographChosenViewHolder photographChosenholder = (PhotographChosenViewHolder) holder;
            photographChosenholder.updateItem(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // the last position is the load-more footer
        return position == this.getItemCount() -1 ? Constants.TYPE_FOOTER : MYREPLY_ITEM;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void releaseRes() {
        super.releaseRes();
        mContext = null;
        mPhotographChosenList.clear();
        mTopicIdToHolderMap.clear();
        mPhotographChosenList = null;
    }

    /**
     * Holds one album card's views and handles its clicks. The album shown is always looked up
     * again from getAdapterPosition at click time rather than kept in a field.
     */
    class PhotographChosenViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            SearchLabelView.SearchLabelClickListener {

        TextView authorView;
        FlymebbsSimpleDraweeView photoView;
        PraiseView2 favourView;
        TextView likeCountView;
        ImageView photoCountView;
        TextView descriptionView;
        SearchLabelView searchLabelView;

        /**
         * The praise container, heart and count all route to the same like handling in onClick;
         * the whole card and the photo open the detail view.
         */
        public PhotographChosenViewHolder(View itemView) {
            super(itemView);
            photoView = (FlymebbsSimpleDraweeView) itemView.findViewById(R.id.chosen_item_photo);
            authorView = (TextView) itemView.findViewById(R.id.chosen_item_author);
            favourView = (PraiseView2) itemView.findViewById(R.id.chosen_item_favour);
            likeCountView = (TextView) itemView.findViewById(R.id.chosen_item_like_count);
            photoCountView = (ImageView) itemView.findViewById(R.id.chosen_image_morethanone);
            descriptionView = (TextView) itemView.findViewById(R.id.chosen_item_description);
            searchLabelView = (SearchLabelView) itemView.findViewById(R.id.label_layout);
            searchLabelView.setLinearLayoutPadding(0, 0, 0, 0);
            searchLabelView.setCustomizeCallback(mSearchLabelViewCustomize);
            itemView.findViewById(R.id.chosen_item_praise_ll).setOnClickListener(this);
            searchLabelView.setSearchLabelClickLintener(this);
            searchLabelView.setHotTagVisibility(false);
            favourView.setOnClickListener(this);
            likeCountView.setOnClickListener(this);
            favourView.setBackgroundResId(R.drawable.photograph_chosen_favour_pressed, R.drawable.photograph_chosen_favour_normal);
            itemView.setOnClickListener(this);
            photoView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Passes the album id as a string plus the current like flag, so the view side can
            // decide whether to like or unlike.
            if (v.getId() == R.id.chosen_item_favour || v.getId() == R.id.chosen_item_like_count
                    || v.getId() == R.id.chosen_item_praise_ll) {
                int position = getAdapterPosition();
                PhotographChosen chosenInfo = getItem(position);
                if (chosenInfo != null) {
                    mPhotographChosenView.setItemFavour("" + chosenInfo.getAlbumId(), chosenInfo.getIsLike());
                }
            } else {
                //////////统计/////////////
                int position = getAdapterPosition();
                PhotographChosen chosenInfo = getItem(position);
                if (chosenInfo != null) {
                    ArrayList<String> listItems2ViewPager = new ArrayList<>();
                    for (PhotographChosen chosen:mPhotographChosenList) {
                        listItems2ViewPager.add(""+chosen.getAlbumId());
                    }
                    UIController.viewPhotographDetail(mContext, listItems2ViewPager, position);
                    Statistics.getInstance().onEvent("click_pgchosenfragment_item", "PhotographChosenFragment");
                }
            }
        }

        @Override
        public void onClickLabel(SearchLabelInfo searchLabelInfo) {
            // Opens the tag's photo list, passing this album's image URL along with the tag name
            // and id.
            int position = getAdapterPosition();
            PhotographChosen chosenInfo =  getItem(position);
            if (chosenInfo != null) {
                UIController.showTagPhotoList(mContext, searchLabelInfo.getTag_name(), searchLabelInfo.getTag_id(), chosenInfo.getImageUrl());
            }
        }

        /**
         * Called only for album positions, so getItem is not null here. The labels are reset first
         * so tags from a previously bound album do not remain.
         */
        void updateItem(int position) {
            searchLabelView.resetView();
            PhotographChosen chosenInfo = getItem(position);
            authorView.setText(chosenInfo.getAuthor());
            likeCountView.setText("" + chosenInfo.getLikeCount());
            photoCountView.setVisibility(chosenInfo.getPhotoCount() > 1 ? View.VISIBLE : View.GONE);
            // The "!auto" suffix is appended to the stored URL before loading.
            String imageUrl = chosenInfo.getImageUrl() + "!auto";
            updateImage(imageUrl);
            // The time, the index_doc string and the description are joined into one line; without
            // a description the view is hidden and emptied so recycled text does not show.
            if (!TextUtils.isEmpty(chosenInfo.getDescription())) {
                StringBuilder descriptBuilder = new StringBuilder();
                descriptBuilder.append(TimeUtil.getFriendTime(chosenInfo.getCreated_on(),mContext)).append(mContext.getResources().getString(R.string.index_doc)).append(chosenInfo.getDescription());
                descriptionView.setText(descriptBuilder);
                descriptionView.setVisibility(View.VISIBLE);
            } else {
                descriptionView.setText("");
                descriptionView.setVisibility(View.GONE);
            }
            // A flag of 1 shows the CANCEL stage, else PRAISED; no animation is used because this
            // is binding, not a user action.
            if (chosenInfo.getIsLike() == 1) {
                favourView.setStateNoAnimation(PraiseView2.Stage.CANCEL);
            } else {
                favourView.setStateNoAnimation(PraiseView2.Stage.PRAISED);
            }
            searchLabelView.setData(chosenInfo.getTags().mSearchLabelList);
            // Registered on every bind so onFavourStateChange can find the card; older entries for
            // the same holder are not removed.
            mTopicIdToHolderMap.put(chosenInfo.getAlbumId(), this);
        }

        /**
         * The card starts at ratio 1.75 while the image loads, then takes the real ratio clamped
         * to the range 0.6 to 1.75 once the final image arrives.
         */
        void updateImage(String url) {
            BaseControllerListener listener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(
                        String id,
                        ImageInfo imageInfo,
                        Animatable anim) {
                    if (imageInfo != null) {
                        // Example: 1000x400 gives 2.5, capped to 1.75; 300x1000 gives 0.3, raised
                        // to 0.6.
                        float ratio = ((float) imageInfo.getWidth()) / imageInfo.getHeight();
                        ratio = (ratio > 1.75f) ? 1.75f : ratio;
                        ratio = (ratio < 0.6f) ? 0.6f : ratio;
                        photoView.setAspectRatio(ratio);
                        // Tags the photo view with true once a final image with known size has
                        // been applied.
                        photoView.setTag(Boolean.valueOf(true));
                    }
                }

                @Override
                public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                    LogUtils.d("Intermediate image received");
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    LogUtils.e(getClass(), "Error loading :" + id, throwable);
                }
            };
            // The third argument is the result of BitmapUtil.isOnlyFromCache(), and the load is
            // started before the placeholder ratio is set.
            photoView.setImageURI(Uri.parse(url), listener, BitmapUtil.isOnlyFromCache());
            photoView.setAspectRatio(1.75f);
        }
    }
}
