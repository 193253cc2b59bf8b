package com.garvotec.eggplant.model.entity;

/**
 * A collected comic; isFollow is 1 while the user follows it.
 */
public class AttentionCollectEntity {
    private String title;
    private String thumb;
    private int isFollow;

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public int getIsFollow() {
        return isFollow;
    }
}
