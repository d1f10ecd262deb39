package com.meizu.flyme.flymebbs.bean;

import org.json.JSONObject;

/**
 * A post category of a forum: the id sent as "type_id" when publishing, and its name.
 */
public class PostGategory {
    private String type_id;
    private String name;

    public void parse(JSONObject jo) {
        if (jo == null) {
            return;
        }
        type_id = jo.optString("type_id");
        name = jo.optString("name");
    }

    public String getTypeId() {
        return type_id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "PostGategory{type_id='" + type_id + "', name='" + name + "'}";
    }
}
