/*
 * Holds one eagerly created instance. show(int) turns the resource into text and hands it to
 * show(String), which toasts on the application context, so no activity is needed.
 */
package com.garvotec.eggplant.util;

import android.widget.Toast;

import com.garvotec.eggplant.base.App;

/**
 * Short toasts on the application context.
 */
public class ToastUtil {
    private static final ToastUtil instance = new ToastUtil();

    public static ToastUtil getInstance() {
        return instance;
    }

    public void show(String text) {
        Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public void show(int textRes) {
        show(App.getContext().getString(textRes));
    }
}
