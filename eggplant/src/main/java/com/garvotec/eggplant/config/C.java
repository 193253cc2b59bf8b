package com.garvotec.eggplant.config;

/**
 * Constants shared by the screens.
 */
public class C {

    /**
     * Which list a comic row is shown in; ComicListAdapter picks the second line by it.
     */
    public enum Recommend {
        MAIN, NEW, HOT, FINE, OPTIMAL, SEARCH, MY
    }
}
