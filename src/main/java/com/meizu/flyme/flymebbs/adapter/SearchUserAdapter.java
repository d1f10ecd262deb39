/*
 * Shows user search results in a RecyclerView, followed by one extra footer row. Results build up
 * through addSearchUser until clear empties them. getItemCount adds one row for the footer, and
 * getItemViewType gives the footer type to the last position only. onCreateViewHolder hands footer
 * creation to the base adapter and inflates a SearchUserViewHolder for every other row. Each
 * holder reads the user at its position from the shared list. releaseRes sets that list to null,
 * so getItemCount and binding can no longer run after it.
 */
package com.meizu.flyme.flymebbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.bean.SearchUser;
import com.meizu.flyme.flymebbs.utils.Constants;
import com.meizu.flyme.flymebbs.widget.EmojiconTextView;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SearchUserAdapter
    extends BaseRecyclerViewAdapter {

  /**
   * View type returned for every position except the footer; the code only compares it against the
   * footer type.
   */
  private static final int MYREPLY_ITEM = 3;
  private List<SearchUser> mSearchUserList = new ArrayList<SearchUser>();
  private Context mContext;
  private LayoutInflater mInflater;
  private String mKeyword;

  public SearchUserAdapter(Context context) {
    super(context);
    mContext = context;
    mInflater = LayoutInflater.from(context);
  }

  /**
   * Appends rather than replaces, so each loaded page of results adds to the earlier ones; null or
   * empty input changes nothing and triggers no refresh.
   */
  public void addSearchUser(List<SearchUser> searchUserList) {
    if (searchUserList != null && searchUserList.size() > 0) {
      mSearchUserList.addAll(searchUserList);
      notifyDataSetChanged();
    }
  }

  public void setKeyword(String keyword) {
    mKeyword = keyword;
  }

  public void clear() {
    mSearchUserList.clear();
    notifyDataSetChanged();
  }

  /**
   * One more than the number of results, for the footer: 5 users give 6 rows with the footer at
   * position 5, and no users still give 1 row, the footer alone.
   */
  @Override public int getItemCount() {
    return mSearchUserList.size() + 1;
  }

  /**
   * Returns null instead of throwing for any position outside the list, including the footer
   * position.
   */
  public Object getItem(int position) {
    return position >= 0 && position < mSearchUserList.size() ? mSearchUserList.get(position) : null;
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder vh = null;
    // view type 8 is the footer handled by the base adapter
    if (viewType == Constants.TYPE_FOOTER) {
      vh = super.onCreateViewHolder(parent, viewType);
    } else {
      View itemView = mInflater.inflate(R.layout.search_user_result_listview_item, parent, false);
      SearchUserViewHolder holder = new SearchUserViewHolder(itemView);
      vh = holder;
    }
    return vh;
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Only result rows are bound here; the footer holder is left as the base adapter created it.
    if (holder instanceof SearchUserViewHolder) {
      ((SearchUserViewHolder) holder).updateItem(position);
    }
  }

  @Override public int getItemViewType(int position) {
    // With 3 users the count is 4, so position 3 is the footer and positions 0 to 2 are users.
    if (position == getItemCount() - 1) {
      return Constants.TYPE_FOOTER;
    } else {
      return MYREPLY_ITEM;
    }
  }

  @Override public long getItemId(int position) {
    // Ids are just positions, so a given user's id changes after clear or when rows shift.
    return position;
  }

  @Override public void releaseRes() {
    super.releaseRes();
    mContext = null;
    mSearchUserList.clear();
    mSearchUserList = null;
  }

  class SearchUserViewHolder extends RecyclerView.ViewHolder {

    EmojiconTextView userNameView;
    TextView userGroupView;
    SimpleDraweeView avatorView;

    public SearchUserViewHolder(View itemView) {
      super(itemView);
      userNameView = (EmojiconTextView) itemView.findViewById(R.id.user_name);
      userGroupView = (TextView) itemView.findViewById(R.id.user_group);
      avatorView = (SimpleDraweeView) itemView.findViewById(R.id.circle_image);
    }

    void updateItem(final int position) {
      // The adapter position indexes the list directly; this is valid because the footer position
      // never reaches a SearchUserViewHolder.
      final SearchUser searchUser = mSearchUserList.get(position);
      userNameView.setTextFromHtml(searchUser.getUsername());
      userGroupView.setText(searchUser.getGrouptitle());
      avatorView.setImageURI(Uri.parse(searchUser.getPhoto()));
    }
  }
}
