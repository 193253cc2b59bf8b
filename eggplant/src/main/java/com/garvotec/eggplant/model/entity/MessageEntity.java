package com.garvotec.eggplant.model.entity;

/**
 * A message to the user: a system notice (title, content, date) or a user's reply to a post
 * (username, userface, content, create_time, and article_content, the post's picture when it has
 * one). Times are in seconds.
 */
public class MessageEntity {
    private String title;
    private String content;
    private long date;
    private String username;
    private String userface;
    private long create_time;
    private String article_content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getDate() {
        return date;
    }

    public String getUsername() {
        return username;
    }

    public String getUserface() {
        return userface;
    }

    public long getCreate_time() {
        return create_time;
    }

    public String getArticle_content() {
        return article_content;
    }
}
