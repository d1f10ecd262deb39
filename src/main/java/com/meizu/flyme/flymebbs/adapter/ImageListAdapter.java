/*
 * Backs a grid of locally picked images for a new post, with one trailing "+" cell after the
 * images. addImages and removeImage change the shared path list and refresh the grid. They then
 * add up the on-disk size in megabytes of the files that still exist and report the image count
 * and that size to the hosting context, which must implement INewTopicView. getView loads
 * thumbnails through LocalBitmapLoader and stores the position as the image view's tag, so a
 * bitmap that arrives after its row was reused is dropped. Once the list holds ten images, the "+"
 * cell is hidden.
 */
package com.meizu.flyme.flymebbs.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.utils.LocalBitmapLoader;
import com.meizu.flyme.flymebbs.view.INewTopicView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ImageListAdapter extends BaseAdapter {
    public static final String TAG = ImageListAdapter.class.getSimpleName(); 
    
    private Context mContext;
    private LayoutInflater mInflater;
    private Point mPoint;
    
    private INewTopicView mNewTopicView;
    private boolean isShowCloseBtn = false;
    private List<String> mImageList = new ArrayList<String>();
    private String mPhotoSize;
    
    private static class ViewHolder{
        private RelativeLayout item;
        private ImageView im;
        private ImageView delicon;
        private ImageView bg;
        private boolean itemClickable;
    }
    
    public ImageListAdapter(Context context, List<String> imageList){
        mContext = context;
        // The context is cast to INewTopicView, so a context that does not implement it throws
        // ClassCastException here.
        mNewTopicView = (INewTopicView)context;
        // The caller's list is kept by reference, so addImages and removeImage also change the
        // list the caller holds.
        mImageList = imageList;
        mInflater = LayoutInflater.from(context);
        // Target size handed to LocalBitmapLoader for every thumbnail this adapter loads.
        mPoint = new Point(400, 400);
    }
    
    public List<String> getmImageList(){
        return mImageList;
    }
    
    public void addImages(List<String> imageList){
        // A null or empty argument changes nothing and sends no count or size update.
        if(imageList != null && imageList.size() > 0){
            mImageList.addAll(imageList);
            notifyDataSetChanged();
            
            float photoSize = 0.0f;
            for(int i=0; i< mImageList.size(); i++){
                File image = new File(mImageList.get(i));
                if(image.exists()){
                    // 1048576 is 1024 * 1024 bytes, so files of 1572864 and 524288 bytes sum to
                    // 2.0 and are shown as "2.0". Paths whose file is gone count as zero.
                    photoSize += image.length()/1048576f;
                }
            }

            mNewTopicView.updatePicNumberAndSize(mImageList.size()
                    , new DecimalFormat("0.0").format(photoSize));
        }
    }
    
    public void removeImage(int index){
        // The index must be a real image position; the "+" cell's position has no entry here.
        mImageList.remove(index);
        notifyDataSetChanged();
        
        float photoSize = 0.0f;
        for(int i=0; i< mImageList.size(); i++){
            File image = new File(mImageList.get(i));
            if(image.exists()){
                photoSize += image.length()/1048576f;
            }
        }
        
        mNewTopicView.updatePicNumberAndSize(mImageList.size()
                , new DecimalFormat("0.0").format(photoSize));
    }

    @Override
    public int getCount() {
        // The extra slot is the "+" cell at position mImageList.size(). That slot has no path, so
        // getItem only has an entry for positions below mImageList.size().
        return mImageList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return mImageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if(convertView == null){
            convertView =  mInflater.inflate(R.layout.new_topic_imagelist_item, null);
            viewHolder = new ViewHolder();
            viewHolder.item = (RelativeLayout) convertView.findViewById(R.id.topic_photo_item);
            // The layout's original clickable state is captured once, at inflation. A recycled row
            // can then be restored at the next bind after the "+" branch turned clicks off.
            viewHolder.itemClickable = viewHolder.item.isClickable();
            viewHolder.im = (ImageView) convertView.findViewById(R.id.topic_pub_image);
            viewHolder.delicon = (ImageView) convertView.findViewById(R.id.topic_pub_image_delete);
            viewHolder.bg = (ImageView) convertView.findViewById(R.id.topic_pub_image_bg);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // The bound position is read back in the load callback to detect a row that now shows
        // something else.
        viewHolder.im.setTag(position);
        // Visibility, clickability and enabled state are reset on every bind because the "+"
        // branch may have changed them on this recycled view.
        viewHolder.item.setVisibility(View.VISIBLE);
        viewHolder.item.setClickable(viewHolder.itemClickable);
        viewHolder.item.setEnabled(true);
        // The listener is replaced on each bind so that it removes the position this row currently
        // shows.
        viewHolder.delicon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                removeImage(position);
            }
        });
        
        // This position is the "+" cell rather than an image.
        if(position == mImageList.size()){
            viewHolder.im.setImageResource(R.drawable.preview_add_icon);
            if(viewHolder.delicon != null){
                viewHolder.delicon.setVisibility(View.GONE);
            }
            
            // With ten images the "+" cell is hidden and disabled, so the grid offers no way to
            // add more through it.
            if(position == 10){ //the last item of the imagelist(item 10) to make the "+" item invisible
                viewHolder.item.setVisibility(View.GONE);
                viewHolder.item.setClickable(false);
                viewHolder.item.setEnabled(false);
            }
            // The "+" cell at position 0 means the list is empty, so the host is told to hide its
            // photo area.
            if(position == 0) {
                mNewTopicView.hidePhotoView();
            }
        } else {
            viewHolder.delicon.setVisibility(View.VISIBLE);
            LocalBitmapLoader.instance().loadLocalImage(mImageList.get(position), mPoint, new LocalBitmapLoader.LocalImageLoaderCallback() {
                @Override
                public void onImageLoaded(Bitmap bitmap, String name) {
                    // The bitmap is applied only if the view is still tagged with this position
                    // and that position has not become the "+" cell after a removal.
                    if(viewHolder.im.getTag() instanceof Integer && 
                            (Integer)viewHolder.im.getTag() == position && position != mImageList.size())
                        viewHolder.im.setImageBitmap(bitmap);
                }
            });
        }
        return convertView;
    }
    
    public void showDeleteIcon(boolean show) {
        isShowCloseBtn = show;
        notifyDataSetChanged();
    }
}
