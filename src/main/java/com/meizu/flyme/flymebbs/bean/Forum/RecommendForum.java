package com.meizu.flyme.flymebbs.bean.Forum;

import android.database.Cursor;

import org.json.JSONObject;

/**
 * A forum shown in the home grid: a sub-forum with an icon. Id -1 stands for "all forums" and -2
 * for the photograph screen.
 */
public class RecommendForum extends SubForum {
    public String iconUrl;

    public RecommendForum() {
    }

    /**
     * Reads one row of the recommend_forum cache table.
     */
    public RecommendForum(Cursor cursor) {
        subForumId = cursor.getInt(cursor.getColumnIndex("forum_id"));
        subForumName = cursor.getString(cursor.getColumnIndex("name"));
        iconUrl = cursor.getString(cursor.getColumnIndex("icon_url"));
    }

    public void parse(JSONObject json) {
        subForumId = json.optInt("forum_id");
        subForumName = json.optString("name");
        iconUrl = json.optString("icon_url");
    }

    @Override
    public String toString() {
        return "RecommendForum{" +
                "subForumId=" + subForumId +
                ", subForumName='" + subForumName + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                '}';
    }
}
