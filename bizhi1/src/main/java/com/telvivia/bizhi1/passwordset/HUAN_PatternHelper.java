package com.telvivia.bizhi1.passwordset;

import com.telvivia.bizhi1.HUAN_App;
import com.telvivia.bizhi1.pub.utils.HUAN_SharedPreferencesUtils;

/**
 * Keeps the lock pattern in share_data: the drawn cells' indexes (0 to 8, row by row) in order,
 * for example "0124". An empty value means no password.
 */
public class HUAN_PatternHelper {
    public static final String KEY_PATTERN = "KEY_PATTERN";
    /** A pattern joins at least this many cells. */
    public static final int MIN_CELLS = 4;

    public String getFromStorage() {
        return (String) HUAN_SharedPreferencesUtils.getParam(HUAN_App.rootApp, KEY_PATTERN, "");
    }

    public void saveToStorage(String pattern) {
        HUAN_SharedPreferencesUtils.setParam(HUAN_App.rootApp, KEY_PATTERN, pattern);
    }

    public void clearStorage() {
        HUAN_SharedPreferencesUtils.removeParam(HUAN_App.rootApp, KEY_PATTERN);
    }
}
