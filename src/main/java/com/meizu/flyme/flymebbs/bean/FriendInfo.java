/*
 * Holds a user's profile read from an object-form "data". Only the object hook is overridden, so
 * array-form data leaves every field at its default.
 */
package com.meizu.flyme.flymebbs.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class FriendInfo extends BaseEntity implements Serializable {

    public String avatar;
    public String group;
    public int gender;
    public int credits;
    public int continuousCheckIn;
    public int isCheckIn;
    public String nickName;
    public int friend_count;
    public int fans_count;
    public int is_attention;
    public int thread_count;
    public int album_count;
    /**
     * Not set by parseInfo.
     */
    public String uid;


    /**
     * Missing integer keys become 0 and missing string keys become empty strings. code and message
     * are already set by the base class before this runs.
     */
    @Override
    protected void parseInfo(JSONObject json) {
        super.parseInfo(json);
        avatar = json.optString("avatar");
        group = json.optString("group");
        gender = json.optInt("gender");
        credits = json.optInt("credits");
        continuousCheckIn = json.optInt("continuous_check_in");
        isCheckIn = json.optInt("is_check_in");
        nickName = json.optString("nickname");
        friend_count = json.optInt("friend_count");
        fans_count = json.optInt("fans_count");
        is_attention = json.optInt("is_attention");
        thread_count = json.optInt("thread_count");
        album_count = json.optInt("album_count");
    }
}
