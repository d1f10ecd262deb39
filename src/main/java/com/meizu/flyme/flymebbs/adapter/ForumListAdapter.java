/*
 * Renders a list of forum sections, each a title over a three-column GridLayout of clickable
 * sub-forum cells, and lets long sections collapse behind a "more" cell. addAll swaps in the data;
 * getView then reuses or rebuilds each row's grid cells, labels them, and wires each cell's click
 * either to expand the section or to open the sub-forum and log a statistics event. The collapsed
 * or expanded state lives on each Forum as isShowMore, so it survives row recycling, and every
 * toggle calls notifyDataSetChanged to redraw. releaseRes must come last, since it drops the
 * context that getView needs.
 */
package com.meizu.flyme.flymebbs.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.activity.PhotographActivity;
import com.meizu.flyme.flymebbs.bean.Forum.Forum;
import com.meizu.flyme.flymebbs.bean.Forum.SubForum;
import com.meizu.flyme.flymebbs.utils.BitmapManager;
import com.meizu.flyme.flymebbs.utils.BitmapUtil;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.utils.UIController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForumListAdapter extends ListViewBaseAdapter<Forum> {

    private Context mContext;

    private List<Forum> mForumList;
    private BitmapManager mBitmapManager;
    private Bitmap mDefaultFaceBitmap;
    private int mSubViewWidth;
    private LinearLayout.LayoutParams subViewParams;
    /**
     * Sections with more than this many sub-forums start collapsed. For example, with 150
     * sub-forums, cells 0–98 show names, cell 99 becomes the "more" cell and cells 100–149 are
     * GONE until expanded.
     */
    private static final int SHOW_ITEM_MAX_COUNT = 100;
    /**
     * Index of the cell that turns into the "more" cell, the last visible cell of a collapsed
     * section.
     */
    private static final int SHOW_MORE_INDEX = SHOW_ITEM_MAX_COUNT - 1;

    public ForumListAdapter(Context c, BitmapManager bitmapManager,
                            int subViewWidth) {
        super(c);
        mContext = c;
        mBitmapManager = bitmapManager;
        mForumList = new ArrayList<Forum>();
        // Integer division drops the remainder, e.g. 1080 gives 360 px cells and 1000 gives 333.
        mSubViewWidth = subViewWidth / 3;// 3列
        mDefaultFaceBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.forum_default_icon);
        subViewParams = new LinearLayout.LayoutParams(mSubViewWidth, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Keeps the given list itself rather than a copy, so releaseRes clearing it also empties the
     * caller's list.
     */
    public void addAll(List<Forum> forumList) {
        mForumList = forumList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mForumList.size();
    }

    @Override
    public Object getItem(int position) {
        return mForumList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // Holder pattern: a fresh row caches its title and grid in the tag, and a recycled row
        // reads them back. A recycled grid may still hold cells built for another forum.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.forum_item, null);
            viewHolder = new ViewHolder();

            viewHolder.titleView = (TextView) convertView.findViewById(R.id.forum_item_title);
            viewHolder.subGridLayout = (GridLayout) convertView.findViewById(R.id.forum_item_gridlayout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Forum forum = mForumList.get(position);

        // 设置分区标题
        if (!TextUtils.isEmpty(forum.forumName)) {
            viewHolder.titleView.setText(forum.forumName);
        } else {
            viewHolder.titleView.setText("");
        }

        // 分类view处理
        boolean needReInitSubView;
        // Decides whether existing cells can be reused. An empty grid must be filled, and a grid
        // whose cell count equals this forum's sub-forum count is reused in place. Any other count
        // is cleared and rebuilt, including a leftover "hide" cell or a null or empty list.
        if (viewHolder.subGridLayout.getChildCount() == 0) {
            needReInitSubView = true;
        } else if (forum.subForumList != null && viewHolder.subGridLayout.getChildCount() == forum.subForumList.size()) {
            needReInitSubView = false;
        } else {
            viewHolder.subGridLayout.removeAllViews();
            needReInitSubView = true;
        }

        if (forum.subForumList != null && !forum.subForumList.isEmpty()) {
            // Runs one step past the last sub-forum so that index size can append the "hide" cell
            // when an expanded section is over the limit.
            for (int x = 0, len = forum.subForumList.size() + 1; x < len; x++) {
                if (x < forum.subForumList.size()) {
                    final SubForum subForum = forum.subForumList.get(x);
                    View subItemView = null;
                    if (needReInitSubView) {
                        subItemView = getInflater().inflate(R.layout.forum_sub_item, null);
                        subItemView.setLayoutParams(subViewParams);
                        viewHolder.subGridLayout.addView(subItemView);
                    } else {
                        viewHolder.subGridLayout.setTag(forum.forumId);
                        subItemView = viewHolder.subGridLayout.getChildAt(x);
                    }

                    if (subItemView != null) {
                        // The click handler reads this index tag to recognise the "more" cell.
                        subItemView.setTag(x);
                        subItemView.setVisibility(View.VISIBLE);
                        final TextView titleView = (TextView) subItemView.findViewById(R.id.forum_product_name);
                        // Only cell 99 of a collapsed section with over 100 sub-forums shows the
                        // "more" label. With exactly 100, size > 100 fails and all 100 names
                        // appear.
                        if (x == SHOW_MORE_INDEX && forum.subForumList.size() > SHOW_ITEM_MAX_COUNT && !forum.isShowMore) {
                            titleView.setText(mContext.getResources().getString(R.string.forum_more));
                            titleView.setTextColor(mContext.getResources().getColor(R.color.current_maintext_color));
                        } else {
                            titleView.setText(subForum.subForumName);

                            // Cells after the "more" cell stay hidden while collapsed; the VISIBLE
                            // set above shows them again once expanded.
                            if (x > SHOW_MORE_INDEX && !forum.isShowMore) {
                                subItemView.setVisibility(View.GONE);
                            }
                        }

                        final View subItemView2 = subItemView;
                        subItemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Expands only from the "more" cell of a collapsed, over-limit
                                // section. Flipping isShowMore and notifying makes the next
                                // getView show every name and append the "hide" cell.
                                if (subItemView2.getTag() instanceof Integer && (Integer) subItemView2.getTag() == SHOW_MORE_INDEX && !forum.isShowMore && forum.subForumList.size() > SHOW_ITEM_MAX_COUNT) {
                                    titleView.setText(subForum.subForumName);
                                    titleView.setTextColor(Color.BLACK);
                                    forum.isShowMore = !forum.isShowMore;
                                    notifyDataSetChanged();
                                } else {
                                    String subForumId = String.valueOf(subForum.subForumId);
                                    String subForumName = subForum.subForumName;
                                    // A sub-forum with id -2 and exactly this name opens
                                    // PhotographActivity instead of the usual forum screen.
                                    if (subForumId.equals("-2") && subForumName.equals("\u9b45\u62cd")) {//魅拍
                                        Intent intent = new Intent(mContext, PhotographActivity.class);
                                        mContext.startActivity(intent);
                                    } else {
                                        UIController.viewForum(mContext, subForumId, subForumName);
                                    }
                                    // Every navigation click is logged with the sub-forum id and
                                    // name, whichever branch ran.
                                    Map<String, String> data = new HashMap<String, String>();
                                    data.put("click_id", subForumId);
                                    data.put("click_name", subForumName);
                                    Statistics.getInstance().onEvent("action_click_forumfragment_item", "ForumFragment", data);
                                }
                            }
                        });
                    }
                } else if (x == forum.subForumList.size() && forum.subForumList.size() > SHOW_ITEM_MAX_COUNT && forum.isShowMore) {
                    // Appends the "hide" cell, making the grid one cell longer than the sub-forum
                    // list, so the next bind clears and rebuilds the grid.
                    final View subItemView = getInflater().inflate(R.layout.forum_sub_item, null);
                    subItemView.setLayoutParams(subViewParams);
                    viewHolder.subGridLayout.addView(subItemView);
                    if (subItemView != null) {
                        subItemView.setVisibility(View.VISIBLE);
                        final TextView titleView = (TextView) subItemView.findViewById(R.id.forum_product_name);
                        titleView.setText(mContext.getResources().getString(R.string.forum_hide));
                        titleView.setTextColor(mContext.getResources().getColor(R.color.blue));
                        subItemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Collapsing only flips the flag back. The redraw then drops the
                                // extra cell and hides the cells past index 99 again.
                                forum.isShowMore = !forum.isShowMore;
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        }

        return convertView;
    }

    @Override
    public void releaseRes() {
        super.releaseRes();
        mForumList.clear();
        BitmapUtil.recycleBitmap(mDefaultFaceBitmap);
        mBitmapManager = null;
        mContext = null;
    }

    class ViewHolder {
        TextView titleView;
        GridLayout subGridLayout;
    }
}
