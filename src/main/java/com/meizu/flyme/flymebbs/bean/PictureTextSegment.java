package com.meizu.flyme.flymebbs.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One piece of a post's or a comment's content. itemViewType: 1 text (content), 2 image URL
 * (content), 3 app image (content, tapping opens link_url), 9 attachment (attachmentName,
 * attachmentID), 10 video (videoUrl, videoCoverUrl). Any other type, or no JSON, gives -1 and the
 * segment is dropped.
 */
public class PictureTextSegment {
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_URL_IMAGE = 2;
    public static final int TYPE_APP_IMAGE = 3;
    public static final int TYPE_ATTACHMENT = 9;
    public static final int TYPE_VIDEO = 10;

    public int itemViewType = -1;
    public String content;
    public String link_url;
    public String attachmentName;
    public String attachmentID;
    public String videoUrl;
    public String videoCoverUrl;

    public PictureTextSegment(JSONObject json) {
        if (json == null) {
            return;
        }
        int type = json.optInt("type", -1);
        switch (type) {
            case TYPE_TEXT:
            case TYPE_URL_IMAGE:
                content = json.optString("content");
                break;
            case TYPE_APP_IMAGE:
                content = json.optString("content");
                link_url = json.optString("link_url");
                break;
            case TYPE_ATTACHMENT:
                attachmentName = json.optString("attachment_name");
                attachmentID = json.optString("attachment_id");
                break;
            case TYPE_VIDEO:
                videoUrl = json.optString("video_url");
                videoCoverUrl = json.optString("video_cover_url");
                break;
            default:
                type = -1;
                break;
        }
        itemViewType = type;
    }

    /**
     * The same keys the constructor reads, so a cached segment parses back to an equal one.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", itemViewType);
            json.putOpt("content", content);
            json.putOpt("link_url", link_url);
            json.putOpt("attachment_name", attachmentName);
            json.putOpt("attachment_id", attachmentID);
            json.putOpt("video_url", videoUrl);
            json.putOpt("video_cover_url", videoCoverUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return "PictureTextSegment{" +
                "itemViewType=" + itemViewType +
                ", content='" + content + '\'' +
                ", link_url='" + link_url + '\'' +
                ", attachmentName='" + attachmentName + '\'' +
                ", attachmentID='" + attachmentID + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                '}';
    }
}
