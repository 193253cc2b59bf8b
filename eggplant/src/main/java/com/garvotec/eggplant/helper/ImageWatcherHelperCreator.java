package com.garvotec.eggplant.helper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvotec.eggplant.util.PicLoad;
import com.github.ielse.imagewatcher.ImageWatcherHelper;

/**
 * The picture viewer of a page: it opens over container and loads the pictures with Glide; a long
 * press on a shown picture asks listener to download it (none: nothing happens).
 */
public class ImageWatcherHelperCreator {

    public interface OnDownloadListener {
        void onDownload(String uri, ImageView pictureView, ImageView imageView);
    }

    public static ImageWatcherHelper create(Activity activity, View container, OnDownloadListener listener) {
        return ImageWatcherHelper.with((ViewGroup) container, (context, uri, into) -> PicLoad.load(context, uri.toString(), into))
                .setOnPictureLongPressListener(listener == null ? null
                        : (uri, pictureView, imageView) -> listener.onDownload(uri.toString(), pictureView, imageView));
    }
}
