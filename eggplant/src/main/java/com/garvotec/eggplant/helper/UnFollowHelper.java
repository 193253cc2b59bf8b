/*
 * Gates the presenter's unfollow behind a ConfirmDialog: the presenter is called only from the
 * confirm listener, so closing the dialog any other way sends nothing.
 */
package com.garvotec.eggplant.helper;

import android.app.Activity;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.contract.FollowContract;
import com.xdialog.ConfirmDialog;

/**
 * Asks before unfollowing; on 确定 the spinner shows and the presenter unfollows.
 */
public class UnFollowHelper {

    public static void unfollow(Activity activity, int workId, int position, FollowContract.Presenter.Unfollow presenter) {
        new ConfirmDialog(activity).setMessage(activity.getString(R.string.confirm_unfollow)).setOnConfirmListener(dialog -> {
            // Shown before the call so the spinner covers the whole request.
            WaitHelper.show(activity);
            presenter.unfollow(workId, position);
            dialog.dismiss();
        }).show();
    }
}
