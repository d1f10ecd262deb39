/*
 * Turns a post-list response into Post objects held in postList. parseInfo(JSONObject) runs the
 * base parsing, then passes the array under "list", or under "lists" when "list" is absent, to
 * parseInfo(JSONArray), which rebuilds postList. A null or empty array leaves the previous posts
 * in place.
 */
package com.meizu.flyme.flymebbs.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 帖子对象列表
 */

public class MyPostList extends BaseEntity {
    public List<Post> postList = new ArrayList<>();

    @Override
    protected void parseInfo(JSONObject info) {
        super.parseInfo(info);

        if (info.optJSONArray("list") != null) {
            parseInfo(info.optJSONArray("list"));
        } else if (info.optJSONArray("lists") != null) {
            parseInfo(info.optJSONArray("lists"));
        }
    }

    @Override
    protected void parseInfo(JSONArray array) {
        // The clear happens only inside this check, so an empty page keeps the earlier posts.
        if (array != null && array.length() > 0) {
            postList.clear();

            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                Post post = new Post();
                post.parse(item);
                postList.add(post);
            }
        }
    }

    @Override
    public String toString() {
        return "MyPostList{" +
                "postList=" + postList +
                '}';
    }
}
