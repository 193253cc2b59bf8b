package com.telvivia.bizhi1.chat.chatwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * A chat picture inside its speech bubble: the bubble is the background, the picture a local
 * bitmap or loaded from its URL.
 */
public class BubbleImageView extends ImageView {

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdjustViewBounds(true);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setLocalImageBitmap(Bitmap bitmap, int bubbleRes) {
        setBackgroundResource(bubbleRes);
        setImageBitmap(bitmap);
    }

    /** Shows placeholderRes until the picture at url has loaded, and if it cannot be. */
    public void load(String url, int bubbleRes, int placeholderRes) {
        setBackgroundResource(bubbleRes);
        Glide.with(getContext()).load(url).placeholder(placeholderRes).error(placeholderRes).into(this);
    }
}
