/*
 * Builds one SearchPost for each object in the result array; non-object elements are skipped.
 */
package com.meizu.flyme.flymebbs.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of found posts: "data" is the array of posts.
 */
public class SearchPostList extends BaseEntity {
    public List<SearchPost> mSearchPostList;

    @Override
    protected void parseInfo(JSONArray json) {
        super.parseInfo(json);
        // A new list on every call, empty for a null array, so each page replaces the previous one
        // rather than extending it.
        mSearchPostList = new ArrayList<SearchPost>();
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                JSONObject jo = json.optJSONObject(i);
                if (jo != null) {
                    SearchPost post = new SearchPost();
                    post.parse(jo);
                    mSearchPostList.add(post);
                }
            }
        }
    }
}
