package com.garvotec.eggplant.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garvotec.eggplant.model.entity.ComicContentEntity;

import java.util.List;

/**
 * A post's pictures; its host hears of taps and layout changes through Callback.
 */
public class MessagePicturesLayout extends FrameLayout {

    public interface Callback {
        void onGridChanged(int newGridState, int extraSpace);

        void onPictureClick(ImageView imageView, SparseArray<ImageView> imageContainer, List<Uri> items, int position);

        void onCellChanged(int pos, int oldGridState, int newGridState);

        void onPriceClick(ComicContentEntity.PriceBean priceBean, int id, int position);
    }

    public MessagePicturesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
