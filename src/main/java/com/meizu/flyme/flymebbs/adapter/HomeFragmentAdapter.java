/*
 * Turns a list of HomeInfo entries into rows of a home-feed RecyclerView and adds one extra row
 * after the data, which the base adapter builds as a footer. Each entry's itemType picks a view
 * holder and layout in onCreateViewHolder. onBindViewHolder then dispatches by holder class to an
 * update method, which fills the views from the entry's recommend, hot, bannerList or subForumList
 * data. Entries are appended with addHomeInfoList and dropped with clear or releaseRes. Each
 * banner holder stores its BannersView in the shared mBannersView field, so the host's lifecycle
 * and fade calls at the bottom reach the banner that was created most recently.
 */
package com.meizu.flyme.flymebbs.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.activity.PhotographActivity;
import com.meizu.flyme.flymebbs.bean.BannerRecommend;
import com.meizu.flyme.flymebbs.bean.Forum.RecommendForum;
import com.meizu.flyme.flymebbs.bean.HomeInfo;
import com.meizu.flyme.flymebbs.bean.Hot;
import com.meizu.flyme.flymebbs.bean.Recommend;
import com.meizu.flyme.flymebbs.utils.Constants;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.utils.TimeUtil;
import com.meizu.flyme.flymebbs.utils.UIController;
import com.meizu.flyme.flymebbs.utils.UriUtil;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.utils.ViewUtils;
import com.meizu.flyme.flymebbs.utils.fresco.FrescoUtils;
import com.meizu.flyme.flymebbs.widget.BannersView;
import com.meizu.flyme.flymebbs.widget.RecommendForumItem;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds on BaseRecyclerViewAdapter, which creates and binds the footer row and provides the
 * releaseRes and isEnabled behaviour that this class extends.
 */
public class HomeFragmentAdapter extends BaseRecyclerViewAdapter {
    /**
     * Used for resources, activity launches and statistics in the forum click handlers.
     * getForumItemWidth casts it to Activity. releaseRes sets it to null, so no binding or click
     * handling may follow that call.
     */
    private Context mContext;

    /**
     * Positions 0 to size-1 map one-to-one to these entries. Position size is always the footer.
     */
    private List<HomeInfo> mHomeInfoList = new ArrayList<HomeInfo>();

    private LayoutInflater mInflater;

    /**
     * Null until the first banner row's holder is created. After that, each new BannerViewHoler
     * overwrites it.
     */
    public BannersView mBannersView;

    /**
     * Appended to the URL of images that UriUtil reports as in-site, in hot image-right rows only.
     */
    public static final String  THUMB_DEFAULT_FORMAT = "!w640_b";
    private String mThumbFormat = THUMB_DEFAULT_FORMAT;

    /**
     * Cached copy of the banner's child pager. Each fade call re-reads it from mBannersView, so it
     * is never trusted across calls.
     */
    private BannersView.ChildViewPager mChildViewPager;

