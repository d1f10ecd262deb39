/*
 * Builds a forum entry and its sub-forums from JSON. The string constructor parses the text and
 * passes the object to parseInfo. parseInfo keeps the raw JSON text, reads the "title", and turns
 * each object in the "item" array into a SubForum by calling that class's own parseInfo.
 */
package com.meizu.flyme.flymebbs.bean.Forum;

import com.meizu.flyme.flymebbs.bean.BaseEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Forum extends BaseEntity {
    public String forumName;
    public int forumId;
    public String forumImage;
    public List<SubForum> subForumList;
    public String jsonContent;
    public boolean isShowMore;

    public Forum() {

    }

    /**
     * Malformed text only prints the JSONException, and every field keeps its default value
     * instead of the constructor throwing.
     */
    public Forum(String jsonForumItem) {
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(jsonForumItem);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jObject != null) {
            parseInfo(jObject);
        }
    }

    @Override
    protected void parseInfo(JSONObject jsonObject) {
        super.parseInfo(jsonObject);
        jsonContent = jsonObject.toString();
        forumName = jsonObject.optString("title");
        JSONArray jsonArray = jsonObject.optJSONArray("item");
        // A missing or non-array "item" leaves subForumList null, not empty. Entries that are not
        // objects are skipped, so an array of four entries where one is a string gives three
        // sub-forums.
        if (jsonArray != null) {
            subForumList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = jsonArray.optJSONObject(i);
                if (jsonObject2 != null) {
                    SubForum subForum = new SubForum();
                    subForum.parseInfo(jsonObject2);
                    subForumList.add(subForum);
                }
            }
        }
    }

    @Override
    public String toString() {
        return "Forum{" +
                "forumName='" + forumName + '\'' +
                ", forumId=" + forumId +
                ", forumImage='" + forumImage + '\'' +
                ", subForumList=" + subForumList +
                ", jsonContent='" + jsonContent + '\'' +
                '}';
    }
}
