package com.meizu.flyme.flymebbs.bean;

import com.meizu.flyme.flymebbs.bean.Forum.RecommendForum;

import java.util.List;

/**
 * One row of the home feed.
 * dataType: 0 recommended post, 4 banners, 5 recommended forums, 10 hot post; -1 for header and
 * footer rows, which carry no data.
 * itemType (the row's view type): 1 recommend with image, 2 recommend with image on the right,
 * 3 recommend without image, 4 banners, 5 forums, 6 hot header, 7 recommend header, 9 hot footer,
 * 12 hot with image, 13 hot without image.
 */
public class HomeInfo {
    public int dataType = -1;
    public int itemType;
    public Recommend recommend;
    public Hot hot;
    public List<BannerRecommend> bannerList;
    public List<RecommendForum> subForumList;

    @Override
    public String toString() {
        return "HomeInfo{" +
                "dataType=" + dataType +
                ", itemType=" + itemType +
                ", recommend=" + recommend +
                ", hot=" + hot +
                ", bannerList=" + bannerList +
                ", subForumList=" + subForumList +
                '}';
    }
}
