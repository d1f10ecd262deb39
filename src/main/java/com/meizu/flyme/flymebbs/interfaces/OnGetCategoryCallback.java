package com.meizu.flyme.flymebbs.interfaces;

import java.util.List;
import com.meizu.flyme.flymebbs.bean.PostGategory;

/**
 * Result of loading a forum's post categories.
 */
public interface OnGetCategoryCallback {
    void onGetCategorySuccessed(List<PostGategory> gategorys);

    void onGetCategoryFailed(String errorMessage, int errorCode);
}
