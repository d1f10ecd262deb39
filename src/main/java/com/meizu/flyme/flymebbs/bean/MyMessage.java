/*
 * Holds one conversation and moves it between JSON and fields. parse(String) wraps
 * parse(JSONObject), which fills every field from its key and then looks up a locally saved draft.
 * convertToJson writes the server keys back but not the draft, so a cached entry gets its draft
 * again from AppMessageConfig on the next parse.
 */
package com.meizu.flyme.flymebbs.bean;

import com.meizu.flyme.flymebbs.core.AppMessageConfig;
import com.meizu.flyme.flymebbs.core.FlymebbsApplication;
import com.meizu.flyme.flymebbs.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One conversation of the message list. from_uid -1 is the system notice thread. The same keys
 * are read from the server and from the my_message cache (convertToJson writes them back).
 */
public class MyMessage {
    private long id;
    private int from_uid;
    private String nickname;
    private String avatar;
    private String last_content;
    /**
     * Starts as "0" so an object that was never parsed still holds a numeric count.
     */
    private String unread_count = "0";
    private String last_post;
    /**
     * Not read from or written to the JSON; only parse fills it, from local storage keyed by
     * from_uid.
     */
    private String draft;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getFrom_uid() {
        return from_uid;
    }

    public void setFrom_uid(int from_uid) {
        this.from_uid = from_uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLast_content() {
        return last_content;
    }

    public void setLast_content(String last_content) {
        this.last_content = last_content;
    }

    public String getUnread_count() {
        return unread_count;
    }

    public void setUnread_count(String unread_count) {
        this.unread_count = unread_count;
    }

    public String getLast_post() {
        return last_post;
    }

    public void setLast_post(String last_post) {
        this.last_post = last_post;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    /**
     * Null text does nothing.
     */
    public void parse(String json) {
        if (json == null) {
            return;
        }
        // Malformed text is logged and swallowed, leaving the fields as they were.
        try {
            parse(new JSONObject(json));
        } catch (JSONException e) {
            LogUtils.d(e.getMessage());
        }
    }

    public void parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // Missing keys give 0 for the numbers and "" for the strings, overwriting any earlier
        // values.
        id = jsonObject.optLong("id");
        // from_uid must be set before the draft lookup at the end, which uses it as the key.
        from_uid = jsonObject.optInt("from_uid");
        nickname = jsonObject.optString("nickname");
        avatar = jsonObject.optString("avatar");
        last_content = jsonObject.optString("last_content");
        // a missing count stays "0" so callers can parse it as a number
        unread_count = jsonObject.optString("unread_count", "0");
        // An explicit empty string would bypass the default, so it is mapped to "0" as well; e.g.
        // "unread_count":"" gives "0".
        if (unread_count.length() == 0) {
            unread_count = "0";
        }
        last_post = jsonObject.optString("last_post");
        // the draft is the one the chat screen saved for this sender (AppMessageConfig.saveDraft)
        draft = AppMessageConfig.getDraft(FlymebbsApplication.getContext(), String.valueOf(from_uid));
    }

    public JSONObject convertToJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // putOpt skips null values, so a field that was never set is left out; the draft is
            // never written.
            jsonObject.putOpt("id", id);
            jsonObject.putOpt("from_uid", from_uid);
            jsonObject.putOpt("nickname", nickname);
            jsonObject.putOpt("avatar", avatar);
            jsonObject.putOpt("last_content", last_content);
            jsonObject.putOpt("unread_count", unread_count);
            jsonObject.putOpt("last_post", last_post);
        } catch (JSONException e) {
            LogUtils.d(e.getMessage());
        }
        return jsonObject;
    }
}
