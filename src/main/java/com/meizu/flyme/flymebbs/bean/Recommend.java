/*
 * Holds one recommended thread entry parsed from a JSON object, including a headline image, a
 * description and a display order.
 */
package com.meizu.flyme.flymebbs.bean;

import org.json.JSONObject;

public class Recommend {

    //    "tid":"1299229",
    public String tid;

    //    "author":"",
    public String author;

    //    "created_on":"11分钟前",
    public String created_on;

    //    "convert_time":"3月前",
    public String convert_time;

    //    "view_count":"56",
    public long view_count;

    public String big_image;

    public String subject;

    public String description;

    /**
     * Kept as the text the server sends, not converted to a number.
     */
    public String display_order;
    public int imagePosition;

    public void parse(JSONObject jo) {
        tid = jo.optString("tid");
        subject = jo.optString("subject");
        author = jo.optString("author");
        created_on = jo.optString("created_on");
        convert_time = jo.optString("convert_time");
        // optLong also accepts numeric text, so "56" as in the sample becomes 56. Non-numeric or
        // missing values give 0.
        view_count = jo.optLong("view_count");
        big_image = jo.optString("big_image");
        description = jo.optString("description");
        display_order = jo.optString("display_order");
        // A missing key gives the explicit fallback of 0.
        imagePosition = jo.optInt("image_position",0);
    }


    @Override
    public String toString() {
        return " Recommend Recommend {" +
                "author='" + author + '\'' +
                ", created_on='" + created_on + '\'' +
                ", convert_time='" + convert_time + '\'' +
                ", big_image='" + big_image + '\'' +
                ", subject='" + subject + '\'' +
                ", description='" + description + '\'' +
                ", tid='" + tid + '\'' +
                ", view_count=" + view_count +
                ", display_order='" + display_order + '\'' +
                ", imagePosition=" + imagePosition +
                '}';
    }
}
