/*
 * Feeds a RecyclerView with replies: an optional header view at position 0, one row per MyReply,
 * and a footer row from the base adapter at the end. Every position calculation depends on whether
 * headerView is null, in getItemCount, getItem, getItemViewType and updateItem. Each reply row
 * draws its content segments through a SegmentLinearView using the shared BitmapManager, along
 * with the date, the thread subject and an optional quoted reply with clickable links.
 */
package com.meizu.flyme.flymebbs.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.bean.MyReply;
import com.meizu.flyme.flymebbs.utils.BitmapManager;
import com.meizu.flyme.flymebbs.utils.Constants;
import com.meizu.flyme.flymebbs.utils.UriUtil;
import com.meizu.flyme.flymebbs.utils.fresco.FrescoUtils;
import com.meizu.flyme.flymebbs.widget.EmojiconTextView;
import com.meizu.flyme.flymebbs.widget.SegmentLinearView;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MyReplyAdapter extends BaseRecyclerViewAdapter {
	private static final int MYREPLY_ITEM = 3;
	private List<MyReply> mReplyList = new ArrayList<MyReply>();
	private BitmapManager mBitmapManager;
	private LayoutInflater mInflater;
	private Context mContext;
	private View headerView;

	/**
	 * Fresco is checked here and again before each reply row is inflated.
	 */
	public MyReplyAdapter(Context context, BitmapManager bitmapManager) {
	    super(context);
	    FrescoUtils.checkFrescoInitialize();
		mContext = context;
		mBitmapManager = bitmapManager;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Passing a header view shifts every reply one position down.
	 */
	public MyReplyAdapter(Context context, BitmapManager bitmapManager,
			View headerView) {
		this(context, bitmapManager);
		this.headerView = headerView;
	}

	public MyReply getLastItem() {
		if (!mReplyList.isEmpty()) {
			return mReplyList.get(mReplyList.size() - 1);
		}
		return null;
	}

	public void addReplyList(List<MyReply> list) {
		if (list != null && list.size() > 0) {
			mReplyList.addAll(list);
			notifyDataSetChanged();
		}
	}

	public void clear() {
		mReplyList.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public int getItemCount() {
		// Adds one footer row, plus one header row when a header is present; 5 replies with a
		// header give 7 positions: header 0, replies 1 to 5, footer 6.
		return headerView == null ? mReplyList.size() + 1 : mReplyList.size() + 2;
	}

	public Object getItem(int position) {
		// The header offset is removed first, so position 1 maps to reply 0 when a header exists;
		// header and footer positions return null.
		int index = position - (headerView == null ? 0 : 1);
		if (index >= 0 && index < mReplyList.size()) {
			return mReplyList.get(index);
		}
		return null;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder vh = null;
		if (viewType == Constants.TYPE_FOOTER) {
			vh = super.onCreateViewHolder(parent, viewType); 
		} else if(viewType == 13){
			vh = new HeaderViewHolder(headerView);
		} else {
		    FrescoUtils.checkFrescoInitialize();
			View v = mInflater.inflate(
					R.layout.my_posts_listview_reply_item, parent, false);
			vh = new MyReplyViewHolder(v);
		}

		return vh;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof MyReplyViewHolder) {
			updateItem((MyReplyViewHolder) holder, position);
		}
	}

	protected void updateItem(MyReplyViewHolder holder, int position) {
		// The reply index is the position minus the header offset; onBindViewHolder passes only
		// reply holders here.
		int index = (headerView == null ? position : position - 1);
		MyReply replyData  = mReplyList.get(index);
		holder.dateView.setText(replyData.convert_time);
		// With 5 replies and a header, the count is 7, so position 5, the last reply, gets the
		// footer divider. The background is set on every bind because holders are recycled.
		if(position == getItemCount() - 2){// last reply gets the footer divider line
			holder.lineView.setBackgroundResource(R.drawable.my_reply_item_footer_divider_line);
		}else{
			holder.lineView.setBackgroundResource(R.drawable.my_reply_item_divider_line);
		}
		// The segment view settings are reapplied on every bind, before filling, so the segments
		// are laid out with these options.
		holder.segmentLinearView.setBitmapManager(mBitmapManager);
		holder.segmentLinearView.setLoadThumbImage(true);
		holder.segmentLinearView.setIsResetShowSize(true);
		holder.segmentLinearView.setTextSize(14);
		holder.segmentLinearView.setTextLinesSpacing(4f);
		if(replyData.contentSegments != null) {
			holder.segmentLinearView.fillSegment(replyData.contentSegments);
		}
		// The subject is wrapped in 《 》 brackets; an empty subject clears the text so a recycled
		// row does not keep the old one.
		if(!TextUtils.isEmpty(replyData.subject)){
			holder.subjectView.setText("《" + replyData.subject + "》");
		}else{
			holder.subjectView.setText("");
		}
		if(!TextUtils.isEmpty(replyData.quoteContent)){
			// The movement method makes the link spans in the quote respond to taps; the quote
			// reads as author, then " : ", then content.
			holder.quoteContentView.setVisibility(View.VISIBLE);
			holder.quoteContentView.setMovementMethod(EmojiconTextView.LocalLinkMovementMethod.getInstance());
			holder.quoteContentView.setText(UriUtil.getSpannableLinkString(replyData.quoteAuthor + " : " + replyData.quoteContent));
		}else{
			// Hidden when there is no quote content, even if an author is set.
			holder.quoteContentView.setVisibility(View.GONE);
		}
	}

	@Override
    public int getItemViewType(int position) {
        // The footer is tested first, so with no header and no replies position 0 is the footer;
        // otherwise position 0 is the header only when one was given.
        return position == getItemCount() - 1 ? 
               Constants.TYPE_FOOTER : position == 0 ? (headerView == null ? MYREPLY_ITEM : 13) : MYREPLY_ITEM;
    }
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
    class MyReplyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView dateView;
        TextView subjectView;
        TextView lineView;
        EmojiconTextView quoteContentView;
        SegmentLinearView segmentLinearView;

        public MyReplyViewHolder(View view) {
            super(view);
            dateView = (TextView) view.findViewById(R.id.my_reply_item_date);
            segmentLinearView = (SegmentLinearView) view.findViewById(R.id.my_reply_item_message);
            lineView = (TextView) view.findViewById(R.id.my_reply_item_line_view);
            subjectView = (TextView) view.findViewById(R.id.my_reply_item_subject);
            quoteContentView = (EmojiconTextView) view.findViewById(R.id.my_reply_item_quote_content);
        }
        
        @Override
        public void onClick(View v) {
            
        }
    }

    /**
     * Wraps the caller-supplied header view and does no binding of its own.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
    
    @Override
    public void releaseRes() {
        super.releaseRes();
        mContext = null;
        // Also drops all replies, so getItemCount falls back to the header and footer rows only.
        mReplyList.clear();
    }
    
}
