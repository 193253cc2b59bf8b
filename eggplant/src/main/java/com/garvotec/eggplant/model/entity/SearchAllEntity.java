package com.garvotec.eggplant.model.entity;

import java.util.List;

/**
 * What a search found, shown on the search screen: the first comics (the rest are paged in
 * Search2Activity).
 */
public class SearchAllEntity {
    private List<WorkEntity> comic;

    public List<WorkEntity> getComic() {
        return comic;
    }
}
