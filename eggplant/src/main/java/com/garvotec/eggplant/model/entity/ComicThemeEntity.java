/*
 * Gson-mapped result of Http.getComicTheme for one work. Every field is read-only except isFollow,
 * whose setter lets the follow state change on the object already shown.
 */
package com.garvotec.eggplant.model.entity;

/**
 * A comic's page: its introduction and counts, and whether the user follows it.
 */
public class ComicThemeEntity {
    private String title;
    private String thumb;
    private String author;
    private String desc;
    private int sum;
    /**
     * follow_sum, like the other underscored names, matches its JSON key as it stands.
     */
    private int follow_sum;
    private int isFollow;

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public String getAuthor() {
        return author;
    }

    public String getDesc() {
        return desc;
    }

    public int getSum() {
        return sum;
    }

    public int getFollow_sum() {
        return follow_sum;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }
}
