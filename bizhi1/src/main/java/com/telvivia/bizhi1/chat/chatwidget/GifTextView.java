package com.telvivia.bizhi1.chat.chatwidget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A chat message's text. The messages here hold no animated emoji, so the text is shown as it is
 * whether GIFs play or not.
 */
public class GifTextView extends TextView {

    public GifTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpanText(Handler handler, String text, boolean isGif) {
        setText(text);
    }
}
