package com.garvotec.eggplant.model.entity;

/**
 * A comment on a chapter: who wrote it, when (seconds), its praise count (num) and whether the
 * signed-in user praised it (isPraise 1).
 */
public class CommentEntity {
    private int id;
    private String nickname;
    private String thumb;
    private String content;
    private long createDate;
    private int num;
    private int isPraise;

    public int getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getThumb() {
        return thumb;
    }

    public String getContent() {
        return content;
    }

    public long getCreateDate() {
        return createDate;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }
}
