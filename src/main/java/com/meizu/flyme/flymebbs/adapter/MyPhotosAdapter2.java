package com.meizu.flyme.flymebbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.bean.MyPhoto;
import com.meizu.flyme.flymebbs.utils.fresco.FrescoUtils;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Album grid (two columns) of a photo list. With a header the first two positions are header
 * cells (the header view and a spacer of its height, one per column), so photo i sits at
 * position i + 2. The last position is always the loading footer, spanning both columns.
 */
public class MyPhotosAdapter2 extends BaseRecyclerViewAdapter {

    private static final int MY_PHOTO_ITEM = 3;
    private static final int HEADER_ITEM = 13;
    private static final int HEADER_SPACE_ITEM = 14;
    private static final int FOOTER_ITEM = 8;

    private Context mContext;
    private LayoutInflater mInflater;
    private View mHeaderView;
    private List<MyPhoto> mMyPhotoList = new ArrayList<MyPhoto>();

    public MyPhotosAdapter2(Context context, View headerView) {
        super(context);
        mContext = context;
        mHeaderView = headerView;
        mInflater = LayoutInflater.from(context);
    }

    private int getHeaderCount() {
        return mHeaderView == null ? 0 : 2;
    }

    public void clearData() {
        mMyPhotoList.clear();
        notifyDataSetChanged();
    }

    public void addMyPhotoList(List<MyPhoto> list) {
        if (list != null && list.size() > 0) {
            mMyPhotoList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public MyPhoto getLastItem() {
        return mMyPhotoList.isEmpty() ? null : mMyPhotoList.get(mMyPhotoList.size() - 1);
    }

    /**
     * Takes an adapter position; header and footer positions give null.
     */
    public MyPhoto getItem(int position) {
        int index = position - getHeaderCount();
        return (index >= 0 && index < mMyPhotoList.size()) ? mMyPhotoList.get(index) : null;
    }

    public List<MyPhoto> getList() {
        return mMyPhotoList;
    }

    @Override
    public int getItemCount() {
        return mMyPhotoList.size() + getHeaderCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1) {
            return FOOTER_ITEM;
        }
        if (mHeaderView != null && position == 0) {
            return HEADER_ITEM;
        }
        if (mHeaderView != null && position == 1) {
            return HEADER_SPACE_ITEM;
        }
        return MY_PHOTO_ITEM;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onAttachedToRecyclerView(android.support.v7.widget.RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        android.support.v7.widget.RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof android.support.v7.widget.GridLayoutManager) {
            final android.support.v7.widget.GridLayoutManager gridManager =
                    (android.support.v7.widget.GridLayoutManager) manager;
            gridManager.setSpanSizeLookup(new android.support.v7.widget.GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == FOOTER_ITEM ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FOOTER_ITEM) {
            return super.onCreateViewHolder(parent, viewType);
        } else if (viewType == HEADER_ITEM) {
            return new HeaderViewHolder(mHeaderView);
        } else if (viewType == HEADER_SPACE_ITEM) {
            View space = new View(mContext);
            ViewGroup.LayoutParams headerParams = mHeaderView.getLayoutParams();
            int height = headerParams != null ? headerParams.height : 0;
            space.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            return new HeaderViewHolder(space);
        }
        FrescoUtils.checkFrescoInitialize();
        View view = mInflater.inflate(R.layout.my_photo_grid_item, parent, false);
        return new MyPhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyPhotoViewHolder) {
            MyPhoto myPhoto = getItem(position);
            if (myPhoto != null) {
                ((MyPhotoViewHolder) holder).bind(myPhoto);
            }
        }
    }

    @Override
    public void releaseRes() {
        super.releaseRes();
        mMyPhotoList.clear();
    }

    class MyPhotoViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView mCover;
        TextView mDescription;
        TextView mCount;

        public MyPhotoViewHolder(View itemView) {
            super(itemView);
            mCover = (SimpleDraweeView) itemView.findViewById(R.id.my_photo_grid_cover);
            mDescription = (TextView) itemView.findViewById(R.id.my_photo_grid_description);
            mCount = (TextView) itemView.findViewById(R.id.my_photo_grid_count);
        }

        void bind(MyPhoto myPhoto) {
            // the first photo of the album is its cover
            if (myPhoto.getImageList() != null && !myPhoto.getImageList().isEmpty()
                    && !TextUtils.isEmpty(myPhoto.getImageList().get(0).getImage_url())) {
                mCover.setImageURI(Uri.parse(myPhoto.getImageList().get(0).getImage_url()));
            } else {
                mCover.setImageURI((Uri) null);
            }
            mDescription.setText(myPhoto.getDescription());
            mDescription.setVisibility(TextUtils.isEmpty(myPhoto.getDescription()) ? View.GONE : View.VISIBLE);
            mCount.setText(String.format(mContext.getString(R.string.my_photo_grid_count),
                    myPhoto.getLike_count(), myPhoto.getComment_count()));
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
        }
    }
}
