/*
 * Holds one collected thread entry read from JSON. parse fills the string fields and rebuilds the
 * thumbnail URL list. For URLs that UriUtil.checkUrlInNative accepts, parseThumbnail appends a
 * size suffix and any suffix returned by Utils.checkGif. thumbnailToJsonArray turns the stored,
 * already-suffixed URLs back into a JSON array.
 */
package com.meizu.flyme.flymebbs.bean;

import com.meizu.flyme.flymebbs.utils.UriUtil;
import com.meizu.flyme.flymebbs.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Collection {

    public String id;
    public String tid;
    public String author;
    public String author_id;
    public String author_avatar;
    public String subject;
    public String created_on;
    public String convert_time;

    /**
     * Filled only by parseThumbnail(JSONArray), which clears it before adding entries.
     */
    private List<String> thumbnaillList = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthorId() {
        return author_id;
    }

    public void setAuthorId(String authorId) {
        this.author_id = authorId;
    }

    public String getAuthorAvatar() {
        return author_avatar;
    }

    public void setAuthorAvatar(String authorAvatar) {
        this.author_avatar = authorAvatar;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getCreated_on() {
        return created_on;
    }

    public void setCreated_on(String created_on) {
        this.created_on = created_on;
    }

    public String getConvert_time() {
        return convert_time;
    }

    public void setConvert_time(String convert_time) {
        this.convert_time = convert_time;
    }

    /**
     * Returns the field itself, so changes made by the caller change this object's list.
     */
    public List<String> getThumbnaillList() {
        return thumbnaillList;
    }

    /**
     * Missing keys become empty strings through optString. The JSON key "authorid" fills
     * author_id. When "thumbnails" is absent the array is null and the existing thumbnail list is
     * kept.
     */
    public void parse(JSONObject json) {
        id = json.optString("id");
        tid = json.optString("tid");
        author = json.optString("author");
        author_id = json.optString("authorid");
        author_avatar = json.optString("author_avatar");
        subject = json.optString("subject");
        created_on = json.optString("created_on");
        convert_time = json.optString("convert_time");

        parseThumbnail(json.optJSONArray("thumbnails"));
    }

    /**
     * If the text is not a JSON array, the exception is printed and the list is left unchanged.
     */
    public void parseThumbnail(String json) {
        JSONArray array = null;
        try {
            array = new JSONArray(json);
            parseThumbnail(array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void parseThumbnail(JSONArray array) {
        if (array != null) {
            StringBuilder builder = null;
            thumbnaillList.clear();
            for (int i = 0; i < array.length(); i++) {
                try {
                    builder = new StringBuilder();
                    builder.append(array.getString(i));
                    if (UriUtil.checkUrlInNative(array.getString(i))) {
                        builder.append("!w300h300_max");
                        if (Utils.checkGif(array.getString(i)) != null) {
                            builder.append(Utils.checkGif(array.getString(i)));
                        }
                    }
                    thumbnaillList.add(builder.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Produces the stored URLs, suffixes included, so a parse round trip does not give the
     * original server values back.
     */
    public JSONArray thumbnailToJsonArray() {
        JSONArray jsonArray = new JSONArray();
        for (String url : thumbnaillList) {
            jsonArray.put(url);
        }
        return jsonArray;
    }

    @Override
    public String toString() {
        // convert_time and the thumbnails are not part of this text.
        return "Collection{" +
                "id='" + id + '\'' +
                ", tid='" + tid + '\'' +
                ", author='" + author + '\'' +
                ", author_id='" + author_id + '\'' +
                ", author_avatar='" + author_avatar + '\'' +
                ", subject='" + subject + '\'' +
                ", created_on='" + created_on + '\'' +
                '}';
    }
}
