/*
 * Turns a hot-threads reply into a list of Hot items. The object form looks up "threads" and
 * passes that array to the array form, which builds one Hot per object element.
 */
package com.meizu.flyme.flymebbs.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hot threads from thread/hotThreads: "data" is the array itself or an object holding it under
 * "threads".
 */
public class HotList extends BaseEntity {
    public List<Hot> mHotList;

    @Override
    protected void parseInfo(JSONObject json) {
        super.parseInfo(json);
        if (json != null && json.optJSONArray("threads") != null) {
            parseInfo(json.optJSONArray("threads"));
        }
    }

    @Override
    protected void parseInfo(JSONArray json) {
        super.parseInfo(json);
        // An empty or null array leaves mHotList as it was, which is null if nothing was parsed
        // before, so callers must check for null. A non-empty array replaces it with a fresh list.
        if (json != null && json.length() > 0) {
            mHotList = new ArrayList<Hot>();
            for (int i = 0; i < json.length(); i++) {
                JSONObject jo = json.optJSONObject(i);
                // Non-object elements are skipped, so the list can be shorter than the array; e.g.
                // [{..}, 5, {..}] gives two items.
                if (jo != null) {
                    Hot hot = new Hot();
                    hot.parse(jo);
                    mHotList.add(hot);
                }
            }
        }
    }

    @Override
    public String toString() {
        return "HotList{" +
                "mHotList=" + mHotList +
                '}';
    }
}
