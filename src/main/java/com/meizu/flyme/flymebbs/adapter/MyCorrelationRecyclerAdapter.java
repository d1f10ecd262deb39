/*
 * Feeds a RecyclerView with MyCorrelation entries followed by trailing rows: the base adapter's
 * footer, and optionally a load-more button after it. Callers append pages with add, toggle the
 * button with showLoadMoreButton and reset with clear, and each of these triggers a full
 * notifyDataSetChanged. getItemCount, getItemViewType and getItem share the same position
 * arithmetic driven by mIsShowLoaderMore. The footer sits at count - 1, or at count - 2 with the
 * button at count - 1. Album entries bind into a holder with a four-photo grid, thread and comment
 * entries into the plain holder, and taps open the author's profile, the album or the post.
 */
package com.meizu.flyme.flymebbs.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.bean.MyCorrelation;
import com.meizu.flyme.flymebbs.utils.AccountUtil;
import com.meizu.flyme.flymebbs.utils.Constants;
import com.meizu.flyme.flymebbs.utils.DensityUtil;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.utils.UIController;
import com.meizu.flyme.flymebbs.utils.UriUtil;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.utils.ViewUtils;
import com.meizu.flyme.flymebbs.utils.fresco.FrescoUtils;
import com.meizu.flyme.flymebbs.widget.EmojiconTextView;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MyCorrelationRecyclerAdapter extends BaseRecyclerViewAdapter {
    private static final String TAG = "MyCorrelationRecyclerAdapter";
    /**
     * View type ids; they must differ from Constants.TYPE_FOOTER, which onCreateViewHolder checks
     * first and hands to the base adapter.
     */
    private final int TYPE_NORMAL_ITEM = 1;
    private final int TYPE_LOADMORE_BUTTON = 2;
    private final int TYPE_ALBUM_ITEM = 3;

    Context mContext;
    private LayoutInflater mInflater;
    FrameLayout mLoadMoreLayout;
    LinearLayout mLoadMoreButton;
    /**
     * Holds only data entries; the footer and load-more rows are counted in getItemCount but never
     * stored here.
     */
    List<MyCorrelation> myCorrelationList;
    /**
     * When true, an extra load-more row follows the footer, and every trailing-position
     * calculation shifts by one.
     */
    private boolean mIsShowLoaderMore = false;

    /**
     * Inflates the load-more button once and wraps it in a single FrameLayout. That same wrapper
     * is handed to every LoadMoreButtonViewHolder, so the button row is one shared view rather
     * than one per holder.
     */
    public MyCorrelationRecyclerAdapter(Context context) {
        super(context);
        FrescoUtils.checkFrescoInitialize();
        myCorrelationList = new ArrayList<MyCorrelation>();
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mLoadMoreButton = (LinearLayout) mInflater.inflate(R.layout.listview_footer_view_more, null, false);
        mLoadMoreLayout = new FrameLayout(mContext);
        mLoadMoreLayout.addView(mLoadMoreButton);
        mLoadMoreLayout.setClickable(false);
    }

    /**
     * Returns the inflated button row, not the FrameLayout wrapper around it.
     */
    public LinearLayout getLoadMoreLayout() {
        return mLoadMoreButton;
    }

    public void clear() {
        myCorrelationList.clear();
        notifyDataSetChanged();
    }

    /**
     * Changing visibility rebinds everything because it moves the footer's position and the index
     * of the last data row.
     */
    public void showLoadMoreButton(boolean visible) {
        mIsShowLoaderMore = visible;
        notifyDataSetChanged();
    }

    public boolean getLoadMoreButtonVisibility() {
        return mIsShowLoaderMore;
    }

    /**
     * Appends a page; a null or empty list leaves the data untouched and skips the refresh.
     */
    public void add(List<MyCorrelation> correlations) {
        if (correlations == null || correlations.isEmpty()) {

            return;
        } else {
            myCorrelationList.addAll(correlations);
            notifyDataSetChanged();
        }
    }

    /**
     * Any type that is not the footer, the load-more button or a normal item falls through to the
     * album layout. That includes the -1 that getItemViewType gives for out-of-range positions.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder viewHolder = null;
        // 8 is the footer view type handled by the base adapter
        if (type == Constants.TYPE_FOOTER) {
            viewHolder = super.onCreateViewHolder(parent, type);
        } else {
            // Every load-more holder reuses the same mLoadMoreLayout wrapper built in the
            // constructor.
            if (type == TYPE_LOADMORE_BUTTON) {
                viewHolder = new LoadMoreButtonViewHolder(mLoadMoreLayout);
            } else if (type == TYPE_NORMAL_ITEM) {
                View view = mInflater.inflate(R.layout.my_correlation_listview_item, parent, false);
                viewHolder = new MyCorrelationViewHolder(view);
            } else {
                View view = mInflater.inflate(R.layout.my_correlation_listview_album_item, parent, false);
                viewHolder = new MyCorrelationAlbumViewHolder(view);

            }

        }
        return viewHolder;
    }

    /**
     * Data size plus one for the footer, plus one more when the load-more row is shown; for
     * example 5 entries give 6, or 7 with the button.
     */
    @Override
    public int getItemCount() {
        int itemCount = myCorrelationList.size();
        if (mIsShowLoaderMore) {
            itemCount++;
        }
        return itemCount + 1;
    }

    /**
     * Footer holders are left to the base adapter, and trailing positions resolve to a null item
     * and are skipped. The holder is cast to the album or plain class from the entry type, so this
     * check must agree with getItemViewType. An entry whose type is none of the four known values
     * is not bound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (!(viewHolder instanceof FooterViewHolder)) {
            final MyCorrelation myCorrelation = getItem(position);

            if (myCorrelation != null) {
                if (TextUtils.equals(myCorrelation.getType(), "album") || TextUtils.equals(myCorrelation.getType(), "album_comment")) {
                    updateAlbumMyCorrelations((MyCorrelationAlbumViewHolder) viewHolder, myCorrelation, position);
                } else {
                    if (TextUtils.equals(myCorrelation.getType(), "thread") || TextUtils.equals(myCorrelation.getType(), "comment")) {
                        updateMyCorrelations((MyCorrelationViewHolder) viewHolder, myCorrelation, position);
                    }
                }

            }
        }
    }


    /**
     * Hides all four photo slots first so a recycled holder shows no photos from its previous
     * entry. It then reuses the plain binding for comment, divider, nickname and date before
     * overwriting the title with the album description.
     */
    private void updateAlbumMyCorrelations(MyCorrelationAlbumViewHolder myCorrelationAlbumViewHolder,
                                           MyCorrelation myCorrelation, int position) {
        for (SimpleDraweeView simpleDraweeView : myCorrelationAlbumViewHolder.myCorrelationItemPhotoViews) {
            simpleDraweeView.setVisibility(View.INVISIBLE);
        }
        updateMyCorrelations(myCorrelationAlbumViewHolder, myCorrelation, position);
        final MyCorrelationAlbumViewHolder holder = myCorrelationAlbumViewHolder;
        holder.titleView.setText(myCorrelation.getDescription());
        // A description that is empty after trimming hides the title row entirely.
        if(TextUtils.isEmpty(myCorrelation.getDescription().trim())){
            holder.titleView.setVisibility(View.GONE);
        }else{
            holder.titleView.setVisibility(View.VISIBLE);
        }

        List<String> photos = myCorrelation.getPhotos();

        // Shows at most the first four photos, each with a fixed suffix appended to its URL. With
        // two photos, slots 0 and 1 become visible and slots 2 and 3 stay hidden from the reset
        // above.
        if (photos != null) {
            for (int i = 0; i < 4; ++i) {
                if (i >= photos.size()) {
                    break;
                }
                holder.myCorrelationItemPhotoViews[i].setVisibility(View.VISIBLE);
                holder.myCorrelationItemPhotoViews[i].setImageURI(Uri.parse(photos.get(i) + "!w300h300_max"));
            }
        }

    }

    /**
     * Fills the fields shared by both row kinds; the album binder calls this first and then
     * overrides the title.
     */
    private void updateMyCorrelations(MyCorrelationViewHolder myCorrelationViewHolder, MyCorrelation myCorrelation, int position) {

        // For comment types, the quote line is formatted from the signed-in user's author name and
        // the quoted text, then rendered with clickable links.
        if (TextUtils.equals(myCorrelation.type, "comment") || TextUtils.equals(myCorrelation.type, "album_comment")) {
            myCorrelationViewHolder.commentsView.setVisibility(View.VISIBLE);
            String quote = myCorrelation.getQuote();
            String format = mContext.getString(R.string.my_news_present_quote_format);
            String text = String.format(format, AccountUtil.getAuthorInfo(mContext).getAuthorname(), quote);
            myCorrelationViewHolder.commentsView.setMovementMethod(EmojiconTextView.LocalLinkMovementMethod.getInstance());
            myCorrelationViewHolder.commentsView.setText(UriUtil.getSpannableLinkString(text), TextView.BufferType.SPANNABLE);
        } else {
            myCorrelationViewHolder.commentsView.setVisibility(View.GONE);
        }

        String titleStr = myCorrelation.getSubject();
        String titleStr1 = String.format(mContext.getString(R.string.my_news_present_topic_format), titleStr);

        // Detects the last data entry. With 5 entries and no button, getItemCount is 6, so
        // position 4 = 6 - 2; with the button the count is 7 and 7 - 3 is again 4. That row gets
        // the footer-style divider, hidden while the load-more button follows it.
        if (position == getItemCount() - (mIsShowLoaderMore ? 3 : 2)) {
            myCorrelationViewHolder.dividerLine.setBackgroundResource(R.drawable.my_reply_item_footer_divider_line);
            myCorrelationViewHolder.dividerLine.setVisibility(mIsShowLoaderMore ? View.GONE : View.VISIBLE);
        } else {
            myCorrelationViewHolder.dividerLine.setBackgroundResource(R.drawable.my_reply_item_divider_line);
            myCorrelationViewHolder.dividerLine.setVisibility(View.VISIBLE);
        }
        String nickname = myCorrelation.getAuthor();
        myCorrelationViewHolder.titleView.setText(titleStr1);
        // The nickname is placed between two resource strings, and only the middle part is
        // coloured. The span offsets are fixed per locale rather than measured from the resources,
        // so they must match the lengths of came_from and someone_comments for the colour to cover
        // exactly the nickname.
        SpannableString nicknamePrefix = new SpannableString(mContext.getString(R.string.came_from) + nickname + mContext.getString(R.string.someone_comments));
        if (Utils.isEN(mContext)) {
            nicknamePrefix.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.current_maintext_color)), 4, nicknamePrefix.length() - 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            nicknamePrefix.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.current_maintext_color)), 2, nicknamePrefix.length() - 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        myCorrelationViewHolder.nicknameView.setText(nicknamePrefix);
        myCorrelationViewHolder.myCorrelationView.setMovementMethod(EmojiconTextView.LocalLinkMovementMethod.getInstance());
        myCorrelationViewHolder.myCorrelationView.setText(UriUtil.getSpannableLinkString(myCorrelation.getReply()), TextView.BufferType.SPANNABLE);

        // convert_time is shown as stored on the entry, with no formatting here.
        myCorrelationViewHolder.dateView.setText(myCorrelation.convert_time);
    }


    /**
     * Uses the same layout as getItem. With the button shown, the footer is at count - 2 and the
     * button at count - 1; otherwise the footer is at count - 1. Earlier positions are typed album
     * or normal from the entry's type, and out-of-range positions give -1.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = -1;
        MyCorrelation myCorrelation = getItem(position);

        if (mIsShowLoaderMore) {
            if (myCorrelationList == null || position < 0 || position >= getItemCount()) {
                viewType = -1;
            } else if (position == getItemCount() - 2) {
                viewType = Constants.TYPE_FOOTER;
            } else if (position == getItemCount() - 1) {
                viewType = TYPE_LOADMORE_BUTTON;
            } else if (TextUtils.equals(myCorrelation.getType(), "album") || TextUtils.equals(myCorrelation.getType(), "album_comment")) {
                viewType = TYPE_ALBUM_ITEM;
            } else {
                viewType = TYPE_NORMAL_ITEM;
            }
        } else {
            if (myCorrelationList == null || position < 0 || position >= getItemCount()) {
                viewType = -1;
            } else if (position == getItemCount() - 1) {
                viewType = Constants.TYPE_FOOTER;
            } else if (TextUtils.equals(myCorrelation.getType(), "album") || TextUtils.equals(myCorrelation.getType(), "album_comment")) {
                viewType = TYPE_ALBUM_ITEM;
            } else {
                viewType = TYPE_NORMAL_ITEM;
            }

        }
        return viewType;
    }

    /**
     * Every position reports enabled, including the footer and button rows.
     */
    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Maps a position to an entry, returning null for negative positions, the trailing footer and
     * button rows, and whenever the list is empty. For example, with 3 entries and the button
     * shown, the count is 5, so positions 3 and 4 give null and 0 to 2 return entries.
     */
    public MyCorrelation getItem(int position) {
        MyCorrelation item = null;
        if (mIsShowLoaderMore) {
            if (myCorrelationList.size() == 0 || position < 0 || position == getItemCount() - 1 || position == getItemCount() - 2) {
                item = null;
            } else {
                item = myCorrelationList.get(position);
            }
        } else {
            if (myCorrelationList.size() == 0 || position < 0 || position == getItemCount() - 1) {
                item = null;
            } else {
                item = myCorrelationList.get(position);
            }
        }

        return item;
    }


    /**
     * Forces full width and wrap-content height on the shared wrapper each time a holder is
     * created.
     */
    class LoadMoreButtonViewHolder extends RecyclerView.ViewHolder {
        public LoadMoreButtonViewHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Plain row holder; the nickname and the whole row share one click handler that branches on
     * the view id.
     */
    public class MyCorrelationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public EmojiconTextView myCorrelationView;
        public TextView nicknameView;
        public TextView dateView;
        public TextView titleView;
        public EmojiconTextView commentsView;
        public View dividerLine;

        public MyCorrelationViewHolder(View itemView) {
            super(itemView);
            myCorrelationView = (EmojiconTextView) itemView.findViewById(R.id.correlation_tv);
            nicknameView = (TextView) itemView.findViewById(R.id.nickname_tv);
            dateView = (TextView) itemView.findViewById(R.id.date_tv);
            titleView = (TextView) itemView.findViewById(R.id.title);
            commentsView = (EmojiconTextView) itemView.findViewById(R.id.comments);
            dividerLine = itemView.findViewById(R.id.my_correlation_bottom_divier_line);
            nicknameView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * Looks up the entry at the holder's current adapter position; a negative or trailing
         * position gives null, and the click is ignored. The nickname opens the author's profile
         * by author id. Any other tap records a click event and opens the album detail for album
         * types or the post detail for thread and comment types.
         */
        @Override
        public void onClick(View view) {
            int pos = getAdapterPosition();
            MyCorrelation myCorrelation = MyCorrelationRecyclerAdapter.this.getItem(pos);
            if (myCorrelation == null) {
                return;
            }
            if (view.getId() == R.id.nickname_tv) {
                UIController.viewFriendInformation(mContext, "" + myCorrelation.getAuthorid());
            } else {
                Statistics.getInstance().onEvent("action_click_mycorrelationfragment_item", TAG);
                if (TextUtils.equals(myCorrelation.getType(), "album") || TextUtils.equals(myCorrelation.getType(), "album_comment")) {
                    UIController.viewPhotographDetail(mContext, myCorrelation.getAlbum_id() + "");
                }
                if (TextUtils.equals(myCorrelation.getType(), "thread") || TextUtils.equals(myCorrelation.getType(), "comment")) {
                    UIController.showPostDetailFromMyCorrelation(mContext, myCorrelation.tid + "");
                }
            }

        }

    }

    /**
     * Adds a four-slot photo grid; the array length matches the four view ids and the loop bound
     * in updateAlbumMyCorrelations.
     */
    public class MyCorrelationAlbumViewHolder extends MyCorrelationViewHolder {
        LinearLayout myCorrelationPhotosLl;
        SimpleDraweeView[] myCorrelationItemPhotoViews = new SimpleDraweeView[4];

        public MyCorrelationAlbumViewHolder(View itemView) {
            super(itemView);
            myCorrelationPhotosLl = (LinearLayout) itemView.findViewById(R.id.correlation_photo_ll);
            myCorrelationItemPhotoViews[0] = (SimpleDraweeView) itemView.findViewById(R.id.correlation_item_photo1);
            myCorrelationItemPhotoViews[1] = (SimpleDraweeView) itemView.findViewById(R.id.correlation_item_photo2);
            myCorrelationItemPhotoViews[2] = (SimpleDraweeView) itemView.findViewById(R.id.correlation_item_photo3);
            myCorrelationItemPhotoViews[3] = (SimpleDraweeView) itemView.findViewById(R.id.correlation_item_photo4);
            SetWidthAndHeight(myCorrelationItemPhotoViews[0]);
            SetWidthAndHeight(myCorrelationItemPhotoViews[1]);
            SetWidthAndHeight(myCorrelationItemPhotoViews[2]);
            SetWidthAndHeight(myCorrelationItemPhotoViews[3]);
        }

        /**
         * Sizes each photo as a square from the available width in dp: the split-mode width when
         * the activity is split, else the screen width, so the context must be an Activity for the
         * casts. With a 360 dp width, (360 - 32 - 4) / 4 - 5 = 76 dp, which is converted back to
         * pixels for both width and height. Integer division drops any remainder.
         */
        public void SetWidthAndHeight(SimpleDraweeView imageView) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            int px2dp = 0;
            if (ViewUtils.isSplitMode((Activity) mContext)) {
                int splitwidth = ViewUtils.getSplitModelWidth((Activity) mContext);
                px2dp = (DensityUtil.px2dip(mContext, splitwidth) - 32 - 4) / 4 - 5;
            } else {
                int width = ViewUtils.getScreenWidth((Activity) mContext);
                px2dp = (DensityUtil.px2dip(mContext, width) - 32 - 4) / 4 - 5;
            }
            layoutParams.width = layoutParams.height = DensityUtil.dip2px(mContext, px2dp);
            imageView.setLayoutParams(layoutParams);
        }
    }
}
