/*
 * Gson-mapped reply as Http.getReplies returns it, one page of a comment's replies at a time. Like
 * count and like state have setters so a like toggle can be applied to the parsed object; the
 * other fields are read-only.
 */
package com.garvotec.eggplant.model.entity;

import java.util.List;

/**
 * A reply to a comment; toUserinfo names the user replied to when it answers another reply.
 */
public class CommentDetailEntity {
    private int id;
    /**
     * An int, the same type Http.reply takes for toUid, while the uid in ToUserinfoBean is a long.
     */
    private int fromUid;
    private String username;
    private String userface;
    private String content;
    private String createTime;
    private int likenum;
    private int likeStatus;
    /**
     * Gson leaves this null when the key is missing, so check it before reading.
     */
    private List<ToUserinfoBean> toUserinfo;

    public int getId() {
        return id;
    }

    public int getFromUid() {
        return fromUid;
    }

    public String getUsername() {
        return username;
    }

    public String getUserface() {
        return userface;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getLikenum() {
        return likenum;
    }

    public void setLikenum(int likenum) {
        this.likenum = likenum;
    }

    public int getLikeStatus() {
        return likeStatus;
    }

    public void setLikeStatus(int likeStatus) {
        this.likeStatus = likeStatus;
    }

    public List<ToUserinfoBean> getToUserinfo() {
        return toUserinfo;
    }

    public static class ToUserinfoBean {
        private long uid;
        private String username;

        public long getUid() {
            return uid;
        }

        public String getUsername() {
            return username;
        }
    }
}
