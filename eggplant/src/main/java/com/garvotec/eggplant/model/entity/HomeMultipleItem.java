/*
 * Gson-mapped comic of a feed (Http.getGuessYouLike) that is also the adapter library's
 * MultiItemEntity: getItemType returns style, so the adapter picks its row layout from that one
 * field.
 */
package com.garvotec.eggplant.model.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * A comic in a feed; its style is the row type HomeItemAdapter shows it in.
 */
public class HomeMultipleItem implements MultiItemEntity {
    private int id;
    private int style;
    private String title;
    private String thumb;
    private String desc;
    private int collect;
    private String category;
    private List<String> categories;
    private String icon;
    private String pic_url;

    @Override
    public int getItemType() {
        return style;
    }

    public int getId() {
        return id;
    }

    public int getStyle() {
        return style;
    }

    /**
     * Changing style also changes the row type, since getItemType reads the same field.
     */
    public void setStyle(int style) {
        this.style = style;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public String getDesc() {
        return desc;
    }

    public int getCollect() {
        return collect;
    }

    public String getCategory() {
        return category;
    }

    /**
     * The categories joined by spaces, e.g. "热血 冒险".
     */
    public String getCategoriesToString() {
        // A null list yields an empty string rather than null, and an empty list joins to an empty
        // string as well.
        return categories == null ? "" : String.join(" ", categories);
    }

    public String getIcon() {
        return icon;
    }

    public String getPic_url() {
        return pic_url;
    }
}
