package com.garvotec.eggplant.helper;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The wait spinner shown while a request runs; ModelHelper's observer dismisses it when the request
 * ends.
 */
public class WaitHelper {
    private static ProgressDialog dialog;
    private static Activity owner;

    public static void show(Activity activity) {
        dismiss();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        owner = activity;
        dialog = new ProgressDialog(activity);
        dialog.setMessage("请稍候…");
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing() && !owner.isDestroyed()) {
            dialog.dismiss();
        }
        dialog = null;
        owner = null;
    }
}
