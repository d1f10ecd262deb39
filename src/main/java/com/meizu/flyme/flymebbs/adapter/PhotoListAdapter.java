/*
 * Backs a grid of locally picked image paths for a new album, capped at nine cells. While fewer
 * than nine images are held, one extra cell at the end shows an add icon; every other cell loads
 * its image asynchronously through LocalBitmapLoader and shows a delete icon. Tapping a delete
 * icon removes that path and tells the INewAlbumView to refresh its image state and buttons.
 */
package com.meizu.flyme.flymebbs.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.utils.DensityUtil;
import com.meizu.flyme.flymebbs.utils.LocalBitmapLoader;
import com.meizu.flyme.flymebbs.utils.ViewUtils;
import com.meizu.flyme.flymebbs.view.INewAlbumView;

import java.util.ArrayList;
import java.util.List;

public class PhotoListAdapter extends BaseAdapter implements View.OnClickListener {
    public static final String TAG = "ImageListAdapter";
    /**
     * Maximum number of grid cells; once this many images are held no add cell is shown.
     */
    private static final int IMAX_PHOTO_LIST_LENGTH = 9;
    private List<String> mImageList = new ArrayList<String>();
    private LayoutInflater mInflater;
    private Context mContext;
    private Point mPoint;
    private INewAlbumView mNewAlbumView;

    public PhotoListAdapter(Context context, INewAlbumView newAlbumView) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // Requested decode size passed to LocalBitmapLoader for each thumbnail.
        mPoint = new Point(400, 400);
        mNewAlbumView = newAlbumView;
    }

    /**
     * Uses the given list object as backing storage, so additions and removals here change the
     * caller's list.
     */
    public PhotoListAdapter(Context context, List<String> list, INewAlbumView newAlbumView) {
        mContext = context;
        mImageList = list;
        mInflater = LayoutInflater.from(mContext);
        mPoint = new Point(400, 400);
        mNewAlbumView = newAlbumView;
    }

    public List<String> getmImageList() {
        return mImageList;
    }

    public void addImages(List<String> images) {
        if (images != null && images.size() > 0) {
            mImageList.addAll(images);
            notifyDataSetChanged();
        }
    }

    /**
     * Indexes at or beyond the list size are ignored; after removal the grid redraws before the
     * INewAlbumView is told about the change.
     */
    public void removeImage(int index) {
        if (index < mImageList.size()) {
            mImageList.remove(index);
            notifyDataSetChanged();
            mNewAlbumView.notifyImageChanged();
            mNewAlbumView.updateButtonStatus();
        }
    }

    @Override
    public int getCount() {
        // 3 images give 4 cells, the last being the add cell; 9 or more images give exactly 9
        // cells with no add cell.
        return mImageList.size() < IMAX_PHOTO_LIST_LENGTH ? mImageList.size() + 1 : IMAX_PHOTO_LIST_LENGTH;
    }

    /**
     * True for the add cell, which sits at the index just past the last image.
     */
    public boolean isAddButton(int position) {
        return position == mImageList.size();
    }

    @Override
    public Object getItem(int position) {
        // Valid only for image positions; the add cell's position has no path behind it.
        return mImageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Makes each cell a square one third of the available width in dp after subtracting 48 dp,
     * converted back to pixels; if px2dip returns 360 for the width, each side is (360 - 48) / 3 =
     * 104 dp. Split mode measures the split width, otherwise the screen width, and the context
     * must be an Activity for the casts.
     */
    public void setWidthAndHeight(RelativeLayout item) {
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(100, 100);
        if (ViewUtils.isSplitMode((Activity) mContext)) {
            int width = ViewUtils.getSplitModelWidth((Activity) mContext);
            int newWidth = (DensityUtil.px2dip(mContext, width) - 48) / 3;
            lp.height = DensityUtil.dip2px(mContext, newWidth);
            lp.width = DensityUtil.dip2px(mContext, newWidth);
        } else {
            int width = ViewUtils.getScreenWidth((Activity) mContext);
            int newWidth = (DensityUtil.px2dip(mContext, width) - 48) / 3;
            lp.height = DensityUtil.dip2px(mContext, newWidth);
            lp.width = DensityUtil.dip2px(mContext, newWidth);
        }
        item.setLayoutParams(lp);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.new_album_imagelist_item, null);
            vh = new ViewHolder();
            vh.item = (RelativeLayout) convertView.findViewById(R.id.topic_photo_item);
            vh.im = (ImageView) convertView.findViewById(R.id.topic_pub_image);
            vh.delicon = (ImageView) convertView.findViewById(R.id.topic_pub_image_delete);
            vh.bg = (ImageView) convertView.findViewById(R.id.topic_pub_image_bg);
            convertView.setTag(vh);
            // The delete listener is attached once at inflation; the position it removes comes
            // from the tag refreshed on every bind.
            vh.delicon.setOnClickListener(this);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Positions are stored on the image and delete views so the async callback and onClick
        // know which entry a recycled view currently shows.
        vh.im.setTag(position);
        vh.delicon.setTag(position);
        // The add cell appears only at the position just past the images and only while the list
        // is below the cap.
        if (position == mImageList.size() && mImageList.size() != IMAX_PHOTO_LIST_LENGTH) {
            // the trailing "add" cell has no delete icon
            vh.im.setImageResource(R.drawable.preview_add_icon);
            if (vh.delicon != null) {
                vh.delicon.setVisibility(View.GONE);
            }
            if (position >= IMAX_PHOTO_LIST_LENGTH) {
                vh.item.setVisibility(View.GONE);
                vh.item.setClickable(false);
                vh.item.setEnabled(false);
            }
        } else {
            // A recycled view may come from the add cell, which hid the icon, so it is made
            // visible again.
            vh.delicon.setVisibility(View.VISIBLE);
            LocalBitmapLoader.instance().loadLocalImage(mImageList.get(position), mPoint, new LocalBitmapLoader.LocalImageLoaderCallback() {
                @Override
                public void onImageLoaded(Bitmap bitmap, String filePath) {
                    // The bitmap is applied only if the view still shows this position and that
                    // position has not become the add cell since loading began, so late loads do
                    // not land on recycled views.
                    if (vh.im.getTag() instanceof Integer) {
                        if ((Integer) vh.im.getTag() == position
                                && position != mImageList.size()) {
                            vh.im.setImageBitmap(bitmap);
                        }
                    }
                }
            });
        }
        return convertView;
    }


    @Override
    public void onClick(View v) {
        // The tag is the position set in getView during the most recent bind.
        int position = (Integer) v.getTag();
        removeImage(position);
    }

    private static class ViewHolder {
        private RelativeLayout item;
        private ImageView im;
        private ImageView bg;
        private ImageView delicon;
    }

}
