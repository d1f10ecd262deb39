/*
 * Builds SearchLabelInfo items from a label array and writes them back with toJson, so album
 * classes can store tags as text and parse them again.
 */
package com.meizu.flyme.flymebbs.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Search labels (also album tags): "data" is the array of labels.
 */
public class SearchLabelInfoList extends BaseEntity {
    /**
     * Starts empty, so toJson works before any parse.
     */
    public List<SearchLabelInfo> mSearchLabelList = new ArrayList<SearchLabelInfo>();

    @Override
    protected void parseInfo(JSONArray json) {
        super.parseInfo(json);
        // Replaced on every parse, even for null input, so a missing array yields an empty list
        // instead of the previous labels. References held to the old list do not see the change.
        mSearchLabelList = new ArrayList<SearchLabelInfo>();
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                JSONObject jo = json.optJSONObject(i);
                if (jo != null) {
                    SearchLabelInfo info = new SearchLabelInfo();
                    info.parse(jo);
                    mSearchLabelList.add(info);
                }
            }
        }
    }

    /** The labels as a JSON array, in the form parseInfo reads back. */
    public JSONArray toJson() {
        JSONArray array = new JSONArray();
        // Each label is written by its convertToJson, in list order; e.g. two labels give a
        // two-element array.
        for (SearchLabelInfo info : mSearchLabelList) {
            array.put(info.convertToJson());
        }
        return array;
    }

    @Override
    public String toString() {
        return "SearchLabelInfoList{" +
                "mSearchLabelList=" + mSearchLabelList +
                '}';
    }
}
