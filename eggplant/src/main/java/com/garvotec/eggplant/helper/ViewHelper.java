package com.garvotec.eggplant.helper;

import android.view.View;

/**
 * Views of a screen that draws under a transparent status bar.
 */
public class ViewHelper {

    /**
     * Moves the view's content down by the status bar's height.
     */
    public static void fitStatusBar(View view) {
        int id = view.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? view.getResources().getDimensionPixelSize(id) : 0;
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height, view.getPaddingRight(), view.getPaddingBottom());
    }
}
