/*
 * Shows the user's collected posts in a RecyclerView, followed by one footer row from
 * BaseRecyclerViewAdapter. Each row shows an avatar, author, subject, date and up to four
 * thumbnails. clear, addCollections and deleteCollections change the list and refresh it.
 * enableCheckBox switches a selection mode in which rows show a check box instead of the date and
 * drop the fourth thumbnail. Thumbnail sizes are computed once per holder from the screen or
 * split-mode width, which requires the context to be an Activity.
 */
package com.meizu.flyme.flymebbs.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.meizu.common.widget.AnimCheckBox;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.bean.Collection;
import com.meizu.flyme.flymebbs.utils.BitmapManager;
import com.meizu.flyme.flymebbs.utils.Constants;
import com.meizu.flyme.flymebbs.utils.DensityUtil;
import com.meizu.flyme.flymebbs.utils.TimeUtil;
import com.meizu.flyme.flymebbs.utils.UIController;
import com.meizu.flyme.flymebbs.utils.ViewUtils;
import com.meizu.flyme.flymebbs.utils.fresco.FrescoUtils;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionsAdapter extends BaseRecyclerViewAdapter {

	private List<Collection> mTopicList = new ArrayList<Collection>();
	private final int TYPE_NORMAL_ITEM = 1;

	private boolean isCheckBoxMode = false;
	private Context mContext;

	public MyCollectionsAdapter(Context context) {
		super(context);
		mContext = context;
		FrescoUtils.checkFrescoInitialize();
	}


	public MyCollectionsAdapter(Context context,BitmapManager bitmapManager,RecyclerView.LayoutManager layoutManager){
		super(context);
		mContext = context;
	}

	public void clear() {
		mTopicList.clear();
		notifyDataSetChanged();
	}

	public void addCollections(List<Collection> topics) {
		if (topics != null && topics.size() > 0) {
			mTopicList.addAll(topics);
			notifyDataSetChanged();
		}
	}

	public void deleteCollections(List<Collection> topics) {
		if (topics != null && topics.size() > 0) {
			// Each element equal to one in topics is removed, as decided by the Collection bean's
			// equals.
			mTopicList.removeAll(topics);
			notifyDataSetChanged();
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
		RecyclerView.ViewHolder holder = null;
		if (viewType == Constants.TYPE_FOOTER) {
			holder = super.onCreateViewHolder(parent, viewType);
		} else {
			View v = View.inflate(parent.getContext(), R.layout.my_colloctions_recycle_list_item, null);
			final CollectionViewHolder item = new CollectionViewHolder(v);
			item.userimageView = (SimpleDraweeView) v.findViewById(R.id.circle_image);
			item.usernameView = (TextView) v.findViewById(R.id.user_name_recycle);
			item.subjectView = (TextView) v.findViewById(R.id.topic_title_recycle);
			item.dateView = (TextView) v.findViewById(R.id.topic_date_recycle);
			// The check box uses the framework's android.R.id.checkbox id, not an app id.
			item.animCheckBox = (AnimCheckBox) v.findViewById(android.R.id.checkbox);
			item.postListPhotoLayout = (LinearLayout) v.findViewById(R.id.post_list_photo_ll);
			item.postListItemPhotoViews[0] = (SimpleDraweeView) v.findViewById(R.id.post_list_item_photo1);
			item.postListItemPhotoViews[1] = (SimpleDraweeView) v.findViewById(R.id.post_list_item_photo2);
			item.postListItemPhotoViews[2] = (SimpleDraweeView) v.findViewById(R.id.post_list_item_photo3);
			item.postListItemPhotoViews[3] = (SimpleDraweeView) v.findViewById(R.id.post_list_item_photo4);

			//设置图片宽度高度
			SetWidthAndHeight(item.postListItemPhotoViews[0]);
			SetWidthAndHeight(item.postListItemPhotoViews[1]);
			SetWidthAndHeight(item.postListItemPhotoViews[2]);
			SetWidthAndHeight(item.postListItemPhotoViews[3]);

			item.userimageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is looked up at click time because the holder is rebound to
					// other items. getItem returns null for the footer or a stale position, and
					// that skips the click.
					int position = item.getPosition();
					if (getItem(position) != null && getItem(position).author_id != null) {
							UIController.viewFriendInformation(mContext,getItem(position).author_id);
						}
				}
			});
			holder = item;
		}

		return holder;
	}

	//图片的大小属性
	public void SetWidthAndHeight(SimpleDraweeView mImageView) {
		ViewGroup.LayoutParams imageParams = mImageView.getLayoutParams();
		// The context is cast to Activity here, so this adapter needs an Activity context.
		if (ViewUtils.isSplitMode((Activity) mContext)) {
			int screenWidth = ViewUtils.getSplitModelWidth((Activity) mContext);
			// Worked example: 1080 px at density 3 is 360 dp; (360 - 32 - 4) / 4 - 3 gives 78 dp,
			// about 234 px per side.
			screenWidth = (DensityUtil.px2dip(mContext, screenWidth) - 16 * 2 - 4) / 4 - 3;//dp
			imageParams.height = imageParams.width = DensityUtil.dip2px(mContext, screenWidth);

		} else {
			int screenWidth = ViewUtils.getScreenWidth((Activity) mContext);
			screenWidth = (DensityUtil.px2dip(mContext, screenWidth) - 16 * 2 - 4) / 4 - 3;//dp
			imageParams.height = imageParams.width = DensityUtil.dip2px(mContext, screenWidth);
		}
		mImageView.setLayoutParams(imageParams);
	}


	@Override
	public int getItemCount(){
		// The extra slot is the footer at the last position.
		return mTopicList.size() + 1;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,int position){
		// The base onBindViewHolder isn't called, so footer holders receive no binding from this
		// method.
		if (!(holder instanceof FooterViewHolder)) {
			Collection collection = getItem(position);
			if (collection != null){
				updateCollections((CollectionViewHolder)holder,collection);
			}
		}
	}

	private void updateCollections(CollectionViewHolder holder,Collection collection){
		// All four thumbnails are hidden first because a recycled holder may still show images
		// from a previous row.
		for (SimpleDraweeView view : holder.postListItemPhotoViews) {
			view.setVisibility(View.GONE);
		}
		holder.usernameView.setText(collection.getAuthor());
		holder.subjectView.setText(collection.getSubject());
		// A non-blank convert_time text is shown as is; otherwise the date is built from
		// created_on.
		if (collection.convert_time != null && !collection.convert_time.trim().isEmpty())
			holder.dateView.setText(collection.convert_time);
		else
			holder.dateView.setText(TimeUtil.getFriendTime(collection.getCreated_on(),mContext));
		List<String> list = collection.getThumbnaillList();
		if (list.isEmpty()) {
			holder.postListPhotoLayout.setVisibility(View.GONE);
		} else {
			holder.postListPhotoLayout.setVisibility(View.VISIBLE);
		}
		// For example, six thumbnail URLs show indexes 0 to 3 in normal mode but only 0 to 2 in
		// check box mode.
		for (int i = 0; i < 4 && i < list.size(); ++i) {
			// the last thumbnail is left out while the check box is shown
			if (i == 3 && isCheckBoxMode) {
				continue;
			}
			holder.postListItemPhotoViews[i].setVisibility(View.VISIBLE);
			holder.postListItemPhotoViews[i].setImageURI(Uri.parse(list.get(i)));
		}
		// The date and the check box share the row, so exactly one of them is visible.
		if(isCheckBoxMode) {
			holder.animCheckBox.setVisibility(View.VISIBLE);
			holder.dateView.setVisibility(View.GONE);
		} else {
			holder.animCheckBox.setVisibility(View.GONE);
			holder.dateView.setVisibility(View.VISIBLE);
		}
		holder.userimageView.setImageURI(Uri.parse(collection.author_avatar));
	}

	public static class CollectionViewHolder extends RecyclerView.ViewHolder {
		public SimpleDraweeView userimageView;
		public TextView usernameView;
		public TextView subjectView;
		public TextView dateView;
		public AnimCheckBox animCheckBox;
		LinearLayout postListPhotoLayout;
		SimpleDraweeView[] postListItemPhotoViews = new SimpleDraweeView[4];

		public CollectionViewHolder(View v) {
			super(v);
		}
	}

	@Override
	public int getItemViewType(int position) {
		return position == getItemCount()-1?Constants.TYPE_FOOTER:TYPE_NORMAL_ITEM;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	public Collection getItem(int position) {
		// The footer position and anything beyond the list return null; with 3 items, position 3
		// gives null.
		if(mTopicList.size() == 0 || position < 0 || position >= getItemCount()-1) {
			return null;
		}
		return mTopicList.get(position);

	}

	public void enableCheckBox(boolean enable) {
		isCheckBoxMode = enable;
		// An empty list needs no refresh, since no row shows a check box.
		if (mTopicList.size()>0) {
			notifyDataSetChanged();
		}
	}
}
