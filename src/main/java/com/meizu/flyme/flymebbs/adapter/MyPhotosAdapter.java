/*
 * Backs a RecyclerView that lists the user's photo posts, with an optional header view at position
 * 0 and a footer at the last position, both outside the MyPhoto list. Pages of photos are appended
 * with addPhotoList, and each append or clear refreshes the whole list. getItemViewType picks
 * footer, header or photo row by position, and onCreateViewHolder builds the matching holder.
 * onBindViewHolder subtracts one from the adapter position when a header exists, then
 * MyPhotoViewHolder fills the row from the list. Each row shows up to four square thumbnails
 * loaded through Fresco and sized from the window width.
 */
package com.meizu.flyme.flymebbs.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.bean.ImageInfo;
import com.meizu.flyme.flymebbs.bean.MyPhoto;
import com.meizu.flyme.flymebbs.utils.Constants;
import com.meizu.flyme.flymebbs.utils.DensityUtil;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.utils.TimeUtil;
import com.meizu.flyme.flymebbs.utils.ViewUtils;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MyPhotosAdapter extends BaseRecyclerViewAdapter {

    /**
     * View type for photo rows; it has to differ from the footer type and from 13, which
     * getItemViewType uses for the header.
     */
    private static final int MY_PHOTO_ITEM = 3;

    private Context mContext;

    /**
     * Photos in display order; getItem, getLastItem and updateItem all index into this list after
     * the header offset is removed.
     */
    private List<MyPhoto> myPhotoList = new ArrayList<>();

    private LayoutInflater mInflater;

    /**
     * Optional header; when null there is no header row and list indexes equal adapter positions.
     */
    private View headerView = null;

    public MyPhotosAdapter(Context context, View headerView) {
        super(context);
        this.headerView = headerView;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
    }

    public List<MyPhoto> getList() {
        return myPhotoList;
    }

    /**
     * A null or empty page is ignored and triggers no refresh; otherwise the items are appended
     * and every row is rebound.
     */
    public void addPhotoList(List<MyPhoto> list) {
        if (list != null && list.size() > 0) {
            myPhotoList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the most recently appended photo, or null when the list is empty.
     */
    public MyPhoto getLastItem() {
        return !myPhotoList.isEmpty()?myPhotoList.get(myPhotoList.size()-1):null;
    }

    public void clear() {
        myPhotoList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer and one more for the header, so an empty list gives 2 rows
        // with a header (header at 0, footer at 1) and 1 row without (footer only).
        return headerView == null ? myPhotoList.size() + 1 : myPhotoList.size() + 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // 8 is the footer view type, 13 the header view type
        if (viewType == Constants.TYPE_FOOTER) {
            viewHolder = super.onCreateViewHolder(parent, viewType);
        } else if(viewType == 13) {
            viewHolder = new HeaderViewHolder(headerView);
        } else {
            View view = mInflater.inflate(R.layout.my_photo_listview_item, parent, false);
            viewHolder = new MyPhotoViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int offset = 0;
        // Header and footer holders get no binding; for a photo row a header shifts the data index
        // down by one, so with a header position 1 binds list index 0.
        if(holder instanceof MyPhotoViewHolder){
            if(headerView != null) offset = 1;
            ((MyPhotoViewHolder)holder).updateItem((MyPhotoViewHolder)holder,position - offset);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer, position 0 is the header only when one was
        // supplied, and every other position is a photo row.
        if(position == getItemCount() - 1)
            return Constants.TYPE_FOOTER;
        else if(position == 0 && headerView!=null)
            return 13;
        return MY_PHOTO_ITEM;
    }

    @Override
    public long getItemId(int position) {
        // Ids are adapter positions, so an item's id changes when rows are inserted before it.
        return position;
    }

    /**
     * Maps an adapter position to a photo and returns null for header and footer; with a header
     * and 5 photos, position 0 gives index -1 and position 6 gives index 5, both null, while
     * position 1 gives index 0.
     */
    public MyPhoto getItem(int position) {
        int index  = 0;
        if(headerView != null) index = 1;
        index = position - index;
        return (index >= 0 && index < myPhotoList.size()) ?
                myPhotoList.get(index) : null;
    }

    @Override
    public void releaseRes() {
        // Drops all photos and the context; the holders' sizing and binding code reads mContext,
        // so no holder should be created or bound after this call.
        super.releaseRes();
        myPhotoList.clear();
        mContext = null;
    }

    /**
     * One photo row: a title, a counts-and-time line, an optional description and four thumbnail
     * slots that are sized once, when the holder is created.
     */
    class MyPhotoViewHolder extends RecyclerView.ViewHolder {

        private TextView myPhotoItemInfo;

        private SimpleDraweeView myPhotoItemPhoto1;

        private SimpleDraweeView myPhotoItemPhoto2;

        private SimpleDraweeView myPhotoItemPhoto3;

        private SimpleDraweeView myPhotoItemPhoto4;

        private TextView myPhotoItemDate;

        private TextView chosenItemDescription;

        public MyPhotoViewHolder(View itemView) {
            super(itemView);
            myPhotoItemPhoto1 = (SimpleDraweeView) itemView.findViewById(R.id.my_photo_item_photo1);
            myPhotoItemPhoto2 = (SimpleDraweeView) itemView.findViewById(R.id.my_photo_item_photo2);
            myPhotoItemPhoto3 = (SimpleDraweeView) itemView.findViewById(R.id.my_photo_item_photo3);
            myPhotoItemPhoto4 = (SimpleDraweeView) itemView.findViewById(R.id.my_photo_item_photo4);
            myPhotoItemInfo = (TextView) itemView.findViewById(R.id.my_photo_item_info);
            myPhotoItemDate = (TextView) itemView.findViewById(R.id.my_photo_item_date);
            chosenItemDescription = (TextView) itemView.findViewById(R.id.my_photo_item_description);
            SetWidthAndHeight(myPhotoItemPhoto1);
            SetWidthAndHeight(myPhotoItemPhoto2);
            SetWidthAndHeight(myPhotoItemPhoto3);
            SetWidthAndHeight(myPhotoItemPhoto4);
        }

        /**
         * Makes the thumbnail a square about a quarter of the usable width. The pixel width
         * (split-mode width or full screen width) is converted to dp, 36 dp are removed, the rest
         * is divided by four with integer division, 3 dp more are removed, and the result is
         * converted back to pixels. For a 360 dp window: (360-36)/4 = 81, minus 3 gives 78 dp per
         * side. The casts require mContext to be an Activity.
         */
        public void SetWidthAndHeight(SimpleDraweeView view) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (ViewUtils.isSplitMode((Activity) mContext)) {
                int width = ViewUtils.getSplitModelWidth((Activity) mContext);
                int windowWidth = DensityUtil.px2dip(mContext, width);
                int item_width = (windowWidth - 36) / 4;
                layoutParams.width = layoutParams.height = DensityUtil.dip2px(mContext,item_width-3);
            } else {
                int width = ViewUtils.getScreenWidth((Activity) mContext);
                int windowWidth = DensityUtil.px2dip(mContext, width);
                int item_width = (windowWidth - 36) / 4;
                layoutParams.width = layoutParams.height = DensityUtil.dip2px(mContext, item_width - 3);
            }
            view.setLayoutParams(layoutParams);
        }

        protected void updateItem(MyPhotoViewHolder holder, int position) {
            // Out-of-range indexes leave the row unchanged.
            if (position < 0 || position >= myPhotoList.size()) return;

            MyPhoto myPhoto = myPhotoList.get(position);
            myPhotoItemInfo.setText(mContext.getString(R.string.photograph_title));

            // The format string holds the comment count as %1$s and the like count as %2$s, each
            // followed by the index_doc text, then the friendly creation time; String.format fills
            // in both counts.
            StringBuilder stringFormat = new StringBuilder();
            stringFormat.append(mContext.getString(R.string.comment)).append(" %1$s").append(mContext.getString(R.string.index_doc));
            stringFormat.append(mContext.getString(R.string.like)).append(" %2$s").append(mContext.getString(R.string.index_doc));
            stringFormat.append(TimeUtil.getFriendTime(myPhoto.getCreated_on(), mContext));

            myPhotoItemDate.setText(String.format(stringFormat.toString(), myPhoto.getComment_count(), myPhoto.getLike_count()));
            chosenItemDescription.setText(myPhoto.getDescription());
            // A null or empty description removes the text view from the layout instead of leaving
            // an empty gap.
            if(TextUtils.isEmpty(myPhoto.getDescription()))
                chosenItemDescription.setVisibility(View.GONE);
            else
                chosenItemDescription.setVisibility(View.VISIBLE);
                
            // Each of the four slots loads the image at the same index when the photo has that
            // many images; otherwise it becomes INVISIBLE, which keeps its space so the other
            // thumbnails stay in place. With two images, slots 1 and 2 load and slots 3 and 4 are
            // blank. getImageList must not return null here.
            if (myPhoto.getImageList().size() >= 1) {
                updateImage(myPhoto.getImageList().get(0).getImage_url(), myPhotoItemPhoto1);
                myPhotoItemPhoto1.setVisibility(View.VISIBLE);
            } else {
                myPhotoItemPhoto1.setVisibility(View.INVISIBLE);
            }
            if (myPhoto.getImageList().size() >= 2) {
                updateImage(myPhoto.getImageList().get(1).getImage_url(), myPhotoItemPhoto2);
                myPhotoItemPhoto2.setVisibility(View.VISIBLE);
            } else {
                myPhotoItemPhoto2.setVisibility(View.INVISIBLE);
            }
            if (myPhoto.getImageList().size() >= 3) {
                updateImage(myPhoto.getImageList().get(2).getImage_url(), myPhotoItemPhoto3);
                myPhotoItemPhoto3.setVisibility(View.VISIBLE);
            } else {
                myPhotoItemPhoto3.setVisibility(View.INVISIBLE);
            }
            if (myPhoto.getImageList().size() >= 4) {
                updateImage(myPhoto.getImageList().get(3).getImage_url(), myPhotoItemPhoto4);
                myPhotoItemPhoto4.setVisibility(View.VISIBLE);
            } else {
                myPhotoItemPhoto4.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Starts an asynchronous Fresco load of url into mPhotoView, with a listener that changes
         * the view's aspect ratio once the final image size is known.
         */
        void updateImage(String url, final SimpleDraweeView mPhotoView) {
            //Create a controller listener that we need
            BaseControllerListener controllerListener = new BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable anim) {
                    // Once the image is loaded, clamp its aspect ratio to the range [0.6, 1]
                    if (imageInfo != null) {
                        // A 1200x800 image gives 1.5 and becomes 1, a 400x1000 image gives 0.4 and
                        // becomes 0.6, and a 600x800 image stays at 0.75.
                        float imageRatio = (float) imageInfo.getWidth() / (float) imageInfo.getHeight();
                        if (imageRatio > 1f) {
                            imageRatio = 1f;
                        }
                        if(imageRatio < 0.6f) {
                            imageRatio = 0.6f;
                        }
                        mPhotoView.setAspectRatio(imageRatio);
                        mPhotoView.setTag(true);
                    }
                }

                @Override
                public void onIntermediateImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo) {
                    LogUtils.d("Intermediate image received");
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    // Failures are only logged, and the slot keeps the square ratio set after the
                    // controller.
                    LogUtils.e(getClass(), "Error loading :" + id, throwable);
                }
            };

            //Create the controller using the image uri
            AbstractDraweeController draweeController =
                    Fresco.newDraweeControllerBuilder()
                            .setControllerListener(controllerListener)
                            .setUri(Uri.parse(url))
                            .build();

            mPhotoView.setController(draweeController);

            // Sets the view back to square for the new request, so a recycled slot does not keep
            // the previous image's clamped ratio.
            mPhotoView.setAspectRatio(1f);
        }
    }

    /**
     * Wraps the supplied header view as it is; the adapter never binds data to it.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
        }
    }
}
