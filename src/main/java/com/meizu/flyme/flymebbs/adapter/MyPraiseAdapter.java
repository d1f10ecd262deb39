/*
 * Feeds a RecyclerView with a list of praises: one row per MyPraise, followed by a single footer
 * row supplied by the base adapter. Pages of data are appended through addMyPraiseList, which
 * rebinds the whole list, and clear empties it. Each row shows the user, a relative time, a
 * description chosen by praise type, and up to four square photo thumbnails sized from the screen
 * width or the split-window width. Taps go through the view holder to a friend profile or to the
 * post or album detail, using the shared context.
 */
package com.meizu.flyme.flymebbs.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.bean.MyPraise;
import com.meizu.flyme.flymebbs.utils.Constants;
import com.meizu.flyme.flymebbs.utils.DensityUtil;
import com.meizu.flyme.flymebbs.utils.TimeUtil;
import com.meizu.flyme.flymebbs.utils.UIController;
import com.meizu.flyme.flymebbs.utils.ViewUtils;
import com.meizu.flyme.flymebbs.utils.fresco.FrescoUtils;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MyPraiseAdapter extends BaseRecyclerViewAdapter {
	private static final int MYPRAISE_ITEM = 1;
	/**
	 * Backing data; positions 0 to size-1 map straight to it, and the footer sits at position
	 * size.
	 */
	private List<MyPraise> mMyPraiseList = new ArrayList<MyPraise>();
	private LayoutInflater mInflater;
    Context mContext;
    
	public MyPraiseAdapter(Context context) {
		super(context);
        this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
	}

	/**
	 * Returns null when nothing has been loaded yet, otherwise the most recently appended praise.
	 */
	public MyPraise getLastItem() {
		if (!mMyPraiseList.isEmpty()) {
			return mMyPraiseList.get(mMyPraiseList.size() - 1);
		}
		return null;
	}

	/**
	 * Null or empty pages are ignored without a refresh; otherwise items are appended at the end
	 * and every row is rebound.
	 */
	public void addMyPraiseList(List<MyPraise> list) {
		if (list != null && list.size() > 0) {
			mMyPraiseList.addAll(list);
			notifyDataSetChanged();
		}
	}

	public void clear() {
		mMyPraiseList.clear();
		notifyDataSetChanged();
	}

	public boolean isDataEmpty() {
		return mMyPraiseList == null || mMyPraiseList.isEmpty() ? true : false;
	}

	/**
	 * With 5 praises this returns 6, and getItemViewType marks position 5 as the footer; with none
	 * loaded only the footer is shown.
	 */
	@Override
	public int getItemCount() {
		// one extra slot for the footer item
		return mMyPraiseList.size() + 1;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder vh = null;
        if (viewType == Constants.TYPE_FOOTER) {        
            vh = super.onCreateViewHolder(parent, viewType);
        } else {
            // Fresco is checked for initialization before inflating a row that contains drawee
            // views.
            FrescoUtils.checkFrescoInitialize();
            View v = mInflater.inflate(R.layout.my_praise_listview_item, parent, false);
            vh = new MyPraiseViewHolder(v);
        }
	    
	    return vh;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof MyPraiseViewHolder) {
			updateItem((MyPraiseViewHolder) holder, position);
		}
	}

	/**
	 * Out-of-range positions, such as the footer position, leave the holder untouched.
	 */
	protected void updateItem(MyPraiseViewHolder holder, int position) {
		if (position >= 0 && position < mMyPraiseList.size()) {
		    // Recycled holders may still show thumbnails from an earlier row, so all four are
		    // hidden before the current photos are shown again.
		    for (SimpleDraweeView photo : holder.myPraiseItemPhotoViews) {
                photo.setVisibility(View.GONE);
            }
            
			MyPraise myPraise = mMyPraiseList.get(position);
			holder.myPraiseItemUsername.setText(myPraise.getUsername());
			holder.myPraiseItemDate.setText(TimeUtil.getWhisperTime(
					myPraise.getCreated_on(), mContext));

			holder.mAvatar.setImageURI(Uri.parse(myPraise.getAvatar()));
			 			
			List<String> photoList = myPraise.getPhotos();
			// The photo strip is hidden when the photo list is null or empty.
			holder.myPraisePhotosLl.setVisibility(photoList == null || photoList.isEmpty() ? View.GONE : View.VISIBLE);

			// type 1 is a post, type 2 is an album
			String praiseAlbum = "";
			// Any type other than 1 or 2 leaves the description empty.
			if (myPraise.getType() == 1) { 
				praiseAlbum = String.format(mContext.getResources().getString(R.string.my_praise_post_description), myPraise.getSubject());
			}else if (myPraise.getType() == 2) {
				praiseAlbum = mContext.getResources().getString(R.string.my_praise_album_description);
			}
			holder.myPraiseItemDescription.setText(praiseAlbum);
			if (photoList != null) {
			    // At most four photos are shown, however long the list is; with 6 photos, indexes
			    // 0 to 3 become visible and the rest are not shown. The suffix is appended to each
			    // photo URL before loading.
			    for (int index = 0; (index < 4 && index < photoList.size()); index ++) {
			        holder.myPraiseItemPhotoViews[index].setVisibility(View.VISIBLE);
		            holder.myPraiseItemPhotoViews[index].setImageURI(Uri.parse(photoList.get(index) + "!w300h300_max"));		        
			    }
			}
		}
 	}

	@Override
    public int getItemViewType(int position) {
        // The last position is always the footer and is checked before any data lookup, so an
        // empty list still yields one footer row.
        return position == getItemCount() - 1 ? 
               Constants.TYPE_FOOTER : MYPRAISE_ITEM;
    }
	 
	@Override
	public long getItemId(int position) {
		// Ids follow position, so a row's id changes if rows are inserted before it.
		return position;
	}

	/**
	 * Bounds-checked lookup; returns null for the footer position and for RecyclerView's
	 * no-position value of -1.
	 */
	public MyPraise getItem(int position) {
		if (position >= 0 && position < mMyPraiseList.size()) {
			return mMyPraiseList.get(position);
		}
		return null;
	}
	
    /**
     * Holds the row's views and handles taps on the whole row and on the user header, avatar and
     * username.
     */
    class MyPraiseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView myPraiseItemUsername;
        TextView myPraiseItemDate;
        SimpleDraweeView mAvatar;
        LinearLayout myPraisePhotosLl;
        RelativeLayout myPraiseUserHeader;
        TextView myPraiseItemDescription;
        SimpleDraweeView[] myPraiseItemPhotoViews = new SimpleDraweeView[4];
    
        public MyPraiseViewHolder(View view) {
            super(view);
            mAvatar = (SimpleDraweeView) view.findViewById(R.id.circle_image);
            myPraiseItemUsername = (TextView) view.findViewById(R.id.my_praise_item_username);           
            myPraiseItemDate = (TextView) view.findViewById(R.id.my_praise_item_date);
            myPraiseItemDescription = (TextView) view.findViewById(R.id.my_praise_item_description);
            myPraisePhotosLl = (LinearLayout) view.findViewById(R.id.my_praise_ll);
            myPraiseUserHeader = (RelativeLayout) view.findViewById(R.id.my_praise_user_header);
            myPraiseItemPhotoViews[0] = (SimpleDraweeView) view.findViewById(R.id.my_praise_item_photo1);
            myPraiseItemPhotoViews[1] = (SimpleDraweeView) view.findViewById(R.id.my_praise_item_photo2);
            myPraiseItemPhotoViews[2] = (SimpleDraweeView) view.findViewById(R.id.my_praise_item_photo3);
            myPraiseItemPhotoViews[3] = (SimpleDraweeView) view.findViewById(R.id.my_praise_item_photo4);
            
            // The row and the three user views share this listener; onClick tells them apart by
            // view id.
            view.setOnClickListener(this);
            myPraiseUserHeader.setOnClickListener(this);
            myPraiseItemUsername.setOnClickListener(this);
            mAvatar.setOnClickListener(this);
            
            SetWidthAndHeight(myPraiseItemPhotoViews[0]);
            SetWidthAndHeight(myPraiseItemPhotoViews[1]);
            SetWidthAndHeight(myPraiseItemPhotoViews[2]);
            SetWidthAndHeight(myPraiseItemPhotoViews[3]);
        }

        @Override
        public void onClick(View v) {
            // Returns early when the holder has no data position, such as the footer or a row that
            // is being removed.
            if (getItem(getAdapterPosition()) == null) {
                return;
            }
            if ((v.getId() == R.id.my_praise_user_header) || (v.getId() == R.id.circle_image) || (v.getId() == R.id.my_praise_item_username)) {
                int position = getAdapterPosition();
                UIController.viewFriendInformation(mContext, (getItem(position).getAuthorid() + ""));
            }else {                
                // Any other view, in practice the row itself, opens the target by type: 1 opens a
                // post, 2 opens a photograph detail, and other types do nothing.
                int position = getAdapterPosition();
                MyPraise myPraise = getItem(position);
                switch (myPraise.getType()) {
				case 1:
					UIController.showPostDetail(mContext, (myPraise.getTarget_id() + ""));
					break;
				case 2:
					UIController.viewPhotographDetail(mContext, (myPraise.getTarget_id() + ""));
					break;
				}
            }          
        }
        
        /**
         * Sets width and height to the same side so the thumbnails are square; mContext must be an
         * Activity or the casts throw. For example, at 360dp wide, (360 - 36) / 4 - 3 = 78dp per
         * side; integer division drops fractions, so 411dp gives 375 / 4 = 93, then 90dp.
         */
        public void SetWidthAndHeight(SimpleDraweeView view){
            ViewGroup.LayoutParams params = view.getLayoutParams();
             
            // square thumbnails: four per row after 36dp of paddings, 3dp margin each
            if (ViewUtils.isSplitMode((Activity) mContext)) {
                // In split mode the window width replaces the full screen width, so the thumbnails
                // shrink with the window.
                final int splitScreenWidth = ViewUtils.getSplitModelWidth((Activity) mContext);
                final int widthDp = DensityUtil.px2dip(mContext, splitScreenWidth);
                int sideDp = (widthDp - 36) / 4 - 3;
                params.height = params.width = DensityUtil.dip2px(mContext, sideDp);
            }else {
                final int screenWidth = ViewUtils.getScreenWidth((Activity) mContext);
                final int widthDp = DensityUtil.px2dip(mContext, screenWidth);
                int sideDp = (widthDp - 36) / 4 - 3;
                params.height = params.width = DensityUtil.dip2px(mContext, sideDp);
            }
           
            view.setLayoutParams(params);
        }
    }
    
    @Override
    public void releaseRes() {
        super.releaseRes();
        // Clears the context reference after the base class releases its resources; binding,
        // sizing and click handling all read mContext.
        mContext = null;
    }

}
