/*
 * Turns the JSON array handed to parseInfo into SearchUser objects, each filled by its own parse
 * call.
 */
package com.meizu.flyme.flymebbs.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of found users: "data" is the array of users.
 */
public class SearchUserList extends BaseEntity {
    public List<SearchUser> mSearchUserList;

    @Override
    protected void parseInfo(JSONArray json) {
        super.parseInfo(json);
        // The list is always fresh and non-null, so a null array gives an empty page, and entries
        // that are not JSON objects are skipped.
        mSearchUserList = new ArrayList<SearchUser>();
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                JSONObject jo = json.optJSONObject(i);
                if (jo != null) {
                    SearchUser user = new SearchUser();
                    user.parse(jo);
                    mSearchUserList.add(user);
                }
            }
        }
    }
}
