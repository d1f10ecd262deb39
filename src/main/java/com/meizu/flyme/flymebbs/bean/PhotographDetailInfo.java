/*
 * Holds one album's detail, filled either from the server object by parseInfo or from a cached row
 * by the Cursor constructor. Both routes pass the image array through parseImages, which rebuilds
 * imageList and the images text together so the two stay in step. Both routes also refill tags in
 * place. images and convertTagsToJson supply the text forms of the row's images and tags columns.
 */
package com.meizu.flyme.flymebbs.bean;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.meizu.flyme.flymebbs.db.FlymebbsDataContract.PhotoGraphDetailTable;
import com.meizu.flyme.flymebbs.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One album of "album/show", also cached as one row of PhotoGraphDetailTable. The image urls are
 * kept both as the JSON text stored in the "images" column and as imageList.
 */
public class PhotographDetailInfo extends BaseEntity {
    public String album_id;
    public String author;
    public String authorID;
    public long commentCount;
    public long favourCount;
    public String createOn;
    public String description;
    /**
     * JSON text of the kept image urls; this is the text the images column holds.
     */
    public String images;
    public int isFavour;
    public SearchLabelInfoList tags = new SearchLabelInfoList();
    /**
     * One parsed Uri for each non-empty url in images, in the same order.
     */
    public List<Uri> imageList = new ArrayList<Uri>();

    public PhotographDetailInfo() {
    }

    /**
     * Reads the row the cursor points at.
     */
    public PhotographDetailInfo(Cursor cursor) {
        // Each column must be in the cursor, since getColumnIndex gives -1 for one that is
        // missing.
        album_id = cursor.getString(cursor.getColumnIndex(PhotoGraphDetailTable.ALBUM_ID));
        author = cursor.getString(cursor.getColumnIndex(PhotoGraphDetailTable.AUTHOR));
        authorID = cursor.getString(cursor.getColumnIndex(PhotoGraphDetailTable.AUTHORID));
        commentCount = cursor.getLong(cursor.getColumnIndex(PhotoGraphDetailTable.COMMENT_COUNT));
        favourCount = cursor.getLong(cursor.getColumnIndex(PhotoGraphDetailTable.FAVOUR_COUNT));
        createOn = cursor.getString(cursor.getColumnIndex(PhotoGraphDetailTable.CREATE_ON));
        description = cursor.getString(cursor.getColumnIndex(PhotoGraphDetailTable.DESCRIPTION));
        isFavour = cursor.getInt(cursor.getColumnIndex(PhotoGraphDetailTable.IS_FAVOUR));
        // One try covers both columns: malformed images text also skips the tags parse, leaving
        // tags as they were, while the fields above stay set.
        try {
            String imagesJson = cursor.getString(cursor.getColumnIndex(PhotoGraphDetailTable.IMAGES));
            // Empty column text is passed as null, which parseImages turns into an empty list and
            // "[]".
            parseImages(TextUtils.isEmpty(imagesJson) ? null : new JSONArray(imagesJson));
            String tagsJson = cursor.getString(cursor.getColumnIndex(PhotoGraphDetailTable.TAGS));
            tags.parseInfo(TextUtils.isEmpty(tagsJson) ? null : new JSONArray(tagsJson));
        } catch (JSONException e) {
            LogUtils.d(e.getMessage());
        }
    }

    @Override
    protected void parseInfo(JSONObject json) {
        super.parseInfo(json);
        album_id = json.optString("album_id");
        author = json.optString("author");
        authorID = json.optString("authorid");
        commentCount = json.optLong("comment_count");
        favourCount = json.optLong("favour_count");
        createOn = json.optString("created_on");
        description = json.optString("description");
        isFavour = json.optInt("is_favour");
        // A missing "images" array gives null, so imageList is cleared and images becomes "[]"
        // rather than keeping old values.
        parseImages(json.optJSONArray("images"));
        tags.parseInfo(json.optJSONArray("tags"));
    }

    /**
     * The array holds image urls; images keeps its JSON text for the cache.
     */
    private void parseImages(JSONArray array) {
        // Cleared first so that a second parse replaces the list rather than appending to it.
        imageList.clear();
        JSONArray urls = new JSONArray();
        for (int i = 0; array != null && i < array.length(); i++) {
            String url = array.optString(i);
            // Empty entries are dropped from both forms; e.g. ["u1", "", "u2"] gives images
            // ["u1","u2"] and two Uris.
            if (!TextUtils.isEmpty(url)) {
                urls.put(url);
                imageList.add(Uri.parse(url));
            }
        }
        // Always set, even when there are no urls, so after any parse images is "[]" rather than
        // null.
        images = urls.toString();
    }

    /**
     * The tags as a JSON array, in the form the tags' parseInfo reads back.
     */
    public JSONArray convertTagsToJson() {
        return tags.toJson();
    }

    @Override
    public String toString() {
        return "PhotographDetailInfo{" +
                "album_id='" + album_id + '\'' +
                ", author='" + author + '\'' +
                ", authorID='" + authorID + '\'' +
                ", commentCount=" + commentCount +
                ", favourCount=" + favourCount +
                ", createOn='" + createOn + '\'' +
                ", description='" + description + '\'' +
                ", images='" + images + '\'' +
                ", isFavour=" + isFavour +
                '}';
    }
}
