/*
 * Gson-mapped chapter as Http.getChapters returns it, read-only once parsed; workId ties it back
 * to its comic, and chapterId picks the chapter for Http.getComicContent.
 */
package com.garvotec.eggplant.model.entity;

/**
 * A chapter of a comic; status 1 marks a paid chapter.
 */
public class ComicChapterEntity {
    private int chapterId;
    private int workId;
    private String title;
    private String thumb;
    private long createDate;
    private int sum;
    private int status;
    /**
     * Gson leaves this null when the key is missing.
     */
    private AdEntity adEntity;

    public int getChapterId() {
        return chapterId;
    }

    public int getWorkId() {
        return workId;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public long getCreateDate() {
        return createDate;
    }

    public int getSum() {
        return sum;
    }

    public int getStatus() {
        return status;
    }

    public AdEntity getAdEntity() {
        return adEntity;
    }
}
