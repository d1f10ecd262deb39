package com.meizu.flyme.flymebbs.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Album comments. "comment/lists" sends an object with the total "comment_count", the page under
 * "comments" and "wonderful_comments":{count, lists}; "comment/wonderfulComments" sends the array
 * of comments itself.
 */
public class PhotographCommentList extends BaseEntity {
    public List<PhotoGraphComment> list = new ArrayList<PhotoGraphComment>();
    public List<PhotoGraphComment> mWonderfulCommentList = new ArrayList<PhotoGraphComment>();
    public long mWonderfulCommentCount;
    /**
     * -1 when the reply carries no total, so the view keeps the number it shows.
     */
    public long commentCount = -1;

    @Override
    protected void parseInfo(JSONObject json) {
        super.parseInfo(json);
        commentCount = json.optLong("comment_count", -1);
        parseComments(json.optJSONArray("comments"), list);
        JSONObject wonderful = json.optJSONObject("wonderful_comments");
        if (wonderful != null) {
            mWonderfulCommentCount = wonderful.optLong("count");
            parseComments(wonderful.optJSONArray("lists"), mWonderfulCommentList);
        }
    }

    @Override
    protected void parseInfo(JSONArray json) {
        super.parseInfo(json);
        parseComments(json, list);
    }

    private static void parseComments(JSONArray array, List<PhotoGraphComment> target) {
        target.clear();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                PhotoGraphComment comment = new PhotoGraphComment();
                comment.parse(item);
                target.add(comment);
            }
        }
    }
}
