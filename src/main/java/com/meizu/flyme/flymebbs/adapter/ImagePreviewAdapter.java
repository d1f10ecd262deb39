/*
 * Holds at most one image path for a small preview list; addImages replaces whatever is shown with
 * the first path it receives. Every change to the list, whether an add, a remove or a clear, sends
 * message 291 to the Handler supplied by the owner. The owner can then react to the new contents.
 * releaseRes sets the list to null, so it must be the last call made on the adapter.
 */
package com.meizu.flyme.flymebbs.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.utils.LocalBitmapLoader;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewAdapter extends ListViewBaseAdapter{

    private List<String> mImageList = new ArrayList<String>();
    private Point mPoint;
    private Handler mHandler;

    public class ViewHolder {
        public ImageView deleteView;
        public ImageView imageView;
    }

    public ImagePreviewAdapter(Context context, Handler handler) {
        super(context);
		mHandler = handler;
        // Target size handed to LocalBitmapLoader when decoding the preview.
        mPoint = new Point(250, 250);
    }

    public List<String> getImages(){
        return mImageList;
    }

    public void addImages(List<String> imageList){
        if(imageList != null && imageList.size() > 0){
			//当发帖多图的时，显示一张图
			mImageList.clear();
            // For example, given [a, b, c] the list becomes [a], whatever it held before.
            mImageList.add(imageList.get(0));
            notifyDataSetChanged();
			// The same message code is sent by removeImage and clear, so the handler sees every
			// change to the list.
			mHandler.sendEmptyMessage(291);
        }
    }

    public void removeImage(int index){
        mImageList.remove(index);
		mHandler.sendEmptyMessage(291);
        notifyDataSetChanged();
    }

	@Override
	public void clear(){
		mImageList.clear();
		mHandler.sendEmptyMessage(291);
		notifyDataSetChanged();
	}

    @Override
    public int getCount() {
        return mImageList.size();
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
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final ImageView image;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = getInflater().inflate(R.layout.image_preview_item, null);
            viewHolder.deleteView = (ImageView) view.findViewById(R.id.commit_picture_delete);
            viewHolder.imageView = (ImageView) view.findViewById(R.id.commit_picture_preview);
            image = viewHolder.imageView;
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            image = viewHolder.imageView;
        }
        // The listener is reattached on each bind so that the delete icon removes the position
        // this row now shows.
        viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeImage(position);
			}
		});

        LocalBitmapLoader.instance().loadLocalImage(mImageList.get(position), mPoint, new LocalBitmapLoader.LocalImageLoaderCallback() {
			@Override
			public void onImageLoaded(Bitmap bitmap, String name) {
				image.setImageBitmap(bitmap);
			}
		});
        return view;
    }

	@Override
	public void releaseRes(){
		super.releaseRes();
		mImageList.clear();
		// Once the list is null, getCount and the other list calls throw, so nothing may use the
		// adapter afterwards.
		mImageList = null;
		mPoint = null;
	}

}
