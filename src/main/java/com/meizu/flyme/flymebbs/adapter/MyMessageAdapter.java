/*
 * Backs a ListView of message conversations, one row per MyMessage, whose contents setData
 * replaces wholesale. getView recycles row views through a tag-stored ViewHolder, fills in avatar,
 * name, time, preview text and unread badge, and reattaches touch and click listeners for the
 * current position. Rows whose sender id is -1 hide the avatar, ignore taps on the title area and
 * open the system conversation screen instead of a regular whisper. Opening any conversation first
 * clears its stored unread count through AppMessageConfig.
 */
package com.meizu.flyme.flymebbs.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.bean.FriendInfo;
import com.meizu.flyme.flymebbs.bean.MyMessage;
import com.meizu.flyme.flymebbs.core.AppMessageConfig;
import com.meizu.flyme.flymebbs.utils.StringUtil;
import com.meizu.flyme.flymebbs.utils.TimeUtil;
import com.meizu.flyme.flymebbs.utils.UIController;
import com.meizu.flyme.flymebbs.utils.UriUtil;
import com.meizu.flyme.flymebbs.view.IMyMessageView;
import com.meizu.flyme.flymebbs.widget.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

public class MyMessageAdapter extends BaseAdapter {
    private List<MyMessage> mNewsList = new ArrayList<MyMessage>();
    private Context mContext;
    private LayoutInflater mInflater;
    IMyMessageView mMyMessageView;

    public MyMessageAdapter(Context context, IMyMessageView myMessageView) {
        this.mContext = context;
        mNewsList.clear();
        mMyMessageView = myMessageView;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Replaces the whole list and refreshes; the elements are copied into the adapter's own list,
     * so later changes to the caller's list don't reach the adapter.
     */
    public void setData(List<MyMessage> newsList) {
        mNewsList.clear();
        mNewsList.addAll(newsList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mNewsList.size();
    }

    @Override
    public Object getItem(int i) {
        return mNewsList.get(i);
    }

    /**
     * The position doubles as the row id, so ids are not tied to a particular message across
     * setData calls.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A new row is inflated only when no recycled view is offered; otherwise the holder stored
        // as its tag is reused.
        if (view == null) {
            view = mInflater.inflate(R.layout.my_message_listview_item, null);
            viewHolder = new ViewHolder();
            viewHolder.avatarView = (SimpleDraweeView) view.findViewById(R.id.circle_image);
            viewHolder.nameTv = (TextView) view.findViewById(R.id.news_sender);
            viewHolder.timeTv = (TextView) view.findViewById(R.id.news_time);
            viewHolder.messageTv = (EmojiconTextView) view.findViewById(R.id.news_text);
            viewHolder.unreadTv = (TextView) view.findViewById(R.id.news_unread_count);
            viewHolder.userTitleRL = (RelativeLayout) view.findViewById(R.id.user_title);
            viewHolder.avatarLayout = view.findViewById(R.id.avatar);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        MyMessage news = (MyMessage) getItem(position);
        if (news.getFrom_uid() == -1) {
            viewHolder.avatarLayout.setVisibility(View.GONE);
        } else {
            viewHolder.avatarLayout.setVisibility(View.VISIBLE);
        }
        viewHolder.avatarView.setImageURI(Uri.parse(news.getAvatar()));
        viewHolder.nameTv.setText(news.getNickname());
        viewHolder.timeTv.setText(TimeUtil.getWhisperTime(news.getLast_post(), mContext));
        String draft = "";
        // A non-empty draft takes priority and is shown after the draft label instead of the last
        // message. Otherwise an image message is summarised by the picture string, and other
        // content is shown with links highlighted in the fixed colour.
        if (TextUtils.isEmpty(news.getDraft())) {
            viewHolder.messageTv.setMovementMethod(EmojiconTextView.LocalLinkMovementMethod.getInstance());
            if (!StringUtil.isImage(news.getLast_content())) {
                viewHolder.messageTv.setText(UriUtil.getSpannableLinkStringForWhisper(news.getLast_content(), Color.parseColor("#969696"), true));
            } else {
                viewHolder.messageTv.setText(mContext.getResources().getString(R.string.picture));
            }
        } else {
            draft = mContext.getResources().getString(R.string.my_news_draft) + news.getDraft();
            viewHolder.messageTv.setMovementMethod(EmojiconTextView.LocalLinkMovementMethod.getInstance());
            viewHolder.messageTv.setText(UriUtil.getSpannableLinkStringForWhisper(draft, Color.parseColor("#969696"), true));
        }
        // Counts over 99 are capped in the label, so "150" shows "99+" and "7" shows "7". The
        // badge is hidden when the parsed count is 0 or less, and the count must be a numeric
        // string for parseInt to succeed.
        String unreadCountStr = Integer.parseInt(news.getUnread_count()) > 99 ? "99+" : news.getUnread_count();
        viewHolder.unreadTv.setText(unreadCountStr);
        viewHolder.unreadTv.setVisibility(Integer.parseInt(news.getUnread_count()) > 0 ? View.VISIBLE : View.GONE);
        // The listeners are set anew on each bind so they capture the position being shown, not
        // the one the recycled view last held.
        viewHolder.userTitleRL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean flag = false;
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // consume the down event so the up event is delivered here
                    flag = true;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // On release, a -1 sender returns false and opens nothing; any other sender
                    // opens that user's profile, and the event still returns false.
                    MyMessage message = (MyMessage) getItem(position);
                    if (message.getFrom_uid() == -1) {
                        return false;
                    }
                    UIController.viewFriendInformation(mContext, message.getFrom_uid() + "");
                }
                return flag;
            }
        });
        // Clears the stored unread count before opening the conversation and passes along the
        // sender's id, nickname and avatar. A -1 sender goes to the system whisper screen, and all
        // others go to a regular whisper.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyMessage message = (MyMessage) getItem(position);
                AppMessageConfig.clearMyMessageUnreadCount(mContext, message.getFrom_uid() + "");
                FriendInfo friendInfo = new FriendInfo();
                friendInfo.uid = "" + message.getFrom_uid();
                friendInfo.nickName = message.getNickname();
                friendInfo.avatar = message.getAvatar();
                if (message.getFrom_uid() == -1) {
                    UIController.viewSystemWhisper(mContext, friendInfo);
                } else {
                    UIController.viewWhisper(mContext, friendInfo);
                }
            }
        });
        return view;
    }

    /**
     * Caches the child views so findViewById runs once per inflated row rather than on every bind.
     */
    static class ViewHolder {
        SimpleDraweeView avatarView;
        TextView nameTv;
        TextView timeTv;
        EmojiconTextView messageTv;
        TextView unreadTv;
        RelativeLayout userTitleRL;
        View avatarLayout;
    }

}
