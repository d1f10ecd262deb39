/*
 * Parses one page of a forum's thread list: the post permission, forum name and last position,
 * plus a Post for each entry in "threads".
 */
package com.meizu.flyme.flymebbs.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostList extends BaseEntity {

    public List<Post> postList;

    public int permission;

    public String forum_name;

    public int last_postion;

    @Override
    protected void parseInfo(JSONObject result) {
        // A null result leaves every field unchanged.
        if (result != null) {
            permission = result.optInt("post_permission");
            forum_name = result.optString("forum_name");
            last_postion = result.optInt("last_postion");
            JSONArray jsonArray = result.optJSONArray("threads");
            // postList is replaced only when "threads" has entries. Otherwise it keeps its
            // previous value, which is null on a new object.
            if (jsonArray != null && jsonArray.length() > 0) {
                postList = new ArrayList<Post>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = jsonArray.optJSONObject(i);
                    Post post = new Post();
                    post.parse(jo);
                    postList.add(post);
                }
            }
        }
    }

    @Override
    public String toString() {
        return "PostList{" +
                "postList=" + postList +
                ", permission=" + permission +
                '}';
    }
}
