package com.garvotec.eggplant.helper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.garvotec.eggplant.util.PicLoad;
import com.github.ielse.imagewatcher.a;

/**
 * The picture viewer of a page: it opens over container and loads the pictures with Glide; a long
 * press on a shown picture goes to listener (none: nothing happens).
 */
public class ImageWatcherHelperCreator {

    public static a create(Activity activity, View container, a.OnPictureLongPressListener listener) {
        return a.with((ViewGroup) container, (context, uri, into) -> PicLoad.d(context, uri.toString(), into))
                .setOnPictureLongPressListener(listener);
    }
}
