/*
 * Models one comment in a reply list. parse reads the author and count fields, turns the "reply"
 * text inside "content" into PictureTextSegment items, and reads the "quote" object into a nested
 * Quote. isFolded is derived from the gap between dispraise and praise counts, and it is
 * recomputed whenever parse or setDispraiseCount changes those counts. Two comments are equal when
 * their pid matches.
 */
package com.meizu.flyme.flymebbs.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表信息
 */
public class Comment {
    public long pid;
    public String author;
    public String authorid;
    public String userGroup;
    public String avatarUrl;
    public String created_on;
    public String convert_time;
    public int action;
    public int dispraiseCount;
    public int praiseCount;
    public String source;
    public String floor;
    public Quote quote;
    /**
     * Stays null when the JSON has no "content" object. After a successful parseReply it is never
     * null.
     */
    public List<PictureTextSegment> contentSegments;
    /**
     * Derived by updateIsFolded. Call that method after changing either count directly so the flag
     * stays consistent.
     */
    public boolean isFolded;

    /**
     * Key mapping: group_title goes to userGroup, avatar to avatarUrl, like_count to praiseCount,
     * and step_count to dispraiseCount. The fold flag is computed last so that both counts are
     * already set.
     */
    public void parse(JSONObject object) {
        pid = object.optLong("pid");
        author = object.optString("author");
        userGroup = object.optString("group_title");
        authorid = object.optString("authorid");
        avatarUrl = object.optString("avatar");
        created_on = object.optString("created_on");
        convert_time = object.optString("convert_time");
        source = object.optString("source");
        floor = object.optString("floor");
        action = object.optInt("action");
        praiseCount = object.optInt("like_count");
        dispraiseCount = object.optInt("step_count");
        parseReply(object.optJSONObject("content"));
        updateIsFolded();
    }

    /**
     * Equality depends only on pid, so two parses of the same comment compare equal even if their
     * counts differ.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null) {
            if (this == o) {
                result = true;
            } else if (o instanceof Comment) {
                result = ((Comment) o).pid == pid;
            }
        }
        return result;
    }

    /**
     * A comment folds when dispraise exceeds praise by more than 3. For example, 5 dispraises and
     * 1 praise give a gap of 4, which folds; 4 and 1 give a gap of 3, which does not.
     */
    public void updateIsFolded() {
        if (dispraiseCount - praiseCount > 3) {
            isFolded = true;
        } else {
            isFolded = false;
        }
    }

    public void setDispraiseCount(int count) {
        dispraiseCount = count;
        updateIsFolded();
    }

    /**
     * A null content object leaves both contentSegments and quote unchanged. When content is
     * present, quote is always created, and it remains an empty Quote with default fields if there
     * is no "quote" object.
     */
    protected void parseReply(JSONObject json) {
        if (json != null) {
            // "reply" is read as text and re-parsed as a JSON array by parseSegment.
            contentSegments = parseSegment(json.optString("reply"));

            JSONObject quoteObj = json.optJSONObject("quote");
            quote = new Quote();
            if (quoteObj != null) {
                quote.parse(quoteObj);
            }
        }
    }

    /**
     * Never returns null. Empty text or invalid JSON yields an empty list, with the exception
     * printed in the latter case. Segments whose itemViewType is -1 are dropped.
     */
    private static List<PictureTextSegment> parseSegment(String json) {
        List<PictureTextSegment> segmentList = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            JSONArray array = null;
            try {
                array = new JSONArray(json);
                int count = array.length();
                PictureTextSegment segment = null;
                for (int i = 0; i < count; i++) {
                    segment = new PictureTextSegment(array.optJSONObject(i));
                    if (segment.itemViewType != -1) {
                        segmentList.add(segment);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return segmentList;
    }

    @Override
    public String toString() {
        return "Comment{" +
                "pid=" + pid +
                ", author='" + author + '\'' +
                ", authorid='" + authorid + '\'' +
                ", userGroup='" + userGroup + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", created_on='" + created_on + '\'' +
                ", convert_time='" + convert_time + '\'' +
                ", action='" + action + '\'' +
                ", like_count='" + praiseCount + '\'' +
                ", step_count='" + dispraiseCount + '\'' +
                ", source='" + source + '\'' +
                ", floor='" + floor + '\'' +
                ", quote=" + quote +
                ", contentSegments=" + contentSegments +
                '}';
    }

    /**
     * A quoted earlier comment. Its "content" text is split into segments by the same
     * parseSegment, so quoteContentSegments is non-null after parse.
     */
    public static class Quote {
        public long pid;
        public String author;
        public String userGroup;
        public String created_on;
        public List<PictureTextSegment> quoteContentSegments;

        public void parse(JSONObject json) {
            pid = json.optLong("pid");
            author = json.optString("author");
            userGroup = json.optString("group_title");
            created_on = json.optString("created_on");
            quoteContentSegments = parseSegment(json.optString("content"));
        }

        @Override
        public String toString() {
            return "Quote{" +
                    "pid=" + pid +
                    ", author='" + author + '\'' +
                    ", user_group='" + userGroup + '\'' +
                    ", created_on='" + created_on + '\'' +
                    ", quoteContentSegments=" + quoteContentSegments +
                    '}';
        }
    }
}
