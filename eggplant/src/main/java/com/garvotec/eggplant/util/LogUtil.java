package com.garvotec.eggplant.util;

import android.util.Log;

/**
 * Debug logging under the app's tag.
 */
public class LogUtil {
    private static final String TAG = "eggplant";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }
}
