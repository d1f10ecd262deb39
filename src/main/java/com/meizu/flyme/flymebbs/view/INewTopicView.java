/*
 * Declares the calls a topic publishing screen takes: the category list or its failure, the
 * publish result (success, success flagged as illegal, or failure), loading states, and the
 * attached pictures' count and size.
 */
package com.meizu.flyme.flymebbs.view;

import java.util.List;
import com.meizu.flyme.flymebbs.bean.PostGategory;

/**
 * View callbacks for the new topic screen.
 */
public interface INewTopicView {
    void showOrHideLoadingDialog(boolean show);

    void showLoadingView();

    void hideLoadingView();

    void initPostGategory(List<PostGategory> gategorys);

    void onGetCategoryFail(String message);

    void onPublishPostSuccess(String tid, String message);

    void onPostPublishSuccessedButIllegal(String tid, String message);

    void onPublishPostFail(String message);

    void updatePicNumberAndSize(int number, String size);

    void hidePhotoView();
}
