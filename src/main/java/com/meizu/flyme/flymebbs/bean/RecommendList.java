/*
 * Turns a recommend reply into a list of Recommend items. The object form finds the "recommend"
 * array and hands it to the array form, which builds one item per object element.
 */
package com.meizu.flyme.flymebbs.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Recommended posts from recommend/index: "data" is the array itself or an object holding it
 * under "recommend".
 */
public class RecommendList extends BaseEntity {
    public List<Recommend> mRecommendList;

    @Override
    protected void parseInfo(JSONObject json) {
        super.parseInfo(json);
        // An object without "recommend" leaves mRecommendList untouched, which is null if it was
        // never set.
        if (json != null && json.optJSONArray("recommend") != null) {
            parseInfo(json.optJSONArray("recommend"));
        }
    }

    @Override
    protected void parseInfo(JSONArray json) {
        super.parseInfo(json);
        // A non-empty array replaces the list with a new one. An empty or null array keeps the old
        // list, so callers must handle null.
        if (json != null && json.length() > 0) {
            mRecommendList = new ArrayList<Recommend>();
            for (int i = 0; i < json.length(); i++) {
                JSONObject jo = json.optJSONObject(i);
                // Non-object elements are skipped.
                if (jo != null) {
                    Recommend recommend = new Recommend();
                    recommend.parse(jo);
                    mRecommendList.add(recommend);
                }
            }
        }
    }

    @Override
    public String toString() {
        return "RecommendList{" +
                "mRecommendList=" + mRecommendList +
                '}';
    }
}
