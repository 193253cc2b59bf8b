/*
 * Gson-mapped comic shared by several lists: Http returns it for followed, category, hot and
 * searched comics, and the six-argument constructor builds one by hand. Only isFollow and checked
 * have setters, so follow state and selection can change on an item already shown.
 */
package com.garvotec.eggplant.model.entity;

import java.util.List;

/**
 * A comic (work) in a list: followed, searched, or read (history, where chapter_id and subTitle
 * name the chapter read last).
 */
public class WorkEntity {
    private int id;
    private String title;
    private String thumb;
    private String author;
    private String category;
    private List<String> categories;
    private int chapter_id;
    private String subTitle;
    private String nowChapter;
    private int sum;
    private int isFollow;
    private long createDate;
    private long updateDate;
    /**
     * transient, so Gson skips it and a selection is never parsed or serialized; every parsed
     * comic starts unselected.
     */
    private transient boolean checked;

    /**
     * Empty constructor for Gson, which then sets the fields from JSON.
     */
    public WorkEntity() {
    }

    /**
     * Sets only id, title, thumb, category, chapter_id and subTitle; author, categories, counts
     * and dates stay 0 or null.
     */
    public WorkEntity(int id, String title, String thumb, String category, int chapterId, String subTitle) {
        this.id = id;
        this.title = title;
        this.thumb = thumb;
        this.category = category;
        this.chapter_id = chapterId;
        this.subTitle = subTitle;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public String getAuthor() {
        return author;
    }

    public String getCategory() {
        return category;
    }

    public List<String> getCategories() {
        return categories;
    }

    public int getChapter_id() {
        return chapter_id;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getNowChapter() {
        return nowChapter;
    }

    public int getSum() {
        return sum;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public long getCreateDate() {
        return createDate;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
