package com.meizu.flyme.flymebbs.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One image of an album: its url and pixel size, as "image/upload" returns it and as an album's
 * "photos" array lists it.
 */
public class ImageInfo {
    private String image_url;
    private int width;
    private int height;

    /**
     * A null object leaves the fields as they are; missing keys give "" and 0.
     */
    public void parse(JSONObject info) {
        if (info == null) {
            return;
        }
        image_url = info.optString("image_url");
        width = info.optInt("width");
        height = info.optInt("height");
    }

    /**
     * Writes the same keys that parse reads.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("image_url", image_url);
            jsonObject.putOpt("width", width);
            jsonObject.putOpt("height", height);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
