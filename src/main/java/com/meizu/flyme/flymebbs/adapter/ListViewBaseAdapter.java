package com.meizu.flyme.flymebbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the ListView/GridView adapters: keeps the context, an inflater and an item list that
 * subclasses may use or replace with their own.
 */
public abstract class ListViewBaseAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mDataList = new ArrayList<T>();
    private LayoutInflater mInflater;

    public ListViewBaseAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void clear() {
        mDataList.clear();
        notifyDataSetChanged();
    }

    /** Frees what the adapter holds; the base drops its items without calling an overridden clear(). */
    public void releaseRes() {
        mDataList.clear();
    }
}
