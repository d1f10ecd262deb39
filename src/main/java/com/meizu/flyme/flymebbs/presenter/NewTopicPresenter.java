package com.meizu.flyme.flymebbs.presenter;

import com.b.a.callback.UploadCallback;

import java.util.List;

/**
 * Contract for the new-topic presenter: board categories, image upload, content upload and
 * teardown.
 */
public interface NewTopicPresenter {

    /**
     * 获取发帖 板块类别
     */
    void onGetPostCategory(String tagId,String mOrtherTag,String mAccessToken);

    /**
     * The final modifiers do not bind implementing methods.
     */
    void onUploadImage(String url,final String loadPath, final UploadCallback listener);

    void onUploadContent(String mPostTitle,String mPostContent,String mBoardTag,String type,String wmsec,String ts, String signature);

    void startUpLoadImage(List<String> smallImgList, int i, String postTitle, String postContent, String boardTag);

    void onDestory();

}
