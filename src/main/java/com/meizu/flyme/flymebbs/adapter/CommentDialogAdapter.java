/*
 * Feeds a list of strings to a list widget as plain text rows, reusing a recycled row when one is
 * given and inflating a new one otherwise.
 */
package com.meizu.flyme.flymebbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meizu.flyme.flymebbs.R;

import java.util.ArrayList;
import java.util.List;

public class CommentDialogAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<String> mCategorylist = new ArrayList<>();

    public CommentDialogAdapter(Context context, List<String> list) {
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
        // The position doubles as the id, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.comment_dialog_item, null);
        }
        // The row layout's root is itself a TextView, so the view is cast directly and its text
        // replaced for this position.
        TextView tv = (TextView) convertView;
        tv.setText(mCategorylist.get(position));
        return convertView;
    }

}
