/*
 * Declares the new-topic operations: fetching post categories, uploading one image with progress
 * callbacks, posting the content, and starting a batch image upload that carries the topic fields.
 */
package com.meizu.flyme.flymebbs.presenter;

import com.b.a.callback.UploadCallback;

import java.util.List;

public interface NewTopicPresenter {

    /**
     * 获取发帖 板块类别
     */
    void onGetPostCategory(String url,String fid,String accessToken);

    void onUploadImage(String url,final String loadPath, final UploadCallback listener);

    void onUploadContent(String apiUrl,String token,String fid,String typeId,String title,String content, String model);

    /**
     * imgSize is passed alongside the path list rather than read from it.
     */
    void startUpLoadImage(List<String> imgList, int imgSize, String typeID, String topicTitle, String topicContent);

    void onDestory();

}
