/*
 * Fills a caller-supplied LinearLayout with one inflated TextView per search label and reports
 * taps back as the matching label object. setData rebuilds the row, and each label view routes its
 * click to this view's onClick, which hands the label to the registered OnLabelClickListener.
 */
package com.meizu.flyme.flymebbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.bean.SearchLabelInfo;
import com.meizu.flyme.flymebbs.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class HorizentalScrollTagView extends HorizontalScrollView implements View.OnClickListener {

    Context mContext;

    /**
     * A private copy of the last labels passed to setData, replaced on each non-null call.
     */
    List<SearchLabelInfo> data = new ArrayList<SearchLabelInfo>();

    HorizentalScrollTagView.OnLabelClickListener mOnLabelClickListener;

    public HorizentalScrollTagView(Context context) {
        super(context);
        mContext = context;
    }

    public HorizentalScrollTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public HorizentalScrollTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public void setOnLabelClickListener(HorizentalScrollTagView.OnLabelClickListener onLabelClickListener) {
        this.mOnLabelClickListener = onLabelClickListener;
    }

    /**
     * A null list leaves the row and data unchanged, and an empty list clears the row. Each call
     * removes all existing children before adding new ones.
     */
    public void setData(List<SearchLabelInfo> labels, ViewGroup parent) {
        if (labels != null) {
            data.clear();
            data.addAll(labels);
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            LinearLayout.LayoutParams layoutParams;
            TextView mTv;
            // The parent must be a LinearLayout or this cast throws; the label views are added to
            // it rather than to this scroll view.
            LinearLayout mContainerFl = (LinearLayout) parent;
            mContainerFl.removeAllViews();
            for (SearchLabelInfo item : data) {
                mTv = (TextView) mInflater.inflate(R.layout.horizental_scroll_tag_item, null);
                // The view is inflated with no root, so it only gets LinearLayout.LayoutParams
                // when added; the cast to LinearLayout.LayoutParams must therefore come after
                // addView.
                mContainerFl.addView(mTv);
                mTv.setText(item.getTag_name());
                layoutParams = (LinearLayout.LayoutParams) mTv.getLayoutParams();
                // An 8dp right margin separates neighboring labels.
                layoutParams.setMargins(0, 0,
                        DensityUtil.dip2px(getContext(), 8), 0);
                // The label object is stored as the view's tag so onClick can recover it without
                // an index lookup.
                mTv.setTag(item);
                mTv.setOnClickListener(this);
            }
        }
    }

    public interface OnLabelClickListener{
        public void onClickLabel(SearchLabelInfo labelInfo);
    }
    @Override
    public void onClick(View v) {
        // Taps are dropped when no listener is set.
        SearchLabelInfo labelInfo = (SearchLabelInfo) v.getTag();
        if(mOnLabelClickListener != null){
            mOnLabelClickListener.onClickLabel(labelInfo);
        }
    }
}
