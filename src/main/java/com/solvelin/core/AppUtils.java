package com.solvelin.core;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

/**
 * Small helpers shared by the image loaders and the update services.
 */
public class AppUtils {

    /**
     * Before Froyo, HttpURLConnection could hand out a pooled connection that was already
     * closed, so connection reuse is turned off there. Later versions keep their pool.
     */
    public static void prepareNetwork() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    /**
     * The memory class of the device in megabytes, e.g. 48.
     */
    public static int getMemoryClass(Context context) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getMemoryClass();
    }

    /**
     * Bytes held by the bitmap's pixels.
     */
    public static int getBitmapSize(Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
