package com.meizu.flyme.flymebbs.interfaces;

import android.view.View;

/**
 * Clicks inside a comment row: the row, the avatar, praise, dispraise, the folded row and an
 * attachment.
 */
public interface BaseCommentItemClickListener {
    void onCommentItemClick(View view, int position);

    void onCommentAvatarClick(View view, int position);

    void onCommentPraised(View view, int position);

    void onCommentDispraised(View view, int position);

    void onCommentFoldItemClick(View view, int position);

    void onAttachmentClick(String url);
}
