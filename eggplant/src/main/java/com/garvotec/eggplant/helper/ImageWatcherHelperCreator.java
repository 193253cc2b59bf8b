package com.garvotec.eggplant.helper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.ielse.imagewatcher.a;

/**
 * The picture viewer over a screen's container; a long press on a shown picture asks to download
 * it.
 */
public class ImageWatcherHelperCreator {

    public interface OnDownloadListener {
        void onDownload(String uri, ImageView pictureView, ImageView imageView);
    }

    public static a create(Activity activity, View container, OnDownloadListener listener) {
        return new a((ViewGroup) container, listener == null ? null
                : (shown, clicked, uri) -> listener.onDownload(uri.toString(), shown, clicked));
    }
}
