/*
 * Collects Comment entries from the envelope's "data". It accepts either an object holding a
 * "comments" array or a bare array.
 */
package com.meizu.flyme.flymebbs.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentList extends BaseEntity {
    public List<Comment> list = new ArrayList<Comment>();

    @Override
    protected void parseInfo(JSONObject json) {
        super.parseInfo(json);
        // An object without a "comments" array leaves the list unchanged.
        if (json.optJSONArray("comments") != null) {
            parseInfo(json.optJSONArray("comments"));
        }
    }

    @Override
    protected void parseInfo(JSONArray json) {
        super.parseInfo(json);
        // A null or empty array keeps the previous list. Otherwise the list is replaced with one
        // Comment per element, in order.
        if (json != null && json.length() > 0) {
            list.clear();
            for (int i = 0; i < json.length(); i++) {
                JSONObject obj = json.optJSONObject(i);
                Comment comment = new Comment();
                comment.parse(obj);
                list.add(comment);
            }

        }
    }

    @Override
    public String toString() {
        return "CommentList{" +
                "mCommentList=" + list +
                '}';
    }
}
