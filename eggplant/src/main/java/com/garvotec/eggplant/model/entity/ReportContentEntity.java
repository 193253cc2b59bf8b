package com.garvotec.eggplant.model.entity;

/**
 * A reason a post can be reported for.
 */
public class ReportContentEntity {
    private int id;
    private String content;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}
