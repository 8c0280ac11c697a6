package com.solvelin.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.io.File;

public class ImageCache {
    /**
     * Default compression format for bitmaps written to the disk cache
     */
    static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
    private LruCache memoryCache;
    private DiskCache diskCache;
    private Context context;

    /**
     * Create a new ImageCache object using the specified parameters.
     *
     * @param context used to access files from the disk
     * @param cacheParams The cache parameters to use to initialize the cache
     */
    public ImageCache(Context context, ImageCacheParams cacheParams) {
        // The caches are set up once, here. Each disabled cache stays null, and every accessor
        // below checks for that.
        initialize(context, cacheParams);
    }


    /**
     * initialize the cache location and memory size..
     *
     * @param context used to access files from the disk
     * @param cacheParams The cache parameters to use to initialize the cache
     */
    private void initialize(Context context, ImageCacheParams cacheParams) {
        this.context = context;
        // The directory is looked up even when the disk cache is disabled. It is only used when
        // the disk cache is enabled.
        File diskCacheDir = DiskCache.getDiskCacheDir(context, cacheParams.diskCacheDir);
        if (cacheParams.diskCacheEnabled) {
            // Set up disk cache
            diskCache = DiskCache.openCache(context, diskCacheDir, cacheParams.diskCacheSize);
            diskCache.setCompressParams(cacheParams.compressFormat, cacheParams.compressQuality);
            // When this flag is false, initialize() is not called during construction.
            if (cacheParams.initDiskCacheOnCreate) {
                // Initialize the disk cache immediately
                diskCache.initialize();
            }
        }
        if (cacheParams.memoryCacheEnabled) {
            // Set up memory cache
            memoryCache = new MemoryCache(this, cacheParams.memCacheSize);
        }
    }

    /**
     * Retrieve the bitmap from the memory cache
     *
     * @param name the cache key of the bitmap
     * @return a Bitmap or null if one was not available
     */

    public Bitmap getFromMemoryCache(String name) {
        // Returns null both on a cache miss and when the memory cache is disabled.
        if (memoryCache != null) {
            return (Bitmap) memoryCache.get(name);
        }
        return null;
    }

    /**
     * Adds a bitmap to both memory and disk cache.
     *
     * @param filename cache key of the bitmap to add to cache
     * @param data The bitmap to cache
     */
    public void addBitmapToCache(String filename, Bitmap data) {
        // Add to memory cache
        if (filename != null && data != null) {
            // Existing entries are never replaced, so the first bitmap stored under a key stays
            // until the LRU evicts it.
            if (memoryCache != null && memoryCache.get(filename) == null) {
                memoryCache.put(filename, data);
            }
            // The disk cache is checked independently of the memory cache. A key that is already
            // in memory can still be written to disk.
            if (diskCache != null && !diskCache.containsKey(filename)) {
                // Add to disk cache if it does not exist
                diskCache.put(filename, data);
            }
        }
    }

    /**
     * Retrieve the bitmap from the disk cache
     *
     * @param file the cache key of the bitmap
     * @return a Bitmap or null if one was not available
     */
    public Bitmap getFromDiskCache(String file) {
        // Returns null when the disk cache is disabled, so callers go on to the next source.
        if (diskCache != null) {
            return diskCache.get(file);
         }
        return null;
    }

    /**
     * This adds to the memory cache only. BitmapWorkerTask uses it for bitmaps decoded from the
     * assets, which are not written to disk.
     */
    public void addBitmapToMemoryCache(String file, Bitmap b) {
        // Add to memory cache
        if (file != null && b != null) {
            if (memoryCache != null && memoryCache.get(file) == null) {
                memoryCache.put(file, b);
            }
        }

    }





}
