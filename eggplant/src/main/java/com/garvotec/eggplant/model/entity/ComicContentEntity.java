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
     * What a paid post costs: its price id, the price, and the price for VIPs.
     */
    public static class PriceBean {
        private int id;
        private int price;
        private int vipPrice;

        public int getId() {
            return id;
        }

        public int getPrice() {
            return price;
        }

        public int getVipPrice() {
            return vipPrice;
        }
    }
}
