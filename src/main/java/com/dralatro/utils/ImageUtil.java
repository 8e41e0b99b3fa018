package com.dralatro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtil {

    /**
     * Decodes a local image file; null when the file is missing or not an image.
     */
    public static Bitmap getBitmapFromLocal(Context context, String path) {
        return BitmapFactory.decodeFile(path);
    }
}
