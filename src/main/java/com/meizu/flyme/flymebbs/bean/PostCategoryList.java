package com.meizu.flyme.flymebbs.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Categories of a forum from "forum/getCategoryList". parseInfo(JSONArray) is public because the
 * interactor hands it the "data" array itself.
 */
public class PostCategoryList extends BaseEntity {
    public List<PostGategory> mPostCategoryList = new ArrayList<PostGategory>();

    @Override
    public void parseInfo(JSONArray jsonArray) {
        super.parseInfo(jsonArray);
        mPostCategoryList.clear();
        if (jsonArray == null) {
            return;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.optJSONObject(i);
            if (item != null) {
                PostGategory gategory = new PostGategory();
                gategory.parse(item);
                mPostCategoryList.add(gategory);
            }
        }
    }
}
