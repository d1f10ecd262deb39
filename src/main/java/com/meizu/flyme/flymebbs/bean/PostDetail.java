/*
 * Holds a thread's full detail, built either from a cached database row through the Cursor
 * constructor or from a server response through parseInfo. Both paths keep the raw content string
 * and also split it into contentSegments with parseSegment. Only the response path builds the
 * comment list and the highlighted comment list. id holds the row's _id in the cached case and -1
 * for server data.
 */
package com.meizu.flyme.flymebbs.bean;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDetail extends BaseEntity{

    public long id;

    public String tid;
    public String author;

    public int isFavour = 0;
    public int isCollected = 0;

    public String authorid;

    public String avatorUrl;
    /**
     * 发布时间
     */
    public String createdOn;
    /**
     * 相对时间
     */
    public String convert_time;

    public String subject;

    public long viewCount;

    public long commentCount;

    public long wonderfulCommentCount;

    /**
     * 赞..
     */
    public long favourCount;
    /**
     * 收藏
     */
    public long collectedCount;

    /**
     * Parsed from content; segments whose itemViewType is -1 are left out.
     */
    public List<PictureTextSegment> contentSegments;
    /**
     * 所有评论列表.
     */
    public List<Comment> commentList;//所有评论

    /**
     * 精彩评论列表.
     */
    public List<Comment> wonderfulCommentList;//精彩评论

    /**
     * 帖子内容.
     */
    public String content;

    public PostDetail() {

    }

    /**
     * Column names must match the cache table. The source forum comes from the "post_forum" column
     * here, but from the "source" key in parseInfo. The row holds no comment lists, so they stay
     * null on this path.
     */
    public PostDetail(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndex("_id"));
        tid = cursor.getString(cursor.getColumnIndex("tid"));
        author = cursor.getString(cursor.getColumnIndex("author"));
        authorid = cursor.getString(cursor.getColumnIndex("authorid"));
        avatorUrl = cursor.getString(cursor.getColumnIndex("avatar"));
        subject = cursor.getString(cursor.getColumnIndex("subject"));
        viewCount = cursor.getLong(cursor.getColumnIndex("view_count"));
        commentCount = cursor.getLong(cursor.getColumnIndex("comment_count"));
        favourCount = cursor.getLong(cursor.getColumnIndex("favour_count"));
        collectedCount = cursor.getLong(cursor.getColumnIndex("collect_count"));
        createdOn = cursor.getString(cursor.getColumnIndex("created_on"));
        convert_time = cursor.getString(cursor.getColumnIndex("convert_time"));
        content = cursor.getString(cursor.getColumnIndex("content"));
        contentSegments = parseSegment(cursor.getString(cursor.getColumnIndex("content")));
        isFavour = cursor.getInt(cursor.getColumnIndex("is_favour"));
        isCollected = cursor.getInt(cursor.getColumnIndex("is_collected"));
        from = cursor.getString(cursor.getColumnIndex("post_forum"));
    }

    public int position;
    public String from;

    @Override
    protected void parseInfo(JSONObject result) {
        super.parseInfo(result);


        // -1 marks an object built from the server response rather than from a cached row.
        id = -1;
        tid = result.optString("tid");
        author = result.optString("author");
        authorid = result.optString("authorid");
        avatorUrl = result.optString("avatar");
        subject = result.optString("subject");
        viewCount = result.optLong("view_count");
        commentCount = result.optLong("comment_count");
        collectedCount = result.optLong("collect_count");
        favourCount = result.optLong("favour_count");
        createdOn = result.optString("created_on");
        convert_time = result.optString("convert_time");
        isFavour = result.optInt("is_favour");
        isCollected = result.optInt("is_collected");
        from = result.optString("source");
        content = result.optString("content");
        contentSegments = parseSegment(result.optString("content"));
        commentList = parseComment(result.optString("comments"));
        // Without a "wonderful_comments" object, wonderfulCommentCount and wonderfulCommentList
        // keep their earlier values, which are zero and null on a fresh object.
        final JSONObject wonderfulObject = result.optJSONObject("wonderful_comments");
        if (wonderfulObject != null) {
            wonderfulCommentCount = wonderfulObject.optLong("count");
            wonderfulCommentList = parseComment(wonderfulObject.optString("lists"));
        }
    }

    /**
     * Serializes the segments into the JSON array text that parseSegment reads back. A
     * JSONException from a segment passes up to the caller.
     */
    private static String packSegment(List<PictureTextSegment> segmentList) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (PictureTextSegment item : segmentList) {
            jsonArray.put(item.toJson());
        }
        return jsonArray.toString();
    }

    /**
     * Null or empty text gives an empty list. Each array element becomes a PictureTextSegment, and
     * segments reporting itemViewType -1 are dropped. A JSONException is printed and whatever was
     * collected so far is returned, so the result is never null.
     */
    private static List<PictureTextSegment> parseSegment(String contentJson) {
        final List<PictureTextSegment> list = new ArrayList<PictureTextSegment>();
        if (!TextUtils.isEmpty(contentJson)) {
            try {
                final JSONArray jsonArray = new JSONArray(contentJson);
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    final PictureTextSegment segment = new PictureTextSegment(jsonArray.optJSONObject(i));
                    if (segment.itemViewType != -1) {
                        list.add(segment);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Same contract as parseSegment: the result is never null, and it is empty for null, empty or
     * unparsable text. Every element is kept in array order, with no filtering.
     */
    private static List<Comment> parseComment(String commentJson) {
        final List<Comment> list = new ArrayList<Comment>();
        if (!TextUtils.isEmpty(commentJson)) {
            try {
                final JSONArray jsonArray = new JSONArray(commentJson);
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    final Comment comment = new Comment();
                    comment.parse(jsonArray.optJSONObject(i));
                    list.add(comment);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }


    @Override
    public boolean equals(Object object) {
        // Equality is left to the superclass; no field of this class is compared here.
        return super.equals(object);
    }

    @Override
    public String toString() {
        return "PostDetail{" +
                "id=" + id +
                ", tid='" + tid + '\'' +
                ", author='" + author + '\'' +
                ", isFavour=" + isFavour +
                ", isCollected=" + isCollected +
                ", authorid='" + authorid + '\'' +
                ", avatorUrl='" + avatorUrl + '\'' +
                ", createdOn='" + createdOn + '\'' +
                ", convert_time='" + convert_time + '\'' +
                ", subject='" + subject + '\'' +
                ", viewCount=" + viewCount +
                ", commentCount=" + commentCount +
                ", wonderfulCommentCount=" + wonderfulCommentCount +
                ", favourCount=" + favourCount +
                ", collectedCount=" + collectedCount +
                ", contentSegments=" + contentSegments +
                ", commentList=" + commentList +
                ", wonderfulCommentList=" + wonderfulCommentList +
                ", content='" + content + '\'' +
                ", position=" + position +
                ", from='" + from + '\'' +
                '}';
    }
}
