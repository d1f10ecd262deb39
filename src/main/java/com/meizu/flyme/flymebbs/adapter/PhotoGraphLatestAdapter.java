/*
 * Feeds a staggered RecyclerView of photo albums: an optional header at position 0, one cell per
 * PhotoGraph, and a footer in the last position built by BaseRecyclerViewAdapter. Binding loads a
 * thumbnail through Fresco, sizes the cell by the photo's orientation and sets the like icon,
 * while recording each bound holder under its numeric album id. onFavourStateChange uses that map
 * to update a visible cell's like state and count in place without a full rebind. Clicks go out
 * through IPhotoGraphLatestView for likes or to UIController for the detail screen, with the
 * header offset removed from positions.
 */
package com.meizu.flyme.flymebbs.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.bean.PhotoGraph;
import com.meizu.flyme.flymebbs.utils.BitmapUtil;
import com.meizu.flyme.flymebbs.utils.Constants;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.utils.UIController;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.utils.fresco.FrescoUtils;
import com.meizu.flyme.flymebbs.view.IPhotoGraphLatestView;
import com.meizu.flyme.flymebbs.widget.FlymebbsSimpleDraweeView;
import com.meizu.flyme.flymebbs.widget.PraiseView2;

import flyme.support.v7.widget.RecyclerView;
import flyme.support.v7.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoGraphLatestAdapter extends BaseRecyclerViewAdapter {
    private static final String TAG = "PhotoGraphLatestAdapter";
    /**
     * View type returned for position 0 when a header is set; onCreateViewHolder maps it to a
     * HeaderViewHolder, not a photo cell.
     */
    private static final int PHOTOGRAPH_ITEM = 13;
    /**
     * Fixed suffix appended to every image URL before loading, ahead of any GIF suffix from
     * Utils.checkGif.
     */
    private static final String PHOTPGRAPH_THUMBNAIL = "!w640_b";
    private List<PhotoGraph> mPhotoGraphList = new ArrayList<>();
    private Context mContext;
    private IPhotoGraphLatestView mIPhotoGraphLatestView;
    /**
     * Album id string to the adapter position it was last bound at; filled during binding and
     * emptied by clearPhotoGraphData.
     */
    private Map<String, Integer> mTopicIdToIndexMap = new HashMap<>();
    /**
     * Numeric album id to the holder last bound for it; onFavourStateChange looks holders up here,
     * and an entry can point at a holder since recycled for another album.
     */
    private Map<Long, PhotoGraphLatestHolder> mTopicIdToHolderMap = new HashMap<>();
    private LayoutInflater mInflater;
    private View headerView;
    public PhotoGraphLatestAdapter(Context context, IPhotoGraphLatestView iPhotoGraphLatestView) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mIPhotoGraphLatestView = iPhotoGraphLatestView;
    }

    /**
     * The header takes position 0 and shifts every album down by one, so the insertion is
     * announced at index 0.
     */
    public void setHeaderView(View headerView){
        this.headerView = headerView;
        notifyItemInserted(0);
    }
    public View getHeaderView(){
        return headerView;
    }
    public List<PhotoGraph> getList() {
        return mPhotoGraphList;
    }

    /**
     * Appends a page of albums and redraws everything; null or empty lists leave the adapter
     * untouched.
     */
    public void addPhotoGraphList(List<PhotoGraph> list) {
        if (list != null && list.size() > 0) {
            mPhotoGraphList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Inserts the album at the front of the list, so it appears right after the header if one is
     * set.
     */
    public void addPhotoGrap(PhotoGraph photoGraph) {
        if (photoGraph != null) {
            mPhotoGraphList.add(0, photoGraph);
            notifyDataSetChanged();
        }
    }


    /**
     * The holder and index maps are emptied with the list so later like updates cannot reach
     * holders of albums that are gone.
     */
    public void clearPhotoGraphData() {
        mPhotoGraphList.clear();
        mTopicIdToIndexMap.clear();
        mTopicIdToHolderMap.clear();
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        // One slot is reserved for the footer, plus one for the header when set; with 5 albums and
        // a header the count is 7: header at 0, albums at 1 to 5, footer at 6.
        if(mPhotoGraphList != null)
            return headerView == null ? mPhotoGraphList.size() + 1 : mPhotoGraphList.size() + 2;
        else
            return headerView == null ? 1 : 2;
    }

    @Override
    public int getItemViewType(int position) {
        // 8: footer view handled by the base adapter, 12: photograph item
        return position == getItemCount()-1 ? Constants.TYPE_FOOTER :
                position == 0 && headerView != null ? PHOTOGRAPH_ITEM : 12;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // The footer holder comes from the base adapter, the header type wraps the supplied header
        // view, and everything else inflates a photo cell.
        if (viewType == Constants.TYPE_FOOTER) {
            viewHolder = super.onCreateViewHolder(parent, viewType);
        } else if (viewType == PHOTOGRAPH_ITEM) {
            viewHolder = new HeaderViewHolder(headerView);
        } else {
            View view = mInflater.inflate(R.layout.photograph_latest_list_item, parent, false);
            FrescoUtils.checkFrescoInitialize();
            viewHolder = new PhotoGraphLatestHolder(view);
        }
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base adapter handles its own footer; only photo holders get album data here.
        super.onBindViewHolder(holder, position);
        if(holder instanceof PhotoGraphLatestHolder)
            updatePhotoGraphLatestHolder((PhotoGraphLatestHolder) holder, position);

    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // In a staggered grid the header at layout position 0 is stretched across all columns
        // instead of occupying one.
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams
                &&  headerView != null && holder.getLayoutPosition() == 0) {
            StaggeredGridLayoutManager.LayoutParams p
                    = (StaggeredGridLayoutManager.LayoutParams) lp;
            p.setFullSpan(true);
        }
    }

    private void updatePhotoGraphLatestHolder(final PhotoGraphLatestHolder viewHolder, int position) {
        PhotoGraph photoGraph = getItem(position);
        // The mask background is cleared on every bind and put back only when the new image
        // finishes, so a recycled cell does not keep the previous album's mask while loading.
        viewHolder.favourLayout.setBackground(null);
        // Replaces any holder recorded earlier for the same album.
        mTopicIdToHolderMap.put(Long.parseLong(photoGraph.getAlbumId()), viewHolder);
        if (photoGraph != null) {
            viewHolder.photoItemFavourCount.setText(Utils.getViewCount(photoGraph.getLikeCount(), mContext));
            Uri uri = Uri.parse(photoGraph.getImgUrl() + PHOTPGRAPH_THUMBNAIL);
            // When Utils.checkGif returns a non-null string for the URL, it is appended after the
            // thumbnail suffix.
            if (null != Utils.checkGif(photoGraph.getImgUrl())) {
                uri = Uri.parse(photoGraph.getImgUrl() + PHOTPGRAPH_THUMBNAIL + Utils.checkGif(photoGraph.getImgUrl()));
            }
            final BaseControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                    if (imageInfo != null) {
                        float ratio = (float) imageInfo.getWidth() / imageInfo.getHeight();
                        viewHolder.favourLayout.setBackgroundResource(
                                R.drawable.photograph_mask);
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
            // The listener only acts on the final image, adding the mask; intermediate images and
            // failures are just logged.
            viewHolder.photoItemImg.setImageURI(uri, controllerListener, BitmapUtil.isOnlyFromCache());
            // Cells are sized from the album's stored dimensions, not the loaded image: width
            // below height gives 0.7, otherwise 1.4; for example 600 by 900 gives 0.67, so 0.7,
            // while a square photo gives 1.4.
            float ratio = (float) photoGraph.getWidth() / photoGraph.getHeight();
            if (ratio < 1.0) {
                viewHolder.photoItemImg.setAspectRatio(0.7f);
            } else {
                viewHolder.photoItemImg.setAspectRatio(1.4f);
            }
            // An isLike of 1 shows the CANCEL stage and any other value shows PRAISED, the same
            // mapping onFavourStateChange uses for like true and false.
            if (photoGraph.getIsLike() == 1) {
                viewHolder.praiseView.setStateNoAnimation(PraiseView2.Stage.CANCEL);
            } else viewHolder.praiseView.setStateNoAnimation(PraiseView2.Stage.PRAISED);
            mTopicIdToIndexMap.put(photoGraph.getAlbumId(), position);
        }
    }

    /**
     * Converts an adapter position to a list index by removing the header slot; with a header,
     * position 0 gives null and position 1 gives the first album, and the footer or any
     * out-of-range position also gives null.
     */
    public PhotoGraph getItem(int position) {
        int headerCount = headerView == null ? 0 : 1;
        position = position - headerCount;
        if (position < 0 || position >= mPhotoGraphList.size()) {
            return null;
        }
        return mPhotoGraphList.get(position);
    }
    /**
     * Updates one visible cell after a like change, working only through the holder recorded at
     * bind time; albums with no recorded holder are left unchanged.
     */
    public synchronized void onFavourStateChange(String topicId, boolean like) {
        PhotoGraphLatestHolder viewHolder = mTopicIdToHolderMap.get(Long.parseLong(topicId));
        if (viewHolder != null) {
            int position = viewHolder.getAdapterPosition();
            PhotoGraph photoGraph = getItem(position);
            // Holders are recycled, so the holder's current item must still be the album for
            // topicId before anything changes.
            if (photoGraph == null || Long.parseLong(photoGraph.getAlbumId()) != Long.parseLong(topicId)) {
                return;
            }
            // The like count only moves when the album's like flag disagrees with the new value:
            // like=true on an unliked album adds 1, like=false on a liked one subtracts 1.
            boolean currectPraise = photoGraph.getIsLike() == 1;
            // setState is used here, whereas binding uses the no-animation variant.
            viewHolder.praiseView.setState(like ? PraiseView2.Stage.CANCEL : PraiseView2.Stage.PRAISED);
            photoGraph.setIsLike(like ? 1 : 0);
            if (currectPraise != like) {
                // With a count of 10, like true on an unliked album gives 10 - (-1) = 11.
                photoGraph.setLikeCount(photoGraph.getLikeCount() - (like ? -1 : 1));
            }
            // Shows the raw count, not the Utils.getViewCount text written during binding.
            viewHolder.photoItemFavourCount.setText("" +(photoGraph.getLikeCount()));
        }
    }

    /**
     * Holds one album cell; the image and three like-related views all route clicks to the single
     * onClick below.
     */
    class PhotoGraphLatestHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public PraiseView2 praiseView;
        public FlymebbsSimpleDraweeView photoItemImg;
        public TextView photoItemFavourCount;
        public LinearLayout favourLayout;
        public PhotoGraphLatestHolder(View itemView) {
            super(itemView);
            photoItemImg = (FlymebbsSimpleDraweeView) itemView.findViewById(R.id.photograph_item_image);
            photoItemFavourCount = (TextView) itemView.findViewById(R.id.photograph_like_count);
            praiseView = (PraiseView2) itemView.findViewById(R.id.photograph_like_icon);
            favourLayout = (LinearLayout)itemView.findViewById(R.id.photograph_favour_layout);

            itemView.findViewById(R.id.photograph_praise_ll).setOnClickListener(this);
            praiseView.setOnClickListener(this);
            praiseView.setBackgroundResId(R.drawable.photograph_like_pressed,R.drawable.photograph_like_normal);
            photoItemFavourCount.setOnClickListener(this);
            photoItemImg.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
                // The like icon, like count and praise area report the album's current isLike.
                // Any other clicked view opens the detail screen.
                int position = getAdapterPosition();
                PhotoGraph photoGraph = getItem(position);
                if (v.getId() == R.id.photograph_like_icon || v.getId() == R.id.photograph_praise_ll
                        || v.getId() == R.id.photograph_like_count) {
                if (photoGraph != null) {
                    mIPhotoGraphLatestView.setItemFavour("" + photoGraph.getAlbumId(), photoGraph.getIsLike());
                }
            } else {
                if (photoGraph != null) {
                    // The detail screen receives the ids of every loaded album in list order plus
                    // the clicked index, so it can page through the whole list.
                    ArrayList<String> albumIdList = new ArrayList<>();
                    for (PhotoGraph child : mPhotoGraphList) {
                        albumIdList.add("" + child.getAlbumId());
                    }
                    // The index strips the header slot: with a header, adapter position 3 opens
                    // index 2.
                    if(headerView == null) {
                        UIController.viewPhotographDetail(mContext, albumIdList, position);
                    } else {
                        UIController.viewPhotographDetail(mContext, albumIdList, position - 1);
                    }
                    Statistics.getInstance().onEvent("click_pglastestfragment_item", TAG);
                }
            }
        }
    }

    /**
     * Wraps the view given to setHeaderView; only the base adapter's binding runs for it and no
     * album data is set.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
