// Stand-in for ImageWatcher's ImageWatcherHelper (com.github.ielse.imagewatcher), which no registry
// here serves. A plain full-screen viewer laid over a page: it shows the tapped picture with its
// place among the others; a tap or Back closes it, a long press goes to the listener.
package com.github.ielse.imagewatcher;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ImageWatcherHelper {

    /** Loads a picture's address into a view. */
    public interface Loader {
        void load(Context context, Uri uri, ImageView into);
    }

    public interface OnPictureLongPressListener {
        void onPictureLongPress(Uri uri, ImageView pictureView, ImageView imageView);
    }

    private final ViewGroup parent;
    private final Loader loader;
    private OnPictureLongPressListener longPressListener;
    private FrameLayout viewer;

    private ImageWatcherHelper(ViewGroup parent, Loader loader) {
        this.parent = parent;
        this.loader = loader;
    }

    /** A viewer that opens over parent. */
    public static ImageWatcherHelper with(ViewGroup parent, Loader loader) {
        return new ImageWatcherHelper(parent, loader);
    }

    public ImageWatcherHelper setOnPictureLongPressListener(OnPictureLongPressListener listener) {
        longPressListener = listener;
        return this;
    }

    /** Shows the picture of imageView, one of imageGroup (by position), whose addresses are urls. */
    public void show(ImageView imageView, SparseArray<ImageView> imageGroup, List<Uri> urls) {
        handleBackPressed();
        int index = imageGroup.indexOfValue(imageView);
        int position = index < 0 ? 0 : imageGroup.keyAt(index);
        Context context = parent.getContext();
        viewer = new FrameLayout(context);
        viewer.setBackgroundColor(Color.BLACK);
        viewer.setClickable(true);
        ImageView picture = new ImageView(context);
        picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
        viewer.addView(picture, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView place = new TextView(context);
        place.setTextColor(Color.WHITE);
        place.setText((position + 1) + " / " + urls.size());
        viewer.addView(place, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        picture.setOnClickListener(v -> handleBackPressed());
        picture.setOnLongClickListener(v -> {
            if (longPressListener != null) {
                longPressListener.onPictureLongPress(urls.get(position), picture, imageView);
            }
            return true;
        });
        parent.addView(viewer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loader.load(context, urls.get(position), picture);
    }

    /** Closes the viewer; true when it was open (Back is then used up). */
    public boolean handleBackPressed() {
        if (viewer == null) {
            return false;
        }
        parent.removeView(viewer);
        viewer = null;
        return true;
    }
}
