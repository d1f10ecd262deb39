/*
 * Holds one found user, filled by parse and read through getters.
 */
package com.meizu.flyme.flymebbs.bean;

import org.json.JSONObject;

/**
 * One user found by a search.
 */
public class SearchUser {
    private String uid;
    private String username;
    private String grouptitle;
    private String photo;

    /**
     * jo must not be null; each missing key gives "".
     */
    public void parse(JSONObject jo) {
        uid = jo.optString("uid");
        username = jo.optString("username");
        grouptitle = jo.optString("grouptitle");
        photo = jo.optString("photo");
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getGrouptitle() {
        return grouptitle;
    }

    public String getPhoto() {
        return photo;
    }

    /**
     * photo is left out of the text.
     */
    @Override
    public String toString() {
        return "SearchUser{" +
                "uid='" + uid + '\'' +
                ", username='" + username + '\'' +
                ", grouptitle='" + grouptitle + '\'' +
                '}';
    }
}
