/*
 * Holds a tag id and name parsed from JSON and can be saved with standard Java serialization.
 */
package com.meizu.flyme.flymebbs.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 *
 {
 "tag_id": "37206",
 "tag_name": "DSLR"
 }
 */

public class Tag implements Serializable{
    private int tag_id;

    private String tag_name;

    public void parse(JSONObject jo) {
        // optInt also converts numeric text, so "37206" as in the sample becomes 37206. Missing or
        // non-numeric values give 0.
        tag_id = jo.optInt("tag_id");
        tag_name = jo.optString("tag_name");
    }

    public int getTag_id() {
        return tag_id;
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_id(int tag_id) {
        this.tag_id = tag_id;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }
}
