/*
 * Gson-mapped followed topic, holding only a title and a thumbnail, read-only once parsed.
 */
package com.garvotec.eggplant.model.entity;

/**
 * A topic the user follows.
 */
public class TopicDetailEntity {
    private String title;
    private String thumb;

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }
}
