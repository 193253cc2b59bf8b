package com.garvotec.eggplant.util;

import java.util.List;

/**
 * Small helpers of the lists and texts the screens show.
 */
public class CommonUtils {

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * A comment's text as shown: none shows as empty.
     */
    public static String f(String text) {
        return text == null ? "" : text;
    }
}
