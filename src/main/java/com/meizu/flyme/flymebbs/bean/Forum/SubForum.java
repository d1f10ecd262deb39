/*
 * Holds a sub-forum's id and name, read from the "id" and "name" keys of a JSON object.
 */
package com.meizu.flyme.flymebbs.bean.Forum;

import com.meizu.flyme.flymebbs.bean.BaseEntity;

import org.json.JSONObject;

/**
 * One sub-forum of a forum section: its id and name.
 */
public class SubForum extends BaseEntity {
    public int subForumId;
    public String subForumName;

    @Override
    protected void parseInfo(JSONObject jsonObject) {
        super.parseInfo(jsonObject);
        // jsonObject must not be null; a missing id becomes 0 and a missing name an empty string.
        subForumId = jsonObject.optInt("id");
        subForumName = jsonObject.optString("name");
    }

    @Override
    public String toString() {
        return "SubForum{" +
                "subForumId=" + subForumId +
                ", subForumName='" + subForumName + '\'' +
                '}';
    }
}
