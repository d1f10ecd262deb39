/*
 * Adapts a list of category names to checkable rows for a list widget, with at most one row
 * checked. getView inflates a row only when no recycled view is given and caches its
 * CheckedTextView in a ViewHolder tag. showSelectedIcon records the chosen position and asks the
 * widget to redraw, so the check mark moves.
 */
package com.meizu.flyme.flymebbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.meizu.flyme.flymebbs.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryListAdapter extends BaseAdapter {

    private LayoutInflater mInflater; //类成员变量
    private List<String> mCategorylist = new ArrayList<>();
    private Context mContext;
    /**
     * -1 means no row is checked, since no position equals it.
     */
    private int mSelectedItem = -1;

    public CategoryListAdapter(Context context, List<String> list) {
        mContext = context;
        mCategorylist = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mCategorylist.size();
    }

    @Override
    public Object getItem(int position) {
        return mCategorylist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.new_topic_category_item, null);
            holder = new ViewHolder();
            holder.tv = (CheckedTextView) convertView.findViewById(R.id.category_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag(); // 获取这种viewrow的holder对象
        }

        // Both branches set the checked state because a recycled row may still be checked from
        // another position.
        if (mSelectedItem == position) {
            holder.tv.setChecked(true);
        } else {
            holder.tv.setChecked(false);
        }
        holder.tv.setText(mCategorylist.get(position));
        return convertView;
    }

    /**
     * Any value matching no position, including -1, clears every check mark.
     */
    public void showSelectedIcon(int selectedItem) {
        mSelectedItem = selectedItem;
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        private CheckedTextView tv;
    }
}
