/*
 * Builds a list of Collection entries from the envelope's "data". An object-form "data" is
 * searched for a "list" array first and a "lists" array second.
 */
package com.meizu.flyme.flymebbs.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCollectionList extends BaseEntity {
    public List<Collection> collectionList = new ArrayList<>();

    @Override
    protected void parseInfo(JSONObject json) {
        super.parseInfo(json);
        if (json.optJSONArray("list") != null) {
            parseInfo(json.optJSONArray("list"));
        } else if (json.optJSONArray("lists") != null) {
            parseInfo(json.optJSONArray("lists"));
        }
    }

    /**
     * A null or empty array keeps the previous list. Otherwise the list is replaced with one
     * Collection per element.
     */
    @Override
    protected void parseInfo(JSONArray json) {
        if (json != null && json.length() > 0) {
            collectionList.clear();
            for (int i = 0; i < json.length(); i++) {
                JSONObject obj = json.optJSONObject(i);
                Collection collection = new Collection();
                collection.parse(obj);
                collectionList.add(collection);
            }
        }
    }

}
