/*
 * Builds the list of MyMessage entries from a server JSON response. parseInfo(JSONObject) reads
 * new_like_count and takes the "private_message" array. When "system_notice" reports a nonzero
 * unread_count, it appends one extra entry built from that notice, then hands the array to
 * parseInfo(JSONArray), which rebuilds list. parseList instead treats each object-valued key of a
 * JSON object as one message. Every parse path clears list first, so each call replaces the
 * earlier contents.
 */
package com.meizu.flyme.flymebbs.bean;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.core.FlymebbsApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私信对象
 */

public class MyMessageList extends BaseEntity {
    public List<MyMessage> list = new ArrayList<>();

    /**
     * Walks the object's keys in whatever order JSONObject yields them and skips any key whose
     * value is not an object.
     */
    public void parseList(JSONObject object) {
        list.clear();
        Iterator<String> iterator = object.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            JSONObject jsonObject = object.optJSONObject(key);
            if (jsonObject != null) {
                MyMessage myMessage = new MyMessage();
                myMessage.parse(jsonObject);
                list.add(myMessage);
            }
        }
    }

    private int new_like_count;

    public int getNew_like_count() {
        return new_like_count;
    }

    public void setNew_like_count(int new_like_count) {
        this.new_like_count = new_like_count;
    }

    @Override
    protected void parseInfo(JSONObject info) {
        setNew_like_count(info.optInt("new_like_count"));
        JSONArray array = info.optJSONArray("private_message");
        JSONObject sysObj = info.optJSONObject("system_notice");

        // A missing notice, or one whose unread_count is 0 or absent, adds nothing; unread_count 3
        // adds exactly one entry, not three.
        if (sysObj != null && sysObj.optInt("unread_count") != 0) {
            JSONObject jsonObject = new JSONObject();
            try {
                // The fixed from_uid "-1" and the nickname taken from app resources fill the
                // sender fields that a private message would carry.
                jsonObject.putOpt("from_uid", "-1");
                jsonObject.putOpt("nickname", FlymebbsApplication.getContext().getResources().getString(R.string.system_notification));
                jsonObject.putOpt("last_content", sysObj.optString("last_content"));
                jsonObject.putOpt("unread_count", sysObj.optString("unread_count"));
                jsonObject.putOpt("last_post", sysObj.optString("last_post"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // With no "private_message" array the list still ends up holding the notice alone.
            if (array == null) {
                array = new JSONArray();
            }
            // The notice goes after all private messages, so it is the last element of list.
            array.put(jsonObject);
        }
        parseInfo(array);
    }

    @Override
    protected void parseInfo(JSONArray array) {
        // A null array leaves list empty rather than keeping the previous messages.
        list.clear();

        if (array != null) {
            int length = array.length();

            for (int i = 0; i < length; i++) {
                JSONObject item = array.optJSONObject(i);
                MyMessage myMessage = new MyMessage();
                myMessage.parse(item);
                list.add(myMessage);
            }
        }

    }
}
