package com.garvotec.eggplant.helper;

import android.view.View;

/**
 * View adjustments the pages share.
 */
public class ViewHelper {

    /**
     * For a title bar drawn under a transparent status bar: pads its top by the bar's height.
     */
    public static void fitStatusBar(View view) {
        int id = view.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? view.getResources().getDimensionPixelSize(id) : 0;
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height, view.getPaddingRight(), view.getPaddingBottom());
    }
}
