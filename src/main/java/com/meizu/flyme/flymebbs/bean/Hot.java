/*
 * Holds one hot-thread item. parse copies its fields from JSON, and missing keys become empty
 * strings or zero.
 */
package com.meizu.flyme.flymebbs.bean;

import org.json.JSONObject;

public class Hot {
    public String tid;
    public String subject;
    public String author;
    public String created_on;
    public String big_image;
    public String description;
    /**
     * Read as a long, so counts above the int range are kept.
     */
    public long view_count;
    public int imagePosition;

    public void parse(JSONObject json) {
        tid = json.optString("tid");
        subject = json.optString("subject");
        author = json.optString("author");
        created_on = json.optString("created_on");
        view_count = json.optLong("view_count");
        big_image = json.optString("big_image");
        description = json.optString("description");
        // The explicit fallback is 0 when "image_position" is absent.
        imagePosition= json.optInt("image_position",0);
    }


    @Override
    public String toString() {
        // The text includes every field and is meant only for logging.
        return " Hot Hot Hot " +
                "{author='" + author + '\'' +
                ", created_on='" + created_on + '\'' +
                ", big_image='" + big_image + '\'' +
                ", subject='" + subject + '\'' +
                ", description='" + description + '\'' +
                ", tid='" + tid + '\'' +
                ", view_count=" + view_count +
                ", imagePosition=" + imagePosition +
                '}';
    }
}
