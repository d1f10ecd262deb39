/*
 * Represents one reply. It is built either from a server JSON object through parse or from a
 * cached database row through the Cursor constructor. Both routes end in parseContent, which
 * treats the content string as JSON: its "quote" object gives the quoted author and a shortened
 * quoted text. Its "reply" value is itself a JSON array string, which parseSegment turns into
 * PictureTextSegment pieces. Content that is not valid JSON is logged and leaves the quote fields
 * and contentSegments as they were.
 */
package com.meizu.flyme.flymebbs.bean;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的回复
 */

public class MyReply {
    public long pid;
    public long tid;
    public String created_on;
    public String convert_time;
    public String content;
    public List<PictureTextSegment> contentSegments;
    public String quoteAuthor;
    public String quoteContent;
    public String subject;

    public MyReply() {
    }

    /**
     * Reads columns by name, so the cached table must have pid, tid, convert_time, created_on,
     * subject and content. The content text is only parsed here and is not stored in the content
     * field.
     */
    public MyReply(Cursor cursor) {
        pid = cursor.getLong(cursor.getColumnIndex("pid"));
        tid = cursor.getLong(cursor.getColumnIndex("tid"));
        convert_time = cursor.getString(cursor.getColumnIndex("convert_time"));
        created_on = cursor.getString(cursor.getColumnIndex("created_on"));
        subject = cursor.getString(cursor.getColumnIndex("subject"));
        parseContent(cursor.getString(cursor.getColumnIndex("content")));
    }

    public void parse(JSONObject item) {
        pid = item.optLong("pid");
        tid = item.optLong("tid");
        created_on = item.optString("created_on");
        convert_time = item.optString("convert_time");
        // The server's "thread_subject" key lands in subject, the same field the cursor fills from
        // its "subject" column.
        subject = item.optString("thread_subject");
        content = item.optString("content");
        parseContent(content);
    }

    /**
     * A null or unparsable string returns early in effect, and contentSegments then stays null for
     * a new object.
     */
    private void parseContent(String content) {
        if (content != null) {
            JSONObject object = null;
            try {
                object = new JSONObject(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (object != null) {
                JSONObject quoteObject = object.optJSONObject("quote");

                if (quoteObject != null) {
                    quoteAuthor = quoteObject.optString("author");
                    quoteContent = quoteObject.optString("content");
                    // Quotes longer than 34 characters are cut to their first 34 and get "..."
                    // added, so a 50-character quote becomes 37 characters. Quotes of 34 or fewer
                    // are kept whole.
                    if (quoteContent != null && quoteContent.length() > 34) {
                        quoteContent = quoteContent.substring(0, 34);
                        quoteContent = quoteContent + "...";
                    }
                }

                // optString yields "" for a missing "reply", which does not parse as an array, so
                // contentSegments becomes an empty list.
                String reply = object.optString("reply");
                contentSegments = parseSegment(reply);
            }
        }
    }

    /**
     * Always returns a non-null list, and it is empty when reply is null or not a JSON array.
     */
    private static List<PictureTextSegment> parseSegment(String reply) {
        List<PictureTextSegment> segments = new ArrayList<>();
        if (reply != null) {
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(reply);
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject item = jsonArray.optJSONObject(i);
                    segments.add(new PictureTextSegment(item));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return segments;
    }

    @Override
    public String toString() {
        return "MyReply{" +
                "pid=" + pid +
                ", tid=" + tid +
                ", created_on='" + created_on + '\'' +
                ", convert_time='" + convert_time + '\'' +
                ", content='" + content + '\'' +
                ", contentSegments=" + contentSegments +
                ", quoteAuthor='" + quoteAuthor + '\'' +
                ", quoteContent='" + quoteContent + '\'' +
                ", subject='" + subject + '\'' +
                '}';
    }

}
