/*
 * Holds an attachment's file name and download URL, read by parseInfo from a JSON object after the
 * base entity has parsed it.
 */
package com.meizu.flyme.flymebbs.bean;

import org.json.JSONObject;

/**
 * An attachment's file name and download URL, from attachment/download.
 */
public class Attachment extends BaseEntity {
    public String fileName;
    public String url;

    @Override
    protected void parseInfo(JSONObject json) {
        super.parseInfo(json);
        // A null object leaves both fields null; a missing key gives an empty string through
        // optString.
        if (json != null) {
            fileName = json.optString("file_name");
            url = json.optString("url");
        }
    }

    @Override
    public String toString() {
        return "Attachment{" +
                "fileName='" + fileName + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
