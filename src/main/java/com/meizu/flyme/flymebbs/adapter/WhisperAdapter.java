/*
 * Backs a RecyclerView chat thread with one friend, or a system-notification feed when the user
 * type is 2, holding WhisperMessage rows in a single list where add and addExactPosition place
 * messages by id. Batches come in through add, which prepends an older page or appends a newer one
 * and scrolls down; addExactPosition and addItem place single messages. getItemViewType maps each
 * row to a layout resource id from its content and author, and onCreateViewHolder builds the
 * holder for that same id. Each bind runs the shared status, time-header and resend logic of
 * BaseViewHolder before the subtype's own content. A list of image URLs is kept in message order
 * so a tapped image can open a gallery at its place.
 */
package com.meizu.flyme.flymebbs.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.bean.FriendInfo;
import com.meizu.flyme.flymebbs.bean.WhisperMessage;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.presenter.WhisperPresenter;
import com.meizu.flyme.flymebbs.utils.AsyncHandler;
import com.meizu.flyme.flymebbs.utils.BitmapUtil;
import com.meizu.flyme.flymebbs.utils.DensityUtil;
import com.meizu.flyme.flymebbs.utils.TimeUtil;
import com.meizu.flyme.flymebbs.utils.UIController;
import com.meizu.flyme.flymebbs.utils.UriUtil;
import com.meizu.flyme.flymebbs.view.IWhisperView;
import com.meizu.flyme.flymebbs.widget.EmojiconTextView;
import com.meizu.flyme.flymebbs.widget.FlymebbsSimpleDraweeView;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WhisperAdapter extends RecyclerView.Adapter<WhisperAdapter.BaseViewHolder> {
    /**
     * 2 makes getItemViewType give every row the system-notification layout; any other value picks
     * layouts by content and author.
     */
    private int mUserType = 1;//2表示系统消息接收端
    private IWhisperView mWhisperView;
    private WhisperPresenter mWhisperPresenter;
    private Context mContext;
    /**
     * Rows in display order. Every lookup in this class indexes into it, and any change must be
     * followed by the matching notify call.
     */
    private List<WhisperMessage> mWhisperMessageList;
    private FriendInfo mToFriendInfo;
    private int mMyUid;
    /**
     * Image URLs taken from <img>…</img> messages, in the same order as their messages, so the
     * gallery opened from an emoji row can start at the tapped image.
     */
    private List<String> mImageUrlList = new ArrayList<>();
    private Comparator<WhisperMessage> mStrictComparator;
    /**
     * Message id to the position at which it was last bound or added; filled by onBindViewHolder
     * and addItem, and emptied by removeAll.
     */
    private Map<Long, Integer> idToIndexMap = new HashMap<>();

    private LayoutInflater mInflater;

    public WhisperAdapter(Context context, int userType, FriendInfo toFriendInfo, WhisperPresenter whisperPresenter, IWhisperView iWhisperView) {

        this.mToFriendInfo = toFriendInfo;
        this.mWhisperView = iWhisperView;
        mContext = context;
        this.mUserType = userType;

        mWhisperPresenter = whisperPresenter;
        // Integer.parseInt throws NumberFormatException if the stored uid is not a decimal number,
        // so the adapter cannot be built then. The value is compared with each message's author id
        // to choose left or right layouts.
        mMyUid = Integer.parseInt(AppConfig.getAuthorUid(mContext));
        mInflater = LayoutInflater.from(mContext);
        mWhisperMessageList = new ArrayList<>();
        mStrictComparator = new Comparator<WhisperMessage>() {
            @Override
            public int compare(WhisperMessage lhs, WhisperMessage rhs) {
                return 1;
            }
        };
        idToIndexMap.clear();
    }

    /**
     * Returns -1 for an id that has not yet been bound or added.
     */
    public int getPositionById(long id) {
        return idToIndexMap.containsKey(id) ? idToIndexMap.get(id) : -1;
    }

    /**
     * Scans from the end and skips ids of 0 or less, returning the newest positive id, or 0 if
     * there is none or the list is empty.
     */
    public long getLastAvaliableId() {
        if (mWhisperMessageList == null || mWhisperMessageList.isEmpty()) {
            return 0;
        }
        for (int i = mWhisperMessageList.size() - 1; i >= 0; i--) {
            if (mWhisperMessageList.get(i).getId() > 0) {
                return mWhisperMessageList.get(i).getId();
            }
        }
        return 0;
    }

    private WhisperMessage getFirstItem() {
        return (mWhisperMessageList == null || mWhisperMessageList.isEmpty()) ? null : mWhisperMessageList.get(0);
    }

    /**
     * Expects each batch in ascending id order, as its first and last elements are compared with
     * the list's ends. A batch that overlaps the current ids, for example ids 15..25 against a
     * list holding 10..20, matches no branch and is dropped.
     */
    public void add(List<WhisperMessage> items) {

        if (items == null || items.isEmpty()) {
            return;
        }
        // Empty list: the batch becomes the whole list. The scroll goes through the UI handler 50
        // ms later, after this call returns.
        if (getFirstItem() == null) {
            mWhisperMessageList.addAll(items);
            notifyItemRangeInserted(0, items.size());
            AsyncHandler.getUiHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWhisperView.scrollToBottom();
                }
            }, 50);
            addToImageUrlList(items, true);
        } else if (getFirstItem().getId() > items.get(items.size() - 1).getId()) {
            mWhisperMessageList.addAll(0, items);
            notifyItemRangeInserted(0, items.size());
            addToImageUrlList(items, false);
        } else if (getLastAvaliableId() < items.get(0).getId()) {
            mWhisperMessageList.addAll(items);
            notifyItemRangeInserted(mWhisperMessageList.size() - items.size(), items.size());
            mWhisperView.scrollToBottom();
            addToImageUrlList(items, true);
        }
    }

    /**
     * Each message goes just after the last row with a positive id smaller than its own. With ids
     * [3, 7, -1] and message 5, the scan skips -1 and 7, stops at 3, and inserts at index 1,
     * giving [3, 5, 7, -1]. If no such row exists, including on an empty list, the message is not
     * inserted. smoothToBottom runs either way.
     */
    public void addExactPosition(List<WhisperMessage> messageList) {
        for (WhisperMessage message : messageList) {
            int index = -1;
            for (int i = mWhisperMessageList.size() - 1; i >= 0; i--) {
                WhisperMessage tmp = mWhisperMessageList.get(i);
                if (tmp.getId() > 0 && tmp.getId() < message.getId()) {
                    index = i + 1;
                    break;
                }
            }
            if (index >= 0) {
                mWhisperMessageList.add(index, message);
                notifyItemInserted(index);
            }
        }

        mWhisperView.smoothToBottom();

    }

    /**
     * Only content that both starts with <img> and ends with </img> counts. The tags are stripped
     * to get the URL, and a URL already held is not added again.
     */
    private void addToImageUrlList(List<WhisperMessage> items, boolean isTail) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            WhisperMessage whisperMessage = items.get(i);
            String msgContent = whisperMessage.getContent();

            if (msgContent.startsWith("<img>") && msgContent.endsWith("</img>")) {
                String imgUrl = whisperMessage.getContent().replace("<img>", "").replace("</img>", "");

                if (!mImageUrlList.contains(imgUrl)) {
                    list.add(imgUrl);
                }
            }
        }
        if (isTail) {
            mImageUrlList.addAll(list);
        } else {
            mImageUrlList.addAll(0, list);
        }

    }

    public void setUserType(int userType) {
        mUserType = userType;
    }


    /**
     * viewType is the layout resource id returned by getItemViewType. Any other value, including
     * the 0 it returns for unmatched content, gets the empty null_info_item row.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        View view = null;
        switch (viewType) {
            case R.layout.whisper_message_item_right:
                view = mInflater.inflate(R.layout.whisper_message_item_right, parent, false);
                holder = new WhisperMessageViewHolder(view, viewType);
                break;
            case R.layout.whisper_message_item_left:
                view = mInflater.inflate(R.layout.whisper_message_item_left, parent, false);
                holder = new WhisperMessageViewHolder(view, viewType);
                break;
            case R.layout.whisper_emoji_item_left:
                view = mInflater.inflate(R.layout.whisper_emoji_item_left, parent, false);
                holder = new WhisperEmojiViewHolder(view);
                break;
            case R.layout.whisper_emoji_item_right:
                view = mInflater.inflate(R.layout.whisper_emoji_item_right, parent, false);
                holder = new WhisperEmojiViewHolder(view);
                break;
            case R.layout.whisper_system_notification_item:
                view = mInflater.inflate(R.layout.whisper_system_notification_item, parent, false);
                holder = new SystemNotificationViewHolder(view, viewType);
                break;
            default:
                view = mInflater.inflate(R.layout.null_info_item, parent, false);
                holder = new NullItemViewHolder(view);
                break;
        }
        return holder;
    }

    /**
     * The shared part of the row (status icon, time header, resend click) is set before the
     * subtype's content. The id-to-position map records the position on every bind.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.updatePubItem(mWhisperMessageList.get(position));
        holder.updateItem(mWhisperMessageList.get(position));
        idToIndexMap.put(mWhisperMessageList.get(position).getId(), position);
    }

    private int searchOrderFor(WhisperMessage message) {
        return Collections.binarySearch(mWhisperMessageList, message, mStrictComparator);
    }

    /**
     * A negative search result appends the message at the end and records it at the last index.
     * Otherwise the row at the found position is replaced in place and redrawn with
     * notifyItemChanged.
     */
    public void addItem(WhisperMessage whisperMessage) {
        int position = searchOrderFor(whisperMessage);
        if (position < 0) {
            //not exist
            mWhisperMessageList.add(whisperMessage);
            notifyItemInserted(getItemCount() - 1);
            idToIndexMap.put(whisperMessage.getId(), getItemCount() - 1);
        } else {
            mWhisperMessageList.set(position, whisperMessage);
            notifyItemChanged(position);
            idToIndexMap.put(whisperMessage.getId(), position);
        }
    }


    /**
     * Also empties the id map and the image URL list so that none of them outlive the rows.
     */
    public void removeAll() {
        mWhisperMessageList.clear();
        idToIndexMap.clear();
        mImageUrlList.clear();
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        return mWhisperMessageList.size();
    }

    @Override
    public int getItemViewType(int position) {
        WhisperMessage whisperMessage = mWhisperMessageList.get(position);
        int viewType = 0;
        // Content that contains <img> without being exactly wrapped in <img>…</img>, such as text
        // followed by a tag, matches neither branch below and keeps viewType 0.
        if (mUserType == 2) {
            viewType = R.layout.whisper_system_notification_item;
        } else {
            String content = whisperMessage.getContent();
            if (content.startsWith("<img>") && content.endsWith("</img>")) {
                whisperMessage.setContent(content);
                // Messages from anyone other than the current user go on the left, and one's own
                // messages go on the right.
                if (whisperMessage.getAuthorid() != mMyUid) {
                    viewType = R.layout.whisper_emoji_item_left;
                } else {
                    viewType = R.layout.whisper_emoji_item_right;
                }
            } else if (!whisperMessage.getContent().contains(("<img>"))) {
                if (whisperMessage.getAuthorid() != mMyUid) {
                    viewType = R.layout.whisper_message_item_left;
                } else {
                    viewType = R.layout.whisper_message_item_right;
                }
            }
        }

        return viewType;
    }


    public WhisperMessage getItem(int position) {
        // Out-of-range positions, including -1 from getAdapterPosition when a holder has no
        // position, give null; the click handlers depend on this.
        return position >= 0 && position < mWhisperMessageList.size() ? mWhisperMessageList.get(position) : null;
    }

    public WhisperMessage getLastItem() {
        WhisperMessage lastItem = null;
        if (mWhisperMessageList != null && !mWhisperMessageList.isEmpty()) {
            int index = -1;
            // Walks back past rows with negative ids. Unlike getLastAvaliableId it stops at an id
            // of 0.
            for (index = mWhisperMessageList.size() - 1; index >= 0 && mWhisperMessageList.get(index).getId() < 0; index--) ;

            if (index >= 0) {
                lastItem = mWhisperMessageList.get(index);
            }
        }
        return lastItem;
    }

    /**
     * Every layout bound through these holders is looked up for the time prompt and the
     * send-status icon. Because holders are recycled, updatePubItem resets both on each bind.
     */
    public abstract class BaseViewHolder<T extends WhisperMessage> extends RecyclerView.ViewHolder {
        private TextView mWhisperTimePromptTv;
        private ImageView mWhisperSendMsgFailedIv;

        public BaseViewHolder(View itemView) {
            super(itemView);
            mWhisperTimePromptTv = (TextView) itemView.findViewById(R.id.whisper_time_prompt_tv);
            mWhisperSendMsgFailedIv = (ImageView) itemView.findViewById(R.id.whisper_send_msg_failed_iv);

        }

        public final void updatePubItem(final WhisperMessage whisperMessage) {
            // Hidden first so that a recycled row does not keep a header from its earlier message;
            // addTimeHeader shows it again when needed.
            mWhisperTimePromptTv.setVisibility(View.GONE);
            boolean showSendMsgFailed = true;
            // isSend 1 hides the icon, 2 shows a spinning sending icon, and 0 shows a still failed
            // icon with its animation cleared. Any other value leaves the icon visible with
            // whatever image it had before.
            if (whisperMessage.getIsSend() == 1) {
                showSendMsgFailed = false;
            }

            if (whisperMessage.getIsSend() == 2) {
                //发送中
                showSendMsgFailed = true;
                mWhisperSendMsgFailedIv.setImageResource(R.drawable.whisper_sending);
                Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.whisper_sending_rotate);
                mWhisperSendMsgFailedIv.startAnimation(animation);
            }

            if (whisperMessage.getIsSend() == 0) {
                showSendMsgFailed = true;
                mWhisperSendMsgFailedIv.setImageResource(R.drawable.whisper_send_msg_failed);
                mWhisperSendMsgFailedIv.clearAnimation();
            }

            if (showSendMsgFailed) {
                mWhisperSendMsgFailedIv.setVisibility(View.VISIBLE);
            } else {
                mWhisperSendMsgFailedIv.setVisibility(View.GONE);
            }
            addTimeHeader(whisperMessage);
            loadAvatar(whisperMessage);
            msgResend();
        }

        /**
         * 重新发送whisper
         */
        private void msgResend() {
            // Set again on every bind. The message is looked up by the holder's current position
            // when clicked, not captured at bind time, so the click acts on whatever row the
            // holder shows then.
            mWhisperSendMsgFailedIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WhisperMessage whisperMessage = getItem(getAdapterPosition());
                    if (whisperMessage == null) {
                        return;
                    }
                    mWhisperSendMsgFailedIv.setImageResource(R.drawable.whisper_sending);
                    if (mWhisperSendMsgFailedIv.getVisibility() == View.GONE) {
                        mWhisperSendMsgFailedIv.setVisibility(View.VISIBLE);
                    }
                    Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.whisper_sending_rotate);
                    mWhisperSendMsgFailedIv.startAnimation(animation);
                    // The message object in the list is marked as sending (2) before the presenter
                    // call, so a rebind while the send is in progress shows the spinner.
                    whisperMessage.setIsSend(2);
                    mWhisperPresenter.sendWhisper(mToFriendInfo.uid, whisperMessage);
                }
            });
        }


        /**
         * The first row always shows its time. A later row shows it only when it is at least 3
         * minutes (180000 ms) from the previous row, in either direction: 10:00:00 then 10:02:59
         * gives 179000 ms and no header, while 10:03:00 shows one.
         */
        private void addTimeHeader(WhisperMessage whisperMessage) {
            if (getAdapterPosition() > 0) {
                if (getItem(getAdapterPosition() - 1) != null) {
                    WhisperMessage previousMessage = getItem(getAdapterPosition() - 1);
                    TimeUtil.stringToDate(whisperMessage.getCreated_on());

                    long gapMillis = Math.abs(TimeUtil.stringToDate(whisperMessage.getCreated_on()).getTime() - TimeUtil.stringToDate(previousMessage.getCreated_on()).getTime());
                    if (gapMillis >= 1000 * 60 * 3) {
                        mWhisperTimePromptTv.setText(TimeUtil.getWhisperTime(whisperMessage.getCreated_on(), mContext));
                        mWhisperTimePromptTv.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                mWhisperTimePromptTv.setText(TimeUtil.getWhisperTime(whisperMessage.getCreated_on(), mContext));
                mWhisperTimePromptTv.setVisibility(View.VISIBLE);
            }
        }

        private void loadAvatar(final WhisperMessage whisperMessage) {
        }

        protected void gotoTimeline(long uid) {
        }

        protected abstract void updateItem(WhisperMessage whisperMessage);
    }


    /**
     * 某人“回复了文字”
     */
    public class WhisperMessageViewHolder extends BaseViewHolder<WhisperMessage> {
        private EmojiconTextView mWhisperMsgTv;
        private int mViewType;

        public WhisperMessageViewHolder(View itemView, int viewType) {
            super(itemView);
            mViewType = viewType;
            mWhisperMsgTv = (EmojiconTextView) (EmojiconTextView) itemView.findViewById(R.id.whisper_msg_tv);
        }

        @Override
        protected void updateItem(WhisperMessage whisperMessage) {
            mWhisperMsgTv.setMovementMethod(EmojiconTextView.LocalLinkMovementMethod.getInstance());
            // The right-hand (own) bubble gets white link text and the left-hand one translucent
            // black, and both use a movement method so links in the text can be tapped.
            if (mViewType == R.layout.whisper_message_item_right) {
                mWhisperMsgTv.setText(UriUtil.getSpannableLinkStringForWhisper(whisperMessage.getContent(), Color.parseColor("#ffffffff"), true));
            } else {
                mWhisperMsgTv.setText(UriUtil.getSpannableLinkStringForWhisper(whisperMessage.getContent(), Color.parseColor("#CC000000"), true));
            }
        }

    }

    /**
     * 某人“回复了表情”，用{@code WhisperEmojiViewHolder}来重建{@code View}
     */
    public class WhisperEmojiViewHolder extends BaseViewHolder<WhisperMessage> implements View.OnClickListener {
        private FlymebbsSimpleDraweeView mWhisperEmojiImageIv;

        public WhisperEmojiViewHolder(View itemView) {
            super(itemView);
            mWhisperEmojiImageIv = (FlymebbsSimpleDraweeView) itemView.findViewById(R.id.whisper_emoji_image_iv);
            mWhisperEmojiImageIv.setOnClickListener(this);
        }

        @Override
        protected void updateItem(WhisperMessage whisperMessage) {
            // The <img> tags are stripped to get the URL; the last argument lets BitmapUtil limit
            // loading to cached images.
            String imgUrl = whisperMessage.getContent().replace("<img>", "").replace("</img>", "");
            mWhisperEmojiImageIv.setImageURI(Uri.parse(imgUrl), null, BitmapUtil.isOnlyFromCache());
        }

        @Override
        public void onClick(View v) {
            WhisperMessage whisperMessage = getItem(getAdapterPosition());
            if (whisperMessage == null) {
                return;
            }
            ArrayList<Uri> tmpImgUrlList = new ArrayList<>();
            int index = 0;
            // Every stored URL goes into the gallery list, and the start index is the last one
            // found in this message's content. If none is found, the gallery opens at 0.
            for (int i = 0; i < mImageUrlList.size(); i++) {
                String imgUrl = mImageUrlList.get(i);
                tmpImgUrlList.add(Uri.parse(imgUrl));
                if (whisperMessage.getContent().contains(imgUrl)) {
                    index = i;
                }
            }

            // The placeholder for images that fail to load depends on whether loading is limited
            // to the cache.
            int errorResId = BitmapUtil.isOnlyFromCache() ? R.drawable.flymebbs_postdetail_default_clickload_image : R.drawable.index_default;
            UIController.showGalleryMultipleImage(mContext, tmpImgUrlList, null, index, errorResId, true, true);
        }


    }

    /**
     * 系统通知（可附带相册图片），用{@code SystemNotificationViewHolder}来重建{@code View}
     */
    public class SystemNotificationViewHolder extends BaseViewHolder<WhisperMessage> implements View.OnClickListener {
        private EmojiconTextView mWhisperMsgTv;
        private View mWholeItemView;
        private int mViewType;


        LinearLayout mPhotoLayout;
        SimpleDraweeView[] mSimpleDraweeViews = new SimpleDraweeView[3];


        public SystemNotificationViewHolder(View itemView, int viewType) {
            super(itemView);
            mWholeItemView = itemView;
            mViewType = viewType;
            mWhisperMsgTv = (EmojiconTextView) itemView.findViewById(R.id.whisper_msg_tv);
            mSimpleDraweeViews[0] = (SimpleDraweeView) itemView.findViewById(R.id.album_notification_photo1);
            mSimpleDraweeViews[1] = (SimpleDraweeView) itemView.findViewById(R.id.album_notification_photo2);
            mSimpleDraweeViews[2] = (SimpleDraweeView) itemView.findViewById(R.id.album_notification_photo3);
            mPhotoLayout = (LinearLayout) itemView.findViewById(R.id.album_notification_layout);
        }

        @Override
        protected void updateItem(WhisperMessage whisperMessage) {
            mWhisperMsgTv.setMovementMethod(EmojiconTextView.LocalLinkMovementMethod.getInstance());
            mWhisperMsgTv.setText(UriUtil.getSpannableLinkStringForWhisper(whisperMessage.getContent(), Color.parseColor("#508AEB"),false));

            List<String> imgs = whisperMessage.getPhotos();

            // All three photo slots are hidden and given the click listener on each bind, since a
            // recycled row may have shown more photos before.
            for (int i = 0; i < mSimpleDraweeViews.length; i++) {
                mSimpleDraweeViews[i].setVisibility(View.INVISIBLE);
                mSimpleDraweeViews[i].setOnClickListener(this);
            }

            // The last row gets 28 dp of bottom padding and every other row 14 dp, reset on each
            // bind because holders move between positions.
            if (getAdapterPosition() == mWhisperMessageList.size() - 1) {
                mWholeItemView.setPadding(mWholeItemView.getPaddingLeft(), mWholeItemView.getPaddingTop(), mWholeItemView.getPaddingRight(), DensityUtil.dip2px(mContext, 28));
            } else {
                mWholeItemView.setPadding(mWholeItemView.getPaddingLeft(), mWholeItemView.getPaddingTop(), mWholeItemView.getPaddingRight(), DensityUtil.dip2px(mContext, 14));

            }

            mPhotoLayout.setVisibility(View.GONE);

            if (imgs != null && imgs.size() != 0) {

                //加载图片
                mPhotoLayout.setVisibility(View.VISIBLE);
                // At most three photos are shown, one per slot, each loaded from its URL with a
                // fixed suffix appended.
                for (int i = 0; i < Math.min(imgs.size(), mSimpleDraweeViews.length); i++) {
                    mSimpleDraweeViews[i].setVisibility(View.VISIBLE);
                    mSimpleDraweeViews[i].setImageURI(Uri.parse(imgs.get(i) + "!w300h300_max"));
                }
            }
        }

        @Override
        public void onClick(View v) {
            WhisperMessage whisperMessage = getItem(getAdapterPosition());
            if (whisperMessage != null) {
                UIController.viewPhotographDetail(mContext, whisperMessage.getAlbum_id() + "");
            }
        }


    }


    /**
     * 无法识别的消息类型，显示空条目
     */
    public class NullItemViewHolder extends BaseViewHolder<WhisperMessage> {
        public NullItemViewHolder(View itemView) {
            super(itemView);
        }


        @Override
        protected void updateItem(WhisperMessage item) {

        }
    }
}
