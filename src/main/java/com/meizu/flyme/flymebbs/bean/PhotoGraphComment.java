/*
 * Holds one comment from a photography comment feed and fills itself from a JSON object, including
 * the reply text and an optional quoted comment kept as a nested Quote. parse copies the flat
 * fields, hands the "content" object to parseReply, then derives isFolded from the two vote
 * counts, so the flag matches the counts as parsed. Later changes to the down-vote count should go
 * through setDispraiseCount, which recomputes the flag. Equality depends on comment_id alone.
 */
package com.meizu.flyme.flymebbs.bean;

import org.json.JSONObject;

/**
 * 代表摄影去评论
 * 返回数据结构
 * "comment_id":"444484",
 * "author":"",
 * "authorid":"",
 * "group_title":"老师",
 * "avatar":"",
 * "created_on":"4月前",
 * "action": 1,
 * "like_count": "2",
 * "step_count": "0",
 * "source":"",
 * "floor":"3",
 * "content": {
 * "reply":"",
 * "quote": {
 * "comment_id":"4473437",
 * "author":"",
 * "group_title":"老师",
 * "created_on":"4月前",
 * "content":""
 * }
 * }
 */
public class PhotoGraphComment {

    /**
     * Identity of the comment; equals compares only this value.
     */
    public long comment_id;

    public String author;

    public String authorid;

    public String userGroup;

    public String avatarUrl;

    public String created_on;

    public int action;

    /**
     * Up-vote count read from "like_count". Together with dispraiseCount it decides isFolded, so
     * updateIsFolded must be called after changing this field directly.
     */
    public int praiseCount;

    public int dispraiseCount;

    public String source;

    public String floor;

    public Quote quote;

    public String content;

    public boolean isFolded;//是否折叠评论. 逻辑是,踩 - 顶 > 3就折叠

    /**
     * Missing keys leave defaults: empty strings for text and zero for numbers. updateIsFolded has
     * to run last, after both counts have been read.
     */
    public void parse(JSONObject object) {
        comment_id = object.optLong("comment_id");
        author = object.optString("author");
        authorid = object.optString("authorid");
        userGroup = object.optString("group_title");
        avatarUrl = object.optString("avatar");
        created_on = object.optString("created_on");
        source = object.optString("source");
        floor = object.optString("floor");
        action = object.optInt("action");
        praiseCount = object.optInt("like_count");
        dispraiseCount = object.optInt("step_count");
        parseReply(object.optJSONObject("content"));
        updateIsFolded();
    }

    @Override
    public boolean equals(Object obj) {
        // Two comments match when both are PhotoGraphComment instances with the same comment_id,
        // whatever their other fields hold. Null never matches.
        boolean equal = false;
        if (obj != null) {
            if (this == obj) {
                equal = true;
            } else if (obj instanceof PhotoGraphComment) {
                equal = ((PhotoGraphComment) obj).comment_id == comment_id;
            }
        }
        return equal;
    }

    /**
     * Folds only when down-votes exceed up-votes by more than three. For example, 5 down and 1 up
     * gives 4, which is folded; 4 down and 1 up gives 3, which is not.
     */
    public void updateIsFolded(){
        if (dispraiseCount - praiseCount > 3){
            isFolded = true;
        } else {
            isFolded = false;
        }
    }

    public void setDispraiseCount(int dispraiseCount){
        this.dispraiseCount = dispraiseCount;
        updateIsFolded();
    }

    /**
     * With no "content" object, content and quote keep their earlier values. Otherwise quote is
     * replaced by a new Quote. That Quote keeps its default fields when there is no "quote"
     * object, so quote is non-null whenever "content" was present.
     */
    protected void parseReply(JSONObject jo) {
        if (jo != null) {
            content = jo.optString("reply");
            JSONObject quoteJson = jo.optJSONObject("quote");
            quote = new Quote();
            if (quoteJson != null) {
                quote.parse(quoteJson);
            }
        }
    }

    @Override
    public String toString() {
        return "PhotoGraphComment{" +
                "comment_id=" + comment_id +
                ", author='" + author + '\'' +
                ", authorid='" + authorid + '\'' +
                ", user_group='" + userGroup + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", created_on='" + created_on + '\'' +
                ", action='" + action + '\'' +
                ", like_count='" + praiseCount + '\'' +
                ", step_count='" + dispraiseCount + '\'' +
                ", source='" + source + '\'' +
                ", floor='" + floor + '\'' +
                ", quote=" + quote +
                ", content='" + content + '\'' +
                '}';
    }

    public static class Quote {
        public long comment_id;

        public String author;

        public String authorID;

        public String userGroup;

        public String created_on;

        public String content;

        /**
         * Reads the quoted comment's fields, giving empty strings or zero for missing keys.
         */
        public void parse(JSONObject object) {
            comment_id = object.optLong("comment_id");
            author = object.optString("author");
            userGroup = object.optString("group_title");
            created_on = object.optString("created_on");
            content = object.optString("content");
        }

        @Override
        public String toString() {
            return "Quote{" +
                    "comment_id=" + comment_id +
                    ", author='" + author + '\'' +
                    ", authorID='" + authorID + '\'' +
                    ", user_group='" + userGroup + '\'' +
                    ", created_on='" + created_on + '\'' +
                    ", content='" + content + '\'' +
                    '}';
        }
    }

}
