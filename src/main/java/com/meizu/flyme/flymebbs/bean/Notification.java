/*
 * A plain holder for notification and conversation fields, with getters and setters and no parsing
 * of its own. The nested ShieldState, SendState and ReadState interfaces supply the int codes
 * stored in isShield, isSend and isReading, and those fields start at NO_SHIELD, HAS_SEND and
 * HAS_READ. getContentValues returns an empty ContentValues, and resolve, update and delete have
 * empty bodies, so calling them neither reads nor changes anything.
 */
package com.meizu.flyme.flymebbs.bean;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

/**
 * 通知对象
 */

public class Notification {

    private int commentType;
    private String relatedDstNickname;
    private String topicTitle;
    private int isShield = ShieldState.NO_SHIELD;
    /**
     * notificationType and ugcType start at -1 and userCount at 0 until a setter assigns them.
     */
    private int notificationType = -1;
    private String ugcTitle;
    private int ugcType = -1;
    private int userCount = 0;

    public Notification() {
    }

    public void setUgcType(int ugcType) {
        this.ugcType = ugcType;
    }

    public int getUgcType() {
        return ugcType;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUgcTitle(String ugcTitle) {
        this.ugcTitle = ugcTitle;
    }

    public String getUgcTitle() {
        return ugcTitle;
    }

    public int getCommentType() {
        return commentType;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public String getRelatedDstNickname() {
        return relatedDstNickname;
    }

    public void setRelatedDstNickname(String relatedDstNickname) {
        this.relatedDstNickname = relatedDstNickname;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }

    public int getIsShield() {
        return isShield;
    }

    public void setIsShield(int isShield) {
        this.isShield = isShield;
    }

    public int getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(int notificationType) {
        this.notificationType = notificationType;
    }

    public interface ShieldState {
        /**
         * Here 0 means shielded and 1 not shielded, while in SendState and ReadState 1 means sent
         * or read; compare against the named constants rather than raw numbers.
         */
        int IS_SHIELD = 0;
        int NO_SHIELD = 1;
    }

    private long userId;
    private String dstAvatar;
    private String dstNckname;
    private long dstUserId;
    private int dstUserType;

    private long lastTime;
    private String lastContent;
    /**
     * A new object counts as sent and read until the setters say otherwise.
     */
    private int isSend = SendState.HAS_SEND;
    private int isReading = ReadState.HAS_READ;

    public int getIsReading() {
        return isReading;
    }

    public void setIsReading(int isReading) {
        this.isReading = isReading;
    }

    public int getIsSend() {
        return isSend;
    }

    public void setIsSend(int isSend) {
        this.isSend = isSend;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getDstAvatar() {
        return dstAvatar;
    }

    public void setDstAvatar(String dstAvatar) {
        this.dstAvatar = dstAvatar;
    }

    public String getDstNckname() {
        return dstNckname;
    }

    public void setDstNckname(String dstNckname) {
        this.dstNckname = dstNckname;
    }

    public long getDstUserId() {
        return dstUserId;
    }

    public void setDstUserId(long dstUserId) {
        this.dstUserId = dstUserId;
    }

    public int getDstUserType() {
        return dstUserType;
    }

    public void setDstUserType(int dstUserType) {
        this.dstUserType = dstUserType;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public String getLastContent() {
        return lastContent;
    }

    public void setLastContent(String lastContent) {
        this.lastContent = lastContent;
    }

    /**
     * Each call returns a fresh, empty ContentValues; none of this object's fields are copied into
     * it.
     */
    public ContentValues getContentValues() {
        return new ContentValues();
    }

    /**
     * Leaves every field unchanged, whatever the cursor holds.
     */
    public void resolve(Cursor cursor) {
    }

    /**
     * Performs no write through the resolver.
     */
    public void update(ContentResolver contentResolver) {
    }

    /**
     * Deletes nothing through the resolver.
     */
    public void delete(ContentResolver contentResolver) {
    }

    public interface SendState {
        int HAS_SEND = 1;
        int NO_SEND = 0;
    }

    public interface ReadState {
        int HAS_READ = 1;
        int NO_READ = 0;
    }
}
