/*
 * Holds one found post, filled by parse from a result object and read through getters. No field
 * changes after parse.
 */
package com.meizu.flyme.flymebbs.bean;

import org.json.JSONObject;

/**
 * One post found by a search. Views and replies are kept as the numeric strings the server sends.
 */
public class SearchPost {
    private String tid;
    private String subject;
    private String author;
    private String views;
    private String replies;
    private String dateline;
    private String message;

    /**
     * jo must not be null, since optString is called on it directly. Missing keys give "", except
     * views and replies.
     */
    public void parse(JSONObject jo) {
        tid = jo.optString("tid");
        subject = jo.optString("subject");
        author = jo.optString("author");
        // The "0" default covers only a missing key; a value of "" is kept as it is, and a number
        // such as 12 becomes the text "12".
        views = jo.optString("views", "0");
        replies = jo.optString("replies", "0");
        dateline = jo.optString("dateline");
        message = jo.optString("message");
    }

    public String getTid() {
        return tid;
    }

    public String getSubject() {
        return subject;
    }

    public String getAuthor() {
        return author;
    }

    public String getViews() {
        return views;
    }

    public String getReplies() {
        return replies;
    }

    public String getDateline() {
        return dateline;
    }

    public String getMessage() {
        return message;
    }

    /**
     * message is left out of the text.
     */
    @Override
    public String toString() {
        return "SearchPost{" +
                "tid='" + tid + '\'' +
                ", subject='" + subject + '\'' +
                ", author='" + author + '\'' +
                ", views='" + views + '\'' +
                ", replies='" + replies + '\'' +
                ", dateline='" + dateline + '\'' +
                '}';
    }
}
