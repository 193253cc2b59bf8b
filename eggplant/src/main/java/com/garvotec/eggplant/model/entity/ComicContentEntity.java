package com.garvotec.eggplant.model.entity;

import java.util.List;

/**
 * A chapter opened in the reader: its page images and the comic it belongs to.
 */
public class ComicContentEntity {
    private int workId;
    private int chapterId;
    private String title;
    private String workTitle;
    private String thumb;
    private String category;
    private List<String> pages;

    public int getWorkId() {
        return workId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public String getTitle() {
        return title;
    }

    public String getWorkTitle() {
        return workTitle;
    }

    public String getThumb() {
        return thumb;
    }

    public String getCategory() {
        return category;
    }

    public List<String> getPages() {
        return pages;
    }

    /**
     * A paid picture's price, which a post's pictures may carry.
     */
    public static class PriceBean {
    }
}