    public HomeFragmentAdapter(Context context) {
        super(context);

        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Appends and never replaces, so adding the same page twice shows its entries twice. A null or
     * empty list returns without notifying the view.
     */
    public void addHomeInfoList(List<HomeInfo> infoList) {
        if (infoList == null || infoList.size() <= 0 ) {
            return;
        }

        // A full notifyDataSetChanged follows, not a range insert, so every visible row is
        // rebound, including the banner and the forum grid.
        mHomeInfoList.addAll(infoList);
        notifyDataSetChanged();
    }

    /**
     * Notifies only when entries were actually removed. Clearing an already empty list causes no
     * redraw.
     */
    public void clear() {
        if (mHomeInfoList != null && !mHomeInfoList.isEmpty()) {
            mHomeInfoList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer. With 10 entries the count is 11 and the footer sits at
        // position 10. An empty list still yields 1, so only the footer shows.
        return mHomeInfoList.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any viewType not handled by a case below falls through and returns null, so every
        // itemType that HomeInfo can carry must appear in this switch.
        RecyclerView.ViewHolder holder = null;
        LogUtils.d("IndexFragmentAdapter viewType:" + viewType);

        // Runs before any inflation, because several of these layouts contain a SimpleDraweeView,
        // which needs Fresco to be set up first.
        FrescoUtils.checkFrescoInitialize();

        switch (viewType) {
         case 1:
             holder = new RecommendPostImageNormalViewHoler(mInflater.inflate(R.layout.home_image_normal_item, parent, false));
             break;
         case 2:
             holder = new RecommendPosImageRightViewHoler(mInflater.inflate(R.layout.home_image_right_item, parent, false));
             break;
         case 3:
             holder = new RecommendPostImageEmptyViewHoler(mInflater.inflate(R.layout.home_image_empty_item, parent, false));
             break;

         // The footer holder comes from the base adapter, which matches its binding in
         // super.onBindViewHolder.
         case Constants.TYPE_FOOTER:
             holder = super.onCreateViewHolder(parent, viewType);
             break;

         case 4:
             holder = new BannerViewHoler(mInflater.inflate(R.layout.banner_layout, parent, false));
             break;

         case 5:
             holder = new RecommendForumViewHoler(mInflater.inflate(R.layout.home_recommend_forum_2row_item, parent, false));
             break;

         // Types 6, 9 and 7 are header-style rows. No update method binds them, so their content
         // comes from the layout and from their holder constructors.
         case 6:
             holder = new RecommendHotViewHoler(mInflater.inflate(R.layout.home_hotview_item, parent, false));
             break;

         case 9:
             holder = new RecommendHotEmptyiewHoler(mInflater.inflate(R.layout.home_hotemptyview_item, parent, false));
             break;

         case 7:
             holder = new RecommendChosenViewHoler(mInflater.inflate(R.layout.home_chosenview_item, parent, false));
             break;

         case 13:
             holder = new HotPostImageEmptyViewHoler(mInflater.inflate(R.layout.home_hotpost_image_empty_item, parent, false));
             break;

         case 12:
             holder = new HotPosImageRightViewHoler(mInflater.inflate(R.layout.home_hotpost_image_right_item, parent, false));
             break;
         }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base adapter binds first so that it can handle the footer. The instanceof chain
        // below then matches only the content holders. The hot header, empty-hot and chosen
        // holders match no branch and are left as created.
        super.onBindViewHolder(holder, position);

        if (holder instanceof RecommendPostImageNormalViewHoler) {
            updateImageNormalViewHolder((RecommendPostImageNormalViewHoler)holder, position);
        } else if (holder instanceof RecommendPostImageEmptyViewHoler) {
            updateImageEmptyViewHolder((RecommendPostImageEmptyViewHoler) holder, position);
        } else if (holder instanceof RecommendPosImageRightViewHoler) {
            updateImageRightViewHolder((RecommendPosImageRightViewHoler) holder, position);
        } else if (holder instanceof HotPostImageEmptyViewHoler) {
            updateHotPostImageImageEmptyViewHolder((HotPostImageEmptyViewHoler) holder, position);
        } else if (holder instanceof HotPosImageRightViewHoler) {
            updateHotPostImageRightViewHolder((HotPosImageRightViewHoler) holder, position);
        } else if (holder instanceof BannerViewHoler) {
            updateBannerViewHolder((BannerViewHoler) holder, position);
        } else if (holder instanceof RecommendForumViewHoler) {
            updateForum2RowViewHolder((RecommendForumViewHoler) holder, position);
        }
    }

    /**
     * Holds a two-row grid of eight forum slots. The first four items form the first row;
     * recommendForumContent2 wraps the second row, which is hidden when four or fewer forums are
     * present.
     */
    public class RecommendForumViewHoler extends RecyclerView.ViewHolder {
        public LinearLayout recommendForumContent1;
        public LinearLayout recommendForumContent2;
        public RecommendForumItem recommendForumItem1;
        public RecommendForumItem recommendForumItem2;
        public RecommendForumItem recommendForumItem3;
        public RecommendForumItem recommendForumItem4;
        public RecommendForumItem recommendForumItem5;
        public RecommendForumItem recommendForumItem6;
        public RecommendForumItem recommendForumItem7;
        public RecommendForumItem recommendForumItem8;

        public RecommendForumViewHoler(View itemView) {
            super(itemView);
            recommendForumContent1 = (LinearLayout) itemView.findViewById(R.id.recommend_forum_content1);
            recommendForumContent2 = (LinearLayout) itemView.findViewById(R.id.recommend_forum_content2);
            recommendForumItem1 = (RecommendForumItem) itemView.findViewById(R.id.recommend_forum_item_1);
            recommendForumItem2 = (RecommendForumItem) itemView.findViewById(R.id.recommend_forum_item_2);
            recommendForumItem3 = (RecommendForumItem) itemView.findViewById(R.id.recommend_forum_item_3);
            recommendForumItem4 = (RecommendForumItem) itemView.findViewById(R.id.recommend_forum_item_4);
            recommendForumItem5 = (RecommendForumItem) itemView.findViewById(R.id.recommend_forum_item_5);
            recommendForumItem6 = (RecommendForumItem) itemView.findViewById(R.id.recommend_forum_item_6);
            recommendForumItem7 = (RecommendForumItem) itemView.findViewById(R.id.recommend_forum_item_7);
            recommendForumItem8 = (RecommendForumItem) itemView.findViewById(R.id.recommend_forum_item_8);
        }
    }

    private int getForumItemWidth(int line,int itemPadding){
        int tempForumsSetMargin = mContext.getResources().getDimensionPixelSize(R.dimen.recommend_forum_horizontal_margin);
        return (ViewUtils.getScreenWidth((Activity)mContext)-(line - 1)*itemPadding-2*tempForumsSetMargin)/line;
    }

    /**
     * Binds a recommend entry with a large image. If recommend is null, nothing is set, and a
     * recycled holder keeps the text of the row it showed before.
     */
    private void updateImageNormalViewHolder(RecommendPostImageNormalViewHoler holer, final int position) {
        Recommend recommendInfo = getItem(position).recommend;

        if (recommendInfo != null) {

            // Visibility is set in both branches because holders are recycled. A row without a
            // description would otherwise keep a summary left visible by an earlier binding.
            if (TextUtils.isEmpty(recommendInfo.description)) {
                holer.recommend_summary.setVisibility(View.GONE);
            } else {
                holer.recommend_summary.setVisibility(View.VISIBLE);
                holer.recommend_summary.setText(Html.fromHtml(recommendInfo.description));
            }
            holer.recommend_author.setText(recommendInfo.author);

            holer.recommend_subject.setText(Html.fromHtml(recommendInfo.subject));

            holer.recommend_image.setImageURI(Uri.parse(recommendInfo.big_image));

            // convert_time is shown exactly as delivered, after the label. Hot rows instead format
            // created_on through TimeUtil.
            holer.recommend_date.setText(mContext.getResources().getString(R.string.index_doc) + recommendInfo.convert_time);

            holer.recommend_views.setText(mContext.getResources().getString(R.string.index_read) + Utils.getViewCount(recommendInfo.view_count, mContext));
        }
    }

    /**
     * Binds the same recommend fields as the normal-image row into the image-right layout, with
     * the same null and summary-visibility handling.
     */
    private void updateImageRightViewHolder(RecommendPosImageRightViewHoler holer, final int position) {
        Recommend recommendInfo = getItem(position).recommend;

        if (recommendInfo != null) {

            if (TextUtils.isEmpty(recommendInfo.description)) {
                holer.recommend_summary.setVisibility(View.GONE);
            } else {
                holer.recommend_summary.setVisibility(View.VISIBLE);
                holer.recommend_summary.setText(Html.fromHtml(recommendInfo.description));
            }
            holer.recommend_author.setText(recommendInfo.author);

            holer.recommend_subject.setText(Html.fromHtml(recommendInfo.subject));

            holer.recommend_image.setImageURI(Uri.parse(recommendInfo.big_image));

            holer.recommend_date.setText(mContext.getResources().getString(R.string.index_doc) + recommendInfo.convert_time);

            holer.recommend_views.setText(mContext.getResources().getString(R.string.index_read) + Utils.getViewCount(recommendInfo.view_count, mContext));
        }
    }

    /**
     * Binds a hot entry with an image. Unlike the recommend rows, the image URL may be rewritten
     * to request a thumbnail.
     */
    private void updateHotPostImageRightViewHolder(HotPosImageRightViewHoler holer, final int position) {
        Hot hotinfo = getItem(position).hot;

        if (hotinfo != null) {
            if (TextUtils.isEmpty(hotinfo.description)) {
                holer.hot_summary.setVisibility(View.GONE);
            } else {
                holer.hot_summary.setVisibility(View.VISIBLE);
                holer.hot_summary.setText(Html.fromHtml(hotinfo.description));
            }
            holer.hot_author.setText(hotinfo.author);

            holer.hot_subject.setText(Html.fromHtml(hotinfo.subject));

            // images hosted by the app's own site get the thumbnail suffix appended
            if (UriUtil.checkUrlInNative(hotinfo.big_image)){
                // For example, an in-site URL ".../a.jpg" becomes ".../a.jpg" + mThumbFormat.
                // Whatever non-null value Utils.checkGif returns for the original URL is appended
                // after that.
                StringBuilder strTemp = new StringBuilder();
                strTemp.append(hotinfo.big_image).append(mThumbFormat);
                if(Utils.checkGif(hotinfo.big_image)!=null){
                    strTemp.append(Utils.checkGif(hotinfo.big_image));
                }
                holer.hot_image.setImageURI(Uri.parse(strTemp.toString()));
                LogUtils.d("updateHotPostImageRightViewHolder insideweb url is : "+strTemp.toString());
            } else {
                // Images from other sites are loaded from their URL unchanged, with no thumbnail
                // suffix.
                holer.hot_image.setImageURI(Uri.parse(hotinfo.big_image));
                LogUtils.d("updateHotPostImageRightViewHolder outsideweb url is: "+ hotinfo.big_image);
            }

            // created_on is turned into display text by TimeUtil.getFriendTime with the context,
            // then prefixed with the same label used for recommend dates.
            holer.hot_date.setText(mContext.getResources().getString(R.string.index_doc) + TimeUtil.getFriendTime(hotinfo.created_on, mContext));

            holer.hot_views.setText(mContext.getResources().getString(R.string.index_read) + Utils.getViewCount(hotinfo.view_count, mContext));
        }
    }

    /**
     * Text-only recommend row: it binds the same fields as the image rows except the image. A null
     * recommend leaves the recycled views untouched.
     */
    private void updateImageEmptyViewHolder(RecommendPostImageEmptyViewHoler holer, final int position) {
        Recommend recommendInfo = getItem(position).recommend;

        if (recommendInfo != null) {

            if (TextUtils.isEmpty(recommendInfo.description)) {
                holer.recommend_summary.setVisibility(View.GONE);

            } else {
                holer.recommend_summary.setVisibility(View.VISIBLE);
                holer.recommend_summary.setText(Html.fromHtml(recommendInfo.description));
            }
            holer.recommend_author.setText(recommendInfo.author);

            holer.recommend_subject.setText(Html.fromHtml(recommendInfo.subject));

            holer.recommend_date.setText(mContext.getResources().getString(R.string.index_doc) + recommendInfo.convert_time);

            holer.recommend_views.setText(mContext.getResources().getString(R.string.index_read) + Utils.getViewCount(recommendInfo.view_count, mContext));
        }
    }

    /**
     * Text-only hot row: it binds the image-right hot fields without any image, and uses the same
     * TimeUtil date formatting.
     */
    private void updateHotPostImageImageEmptyViewHolder(HotPostImageEmptyViewHoler holer, final int position) {
        Hot hotinfo = getItem(position).hot;

        if (hotinfo != null) {
            if (TextUtils.isEmpty(hotinfo.description)) {
                holer.hot_summary.setVisibility(View.GONE);
            } else {
                holer.hot_summary.setVisibility(View.VISIBLE);
                holer.hot_summary.setText(Html.fromHtml(hotinfo.description));
            }
            holer.hot_author.setText(hotinfo.author);

            holer.hot_subject.setText(Html.fromHtml(hotinfo.subject));

            holer.hot_date.setText(mContext.getResources().getString(R.string.index_doc)+ TimeUtil.getFriendTime(hotinfo.created_on, mContext));

            holer.hot_views.setText(mContext.getResources().getString(R.string.index_read)+ Utils.getViewCount(hotinfo.view_count, mContext));
        }
    }

    /**
     * Shows the entry's banner list. A null or empty list returns early without hiding the view,
     * so a recycled banner row keeps its earlier visibility and banners.
     */
    private void updateBannerViewHolder(final BannerViewHoler holer, final int position) {

        List<BannerRecommend> bannerList = getItem(position).bannerList;
        if (bannerList == null || bannerList.size() <= 0) {
            return;
        }

        // The view is made visible explicitly before the list is handed over, in case the layout
        // or an earlier state left it hidden.
        holer.bannersView.setVisibility(View.VISIBLE);
        holer.bannersView.setBannerList(bannerList);
    }


    /**
     * Fills the forum grid from subForumList. It reads mHomeInfoList directly, which works because
     * this holder is only bound at data positions. An empty or null list returns without touching
     * the slots.
     */
    private void updateForum2RowViewHolder(final RecommendForumViewHoler holer, final int position) {
        List<RecommendForum> recommendForum = mHomeInfoList.get(position).subForumList;
        if (recommendForum == null || recommendForum.size() == 0) {
            return;
        }

        if (recommendForum != null) {
            // Each row holds four slots, so a fifth forum is what requires the second row. Six
            // forums show both rows; four show only the first.
            if (recommendForum.size() > 4) {
                holer.recommendForumContent2.setVisibility(View.VISIBLE);
            } else {
                holer.recommendForumContent2.setVisibility(View.GONE);
            }


        }

        // Fixed slot order, so slot i always shows forum i. With six forums, slots 1 to 6 are
        // bound and slots 7 and 8 are emptied.
        ArrayList<RecommendForumItem> recommendForumItems = new ArrayList<RecommendForumItem>();
        recommendForumItems.add(holer.recommendForumItem1);
        recommendForumItems.add(holer.recommendForumItem2);
        recommendForumItems.add(holer.recommendForumItem3);
        recommendForumItems.add(holer.recommendForumItem4);
        recommendForumItems.add(holer.recommendForumItem5);
        recommendForumItems.add(holer.recommendForumItem6);
        recommendForumItems.add(holer.recommendForumItem7);
        recommendForumItems.add(holer.recommendForumItem8);

        for (int i = 0; i < recommendForumItems.size(); i++) {
            final RecommendForumItem forumItemView = recommendForumItems.get(i);
            // A slot the layout does not provide is skipped, not treated as an error.
            if (forumItemView == null) {
                continue;
            }

            if(i < recommendForum.size()){
                //显示版块数据
                final RecommendForum forumsInfoData = recommendForum.get(i);
                forumItemView.setVisibility(View.VISIBLE);

                // The click listener reads the forum from the view's tag rather than from a
                // captured variable, so it always acts on the data of the latest binding.
                forumItemView.setTag(forumsInfoData);

                forumItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RecommendForum tempData = (RecommendForum) v.getTag();
                        if(tempData!=null){
                            String forumid = String.valueOf(tempData.subForumId);
                            String forgetName = tempData.subForumName;

                            // The ids -1 and -2 mark special entries: the full forum list and the
                            // photograph screen. Any other id opens that forum by id and name. The
                            // generic click event below is logged in every case, so special
                            // entries record two events.
                            if (forumid.equals("-1")){
                                UIController.viewAllForums(mContext);
                                Statistics.getInstance().onEvent("click_hf_forumitem_all", "HomeFragment");
                            } else if (forumid.equals("-2")) {
                                Intent intent = new Intent(mContext, PhotographActivity.class);
                                mContext.startActivity(intent);
                                Statistics.getInstance().onEvent("click_hf_forumitem_photo", "HomeFragment");
                            }
                            else {
                                UIController.viewForum(mContext, forumid, forgetName);
                            }

                            Map<String, String> map = new HashMap<String, String>();
                            map.put("click_id", forumid);
                            map.put("click_name",forgetName);
                            Statistics.getInstance().onEvent("click_hf_forumitem", "HomeFragment", map);
                        }
                    }
                });

                // Darkens the slot's image while it is pressed and restores it on release or
                // cancel. Returning false leaves the event unconsumed, so the click listener above
                // still fires.
                forumItemView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // Both the image view and its drawable can be absent, for example
                                // before an image has loaded, so each is checked before the filter
                                // is touched.
                                if(forumItemView.getImageView()!=null){
                                    if(forumItemView.getImageView().getDrawable()!=null)
                                        forumItemView.getImageView().getDrawable().setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                if(forumItemView.getImageView()!=null){
                                    if(forumItemView.getImageView().getDrawable()!=null)
                                        forumItemView.getImageView().getDrawable().clearColorFilter();
                                }
                                break;
                        }

                        return false;
                    }
                });

                // Called last, after the tag and both listeners are set, and shows the forum's own
                // content in the slot.
                forumItemView.refreshView(forumsInfoData);

            } else {
                // Slots beyond the data release their resources and drop their child views, so a
                // recycled grid shows no stale forums.
                forumItemView.releaseAllResObject();
                forumItemView.removeAllViews();
            }
        }
    }

    /**
     * Types 5, 6 and 7 (the forum grid, the hot header and the chosen header) are reported as not
     * enabled. The footer and any position without an entry fall back to the base adapter's
     * answer.
     */
    @Override
    public boolean isEnabled(int position) {

        HomeInfo item = getItem(position);
        if (item == null) {
            return super.isEnabled(position);
        }
        if (item.itemType == 5 ||
                item.itemType == 6||
                item.itemType == 7) {
            return false;
        }
        return super.isEnabled(position);
    }

    @Override
   public int getItemViewType(int position) {
        // At the footer position this returns null. That is why the footer check comes before
        // itemType is read.
        HomeInfo item = getItem(position);

        // the last position is created by the base adapter
        if (position == getItemCount() - 1) {
            return Constants.TYPE_FOOTER;
        }
        return item.itemType;
    }

    /**
     * Out-of-range positions, including the footer at index size, return null instead of throwing.
     * The update methods rely on this only for data positions.
     */
    public HomeInfo getItem(int position) {
        if (position < 0 || position >= mHomeInfoList.size()) {
            return null;
        }
        return mHomeInfoList.get(position);
    }

    /**
     * The image-normal and image-right holders look up the same view ids, so the row's appearance
     * is set only by the layout each one inflates.
     */
    public class RecommendPostImageNormalViewHoler extends RecyclerView.ViewHolder {
        public TextView recommend_summary;
        public SimpleDraweeView recommend_image;
        public TextView recommend_views;
        public TextView recommend_date;
        public TextView recommend_author;
        public TextView recommend_subject;
        public TextView recommend_index_line;

        public RecommendPostImageNormalViewHoler(View itemView) {
            super(itemView);
            recommend_summary = (TextView) itemView.findViewById(R.id.home_item_summary);
            recommend_image = (SimpleDraweeView) itemView.findViewById(R.id.home_item_image);
            recommend_views = (TextView) itemView.findViewById(R.id.home_item_views);
            recommend_date = (TextView) itemView.findViewById(R.id.home_item_date);
            recommend_author = (TextView) itemView.findViewById(R.id.home_item_author);
            recommend_subject = (TextView) itemView.findViewById(R.id.home_item_subject);
            recommend_index_line = (TextView) itemView.findViewById(R.id.home_item_line_view);
        }
    }

    public class RecommendPosImageRightViewHoler extends RecyclerView.ViewHolder {
        public TextView recommend_summary;
        public SimpleDraweeView recommend_image;
        public TextView recommend_views;
        public TextView recommend_date;
        public TextView recommend_author;
        public TextView recommend_subject;
        public TextView recommend_index_line;

        public RecommendPosImageRightViewHoler(View itemView) {
            super(itemView);
            recommend_summary = (TextView) itemView.findViewById(R.id.home_item_summary);
            recommend_image = (SimpleDraweeView) itemView.findViewById(R.id.home_item_image);
            recommend_views = (TextView) itemView.findViewById(R.id.home_item_views);
            recommend_date = (TextView) itemView.findViewById(R.id.home_item_date);
            recommend_author = (TextView) itemView.findViewById(R.id.home_item_author);
            recommend_subject = (TextView) itemView.findViewById(R.id.home_item_subject);
            recommend_index_line = (TextView) itemView.findViewById(R.id.home_item_line_view);
        }
    }

    public class HotPosImageRightViewHoler extends RecyclerView.ViewHolder {
        public TextView hot_summary;
        public SimpleDraweeView hot_image;
        public TextView hot_views;
        public TextView hot_date;
        public TextView hot_author;
        public TextView hot_subject;
        public TextView hot_index_line;

        public HotPosImageRightViewHoler(View itemView) {
            super(itemView);
            hot_summary = (TextView) itemView.findViewById(R.id.home_item_summary);
            hot_image = (SimpleDraweeView) itemView.findViewById(R.id.home_item_image);
            hot_views = (TextView) itemView.findViewById(R.id.home_item_views);
            hot_date = (TextView) itemView.findViewById(R.id.home_item_date);
            hot_author = (TextView) itemView.findViewById(R.id.home_item_author);
            hot_subject = (TextView) itemView.findViewById(R.id.home_item_subject);
            hot_index_line = (TextView) itemView.findViewById(R.id.home_item_line_view);
        }
    }

    /**
     * Same fields as the recommend image holders but without an image view, matching the text-only
     * layout.
     */
    public class RecommendPostImageEmptyViewHoler extends RecyclerView.ViewHolder {
        public TextView recommend_summary;
        public TextView recommend_views;
        public TextView recommend_date;
        public TextView recommend_author;
        public TextView recommend_subject;
        public TextView recommend_index_line;

        public RecommendPostImageEmptyViewHoler(View itemView) {
            super(itemView);
            recommend_summary = (TextView) itemView.findViewById(R.id.home_item_summary);
            recommend_views = (TextView) itemView.findViewById(R.id.home_item_views);
            recommend_date = (TextView) itemView.findViewById(R.id.home_item_date);
            recommend_author = (TextView) itemView.findViewById(R.id.home_item_author);
            recommend_subject = (TextView) itemView.findViewById(R.id.home_item_subject);
            recommend_index_line = (TextView) itemView.findViewById(R.id.home_item_line_view);
        }
    }

    public class HotPostImageEmptyViewHoler extends RecyclerView.ViewHolder {
        public TextView hot_summary;
        public TextView hot_views;
        public TextView hot_date;
        public TextView hot_author;
        public TextView hot_subject;
        public TextView hot_index_line;

        public HotPostImageEmptyViewHoler(View itemView) {
            super(itemView);
            hot_summary = (TextView) itemView.findViewById(R.id.home_item_summary);
            hot_views = (TextView) itemView.findViewById(R.id.home_item_views);
            hot_date = (TextView) itemView.findViewById(R.id.home_item_date);
            hot_author = (TextView) itemView.findViewById(R.id.home_item_author);
            hot_subject = (TextView) itemView.findViewById(R.id.home_item_subject);
            hot_index_line = (TextView) itemView.findViewById(R.id.home_item_line_view);
        }
    }

    /**
     * Creating this holder also publishes its BannersView to the adapter, so the lifecycle and
     * fade methods drive the most recently created banner.
     */
    public class BannerViewHoler extends RecyclerView.ViewHolder {
        public BannersView bannersView;

        public BannerViewHoler(View itemView) {
            super(itemView);
            bannersView = (BannersView) itemView.findViewById(R.id.fragment_forum_bannersviwe);
            mBannersView = bannersView;
        }
    }

    /**
     * Header row for hot posts. Its "more" view opens the hot list with an empty argument and logs
     * a click event. The holder listens to itself and switches on the view id.
     */
    public class RecommendHotViewHoler extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView hottextview;
        public TextView hotMoreTextView;

        public RecommendHotViewHoler(View itemView) {
            super(itemView);
            hottextview = (TextView) itemView.findViewById(R.id.home_item_hot_view);
            hotMoreTextView = (TextView) itemView.findViewById(R.id.home_item_hot_more);
            hotMoreTextView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.home_item_hot_more:
                    UIController.showHotList(mContext,  "");
                    Statistics.getInstance().onEvent("action_click_more_hot", "HomeFragmentAdapter");
                    break;
            }
        }
    }

    /**
     * Placeholder row for type 9. It has no views to look up and nothing binds it.
     */
    public class RecommendHotEmptyiewHoler extends RecyclerView.ViewHolder {
        public RecommendHotEmptyiewHoler(View itemView) {
            super(itemView);
        }
    }

    public class RecommendChosenViewHoler extends RecyclerView.ViewHolder{
        public TextView chosentextview;

        public RecommendChosenViewHoler(View itemView){
            super(itemView);
            chosentextview = (TextView) itemView.findViewById(R.id.home_item_chosen_view);
        }
    }

    /**
     * onPause, onResume and onDestroy forward the host's lifecycle to the banner. Each does
     * nothing until a banner row has been created.
     */
    public void onPause() {
        if (mBannersView != null) {
            mBannersView.onPause();
        }

    }

    public void onResume() {
        if (mBannersView != null) {
            mBannersView.onResume();
        }
    }

    public void onDestroy() {
        if (mBannersView != null) {
            mBannersView.onDestroy();
        }
    }

    /**
     * Clears the entries without notifying the view and drops the context, so it must be the last
     * call made on this adapter.
     */
    @Override
    public void releaseRes() {
		super.releaseRes();
		mHomeInfoList.clear();
		mContext = null;
	}

	/**
	 * Stops the banner's show. It fades the pager out only when the banner reports that it is not
	 * being scrolled, so a drag in progress is not interrupted.
	 */
	public void startFadeOut() {
		if (mBannersView != null) {
			mBannersView.stopShow();
			mChildViewPager = mBannersView.getChildViewPager();
			if(mChildViewPager != null && mBannersView.getIsScroll() == false){
				mChildViewPager.startFadeOut();
			}
		}
	}
	/**
	 * Restarts the banner's show and fades the pager in whenever a pager is present, with no
	 * scroll check, unlike startFadeOut.
	 */
	public void startFadeIn() {
		if (mBannersView != null) {
			mBannersView.startShow();
			mChildViewPager = mBannersView.getChildViewPager();
			if(mChildViewPager != null){
				mChildViewPager.startFadeIn();
			}
		}
	}

	/**
	 * Reads the child pager without a null check, so the banner's pager must already exist when
	 * this is called.
	 */
	public void setShowWithOutAnimation() {
		if (mBannersView != null) {
			mBannersView.getChildViewPager().setShowWithOutAnimation();
		}
	}
}
