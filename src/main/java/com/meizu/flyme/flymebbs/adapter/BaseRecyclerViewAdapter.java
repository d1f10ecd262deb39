/*
 * Supplies a shared loading footer for RecyclerView adapters built on it, while binding and
 * counting stay empty here. The footer view is inflated once in the constructor, hidden and
 * wrapped in a FrameLayout. onCreateViewHolder hands that same frame to a FooterViewHolder for the
 * footer view type, and getFooterView lets callers show or hide the loading row.
 */
package com.meizu.flyme.flymebbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.meizu.common.widget.LoadingView;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.utils.Constants;

import flyme.support.v7.widget.RecyclerView;

public class BaseRecyclerViewAdapter extends RecyclerView.Adapter {

    RelativeLayout mFooterView = null;

    private FrameLayout mFrameLayout;
    private Context mContext;

    public BaseRecyclerViewAdapter(Context context) {
        mContext = context;
        // Inflated without a parent and kept for the adapter's life; it starts GONE, so the footer
        // row takes no height until a caller makes it visible.
        mFooterView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.listview_footer_loading_view, null);
        mFrameLayout = new FrameLayout(mContext);
        mFrameLayout.addView(mFooterView);
        LoadingView loadingView = (LoadingView) mFooterView.findViewById(R.id.topic_detail_loadingview);
        loadingView.setBarColor(mContext.getResources().getColor(R.color.current_maintext_color));
        mFooterView.setVisibility(View.GONE);
        mFooterView.setBackgroundColor(mContext.getResources().getColor(R.color.recommend_card_background));
        mFrameLayout.setBackgroundColor(mContext.getResources().getColor(R.color.recommend_card_background));
        mFrameLayout.setClickable(false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view type 8 is the loading footer
        if (viewType == Constants.TYPE_FOOTER) {
            // The same frame instance backs every footer holder created; any other view type gets
            // null from this base.
            return new FooterViewHolder(mFrameLayout);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Override in Children Classes
    }

    @Override
    public int getItemCount() {
        // Override in Children Classes
        return 0;
    }

    public View getFooterView() {
        return mFooterView;
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
            // Makes the footer frame span the full width, with its height following the content.
            itemView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            ));
        }
    }

    public void releaseRes() {
    }
}
