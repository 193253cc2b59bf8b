/*
 * Reports a finished picture download with an image_saved toast; progress callbacks do nothing.
 */
package com.garvotec.eggplant.activity;

import android.app.Activity;
import android.widget.ImageView;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.helper.DownloadHelper;
import com.garvotec.eggplant.util.ToastUtil;

/**
 * A picture downloaded from the viewer: says when it is saved.
 */
public class ImageDownloadCallback implements DownloadHelper.DownloadCallback {
    public ImageDownloadCallback(Activity activity, ImageView pictureView, ImageView imageView) {
    }

    @Override
    public void onProgress(int current, int total) {
    }

    @Override
    public void onFinished() {
        ToastUtil.getInstance().show(R.string.image_saved);
    }
}
