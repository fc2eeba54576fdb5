package com.zalnelio.mykj.Tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class LuBitmapUtils {

    /** Decodes an image resource (R.mipmap / R.drawable bitmap). */
    public static Bitmap getBitmapResources(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /** Decodes an image file; null when the file is missing or not an image. */
    public static Bitmap getBitmapPath(String path) {
        if (path == null) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }
}
