package com.garvotec.eggplant.model.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A row of the topics feed: itemType 1 a title, 2 a topic with its picture.
 */
public class HomeTopicEntity implements MultiItemEntity {
    private int itemType;
    private String title;
    private String thumb;

    @Override
    public int getItemType() {
        return itemType;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }
}
