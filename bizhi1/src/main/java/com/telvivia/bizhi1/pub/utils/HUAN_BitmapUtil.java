package com.telvivia.bizhi1.pub.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class HUAN_BitmapUtil {

    /**
     * Draws text centred on a copy of the bitmap resource, in a size that fits its width, for
     * example the speed label "x1.5倍" on the speed button's image.
     */
    public static Bitmap setTextToImg(Resources res, int resId, String text) {
        Bitmap source = BitmapFactory.decodeResource(res, resId);
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(bitmap.getHeight() / 3f);
        float width = paint.measureText(text);
        if (width > bitmap.getWidth() * 0.9f) {
            paint.setTextSize(paint.getTextSize() * bitmap.getWidth() * 0.9f / width);
        }
        float baseline = (bitmap.getHeight() - paint.ascent() - paint.descent()) / 2f;
        canvas.drawText(text, bitmap.getWidth() / 2f, baseline, paint);
        return bitmap;
    }
}
