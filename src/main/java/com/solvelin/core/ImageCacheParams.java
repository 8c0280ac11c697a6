package com.solvelin.core;

import android.graphics.Bitmap;
import android.os.Build;

public class ImageCacheParams {
    /**
     * The memory cache's bound: 5 * 1024 * 1024 = 5,242,880.
     */
    public int memCacheSize = 5 * 1024 * 1024; // 5MB
    /**
     * The disk cache's bound: 50MB is 52,428,800 and 80MB is 83,886,080. The value is chosen
     * once, when this object is created.
     */
    public int diskCacheSize = Build.VERSION.SDK_INT < 11
            ? 50 * 1024 * 1024
            : 80 * 1024 * 1024; // 50MB, or 80MB from API 11
    public Bitmap.CompressFormat compressFormat = ImageCache.DEFAULT_COMPRESS_FORMAT;
    public String diskCacheDir;
    /**
     * This is passed on as the Bitmap.compress quality, in the range 0 to 100.
     */
    public int compressQuality = 90;
    public boolean memoryCacheEnabled = true;
    public boolean diskCacheEnabled = true;
    public boolean initDiskCacheOnCreate = false;

    /**
     * Create a set of image cache parameters that can be provied to Any image fetcher.
     *
     * @param diskCacheDir name of the disk cache directory
     */
    public ImageCacheParams(String diskCacheDir) {
        this.diskCacheDir = diskCacheDir;
    }
}
