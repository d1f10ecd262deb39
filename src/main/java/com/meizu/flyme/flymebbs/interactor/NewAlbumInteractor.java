/*
 * Declares album publishing, single-image upload, recommended-tag loading and teardown for the
 * new-album screen, with upload results delivered through an UploadCallback.
 */
package com.meizu.flyme.flymebbs.interactor;

import android.graphics.Bitmap;

import com.b.a.callback.UploadCallback;
import com.meizu.flyme.flymebbs.bean.ImageInfo;

import java.util.List;

public interface NewAlbumInteractor {
    void publishNewAlbum(List<ImageInfo> imageUrls, List<String> tags, String description, String accessToken);
    void uploadImage(String imageInfoUrl, Bitmap bitmap, String accessToken, UploadCallback callback);
    void getTags();
    void onDestory();
}
