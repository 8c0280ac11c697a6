package com.solvelin.core;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * In-memory LRU cache of bitmaps, sized by the bitmaps' sizes.
 */
class MemoryCache extends LruCache{
    final ImageCache imageCache;

    /**
     * Create a new memory cache of the given maximum size.
     * @param reusableSize the maximum total size of the cached bitmaps
     */
    MemoryCache(ImageCache imageCache, int reusableSize) {
        // The maximum size is measured in the same units that sizeOf returns, which are the units
        // of AppUtils.getBitmapSize.
        super(reusableSize);
        this.imageCache = imageCache;
    }

    /**
     * Measure item size by the bitmap's size rather than in units.
     */
    protected int getBitmapSize(String key, Bitmap bitmap) {
        return AppUtils.getBitmapSize(bitmap);
    }

    /**
     * Size of a cache entry, taken from its bitmap
     */
    @Override
    protected int sizeOf(Object key, Object value) {
        // The raw LruCache type means keys must be Strings and values Bitmaps. Any other type
        // throws ClassCastException here.
        return getBitmapSize((String) key, (Bitmap) value);
    }
}
