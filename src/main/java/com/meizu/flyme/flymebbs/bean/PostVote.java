/*
 * Describes a poll attached to a post. It answers from the selectedIds list whether the user has
 * voted at all, or for a given option id.
 */
package com.meizu.flyme.flymebbs.bean;

import java.util.List;

/**
 *  {
 "title": "这是投票标题",
 "is_end": 0,
 "is_hide": 0,
 "end_time": "",
 "join_count": 63,
 "voted": 0,
 "selectors": [
 {
 "id": "1",
 "voteid": "1",
 "content": "",
 "color": "#aaaaaa",
 "radio": "1",
 "count": 2
 }
 ]
 }
 */
public class PostVote {
    /**
     * 标题
     */
    public String title;


    public int isEnd;

    public int isHide;

    public int joinCount;

    public String endTime;

    private List<Option> selectors;

    private List<Integer> selectedIds;

    private Integer maxChecked;

    /**
     * True once selectedIds holds at least one id; a null or empty list means not voted.
     */
    public boolean isVoted(){
        if(selectedIds != null && selectedIds.size() > 0){
            return true;
        }

        return false;
    }

    /**
     * The int is boxed to Integer for contains, so option ids are matched by value. Returns false
     * when selectedIds is null.
     */
    public boolean isVoted(int id){
        if (selectedIds != null){
            return selectedIds.contains(id);
        }
        else{
            return false;
        }
    }

    public static class Option {
        /**
         * 选项id
         */
        public int id;
        /**
         * 投票id
         */
        public int voteId;
        /**
         * 内容
         */
        public String content;
        /**
         * 颜色
         */
        public String color;
        /**
         *  是否单选
         */
        public int radio;
        /**
         * 票数
         */
        public int count;

    }
}
