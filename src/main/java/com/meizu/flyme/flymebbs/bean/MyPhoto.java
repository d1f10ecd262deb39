/*
 * Holds one album: its id, like and comment counts, description, creation time and its photos as
 * ImageInfo entries. parse fills these fields from a server JSON object, and toJson writes them
 * back under the same keys, with the photos under "photos". A string produced by toJson can
 * therefore be fed to parse again, and MyPhotoList uses this pair to store and reload albums in
 * its database cache.
 */
package com.meizu.flyme.flymebbs.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片对象
 */

public class MyPhoto {
    /**
     * The fields are package-private, so other classes in this package can read them without the
     * getters.
     */
    int album_id;

    public int getAlbum_id() {
        return album_id;
    }

    public int getLike_count() {
        return like_count;
    }

    public int getComment_count() {
        return comment_count;
    }

    public String getDescription() {
        return description;
    }

    public List<ImageInfo> getImageList() {
        return imageList;
    }

    public String getCreated_on() {
        return created_on;
    }

    public void setAlbum_id(int album_id) {
        this.album_id = album_id;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Replaces the list reference; a later parse clears and refills whichever list is held at that
     * time.
     */
    public void setImageList(List<ImageInfo> imageList) {
        this.imageList = imageList;
    }

    public void setCreated_on(String created_on) {
        this.created_on = created_on;
    }

    int like_count;
    int comment_count;
    String description;
    String created_on;
    List<ImageInfo> imageList = new ArrayList<>();

    /**
     * Missing keys become 0 or the empty string through optInt and optString. imageList is cleared
     * first, so parsing twice does not duplicate photos.
     */
    protected void parse(JSONObject info) {
        album_id = info.optInt("album_id");
        like_count = info.optInt("like_count");
        comment_count = info.optInt("comment_count");
        description = info.optString("description");
        created_on = info.optString("created_on");

        JSONArray array = info.optJSONArray("photos");
        imageList.clear();

        // The null check sits in the loop condition, so a missing "photos" key leaves imageList
        // empty instead of throwing.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.parse(item);
            imageInfo.setImage_url(imageInfo.getImage_url());
            imageList.add(imageInfo);
        }
    }

    /**
     * putOpt skips null values, so a null description or created_on is left out of the result
     * rather than written as null. On a JSONException the object is returned with whatever was
     * filled in so far.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("album_id", album_id);
            jsonObject.putOpt("like_count", like_count);
            jsonObject.putOpt("comment_count", comment_count);
            jsonObject.putOpt("description", description);
            jsonObject.putOpt("created_on", created_on);
            JSONArray jsonArray = new JSONArray();
            for (ImageInfo imageInfo : imageList) {
                jsonArray.put(imageInfo.toJson());
            }
            // The "photos" array is written even when imageList is empty, producing [] so parse
            // sees an empty array on reload.
            jsonObject.putOpt("photos", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
