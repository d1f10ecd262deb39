/*
 * Carries one recommended album between three forms: the server JSON read by parse, a database row
 * read by the Cursor constructor, and the tags JSON from convertTagsToJson that the row's tags
 * column holds. Both readers fill the same fields. tags is one SearchLabelInfoList created with
 * the object and refilled in place. Only is_like and like_count have setters, so the liked state
 * and count can change after loading.
 */
package com.meizu.flyme.flymebbs.bean;

import android.database.Cursor;
import android.text.TextUtils;

import com.meizu.flyme.flymebbs.db.FlymebbsDataContract.PhotographChosenTable;
import com.meizu.flyme.flymebbs.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A recommended album of "album/recommend", also cached as one row of PhotographChosenTable.
 */
public class PhotographChosen {
    private long album_id;
    private String author;
    private String created_on;
    private String description;
    private long display_order;
    private String image_url;
    private int is_like;
    private long like_count;
    private long photo_count;
    /**
     * Created here and never reassigned; parse and the cursor constructor refill it, so getTags
     * never returns null.
     */
    private SearchLabelInfoList tags = new SearchLabelInfoList();

    public PhotographChosen() {
    }

    /**
     * Reads the row the cursor points at; the tags column holds the JSON text convertTagsToJson
     * wrote.
     */
    public PhotographChosen(Cursor cursor) {
        // getColumnIndex gives -1 for a column that is not in the cursor, so the query must select
        // every column read here.
        album_id = cursor.getLong(cursor.getColumnIndex(PhotographChosenTable.ALBUM_ID));
        author = cursor.getString(cursor.getColumnIndex(PhotographChosenTable.AUTHOR));
        created_on = cursor.getString(cursor.getColumnIndex(PhotographChosenTable.CREATED_ON));
        description = cursor.getString(cursor.getColumnIndex(PhotographChosenTable.DESCRIPTION));
        display_order = cursor.getLong(cursor.getColumnIndex(PhotographChosenTable.DISPLAY_ORDER));
        image_url = cursor.getString(cursor.getColumnIndex(PhotographChosenTable.IMAGE_URL));
        is_like = cursor.getInt(cursor.getColumnIndex(PhotographChosenTable.IS_LIKE));
        like_count = cursor.getLong(cursor.getColumnIndex(PhotographChosenTable.LIKE_COUNT));
        photo_count = cursor.getLong(cursor.getColumnIndex(PhotographChosenTable.PHOTO_COUNT));
        String tagsJson = cursor.getString(cursor.getColumnIndex(PhotographChosenTable.TAGS));
        // An empty or null tags column leaves tags empty without parsing. Malformed text is
        // logged, and the fields already read are kept.
        if (!TextUtils.isEmpty(tagsJson)) {
            try {
                tags.parseInfo(new JSONArray(tagsJson));
            } catch (JSONException e) {
                LogUtils.d(e.getMessage());
            }
        }
    }

    /**
     * Missing keys give 0 or "".
     */
    public void parse(JSONObject jo) {
        if (jo == null) {
            return;
        }
        album_id = jo.optLong("album_id");
        author = jo.optString("author");
        created_on = jo.optString("created_on");
        description = jo.optString("description");
        display_order = jo.optLong("display_order");
        image_url = jo.optString("image_url");
        is_like = jo.optInt("is_like");
        like_count = jo.optLong("like_count");
        photo_count = jo.optLong("photo_count");
        // A missing "tags" array passes null, which SearchLabelInfoList turns into an empty label
        // list rather than the previous tags.
        tags.parseInfo(jo.optJSONArray("tags"));
    }

    /**
     * The tags as a JSON array, in the form the tags' parseInfo reads back.
     */
    public JSONArray convertTagsToJson() {
        // An album with no tags gives an empty array, which parses back to an empty label list.
        return tags.toJson();
    }

    public long getAlbumId() {
        return album_id;
    }

    public String getAuthor() {
        return author;
    }

    public String getCreated_on() {
        return created_on;
    }

    public String getDescription() {
        return description;
    }

    public long getDisplayOrder() {
        return display_order;
    }

    public String getImageUrl() {
        return image_url;
    }

    public int getIsLike() {
        return is_like;
    }

    public void setIsLike(int is_like) {
        this.is_like = is_like;
    }

    public long getLikeCount() {
        return like_count;
    }

    public void setLikeCount(long like_count) {
        this.like_count = like_count;
    }

    public long getPhotoCount() {
        return photo_count;
    }

    public SearchLabelInfoList getTags() {
        return tags;
    }
}
