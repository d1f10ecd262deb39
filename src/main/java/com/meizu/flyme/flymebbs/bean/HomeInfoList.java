/*
 * Parses the home feed JSON into a flat list of HomeInfo rows, each tagged with a data type and a
 * view type so a list can show them directly. Sections are read in a fixed order and appended only
 * when their arrays have elements. Banners and forums each collapse into one row holding their
 * whole list, while every hot and recommended post gets its own row. The list is built locally and
 * assigned only at the end, so a null JSON returns early and leaves mHomeInfoList unchanged.
 */
package com.meizu.flyme.flymebbs.bean;

import android.text.TextUtils;

import com.meizu.flyme.flymebbs.bean.Forum.RecommendForum;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The home feed from home/index, turned into rows in the order the cache reader builds them:
 * banners, recommended forums, the hot section (header, posts, footer), then recommended posts
 * (with a header when there were hot posts).
 */
public class HomeInfoList extends BaseEntity {

    public List<HomeInfo> mHomeInfoList;
    public String new_message;

    @Override
    protected void parseInfo(JSONObject json) {
        super.parseInfo(json);
        if (json == null) {
            return;
        }
        // optString gives an empty string when the key is absent.
        new_message = json.optString("new_message");
        List<HomeInfo> list = new ArrayList<HomeInfo>();

        JSONArray banners = json.optJSONArray("banner");
        if (banners != null && banners.length() > 0) {
            List<BannerRecommend> bannerList = new ArrayList<BannerRecommend>();
            for (int i = 0; i < banners.length(); i++) {
                JSONObject jo = banners.optJSONObject(i);
                if (jo != null) {
                    BannerRecommend banner = new BannerRecommend();
                    banner.parse(jo);
                    bannerList.add(banner);
                }
            }
            // The banners row is added only if at least one element parsed as an object.
            if (!bannerList.isEmpty()) {
                HomeInfo info = new HomeInfo();
                info.dataType = 4;
                info.itemType = 4;
                info.bannerList = bannerList;
                list.add(info);
            }
        }

        JSONArray forums = json.optJSONArray("recommend_forum");
        if (forums != null && forums.length() > 0) {
            List<RecommendForum> forumList = new ArrayList<RecommendForum>();
            for (int i = 0; i < forums.length(); i++) {
                JSONObject jo = forums.optJSONObject(i);
                if (jo != null) {
                    RecommendForum forum = new RecommendForum();
                    forum.parse(jo);
                    forumList.add(forum);
                }
            }
            if (!forumList.isEmpty()) {
                HomeInfo info = new HomeInfo();
                info.dataType = 5;
                info.itemType = 5;
                info.subForumList = forumList;
                list.add(info);
            }
        }

        // hasHot decides whether the recommended posts get their own header (type 7); without hot
        // posts they follow the forums directly.
        boolean hasHot = false;
        JSONArray hots = json.optJSONArray("hot");
        if (hots != null && hots.length() > 0) {
            // Header and footer rows keep dataType -1 and carry no data; they are added even if no
            // hot element parses, giving a header directly followed by the footer.
            HomeInfo header = new HomeInfo();
            header.itemType = 6;
            list.add(header);
            for (int i = 0; i < hots.length(); i++) {
                JSONObject jo = hots.optJSONObject(i);
                if (jo != null) {
                    Hot hot = new Hot();
                    hot.parse(jo);
                    HomeInfo info = new HomeInfo();
                    info.dataType = 10;
                    // TextUtils.isEmpty treats null and empty alike, so a hot post without
                    // big_image gets the text-only type 13, otherwise 12.
                    info.itemType = TextUtils.isEmpty(hot.big_image) ? 13 : 12;
                    info.hot = hot;
                    list.add(info);
                }
            }
            HomeInfo footer = new HomeInfo();
            footer.itemType = 9;
            list.add(footer);
            hasHot = true;
        }

        JSONArray recommends = json.optJSONArray("recommend");
        if (recommends != null && recommends.length() > 0) {
            // The recommend header is added only after a hot section, so the feed never opens with
            // it.
            if (hasHot) {
                HomeInfo header = new HomeInfo();
                header.itemType = 7;
                list.add(header);
            }
            for (int i = 0; i < recommends.length(); i++) {
                JSONObject jo = recommends.optJSONObject(i);
                if (jo != null) {
                    Recommend recommend = new Recommend();
                    recommend.parse(jo);
                    HomeInfo info = new HomeInfo();
                    info.dataType = 0;
                    // Without big_image the row is type 3; with one, imagePosition 1 gives type 2
                    // and any other value type 1.
                    if (TextUtils.isEmpty(recommend.big_image)) {
                        info.itemType = 3;
                    } else if (recommend.imagePosition == 1) {
                        info.itemType = 2;
                    } else {
                        info.itemType = 1;
                    }
                    info.recommend = recommend;
                    list.add(info);
                }
            }
        }
        // Assigned even when every section was missing, giving an empty list rather than null.
        mHomeInfoList = list;
    }

    @Override
    public String toString() {
        return "HomeInfoList{" +
                "mHomeInfoList=" + mHomeInfoList +
                ", new_message='" + new_message + '\'' +
                '}';
    }
}
