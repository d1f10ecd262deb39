package com.meizu.flyme.flymebbs.view;

import com.meizu.flyme.flymebbs.bean.Forum.Forum;

import java.util.List;

/**
 * View callbacks for the list of all forums.
 */
public interface IForumView {
    void setupForumList(List<Forum> forumList);

    void onLoadForumListFail();

    void hideLoadingView();

    void showUserShouldLoginNotice();
}
