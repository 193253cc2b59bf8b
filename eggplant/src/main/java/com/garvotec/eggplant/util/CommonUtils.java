package com.garvotec.eggplant.util;

import java.util.List;

/**
 * Small checks and text helpers the lists share.
 */
public class CommonUtils {

    /**
     * The text to show: the text itself, or empty for none.
     */
    public static CharSequence nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
