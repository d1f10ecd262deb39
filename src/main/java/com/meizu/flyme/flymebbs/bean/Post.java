/*
 * Represents one thread in a forum listing: parse copies fields from a JSON object and turns the
 * "thumbnails" array into thumbnaillList. The thumbnail list can also be rebuilt from cached JSON
 * text through parseThumbnail(String) and written back with thumbnailToJsonArray. The suffix check
 * in parseThumbnail keeps that round trip from adding suffixes twice. parse does not read fid or
 * isRead, so only callers set them.
 */
package com.meizu.flyme.flymebbs.bean;

import com.meizu.flyme.flymebbs.utils.UriUtil;
import com.meizu.flyme.flymebbs.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Post {

    /**
     * Read flag, zero by default and not touched by parse.
     */
    public int isRead = 0; //is read

    private String fid;

    private String tid;

    private String avatar;

    private String subject;

    private String author;

    private String authorid;

    private String created_on;

    private String convert_time;

    private long view_count;

    private long comment_count;

    /**
     * Flags such as this one are read as ints and are zero when the key is missing.
     */
    private int is_essential = 0;
    /**
     * 是否图片贴.
     */
    private int is_image = 0;

    private int status = 0;
    //    "is_stick":1,
    private int is_stick;

    //    "category":"",
    private String category;
    //    "category_color":"",
    private String category_color;
    //    "forum_name":"",
    private String forum_name;
    //    "forum_color":"",
    private String forum_color;

    private int last_post;


    /**
     * Thumbnail URLs in array order. The getter returns this same list, not a copy.
     */
    private List<String> thumbnaillList = new ArrayList<>();

    public List<String> getThumbnaillList() {
        return thumbnaillList;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCreated_on() {
        return created_on;
    }

    public void setCreated_on(String created_on) {
        this.created_on = created_on;
    }

    public String getConvert_time() {
        return convert_time;
    }

    public void setConvert_time(String convert_time) {
        this.convert_time = convert_time;
    }

    public long getView_count() {
        return view_count;
    }

    public void setView_count(long view_count) {
        this.view_count = view_count;
    }

    public long getComment_count() {
        return comment_count;
    }

    public void setComment_count(long comment_count) {
        this.comment_count = comment_count;
    }

    public int getIs_essential() {
        return is_essential;
    }

    public void setIs_essential(int is_essential) {
        this.is_essential = is_essential;
    }

    public int getIs_image() {
        return is_image;
    }

    public void setIs_image(int is_image) {
        this.is_image = is_image;
    }

    public int getIs_stick() {
        return is_stick;
    }

    public void setIs_stick(int is_stick) {
        this.is_stick = is_stick;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory_color() {
        return category_color;
    }

    public void setCategory_color(String category_color) {
        this.category_color = category_color;
    }

    public String getForum_name() {
        return forum_name;
    }

    public void setForum_name(String forum_name) {
        this.forum_name = forum_name;
    }

    public String getForum_color() {
        return forum_color;
    }

    public void setForum_color(String forum_color) {
        this.forum_color = forum_color;
    }

    public int getLast_post() {
        return last_post;
    }

    public void setLast_post(int last_post) {
        this.last_post = last_post;
    }

    /**
     * Missing keys give empty strings or zero. fid is not among the keys, so it keeps whatever
     * setFid stored. When "thumbnails" is absent, the thumbnail list keeps its earlier contents.
     */
    public void parse(JSONObject jo) {
        tid = jo.optString("tid");
        avatar = jo.optString("avatar");
        subject = jo.optString("subject");
        author = jo.optString("author");
        authorid = jo.optString("authorid");
        created_on = jo.optString("created_on");
        convert_time = jo.optString("convert_time");
        view_count = jo.optLong("view_count");
        comment_count = jo.optLong("comment_count");
        category = jo.optString("category");
        category_color = jo.optString("category_color");
        is_essential = jo.optInt("is_essential");
        is_image = jo.optInt("is_image");
        status = jo.optInt("status");
        forum_name = jo.optString("forum_name");
        forum_color = jo.optString("forum_color");
        is_stick = jo.optInt("is_stick");
        last_post = jo.optInt("last_post");
        parseThumbnail(jo.optJSONArray("thumbnails"));
    }

    /**
     * Accepts the JSON text of an array, such as the text of one produced by thumbnailToJsonArray.
     * Text that is not a JSON array is logged and leaves the list unchanged.
     */
    public void parseThumbnail(String thumbnails) {
        try {
            JSONArray jsonArray = new JSONArray(thumbnails);
            parseThumbnail(jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null array leaves the list as it was. Any other array clears it first, so the result holds
     * only this array's URLs. An element that cannot be read as a string is logged and skipped,
     * and the other elements are still added.
     */
    public void parseThumbnail(JSONArray thumbnailsArray) {
        if (thumbnailsArray != null) {
            thumbnaillList.clear();
            for(int i =0 ;i<thumbnailsArray.length();i++) {
                try {
                    // The builder starts from the raw URL, so a URL that fails the check is stored
                    // unchanged.
                    StringBuilder builder = new StringBuilder(thumbnailsArray.getString(i));
                    // Only URLs accepted by UriUtil.checkUrlInNative get suffixes. For example,
                    // "a.jpg" becomes "a.jpg!w300h300_max", followed by any non-null result of
                    // Utils.checkGif. URLs read back from the cache already carry them.
                    if (UriUtil.checkUrlInNative(thumbnailsArray.getString(i))
                            && !thumbnailsArray.getString(i).contains("!w300h300_max")) {
                        builder.append("!w300h300_max");
                        if (Utils.checkGif(thumbnailsArray.getString(i)) != null) {
                            builder.append(Utils.checkGif(thumbnailsArray.getString(i)));
                        }
                    }
                    thumbnaillList.add(builder.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The stored URLs already carry their suffixes; parseThumbnail leaves those as they are.
     */
    public JSONArray thumbnailToJsonArray()  {
        // Copies the URLs in list order, so parseThumbnail(String) applied to this array's text
        // rebuilds the same list.
        JSONArray jsonArray = new JSONArray();
        for(String s:thumbnaillList){
            jsonArray.put(s);
        }
        return jsonArray;
    }

    @Override
    public String toString() {
        return "Post{" +
                "fid='" + fid + '\'' +
                ", tid='" + tid + '\'' +
                ", avatar='" + avatar + '\'' +
                ", subject='" + subject + '\'' +
                ", author='" + author + '\'' +
                ", created_on='" + created_on + '\'' +
                ", view_count=" + view_count +
                ", comment_count=" + comment_count +
                ", is_essential=" + is_essential +
                ", is_image=" + is_image +
                ", status=" + status +
                ", is_stick=" + is_stick +
                ", category='" + category + '\'' +
                ", category_color='" + category_color + '\'' +
                ", forum_name='" + forum_name + '\'' +
                ", forum_color='" + forum_color + '\'' +
                ", last_post='" + last_post + '\'' +
                '}';
    }
}
