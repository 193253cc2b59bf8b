package com.telvivia.bizhi1.chat.chatutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageCheckoutUtil {
    /** Longest side of a chat picture, in pixels, once decoded. */
    private static final int MAX_SIDE = 1024;

    /**
     * Decodes a picture file, scaled down by powers of two until it fits MAX_SIDE; null when the
     * file is no picture.
     */
    public static Bitmap getLocalBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
