/*
 * dp2pxFloat does the scaling, and both int variants round its result to the nearest pixel.
 */
package com.garvotec.eggplant.util;

import android.content.Context;

/**
 * dp to pixels by the screen's density.
 */
public class ScreenUtils {

    public static float dp2pxFloat(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int dp2px(Context context, float dp) {
        // At density 2.75, 10 dp gives 27.5, which rounds to 28.
        return Math.round(dp2pxFloat(context, dp));
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp2pxFloat(context, dp));
    }
}
