/*
 * Declares category loading, text-topic publishing, image upload and teardown for the new-topic
 * screen; every call takes its endpoint URL from the caller.
 */
package com.meizu.flyme.flymebbs.interactor;

import com.b.a.callback.UploadCallback;

public interface NewTopicInteractor {
    void getPostCategory(String url, final String fid, final String accessToken);

    void publishNewTopicContent(String url, String access_token, String fid,
                                String type_id, String subject, String content, String source);

    void publishNewTopicImage(String url, String path, String authorization, UploadCallback uploadCallback);

    void onDestory();
}
