// Stand-in for ImageWatcher (com.github.ielse.imagewatcher), which no registry here serves: `a` is
// its ImageWatcherHelper under the short name of the obfuscated build the eggplant code was compiled
// against. It shows the picture tapped over the given container, Back closes it, and a long press
// on it goes to the listener with the picture's address.
package com.github.ielse.imagewatcher;

import android.graphics.Color;
import android.net.Uri;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class a {

    public interface OnPictureLongPressListener {
        void onPictureLongPress(ImageView shown, ImageView clicked, Uri uri);
    }

    private final ViewGroup container;
    private final OnPictureLongPressListener listener;
    private ImageView shown;

    public a(ViewGroup container, OnPictureLongPressListener listener) {
        this.container = container;
        this.listener = listener;
    }

    /** show: the tapped picture, one of imageGroup (by position) with the addresses urls. */
    public void a(ImageView clicked, SparseArray<ImageView> imageGroup, List<Uri> urls) {
        Uri uri = urls.get(imageGroup.keyAt(imageGroup.indexOfValue(clicked)));
        shown = new ImageView(container.getContext());
        shown.setBackgroundColor(Color.BLACK);
        shown.setImageDrawable(clicked.getDrawable());
        shown.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onPictureLongPress((ImageView) v, clicked, uri);
            }
            return true;
        });
        container.addView(shown, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** handleBackPressed: closes a shown picture, and says whether there was one. */
    public boolean a() {
        if (shown == null) {
            return false;
        }
        container.removeView(shown);
        shown = null;
        return true;
    }
}
