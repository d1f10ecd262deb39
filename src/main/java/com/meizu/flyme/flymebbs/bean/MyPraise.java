/*
 * Holds one received like and converts it to and from JSON. parse fills each field from its key
 * and copies the "photos" array into a string list. toJson writes the same keys back, so a cached
 * entry parses to the same values.
 */
package com.meizu.flyme.flymebbs.bean;

import com.meizu.flyme.flymebbs.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One like the user received: who liked (authorid, username, avatar), when, and what. type 1 is a
 * post (target_id = tid, subject), type 2 an album (target_id = album id, photos). toJson writes
 * the keys parse reads, for the my_praise cache.
 */
public class MyPraise {
    private int id;
    private int authorid;
    private String username;
    private String avatar;
    private String created_on;
    private int type;
    private int target_id;
    private String subject;
    /**
     * Null when the JSON has no "photos" array, while an empty array gives an empty list, so
     * callers can tell the two apart.
     */
    private List<String> photos;

    public int getId() {
        return id;
    }

    public int getAuthorid() {
        return authorid;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCreated_on() {
        return created_on;
    }

    public int getType() {
        return type;
    }

    public int getTarget_id() {
        return target_id;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * Returns the list itself, not a copy, so changes to it show in this object.
     */
    public List<String> getPhotos() {
        return photos;
    }

    public void parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // Missing keys give 0 or "", overwriting earlier values.
        id = jsonObject.optInt("id");
        authorid = jsonObject.optInt("authorid");
        username = jsonObject.optString("username");
        avatar = jsonObject.optString("avatar");
        created_on = jsonObject.optString("created_on");
        type = jsonObject.optInt("type");
        target_id = jsonObject.optInt("target_id");
        subject = jsonObject.optString("subject");
        JSONArray photoArray = jsonObject.optJSONArray("photos");
        if (photoArray != null) {
            photos = new ArrayList<String>();
            for (int i = 0; i < photoArray.length(); i++) {
                // Each element is turned to text by optString, so non-string entries are kept as
                // text rather than dropped.
                photos.add(photoArray.optString(i));
            }
        } else {
            // Reset explicitly so that reparsing an object without photos does not keep the
            // previous list.
            photos = null;
        }
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("id", id);
            jsonObject.putOpt("authorid", authorid);
            jsonObject.putOpt("username", username);
            jsonObject.putOpt("avatar", avatar);
            jsonObject.putOpt("created_on", created_on);
            jsonObject.putOpt("type", type);
            jsonObject.putOpt("target_id", target_id);
            jsonObject.putOpt("subject", subject);
            // Left out when null, matching parse, which then sets photos back to null.
            if (photos != null) {
                jsonObject.putOpt("photos", new JSONArray(photos));
            }
        } catch (JSONException e) {
            LogUtils.d(e.getMessage());
        }
        return jsonObject;
    }
}
