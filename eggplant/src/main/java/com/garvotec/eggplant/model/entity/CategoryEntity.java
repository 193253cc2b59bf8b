package com.garvotec.eggplant.model.entity;

/**
 * A category of comics, shown as a tab of the categories screen; checked marks the tab shown.
 */
public class CategoryEntity {
    private int id;
    private String name;
    private transient boolean checked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
