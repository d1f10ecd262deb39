package com.meizu.flyme.flymebbs.interactor;

import com.b.a.callback.UploadCallback;

/**
 * Topic creation: category lookup, publishing the text, uploading an image, and teardown through
 * onDestory.
 */
public interface NewTopicInteractor {
    void getPostCategory(String access_token, final String post_type, final String forum_id);

    void publishNewTopicContent(String access_token, String subject, String message,
                                String category_id, String forum_id, String tag_ids, String source);

    void publishNewTopicImage(String access_token, String postId, String filePath, UploadCallback callback);

    void onDestory();
}
