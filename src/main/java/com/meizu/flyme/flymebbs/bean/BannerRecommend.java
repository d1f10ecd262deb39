package com.meizu.flyme.flymebbs.bean;

import org.json.JSONObject;

/**
 * One home banner: its image, and the post it opens (postId != 0) or else the link it opens.
 */
public class BannerRecommend {
    public String image;
    public long postId;
    public String linkUrl;

    public void parse(JSONObject json) {
        image = json.optString("image");
        postId = json.optLong("post_id");
        linkUrl = json.optString("link_url");
    }

    @Override
    public String toString() {
        return "BannerRecommend{" +
                "image='" + image + '\'' +
                ", postId=" + postId +
                ", linkUrl='" + linkUrl + '\'' +
                '}';
    }
}
