/*
 * Lays out a post's pictures in rows of three image views inside a vertical LinearLayout, or in
 * their place one line of text with a video's play count. Each of the two set methods first
 * empties the layout, the picture map and the address list, so that those two collections always
 * describe exactly what is on screen. A tap on a picture reports the image, the live map, the live
 * list and the stored position to the callback from setCallback. The tap handler reads the
 * callback field when the tap happens, so setCallback may be called before or after set.
 */
package com.garvotec.eggplant.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.model.entity.ComicContentEntity;
import com.garvotec.eggplant.util.PicLoad;
import com.garvotec.eggplant.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A post's pictures, three to a row, or its video's play count. A tap on a picture goes to the
 * callback with all the pictures, their addresses and the position given with the callback.
 */
public class MessagePicturesLayout extends LinearLayout {
    /**
     * Used both as each row's weight sum and as the modulus that starts a new row. Each image has
     * weight 1, so every image takes one third of its row's width.
     */
    private static final int COLUMNS = 3;

    public interface PictureCallback {
        void onPictureClick(ImageView imageView, SparseArray<ImageView> imageGroup, List<Uri> urls, int position);
    }

    /**
     * A page showing posts in a grid that it resizes, with paid posts.
     */
    public interface Callback extends PictureCallback {
        void onGridChanged(int newGridState, int extraSpace);

        void onCellChanged(int pos, int oldGridState, int newGridState);

        void onPriceClick(ComicContentEntity.PriceBean priceBean, int id, int position);
    }

    /**
     * Keyed by picture index, with the same index order as urls. The callback is handed these same
     * objects rather than copies, so a later call to either set method clears what an earlier
     * callback received.
     */
    private final SparseArray<ImageView> imageGroup = new SparseArray<>();
    private final List<Uri> urls = new ArrayList<>();
    private PictureCallback callback;
    /**
     * Handed back unchanged with each tap, so the caller can tell which item this layout belongs
     * to.
     */
    private int position;

    public MessagePicturesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setCallback(PictureCallback callback) {
        // Without a position, taps report position 0.
        setCallback(callback, 0);
    }

    public void setCallback(PictureCallback callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    public void set(List<String> pictures) {
        removeAllViews();
        imageGroup.clear();
        urls.clear();
        // Every row is 96dp high. The 2dp margin goes on all four sides of each image, so
        // neighbouring images sit 4dp apart.
        int height = ScreenUtils.dpToPx(getContext(), 96);
        int gap = ScreenUtils.dpToPx(getContext(), 2);
        LinearLayout row = null;
        for (int i = 0; i < pictures.size(); i++) {
            // A new row starts at indexes 0, 3, 6 and so on. For example, 7 pictures give rows
            // 0–2, 3–5 and 6, and the last image still fills only a third of its row because the
            // weight sum stays 3. Index 0 always makes a row, so row is never null when it is used
            // below.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setWeightSum(COLUMNS);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, height));
            }
            final ImageView image = new ImageView(getContext());
            image.setId(R.id.picture);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            params.setMargins(gap, gap, gap, gap);
            row.addView(image, params);
            PicLoad.load(getContext(), pictures.get(i), image);
            // The map key and the list index are both i, so the position of a tapped image in urls
            // matches its key in imageGroup.
            imageGroup.put(i, image);
            urls.add(Uri.parse(pictures.get(i)));
            // The lambda captures this image, so each listener reports its own view. A null
            // callback makes the tap do nothing.
            image.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onPictureClick(image, imageGroup, urls, position);
                }
            });
        }
    }

    public void set(String video, int playnum) {
        // Clearing the picture state means a video post keeps no picture addresses from an earlier
        // post.
        removeAllViews();
        imageGroup.clear();
        urls.clear();
        TextView plays = new TextView(getContext());
        plays.setText(String.format("▶ 视频 %d次播放", playnum));
        addView(plays);
    }
}
