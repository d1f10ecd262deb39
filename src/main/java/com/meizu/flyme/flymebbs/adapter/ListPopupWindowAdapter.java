/*
 * Supplies the two fixed rows of a sort-order popup: "by post" at position 0 and "by reply" at
 * position 1. The row matching the "order" value in the default SharedPreferences is highlighted,
 * and when nothing is stored that value is "reply". Rows are recycled through a ViewHolder that
 * caches the text view.
 */
package com.meizu.flyme.flymebbs.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meizu.flyme.flymebbs.R;

import java.util.ArrayList;

public class ListPopupWindowAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> mArrayList = new ArrayList<String>();

	public ListPopupWindowAdapter(Context context){
		mContext = context;
		// The order of these two adds fixes the positions that the highlight check in getView
		// relies on.
		mArrayList.add(mContext.getResources().getString(R.string.filter_by_post));
		mArrayList.add(mContext.getResources().getString(R.string.filter_by_reply));
	}

	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.pop_listview_item, null, false);
			holder.itemTextView = (TextView) convertView.findViewById(R.id.itemTextView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String itemTextString = mArrayList.get(position);
		holder.itemTextView.setText(itemTextString);
		// The preference is read on every bind, so a redrawn popup reflects the current choice.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		String order = preferences.getString("order", "reply");
		// For example, a stored "post" colours row 0 and leaves row 1 black. Any value other than
		// "post" or "reply" leaves both rows black.
		if((order.equals("post") && position == 0)
				|| (order.equals("reply") && position == 1)) {
			holder.itemTextView.setTextColor(mContext.getResources().getColor(R.color.current_maintext_color));
		} else {
			holder.itemTextView.setTextColor(mContext.getResources().getColor(R.color.black));
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView itemTextView;
	}

}
