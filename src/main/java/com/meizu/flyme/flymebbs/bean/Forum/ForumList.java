/*
 * Builds the list of forum sections from a JSON array: each element that is an object becomes a
 * Forum filled by its own parseInfo, kept in array order.
 */
package com.meizu.flyme.flymebbs.bean.Forum;

import com.meizu.flyme.flymebbs.bean.BaseEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All forum sections from community/index: "data" is the array of sections.
 */
public class ForumList extends BaseEntity {
    public List<Forum> forumList;

    @Override
    protected void parseInfo(JSONArray json) {
        super.parseInfo(json);
        // A null or empty array leaves forumList null rather than empty, so readers must check for
        // null; elements that aren't objects are skipped.
        if (json != null && json.length() > 0) {
            forumList = new ArrayList<Forum>();
            for (int i = 0; i < json.length(); i++) {
                JSONObject jo = json.optJSONObject(i);
                if (jo != null) {
                    Forum forum = new Forum();
                    forum.parseInfo(jo);
                    forumList.add(forum);
                }
            }
        }
    }

    @Override
    public String toString() {
        return "ForumList{" +
                "forumList=" + forumList +
                '}';
    }
}
