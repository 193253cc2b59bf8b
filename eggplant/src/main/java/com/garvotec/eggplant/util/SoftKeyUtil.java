package com.garvotec.eggplant.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The soft keyboard: hiding it, and keeping an input bar above it.
 */
public class SoftKeyUtil {

    public static void hide(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Same as hide.
     */
    public static void hideSoftKeyboard(Activity activity) {
        hide(activity);
    }

    /**
     * While the keyboard covers the bottom of root, bar moves up by the keyboard's height less
     * offset.
     */
    public static void adjustForKeyboard(final View root, final View bar, final int offset) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            int covered = root.getRootView().getHeight() - visible.bottom;
            bar.setTranslationY(covered > offset ? offset - covered : 0);
        });
    }
}
