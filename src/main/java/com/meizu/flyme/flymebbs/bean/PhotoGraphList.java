package com.meizu.flyme.flymebbs.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Album cells of "album/newest" (data is the array of items) and of "album/tagAlbums" (data is an
 * object with the tag's name, description and photo and the items under "list").
 */
public class PhotoGraphList extends BaseEntity {
    public List<PhotoGraph> photoList = new ArrayList<PhotoGraph>();
    public String tagName;
    public String tagContent;
    public String tagImgUrl;

    @Override
    protected void parseInfo(JSONObject json) {
        super.parseInfo(json);
        tagName = json.optString("tag_name");
        tagContent = json.optString("tag_description");
        tagImgUrl = json.optString("tag_photo");
        parseInfo(json.optJSONArray("list"));
    }

    @Override
    protected void parseInfo(JSONArray array) {
        super.parseInfo(array);
        photoList.clear();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                PhotoGraph photoGraph = new PhotoGraph();
                photoGraph.parse(item);
                photoList.add(photoGraph);
            }
        }
    }
}
